/*
 * Helpers for writing images: a time-stamped JPEG file name, and a writer that saves a Bitmap as
 * JPEG.
 */
package com.norronor.redpay.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 图片工具
 */
public class ImageUtils {

    /**
     * 生成临时图片文件名
     */
    public static String generateTempImageFileName() {
        // The name is "IMG_", then the time as yyyyMMdd_HHmmss_SSS, then ".jpg". Two calls within
        // the same millisecond give the same name.
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.CHINA).format(new Date()) + ".jpg";
    }

    /**
     * 保存图片到文件
     */
    public static boolean saveBitmap2File(Bitmap bitmap, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            // Compresses at quality 90 and returns compress's success flag. The stream is closed
            // even if compressing throws.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
    }
}
