/*
 * Turns text into a QR code bitmap. The instance path reads the text from an intent extra and
 * encodes it at a fixed square size, returning null when the text is missing or empty. The static
 * path encodes any string as UTF-8 and paints each module black or white into an ARGB_8888 bitmap.
 */
package com.dravefen.scan.qrcode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * 把 Intent 中的文字(ENCODE_DATA)编码成二维码图片
 */
public final class QRCodeEncoder {

    /** 要编码的文字 */
    public static final String ENCODE_DATA = "ENCODE_DATA";

    private final String mContents;
    private final int mDimension;

    /**
     * @param useVCard 只编码文字, 不用名片格式, 此参数不起作用
     */
    public QRCodeEncoder(Context activity, Intent intent, int dimension, boolean useVCard) {
        mContents = intent.getStringExtra(ENCODE_DATA);
        mDimension = dimension;
    }

    /**
     * @return 二维码图片, 没有文字时为 null
     */
    public Bitmap encodeAsBitmap() throws WriterException {
        if (TextUtils.isEmpty(mContents)) {
            return null;
        }
        return encodeAsBitmap(mContents, mDimension, mDimension);
    }

    /**
     * 把文字编码成黑白二维码图片
     */
    public static Bitmap encodeAsBitmap(String contents, int width, int height) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // UTF-8 lets non-Latin text such as Chinese be encoded.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, width, height, hints);
        // The writer may return a larger matrix than requested when the data needs more room, so
        // the bitmap follows the matrix size.
        width = matrix.getWidth();
        height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major order: in a 100-wide image, x 3, y 2 is index 203. Set modules are
                // opaque black and the rest opaque white.
                pixels[y * width + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
