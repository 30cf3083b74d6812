/*
 * Builds an invitation poster and delivers it as a file. getShareImage runs drawShareImage on a
 * new thread. drawShareImage encodes a registration link carrying the invitation code as a QR
 * bitmap, paints the app name, the code, the QR image and a caption on a 720x1080 canvas in the
 * primary colour, and saves the result as a JPEG in the external cache directory. The file, or
 * null on any failure, is then handed to the callback on the UI thread.
 */
package com.norronor.redpay.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.dravefen.scan.qrcode.QRCodeEncoder;
import com.google.zxing.WriterException;
import com.norronor.redpay.R;

import java.io.File;
import java.io.IOException;

/**
 * 分享图片（邀请二维码海报）
 */
public class ShareUtils {

    /** 海报宽高 */
    private static final int WIDTH = 720, HEIGHT = 1080;

    public interface ShareImageCallback {
        void getImage(File file);
    }

    private Activity mActivity;
    private ShareImageCallback mCallback;
    private String mInvitationCode;

    public ShareUtils(Activity activity, ShareImageCallback callback, String invitationCode) {
        mActivity = activity;
        mCallback = callback;
        mInvitationCode = invitationCode;
    }

    /**
     * 生成二维码图片，失败时返回null
     */
    public Bitmap createQrcodeImage(String content, int width, int height) {
        try {
            // Any encoding failure becomes null, which drawShareImage treats as no poster.
            return QRCodeEncoder.encodeAsBitmap(content, width, height);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 在子线程画出分享海报并存成文件，在主线程交给回调（失败时为null）
     */
    public void getShareImage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = null;
                try {
                    file = drawShareImage();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final File image = file;
                // Posting to the UI thread lets the callback touch views directly.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallback != null) {
                            mCallback.getImage(image);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 海报：应用名、邀请注册二维码、邀请码
     */
    private File drawShareImage() throws IOException {
        String url = mActivity.getString(R.string.base_url) + "webRegisterHtml.html?invitationCode=" + mInvitationCode;
        // 720 * 2 / 3 gives a 480-pixel square code.
        Bitmap qrcode = createQrcodeImage(url, WIDTH * 2 / 3, WIDTH * 2 / 3);
        if (qrcode == null) {
            return null;
        }
        Bitmap poster = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(poster);
        canvas.drawColor(mActivity.getResources().getColor(R.color.colorPrimary));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(56);
        // With CENTER alignment, x = 360 marks the middle of the text, not its left edge.
        canvas.drawText(mActivity.getString(R.string.app_name), WIDTH / 2, 160, paint);
        // Centring gives (720 - 480) / 2 = 120, so the code covers x 120 to 600 and y 240 to 720.
        // That keeps it above the text baselines at 860 and 930.
        canvas.drawBitmap(qrcode, (WIDTH - qrcode.getWidth()) / 2, 240, null);
        paint.setTextSize(36);
        canvas.drawText("邀请码：" + mInvitationCode, WIDTH / 2, 860, paint);
        canvas.drawText("扫码注册，一起抢红包", WIDTH / 2, 930, paint);
        File file = new File(mActivity.getExternalCacheDir(), ImageUtils.generateTempImageFileName());
        // A false result from compress also counts as failure and yields null.
        return ImageUtils.saveBitmap2File(poster, file) ? file : null;
    }
}
