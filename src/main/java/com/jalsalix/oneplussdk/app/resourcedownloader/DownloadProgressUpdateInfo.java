/*
 * Holds an immutable snapshot of one download's progress: its status, resource URL, received and
 * expected byte counts, and optional caller data. The constructor rejects a null status or URL.
 * The percentage is computed on demand from the two byte counts.
 */
package com.jalsalix.oneplussdk.app.resourcedownloader;

import android.net.Uri;

import org.apache.commons.lang3.Validate;

public class DownloadProgressUpdateInfo {
    private final Uri resourceURL;
    private final long bytesReceived;
    private final long totalBytesToReceive;
    private final String userData;
    private final DownloadStatus downloadStatus;

    public DownloadProgressUpdateInfo(DownloadStatus downloadStatus, Uri resourceURL, long bytesReceived, long totalBytesToReceive, String userData) {
        Validate.notNull(downloadStatus);
        Validate.notNull(resourceURL);
        Validate.notNull(bytesReceived);
        Validate.notNull(totalBytesToReceive);

        this.downloadStatus = downloadStatus;
        this.resourceURL = resourceURL;
        this.bytesReceived = bytesReceived;
        this.totalBytesToReceive = totalBytesToReceive;
        // userData is not checked and may be null.
        this.userData = userData;
    }

    public DownloadStatus getDownloadStatus() {
        return downloadStatus;
    }

    /**
     * Multiplies before dividing so integer division keeps whole percents: 512 of 2048 bytes gives
     * 51200 / 2048 = 25, and 999 of 1000 gives 99, truncated rather than rounded. A total of zero
     * throws ArithmeticException.
     */
    public long getProgressPercentage() {
        return getBytesReceived() * 100 / getTotalBytesToReceive();
    }

    public Uri getResourceURL() {
        return resourceURL;
    }

    public long getBytesReceived() {
        return bytesReceived;
    }

    public long getTotalBytesToReceive() {
        return totalBytesToReceive;
    }

    public String getUserData() {
        return userData;
    }

    @Override
    public String toString() {
        return "DownloadProgressUpdateInfo{" +
                "resourceURL=" + resourceURL +
                ", bytesReceived=" + bytesReceived +
                ", totalBytesToReceive=" + totalBytesToReceive +
                ", userData='" + userData + '\'' +
                '}';
    }
}
