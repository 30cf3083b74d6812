/*
 * Creates a file at a path, making missing parent directories first, and returns it. An existing
 * file is left as it is.
 */
package com.dravefen.scan.utils;

import java.io.File;
import java.io.IOException;

/**
 * 图片文件工具
 */
public class ImageUtils {

    /**
     * 创建文件及其上级目录
     */
    public static File creatNewFileInSdcard(String path) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }
}
