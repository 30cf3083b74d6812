/*
 * Draws the scan overlay: a dim mask around the framing rectangle from CameraManager, the frame
 * outline, a hint line below it, and dots for possible points found by the decoder. The decode
 * thread adds points through a synchronized method, and each draw swaps the list for a new one
 * under the same lock, so each point is drawn once. Each draw schedules a redraw of the frame area
 * 100 ms later, so the view keeps redrawing.
 */
package com.dravefen.scan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dravefen.scan.R;
import com.dravefen.scan.camera.CameraManager;
import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描框: 框外半透明遮罩, 框线, 提示文字和解码时找到的点
 */
public final class ViewfinderView extends View {

    private static final long ANIMATION_DELAY = 100L;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mMaskColor;
    private final int mTextColor;
    private final int mPointColor;
    private List<ResultPoint> mPossibleResultPoints = new ArrayList<>();
    private String mScanText;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaskColor = getResources().getColor(R.color.viewfinder_mask);
        mTextColor = getResources().getColor(R.color.result_text);
        mPointColor = getResources().getColor(R.color.possible_result_points);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // 16 times the screen density, which is 16 dp in pixels; density 3 gives 48 px.
        mPaint.setTextSize(16 * getResources().getDisplayMetrics().density);
    }

    public void setScanText(String scanText) {
        mScanText = scanText;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect frame = CameraManager.get().getFramingRect();
        int width = getWidth();
        int height = getHeight();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mMaskColor);
        // Four rectangles cover everything outside the frame: full-width bands above and below it,
        // and left and right strips at the frame's height.
        canvas.drawRect(0, 0, width, frame.top, mPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, mPaint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, mPaint);
        canvas.drawRect(0, frame.bottom, width, height, mPaint);

        mPaint.setColor(mTextColor);
        if (mScanText != null) {
            // The baseline sits two text heights below the frame, centred on it because the paint
            // aligns text to the centre.
            canvas.drawText(mScanText, frame.centerX(), frame.bottom + mPaint.getTextSize() * 2, mPaint);
        }
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(frame, mPaint);

        List<ResultPoint> points;
        synchronized (this) {
            points = mPossibleResultPoints;
            // The swap lets drawing go ahead without the lock while the decode thread adds to the
            // new list.
            mPossibleResultPoints = new ArrayList<>();
        }
        Rect previewFrame = CameraManager.get().getFramingRectInPreview();
        if (!points.isEmpty() && previewFrame != null) {
            // 点的坐标在预览帧的扫描框内, 换算到屏幕上
            float scale = (float) frame.width() / previewFrame.width();
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mPointColor);
            for (ResultPoint point : points) {
                canvas.drawCircle(frame.left + point.getX() * scale, frame.top + point.getY() * scale, 6, mPaint);
            }
        }
        // Only the frame rectangle is invalidated for the next pass.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }

    /**
     * 解码线程调用
     */
    public synchronized void addPossibleResultPoint(ResultPoint point) {
        // Locks the same object as the swap in onDraw.
        mPossibleResultPoints.add(point);
    }
}
