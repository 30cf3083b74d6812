/*
 * Base screen for scanning. Subclasses supply the scan configuration, the decode step for each
 * frame, and the check that accepts a result. The camera opens only when a surface exists and
 * camera permission is granted, through initCamera from onResume or surfaceCreated, whichever
 * completes the pair. onPause stops the decode loop and closes the camera. A
 * CaptureActivityHandler sends frames to the subclass's decode on a background thread, and an
 * accepted result is set as the activity result before finishing.
 */
package com.dravefen.scan.framwork;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.Toast;

import com.dravefen.scan.R;
import com.dravefen.scan.camera.CameraManager;
import com.dravefen.scan.decoding.CaptureActivityHandler;
import com.dravefen.scan.decoding.DecodeHandler;
import com.dravefen.scan.widget.ViewfinderView;
import com.googlecode.tesseract.android.TessBaseAPI;

import java.io.IOException;

/**
 * 扫描界面的基类: 相机预览和扫描框, 预览帧交给解码线程, 解出后把结果返回给调用者
 */
public abstract class BaseCaptureActivity extends FragmentActivity implements SurfaceHolder.Callback {

    private CaptureActivityHandler mHandler;
    private ViewfinderView mViewfinderView;
    private boolean mHasSurface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Created before the layout because ViewfinderView reads the framing rect from
        // CameraManager while drawing.
        CameraManager.init(this, getScanConfiguration());
        setContentView(R.layout.activity_base_capture);
        mViewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        // getScanConfiguration is called here a second time, after the call for CameraManager.
        mViewfinderView.setScanText(getScanConfiguration().getScanText(this));
        if (!hasCameraPermission()) {
            // Request code 0; the answer arrives in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        // The surface stays flagged from surfaceCreated until surfaceDestroyed, so a resume reuses
        // it; otherwise the camera waits for the callback.
        if (mHasSurface) {
            initCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mHandler != null) {
            // Stops preview and joins the decode thread before the camera is closed below.
            mHandler.quitSynchronously();
            mHandler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any outcome without permission, including a dismissed dialog, closes the screen.
        if (!hasCameraPermission()) {
            Toast.makeText(this, "没有相机权限", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 打开相机并开始扫描; 没有权限时等授权后的 onResume
     */
    private void initCamera(SurfaceHolder holder) {
        // Prevents a second handler and any open without permission; a later grant is picked up by
        // the next onResume.
        if (mHandler != null || !hasCameraPermission()) {
            return;
        }
        try {
            CameraManager.get().openDriver(holder);
        } catch (IOException | RuntimeException e) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mHandler = new CaptureActivityHandler(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!mHasSurface) {
            mHasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is not closed here; onPause does that.
        mHasSurface = false;
    }

    /**
     * 接收解码结果的主线程 Handler
     */
    public Handler getHandler() {
        // Null while the camera is closed.
        return mHandler;
    }

    public ViewfinderView getViewfinderView() {
        return mViewfinderView;
    }

    /**
     * 解码成功: 把结果返回给调用者并关闭
     */
    public void handleDecode(Bundle data) {
        // The decoded bundle's entries become the extras of the result intent.
        setResult(RESULT_OK, new Intent().putExtras(data));
        finish();
    }

    public abstract ScanConfiguration getScanConfiguration();

    /** 文字识别的语言 */
    public abstract String getCaptureLang();

    /** 是否需要文字识别库 */
    public abstract boolean isNeedTessData();

    /** 解出的文字是否可用, 不可用则继续扫描 */
    public abstract boolean isResultCorrect(String text);

    /**
     * 在解码线程中解码一帧(已转成竖屏), 结果交给 decodeListener
     */
    public abstract void decode(byte[] data, int width, int height, TessBaseAPI baseApi,
                                DecodeHandler.DecodeListener decodeListener);
}
