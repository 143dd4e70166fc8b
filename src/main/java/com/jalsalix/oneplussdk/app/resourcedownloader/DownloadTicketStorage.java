package com.jalsalix.oneplussdk.app.resourcedownloader;

import android.net.Uri;

import java.util.List;

/**
 * Persists download tickets, keyed by resource URL. The notification status starts UNDEFINED and
 * is later set to COMPLETED or ERROR. write returns a row id as text, or "-1" when the insert
 * fails.
 */
public abstract class DownloadTicketStorage {

    /**
     * Writes a download ticket to storage and returns the ticket.
     * If the insert fails then it should return -1
     */
    abstract String write(String downloadFilePath, Uri resourceURL, String userData, String checksum, String downloadKey);

    /**
     * Retrieves all download tickets that are stored from storage.
     */
    abstract List<DownloadTicketInfo> readAll();

    /**
     * Returns the download ticket info for the given resource URL.
     */
    abstract DownloadTicketInfo read(Uri resourceUrl);

    /**
     * Deletes a download ticket from storage.
     */
    abstract void delete(Uri resourceURL);

    /**
     * Retrieves whether or not a ticket with the provided element exists in storage
     */
    abstract Boolean exists(Uri resourceURL);

    /**
     * Updates the download ticket with its NotificationState
     */
    abstract void setNotificationStatus(Uri resourceURL, NotificationStatus notificationStatus);
}
