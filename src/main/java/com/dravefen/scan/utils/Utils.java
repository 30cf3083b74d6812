/*
 * Builds the public pictures folder and a tessdata folder on external storage as paths ending in a
 * separator, so file names can be appended. Also copies streams or files in 8 KB chunks.
 */
package com.dravefen.scan.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 存储路径和文件复制
 */
public class Utils {

    /**
     * 保存图片的目录(系统相册目录), 以分隔符结尾
     */
    public static String getImagePath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()
                + File.separator;
    }

    /**
     * 存储卡上放识别库(tessdata)的目录, 以分隔符结尾
     */
    public static String getLibraryPath() {
        return Environment.getExternalStorageDirectory().getPath() + File.separator
                + "tessdata" + File.separator;
    }

    /**
     * 复制数据流, 复制完关闭两个流
     */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Writes only the bytes read, so a final partial chunk, such as 100 of 8192, is
                // not padded.
                out.write(buffer, 0, read);
            }
        } finally {
            // Both streams are closed whether the copy succeeds or throws, so callers must not
            // reuse them.
            in.close();
            out.close();
        }
    }

    public static void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out;
        try {
            out = new FileOutputStream(dst);
        } catch (IOException e) {
            in.close();     // 目标文件打不开时也关闭已打开的源文件
            throw e;
        }
        // From here the stream copy owns both streams and closes them.
        copyFile(in, out);
    }
}
