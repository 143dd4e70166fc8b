package com.jalsalix.oneplussdk.app.resourcedownloader;

import android.net.Uri;

/**
 * Abstraction over the download queue. Keys are strings that callers treat as opaque and pass back
 * unchanged.
 */
public interface DownloadHandler {

    /**
     * This method is responsible for enqueueing a download.
     *
     * @param resourceURL The resource URL
     * @param isWiFiOnly  Whether the download is executed only on WiFi
     * @return a unique download key which uniquely identifies the download
     */
    String enqueue(Uri resourceURL, Boolean isWiFiOnly);

    /**
     * Dequeues a download from the DownloadManager
     *
     * @param downloadManagerId The download key
     */
    void dequeue(String downloadManagerId);

    /**
     * This method gets the current status of a download
     *
     * @param downloadManagerId The unique download identifier
     * @return the current download status
     */
    DownloadStatus getDownloadStatus(String downloadManagerId);

    /**
     * This method retrieved the current progress info of a download
     *
     * @param downloadManagerId The unique download identifier
     * @return an instance of DownloadInfo
     */
    DownloadInfo getDownloadInfo(String downloadManagerId);
}
