/*
 * Checked exception with a text explanation, declared by the downloader's startDownload methods.
 */
package com.jalsalix.oneplussdk.app.resourcedownloader;

public class ResourceDownloaderException extends Exception {

    public ResourceDownloaderException(String explanation) {
        super(explanation);
    }
}
