/*
 * Runs the scan loop on the main thread. Building it starts the decode thread and the preview and
 * asks for the first frame, which CameraManager posts to the decode thread's handler. Each result
 * message comes back here: an accepted success passes its bundle to the activity, and anything
 * else asks for another frame.
 */
package com.dravefen.scan.decoding;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dravefen.scan.Constants;
import com.dravefen.scan.R;
import com.dravefen.scan.camera.CameraManager;
import com.dravefen.scan.framwork.BaseCaptureActivity;

/**
 * 扫描界面主线程的消息处理: 开始预览, 把预览帧交给解码线程, 接收解码结果
 */
public final class CaptureActivityHandler extends Handler {

    private final BaseCaptureActivity mActivity;
    private final DecodeThread mDecodeThread;

    public CaptureActivityHandler(BaseCaptureActivity activity) {
        mActivity = activity;
        mDecodeThread = new DecodeThread(activity);
        mDecodeThread.start();
        CameraManager.get().startPreview();
        requestDecode();
    }

    @Override
    public void handleMessage(Message message) {
        Bundle data = message.getData();
        if (message.what == R.id.decode_succeeded
                && mActivity.isResultCorrect(data.getString(Constants.KEY_RESULT_TEXT))) {
            mActivity.handleDecode(data);
        } else {
            // 没解出或结果不对, 继续扫下一帧
            requestDecode();
        }
    }

    private void requestDecode() {
        CameraManager.get().requestPreviewFrame(mDecodeThread.getHandler(), R.id.decode);
    }

    /**
     * 停止预览, 结束解码线程并等它退出
     */
    public void quitSynchronously() {
        CameraManager.get().stopPreview();
        Message.obtain(mDecodeThread.getHandler(), R.id.quit).sendToTarget();
        try {
            // Blocks until the decode thread exits; an interrupt just ends the wait.
            mDecodeThread.join();
        } catch (InterruptedException e) {
        }
        // Drops results the decode thread posted before quitting, so handleMessage does not act on
        // them after shutdown.
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }
}
