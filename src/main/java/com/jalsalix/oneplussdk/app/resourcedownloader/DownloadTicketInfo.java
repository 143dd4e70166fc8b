/*
 * Carries one stored download ticket row as read back from storage: the resource URL, target file
 * path, notification status, optional checksum and caller data. Fields are set once in the
 * constructor, no argument is checked for null, and values are only read through getters.
 */
package com.jalsalix.oneplussdk.app.resourcedownloader;

import android.net.Uri;

public class DownloadTicketInfo {
    private Uri resourceUrl;
    private String downloadFilePath;
    /**
     * Stored as UNDEFINED when a ticket is written, and the processor starts completion work only
     * for UNDEFINED tickets.
     */
    private NotificationStatus notificationStatus;
    private String checksum;
    private String userData;
    /**
     * Key passed to the download handler to look up this download's status.
     */
    private String downloadKey;

    public DownloadTicketInfo(Uri resourceUrl, String downloadFilePath, NotificationStatus notificationStatus, String checksum, String userData, String downloadKey) {
        this.resourceUrl = resourceUrl;
        this.downloadFilePath = downloadFilePath;
        this.notificationStatus = notificationStatus;
        this.checksum = checksum;
        this.userData = userData;
        this.downloadKey = downloadKey;
    }

    public String getDownloadKey() {
        return downloadKey;
    }

    public Uri getResourceUrl() {
        return resourceUrl;
    }

    public String getDownloadFilePath() {
        return downloadFilePath;
    }

    public NotificationStatus getNotificationStatus() {
        return notificationStatus;
    }

    public String getChecksum() {
        return checksum;
    }

    public String getUserData() {
        return userData;
    }

    @Override
    public String toString() {
        return "DownloadTicketInfo{" +
                "resourceUrl=" + resourceUrl +
                ", downloadFilePath='" + downloadFilePath + '\'' +
                ", notificationStatus=" + notificationStatus +
                ", checksum='" + checksum + '\'' +
                ", userData='" + userData + '\'' +
                ", downloadKey='" + downloadKey + '\'' +
                '}';
    }
}
