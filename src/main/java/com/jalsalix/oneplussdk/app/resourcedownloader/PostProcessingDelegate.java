/*
 * Receives the outcome of a download's post-processing, either success or error.
 */
package com.jalsalix.oneplussdk.app.resourcedownloader;

public interface PostProcessingDelegate {

    void onDownloadComplete(DownloadCompleteInfo downloadCompleteInfo);

    void onDownloadErrored(DownloadErrorInfo info);
}
