/*
 * Listener told the package name and status string of a finished download.
 */
package com.duapps.ad.download;

/**
 * 下载结果监听器
 */
public interface DownloadListener {

    void onDownloadResult(String packName, String downloadStatus);
}
