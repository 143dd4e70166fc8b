/*
 * Read-only snapshot of one DownloadManager row: the resource URL, the local temporary path, the
 * byte counts, and the raw status value with completion and error flags derived from it.
 */
package com.jalsalix.oneplussdk.app.resourcedownloader;

import android.net.Uri;

import org.apache.commons.lang3.Validate;

class DownloadInfo {

    private Uri resourceUrl;
    private boolean isComplete;
    private String temporaryFileLocation;
    private boolean isError;
    /**
     * Holds whatever the creator passes. AndroidDownloadHandler passes the raw status value here,
     * so this is not a separate reason code.
     */
    private int errorCode;
    private long bytesReceived;
    /**
     * DownloadManager reports -1 here while the total size is still unknown.
     */
    private long totalBytesToReceive;
    /**
     * Appears only in toString; there is no getter.
     */
    private int status;

    protected DownloadInfo(Uri resourceUrl, boolean isComplete, String temporaryFileLocation, boolean isError, int errorCode, long bytesReceived, long totalBytesToReceive, int status) {
        Validate.notNull(resourceUrl);
        Validate.notNull(isComplete);
        // The temporary path must be non-empty, so a row with no local file cannot be represented.
        Validate.notEmpty(temporaryFileLocation);

        this.resourceUrl = resourceUrl;
        this.isComplete = isComplete;
        this.temporaryFileLocation = temporaryFileLocation;
        this.isError = isError;
        this.errorCode = errorCode;
        this.bytesReceived = bytesReceived;
        this.totalBytesToReceive = totalBytesToReceive;
        this.status = status;
    }

    public Uri getResourceUrl() {
        return resourceUrl;
    }

    public boolean getIsComplete() {
        return isComplete;
    }

    public String getTemporaryFileLocation() {
        return temporaryFileLocation;
    }

    public boolean getIsError() {
        return isError;
    }

    public int getError() {
        return errorCode;
    }

    public long getBytesReceived() {
        return bytesReceived;
    }

    public long getTotalBytesToReceive() {
        return totalBytesToReceive;
    }

    @Override
    public java.lang.String toString() {
        // The resource URL is left out of this string.
        return "DownloadInfo{" +
                "isComplete=" + isComplete +
                ", temporaryFileLocation='" + temporaryFileLocation + '\'' +
                ", isError=" + isError +
                ", errorCode=" + errorCode +
                ", bytesReceived=" + bytesReceived +
                ", totalBytesToReceive=" + totalBytesToReceive +
                ", status=" + status +
                '}';
    }
}
