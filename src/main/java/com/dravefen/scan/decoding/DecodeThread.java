/*
 * Hosts a DecodeHandler on its own looper thread. getHandler blocks callers until run has created
 * that handler, which guarantees they never see a half-started thread.
 */
package com.dravefen.scan.decoding;

import android.os.Handler;
import android.os.Looper;

import com.dravefen.scan.framwork.BaseCaptureActivity;

import java.util.concurrent.CountDownLatch;

/**
 * 解码线程
 */
final class DecodeThread extends Thread {

    public static final String BARCODE_BITMAP = "barcode_bitmap";
    private final BaseCaptureActivity mCaptureActivity;
    private DecodeHandler mDecodeHandler;
    private final CountDownLatch mCountDownLatch;

    DecodeThread(BaseCaptureActivity captureActivity) {
        this.mCaptureActivity = captureActivity;
        mCountDownLatch = new CountDownLatch(1);
    }

    /**
     * Waits until run counts down the latch; if the wait is interrupted, the field is returned as
     * it stands.
     */
    Handler getHandler() {
        try {
            mCountDownLatch.await();
        } catch (InterruptedException ie) {
        }
        return mDecodeHandler;
    }

    @Override
    public void run() {
        Looper.prepare();
        mDecodeHandler = new DecodeHandler(mCaptureActivity);
        // Released only after the handler exists and before loop blocks, so waiting callers get a
        // handler that is ready for messages.
        mCountDownLatch.countDown();
        Looper.loop();
    }
}
