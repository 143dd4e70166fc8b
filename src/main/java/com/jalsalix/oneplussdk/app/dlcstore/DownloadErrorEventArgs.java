/*
 * Read-only payload for onDownloadError, holding the package, a DownloadErrorType and a message.
 * DefaultDLCStore sends RESOURCE_ERROR with the downloader exception's message when a download
 * cannot start. toString quotes the message.
 */
package com.jalsalix.oneplussdk.app.dlcstore;

import com.jalsalix.oneplussdk.app.resourcedownloader.DownloadErrorType;

public class DownloadErrorEventArgs {
    private ContentPackage contentPackage;
    private DownloadErrorType downloadErrorType;
    private String errorMessage;

    public DownloadErrorEventArgs(ContentPackage contentPackage, DownloadErrorType downloadErrorType, String errorMessage) {
        this.contentPackage = contentPackage;
        this.downloadErrorType = downloadErrorType;
        // The message may be null, because it is taken directly from an exception's getMessage.
        this.errorMessage = errorMessage;
    }

    public ContentPackage getContentPackage() {
        return contentPackage;
    }

    public DownloadErrorType getDownloadErrorType() {
        return downloadErrorType;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "DownloadErrorEventArgs{" +
                "contentPackage=" + contentPackage +
                ", downloadErrorType=" + downloadErrorType +
                ", errorMessage='" + errorMessage + '\'' +
                '}';
    }
}
