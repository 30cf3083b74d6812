/*
 * Static helpers for the app's storage. They choose a root folder, preferring the external storage
 * path with /redpay appended and falling back to the private files directory. They also create a
 * download subfolder under that root, and measure, format and delete the cache folders. Sizes are
 * summed recursively by getFolderSize and turned into text by formatFileSize.
 */
package com.norronor.redpay.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.text.DecimalFormat;

public class FileUtils {
    protected static final String FILE_FOLDER="/redpay";
    protected static final String INTERNAL_FILES_PATH="files";
    protected static final String FILE_DOWNLOAD="/download";

    /** 获取根目录，没有外部存储，则返回内部存储根目录 */
    public static String getRootFilePath(Context context) {
        // The fallback is taken only when the external path is null or empty; a non-null path is
        // used whether or not the storage is mounted.
        String dir = getExternalFilePath();
        if (TextUtils.isEmpty(dir)) {
            String internal = getInternalDir(context);
            if (!TextUtils.isEmpty(internal)) {
                dir = internal;
            } else {
                dir = null;
            }
        }
        return dir;
    }

    /** 获取外部存储根目录 */
    public static String getExternalFilePath() {
        File file = Environment.getExternalStorageDirectory();
        if (file == null) {
            return null;
        }
        return file.getAbsolutePath()+FILE_FOLDER;
    }

    /** 内部存储根目录 */
    public static String getInternalDir(Context context) {
        // getDir creates the private files directory if it is absent; /redpay under it is only
        // appended to the path here and is not created.
        File dir = context.getDir(INTERNAL_FILES_PATH, Context.MODE_PRIVATE);
        if (dir == null) {
            return null;
        }
        return dir.getAbsolutePath()+FILE_FOLDER;
    }

    /**
     * Returns the download folder under the root, creating it and any missing parents on first
     * use. Returns null when no root is known or mkdirs returns false.
     */
    public static File getDownloadFile(Context context) {
        String dir = getRootFilePath(context);
        if (TextUtils.isEmpty(dir)) {
            return null;
        }
        File file = new File(dir + FILE_DOWNLOAD);

        if (file.exists())
            return file;
        boolean result = file.mkdirs();
        if (!result) {
            return null;
        }
        return file;
    }

    /**
     * 获取系统默认图片文件夹。
     */
    public static final File getSystemPictureFile(Context context) {
        File outDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!outDir.exists()) {
            // Only the last level of the path is created here.
            outDir.mkdir();
        }
        return outDir;
    }

    /**
     * Check if SDcard is mounted.
     */
    public static boolean isSDMounted() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED))
            return true;
        return false;
    }

    /**
     * 取得目录的总大小，并用String表示
     */
    public static final String getFormatFolderSize(File path) {
        return formatFileSize(getFolderSize(path));
    }

    /**
     * 转换文件大小
     */
    public static final String formatFileSize(long fileSize) {
        // Units step by 1024. For example, 1536 falls in the KB branch as 1536 / 1024 = 1.5 and
        // prints "1.50KB", while 500 prints "500.00B".
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString;
        // Zero or negative sizes give an empty string rather than "0B".
        if (fileSize <= 0) {
            fileSizeString = "";
        } else if (fileSize < 1024) {
            fileSizeString = df.format((double) fileSize) + "B";
        } else if (fileSize < 1048576) {
            fileSizeString = df.format((double) fileSize / 1024) + "KB";
        } else if (fileSize < 1073741824) {
            fileSizeString = df.format((double) fileSize / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileSize / 1073741824) + "G";
        }
        return fileSizeString;
    }

    /**
     * 取得目录的总大小
     * @return long
     */
    public static final long getFolderSize(File f) {
        // A plain file returns its own length and null returns 0. For each subfolder, the folder
        // entry's own length is added as well as everything beneath it.
        long size = 0;
        if (f != null) {
            if (f.isFile()) {
                size = f.length();
                return size;
            }

            if (f.isDirectory()) {
                File flist[] = f.listFiles();
                for (int i = 0; i < flist.length; i++) {
                    if (flist[i].isFile()) {
                        size = size + flist[i].length();
                    } else if (flist[i].isDirectory()) {
                        size = size + flist[i].length();
                        size = size + getFolderSize(flist[i]);
                    }
                }
            }
        }
        return size;
    }

    /**
     * 获取Cache空间总大小，
     * @return 格式化后的大小
     */
    public static String getTotalCacheSize(Context context){
        // The internal cache is always counted; the external cache only while storage is mounted.
        long cacheSize = getFolderSize(context.getCacheDir());
        if(Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            cacheSize += getFolderSize(context.getExternalCacheDir());
        }
        return formatFileSize(cacheSize);
    }

    /**
     * 清空所有缓存
     */
    public static void clearAllCache(Context context){
        // Deletes the cache folders themselves along with their contents.
        deleteDir(context.getCacheDir());
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            deleteDir(context.getExternalCacheDir());
        }
    }
    /**
     * Deletes depth-first so each folder is empty before its own delete. The first child that
     * fails stops the walk and returns false, leaving the remaining entries in place.
     */
    private static boolean deleteDir(File dir){
        if(dir!=null && dir.isDirectory()){
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if(!success){
                    return false;
                }
            }
        }
        return dir.delete();
    }
}
