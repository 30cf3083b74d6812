/*
 * Sizes the QR scanning frame and maps it into camera preview coordinates. getFramingRect takes
 * five sixths of each screen side, clamps each value to 240–740 pixels and centres a square whose
 * side is the smaller of the two. getFramingRectInPreview scales that rectangle into camera
 * pixels, swapping axes between screen and camera.
 */
package com.dravefen.scan.activity;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;

import com.dravefen.scan.R;
import com.dravefen.scan.framwork.ScanConfiguration;

public class QrcodeScanConfiguration implements ScanConfiguration {
    private static final int MAX_FRAME_HEIGHT = 740;
    private static final int MAX_FRAME_WIDTH = 740;
    private static final int MIN_FRAME_HEIGHT = 240;
    private static final int MIN_FRAME_WIDTH = 240;

    @Override
    public Rect getFramingRect(Point screenResolution) {
        int width = (screenResolution.x * 5) / 6;
        if (width < MIN_FRAME_WIDTH) {
            width = MIN_FRAME_WIDTH;
        } else if (width > MAX_FRAME_WIDTH) {
            width = MAX_FRAME_WIDTH;
        }
        int height = (screenResolution.y * 5) / 6;
        if (height < MIN_FRAME_HEIGHT) {
            height = MIN_FRAME_HEIGHT;
        } else if (height > MAX_FRAME_HEIGHT) {
            height = MAX_FRAME_HEIGHT;
        }
        // Square frame centred on the screen
        int squareWidth = Math.min(width, height);
        int squareHeight = squareWidth;
        int leftOffset = (screenResolution.x - squareWidth) / 2;
        int topOffset = (screenResolution.y - squareHeight) / 2;
        return new Rect(leftOffset, topOffset, leftOffset + squareWidth, topOffset + squareHeight);
    }

    @Override
    public Rect getFramingRectInPreview(Rect rect, Point cameraResolution, Point screenResolution) {
        // The camera preview is rotated against the screen, so x and y are swapped
        Rect framingRectInPreview = new Rect(rect);
        // Integer division truncates. Example with a 1280x720 camera and a 1080x1920 screen: left
        // 170*720/1080 = 113 and top 590*1280/1920 = 393.
        framingRectInPreview.left = (rect.left * cameraResolution.y) / screenResolution.x;
        framingRectInPreview.right = (rect.right * cameraResolution.y) / screenResolution.x;
        framingRectInPreview.top = (rect.top * cameraResolution.x) / screenResolution.y;
        framingRectInPreview.bottom = (rect.bottom * cameraResolution.x) / screenResolution.y;
        return framingRectInPreview;
    }

    @Override
    public String getScanText(Context context) {
        return context.getString(R.string.scan_qrcode_card_text);
    }
}
