/*
 * Lets a capture screen choose its scan frame in screen and in camera-preview coordinates, and the
 * prompt text it shows.
 */
package com.dravefen.scan.framwork;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;

/**
 * 配置扫描的一些属性
 */
public interface ScanConfiguration {

    /**
     * 获取扫描框的大小及位置
     */
    Rect getFramingRect(Point screenResolution);

    Rect getFramingRectInPreview(Rect framingRect, Point cameraResolution, Point screenResolution);

    String getScanText(Context context);
}
