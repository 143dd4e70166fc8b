package com.jalsalix.oneplussdk.app.resourcedownloader;

import android.net.Uri;

import org.apache.commons.lang3.Validate;

/**
 * Status is the only mutable field. Other classes in this package may change it through setStatus.
 */
public class DownloadTicket {
    private Uri resourceURL;
    private String checksum;
    private String downloadFilePath;
    private String userData;
    private DownloadStatus status;

    /**
     * Builds a DownloadTicket from a started download.
     * @param resourceURL - The Resource URL who's downloads we are interested in.
     * @param downloadFilePath - The local path where the downloaded file will reside.
     * @param status - The status of the download.
     * @param checksum - An optional checksum
     * @param userData - An optional userData object we would like passed into the PostProcessingThread
     */
    public DownloadTicket(Uri resourceURL, String downloadFilePath, DownloadStatus status, String checksum, String userData) {
        // Checksum and userData may be null. The URL, file path and status may not.
        Validate.notNull(resourceURL);
        Validate.notNull(downloadFilePath);
        Validate.notNull(status);

        this.resourceURL = resourceURL;
        this.checksum = checksum;
        this.downloadFilePath = downloadFilePath;
        this.userData = userData;
        this.status = status;
    }

    /**
     * Returns the same field as getStatus.
     */
    public DownloadStatus getDownloadStatus() {
        return status;
    }

    public Uri getResourceURL() {
        return resourceURL;
    }

    public String getChecksum() {
        return checksum;
    }

    public String getDownloadFilePath() {
        return downloadFilePath;
    }

    public String getUserData() {
        return userData;
    }

    public DownloadStatus getStatus() {
        return status;
    }

    /**
     * Package-private, so only this package can move a ticket between statuses.
     */
    void setStatus(DownloadStatus status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "DownloadTicket{" +
                "resourceURL=" + resourceURL +
                ", checksum='" + checksum +'\'' +
                ", downloadFilePath='" + downloadFilePath +'\'' +
                ", userData='" + userData + '\'' +
                ", status=" + status.toString() +
                '}';
    }
}
