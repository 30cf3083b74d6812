/*
 * Process-wide holder of the back camera, created by init and reached through get. openDriver
 * opens the camera, binds it to a surface in portrait, turns on continuous autofocus when offered,
 * and works out where the scan frame sits in the preview. startPreview then starts the frames.
 * requestPreviewFrame sets up a one-shot callback that posts a single frame to a handler, and
 * stopPreview and closeDriver cancel it and release the camera. Preview and frame requests do
 * nothing until openDriver has succeeded.
 */
package com.dravefen.scan.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.dravefen.scan.bean.PlanarYUVLuminanceSource;
import com.dravefen.scan.framwork.ScanConfiguration;

import java.io.IOException;
import java.util.List;

/**
 * 相机管理: 打开和关闭相机, 预览, 取一帧预览图
 */
public final class CameraManager {

    /**
     * Replaced on each init, so get returns null until init runs.
     */
    private static CameraManager sCameraManager;

    private final ScanConfiguration mConfiguration;
    private final Point mScreenResolution = new Point();
    private Point mCameraResolution;
    private Camera mCamera;
    private Rect mFramingRect;
    private Rect mFramingRectInPreview;
    private boolean mPreviewing;
    private Handler mPreviewHandler;
    private int mPreviewMessage;

    /** 预览帧交给 mPreviewHandler, 每次请求只交一帧 */
    private final Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (mPreviewHandler != null) {
                // arg1 and arg2 carry the camera's preview width and height.
                mPreviewHandler.obtainMessage(mPreviewMessage, mCameraResolution.x,
                        mCameraResolution.y, data).sendToTarget();
                // Cleared after sending, so later frames are dropped until the next request.
                mPreviewHandler = null;
            }
        }
    };

    public static void init(Context context, ScanConfiguration configuration) {
        sCameraManager = new CameraManager(context, configuration);
    }

    public static CameraManager get() {
        return sCameraManager;
    }

    private CameraManager(Context context, ScanConfiguration configuration) {
        mConfiguration = configuration;
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getSize(mScreenResolution);
    }

    /**
     * 打开后置相机, 竖屏预览到 holder
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        if (mCamera != null) {
            // Already open: a second call keeps the current camera and surface.
            return;
        }
        // With no id, Camera.open returns the first back-facing camera, or null when there is
        // none.
        mCamera = Camera.open();
        if (mCamera == null) {
            throw new IOException("没有后置相机");
        }
        mCamera.setPreviewDisplay(holder);
        // Rotates only the on-screen preview; frame data given to callbacks keeps the sensor's
        // orientation.
        mCamera.setDisplayOrientation(90);
        Camera.Parameters parameters = mCamera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            mCamera.setParameters(parameters);
        }
        // The preview size is whatever the camera already uses; it is read, not set.
        Camera.Size size = parameters.getPreviewSize();
        mCameraResolution = new Point(size.width, size.height);
        // Needs the screen size from the constructor and the preview size just read.
        mFramingRectInPreview = mConfiguration.getFramingRectInPreview(getFramingRect(),
                mCameraResolution, mScreenResolution);
    }

    public void closeDriver() {
        if (mCamera != null) {
            // Stopping first also drops any waiting frame handler before the camera is released.
            stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void startPreview() {
        if (mCamera != null && !mPreviewing) {
            mCamera.startPreview();
            mPreviewing = true;
        }
    }

    public void stopPreview() {
        if (mCamera != null && mPreviewing) {
            mCamera.stopPreview();
            // Forgets the requester so a late frame is not posted after preview stops.
            mPreviewHandler = null;
            mPreviewing = false;
        }
    }

    /**
     * 请求一帧预览图, 以消息 what(obj 为 NV21 数据, arg1/arg2 为宽高)发给 handler
     */
    public void requestPreviewFrame(Handler handler, int what) {
        if (mCamera != null && mPreviewing) {
            mPreviewHandler = handler;
            mPreviewMessage = what;
            // One-shot: only the next frame is delivered, so each decode needs a fresh request.
            mCamera.setOneShotPreviewCallback(mPreviewCallback);
        }
    }

    /**
     * 扫描框在屏幕上的位置
     */
    public Rect getFramingRect() {
        // Worked out once from the screen size and cached for the life of this manager.
        if (mFramingRect == null) {
            mFramingRect = mConfiguration.getFramingRect(mScreenResolution);
        }
        return mFramingRect;
    }

    /**
     * 扫描框在(旋转成竖屏的)预览帧中的位置
     */
    public Rect getFramingRectInPreview() {
        // Null until openDriver has run.
        return mFramingRectInPreview;
    }

    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height, Rect rect) {
        // For a rect with left 100, top 50 and size 300 by 300, this passes 100, 50, 300, 300 as
        // the crop.
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                rect.width(), rect.height());
    }
}
