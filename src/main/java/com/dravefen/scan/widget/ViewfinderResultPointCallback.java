/*
 * zxing calls this with each possible point found while decoding. It passes the point to the
 * viewfinder, which collects it under a lock until the next redraw.
 */
package com.dravefen.scan.widget;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * 把解码时找到的点交给扫描框显示
 */
public final class ViewfinderResultPointCallback implements ResultPointCallback {

    private final ViewfinderView mViewfinderView;

    public ViewfinderResultPointCallback(ViewfinderView viewfinderView) {
        mViewfinderView = viewfinderView;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        mViewfinderView.addPossibleResultPoint(point);
    }
}
