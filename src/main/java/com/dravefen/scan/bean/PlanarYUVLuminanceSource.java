/*
 * Passes a cropped region of a planar YUV preview frame to zxing as luminance data. Rows and the
 * full matrix come from zxing's own PlanarYUVLuminanceSource.
 */
package com.dravefen.scan.bean;

import com.google.zxing.LuminanceSource;

/**
 * 预览帧(YUV)中扫描框部分的亮度数据, 交给 zxing 解码
 */
public final class PlanarYUVLuminanceSource extends LuminanceSource {

    private final com.google.zxing.PlanarYUVLuminanceSource mSource;

    public PlanarYUVLuminanceSource(byte[] yuvData, int dataWidth, int dataHeight,
                                    int left, int top, int width, int height) {
        // The reported size is the crop, not the whole frame.
        super(width, height);
        // The final false means the crop is not mirrored horizontally.
        mSource = new com.google.zxing.PlanarYUVLuminanceSource(yuvData, dataWidth, dataHeight,
                left, top, width, height, false);
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        return mSource.getRow(y, row);
    }

    @Override
    public byte[] getMatrix() {
        return mSource.getMatrix();
    }
}
