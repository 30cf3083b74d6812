/*
 * Listener given a progress value and its total; RequestTask stores one through setProgressUpdate.
 */
package com.dravefen.http;

/**
 * 文件上传下载过程更新
 */
public interface IProgressUpdate {
    void onProgress(long progress, long total);
}
