/*
 * Runs on the decode thread's looper and turns camera preview frames into OCR or scan results.
 * Each decode message carries the frame bytes in obj and its width and height in arg1 and arg2.
 * When the activity needs Tesseract data, a fresh engine is set up before each frame. The frame is
 * then rotated 90 degrees and passed to the activity's decode along with the engine and a
 * listener. That listener reports success or failure back to the activity's own handler. At
 * construction, a missing trained-data file makes the activity finish after two seconds, and a
 * quit message frees the engine and stops the looper.
 */
package com.dravefen.scan.decoding;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.dravefen.scan.R;
import com.dravefen.scan.framwork.BaseCaptureActivity;
import com.dravefen.scan.utils.Utils;
import com.googlecode.tesseract.android.TessBaseAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 对视图内容进行解码
 */
public final class DecodeHandler extends Handler {

    private static final String TAG = DecodeHandler.class.getSimpleName();

    /**
     * Source of the language, files directory, assets and result handler, and the receiver of
     * finish when setup fails.
     */
    private final BaseCaptureActivity mCaptureActivity;
    /**
     * Null until the first decode message that needs Tesseract data; it is then replaced on every
     * such message.
     */
    private TessBaseAPI mBaseApi;

    private String mLang;               // 当前语言
    private String mTrainedDataPath;    // 指向 ../tessdata/ 目录
    private String mDataDir;            // 指向 ../ 目录

    /**
     * Bridges the activity's decode callbacks back into messages for the activity's handler, so
     * results arrive on that handler's thread.
     */
    private DecodeListener mDecodeListener = new DecodeListener() {
        @Override
        public void decodeSuccess(Bitmap b, Bundle extras) {
            // Extras travel both as obj and as a copied data Bundle, so getData on the receiver
            // returns a Bundle even when extras is null.
            Message message = Message.obtain(mCaptureActivity.getHandler(),
                    R.id.decode_succeeded, extras);
            Bundle bundle = new Bundle();
            if(extras != null){
                bundle.putAll(extras);
            }
            message.setData(bundle);
            message.sendToTarget();
        }

        @Override
        public void decodeFail(Bitmap b) {
            // Failure sends only the bitmap in obj and sets no data Bundle.
            Message message = Message.obtain(mCaptureActivity.getHandler(), R.id.decode_failed);
            message.obj = b;
            message.sendToTarget();
        }
    };


    public interface DecodeListener {
        void decodeSuccess(Bitmap b, Bundle extras);
        void decodeFail(Bitmap b);
    }

    DecodeHandler(BaseCaptureActivity activity) {
        this.mCaptureActivity = activity;

        mLang = activity.getCaptureLang();
        mDataDir = activity.getFilesDir().getPath();  // 系统内部存储目录
        mTrainedDataPath = mDataDir + File.separator
                + "tessdata";
        // check data path
        if (activity.isNeedTessData() && !setTessData()) {  // 配置文件不可用, finish
            // DecodeThread builds this handler after Looper.prepare, so this runnable runs on the
            // decode looper 2000 ms after loop starts.
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCaptureActivity.finish();
                }
            }, 2000);
        }
    }

    /**
     * 复制配置文件 tessdata
     * @return
     */
    private boolean setTessData() {
        // Stays false when the tessdata folder neither exists nor can be created.
        boolean result = false;

        //set up training data
        File tessFolder = new File(mTrainedDataPath);
        // Assets are tried first and the library path second, and only a file that really exists
        // afterwards counts as success.
        if (tessFolder.exists() || tessFolder.mkdirs()) {
            File tessFile = new File(mTrainedDataPath + File.separator
                    + mLang + ".traineddata");

            // copy from asset dir
            if (!tessFile.exists()) {
                try {
                    AssetManager assetManager = mCaptureActivity.getAssets();
                    InputStream in = assetManager.open(mLang + ".traineddata");
                    OutputStream out = new FileOutputStream(tessFile);

                    Utils.copyFile(in, out);
                    Log.v(TAG, "AssetManager Copied " + mLang + ".traineddata");
                } catch (IOException e) {
                    // Deleting the partly written file keeps the exists check below false, so the
                    // library-path fallback is tried.
                    tessFile.delete();  // 复制不完整的文件不能用
                }
            }

            // True when the file was already present or the asset copy finished without an
            // IOException.
            result = tessFile.exists();
            if(!result) {   // copy from library path
                try {
                    // The path is built as getLibraryPath() followed directly by the file name,
                    // with no separator added here.
                    File backupFile = new File(Utils.getLibraryPath() + mLang + ".traineddata");
                    if (!backupFile.exists()){//备用方案, 从Library目录中读取数据
                        // Only a toast is shown and result stays false, which makes the
                        // constructor schedule finish.
                        Toast.makeText(mCaptureActivity, "配置文件不存在, 请下载配置文件"+
                                mLang + ".traineddata" + "并放到存储卡目录" + Utils.getLibraryPath(), Toast.LENGTH_SHORT).show();
                    }else{
                        Utils.copyFile(backupFile, tessFile);
                        Log.v(mLang, "LibraryPath Copied " + mLang + ".traineddata");
                        result = true;
                    }
                } catch (IOException e) {
                    tessFile.delete();
                }
            }
        }

        return result;
    }

    @Override
    public void handleMessage(Message message) {
        int messageId = message.what;
        if (messageId == R.id.decode) {
            // A new engine is created per frame, and initTess ends the previous one first.
            if (mCaptureActivity.isNeedTessData()) {
                initTess();
            }
            decode((byte[]) message.obj, message.arg1, message.arg2);
        } else if (messageId == R.id.quit) {
            if (mBaseApi != null) {
                // Frees the native engine before the looper stops, because nothing uses it after
                // quit.
                mBaseApi.end();
            }
            // Stops Looper.loop, which lets DecodeThread.run return.
            Looper.myLooper().quit();
        }
    }

    public void initTess() {
        // init Tesseract OCR
        if (mBaseApi != null) {
            mBaseApi.end();
        }
        mBaseApi = new TessBaseAPI();
        mBaseApi.setDebug(false);                              // debug
        mBaseApi.setPageSegMode(TessBaseAPI.PageSegMode.PSM_AUTO); // set PageSegMode
        // Tesseract is given the parent of tessdata with a trailing separator, which is the same
        // folder where setTessData placed lang.traineddata.
        mBaseApi.init(mDataDir + File.separator, mLang);         // init Tesseract OCR
    }

    /**
     * Rotate the preview frame by 90 degrees and hand it to the capture activity for decoding.
     *
     * @param data   The YUV preview frame.
     * @param width  The width of the preview frame.
     * @param height The height of the preview frame.
     */
    private void decode(byte[] data, int width, int height) {
        // Rotates clockwise and covers only the first width*height bytes, the luminance plane; the
        // remaining bytes stay zero. Example with width 4 and height 3: pixel (0,0) goes to index
        // 0*3+3-0-1 = 2, the top-right of the 3-wide result.
        byte[] rotatedData = new byte[data.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++)
                rotatedData[x * height + height - y - 1] = data[x + y * width];
        }

        // The rotated image is the old height wide, so width and height are swapped before they
        // are passed on.
        int tmp = width;
        width = height;
        height = tmp;
        // mBaseApi is still null here when the activity never needed Tesseract data.
        mCaptureActivity.decode(rotatedData, width, height, mBaseApi, mDecodeListener);

    }

}
