package com.jalsalix.oneplussdk.app.resourcedownloader;

import android.net.Uri;

import java.util.List;

/**
 * The ResourceDownloader SDK is used to interact with the Android download framework through a more reasonable
 * API than its original incarnation.
 */
public interface ResourceDownloader {
    /**
     * The filter which the device will use to find the intent to listen to download completion on,
     * Please set this properly in your AndroidManifest
     */
    String INTENT_FILTER = "ResourceDownloaderIntentFilter";

    /**
     * The string for the intent triggered when a download and associated post process completes.
     */
    String ACTION_DOWNLOAD_COMPLETE = "com.jalsalix.oneplussdk.app.resourcedownloader.DOWNLOAD_COMPLETE";

    /**
     * Downloads a resource if it isn't already being downloaded from that Resource URI and returns a DownloadTicket.
     * This DownloadTicket can be used, in a synchronous thread, to examine if the download is complete.
     *
     * @param downloadFilePath - The path the downloaded file is copied to.
     * @param uri - The Resource URI we would like to download.
     * @return The DownloadTicket.  This value is a valid identifier used to interact with the download.
     * @throws ResourceDownloaderException
     */
    DownloadTicket startDownload(String downloadFilePath, Uri uri) throws ResourceDownloaderException;

    /**
     * Downloads an resource if it isn't already being downloaded from that resource Uri and returns a DownloadTicket.
     * This DownloadTicket can be used, in a synchronous thread, to examine if the download is complete.
     *
     * @param downloadFilePath - The path the downloaded file is copied to.
     * @param uri - The Resource Uri we would like to download.
     * @param options - The Download options around what networks we download over and if user confirmation is required.
     * @return The DownloadTicket.  This value is a valid identifier used to interact with the download.
     * @throws ResourceDownloaderException
     */
    DownloadTicket startDownload(String downloadFilePath, Uri uri, DownloadOptions options) throws ResourceDownloaderException;


    /**
     * Returns a DownloadTicket for the download of the given uri.
     *
     * The DownloadTicket can be used to get info about the download status, the checksum,
     * or the uri we are downloading from.
     *
     * @param uri - The URI of the download we would like a ticket for.
     * @return The DownloadTicket that represents the resource being downloaded.  If a null DownloadTicket is returned
     * then no download with the Uri currently exists.
     */
    DownloadTicket getDownloadTicket(Uri uri);

    /**
     * Returns a list of all download tickets.
     */
    List<DownloadTicket> getDownloadTickets();

    /**
     * Returns a list of all download tickets whose status match the parameter.  For example, if you wanted to retrieve all the downloadTickets
     * whose status was 'ERROR' you would call this method with 'ERROR'.
     */
    List<DownloadTicket> getDownloadTickets(DownloadStatus status);

    /**
     * Returns a list of all download progress updates.
     */
    List<DownloadProgressUpdateInfo> getDownloadTicketProgress();

    /**
     * Returns a list of download progress updates for the list of resource uris.
     *
     * @param downloadKeys Resource uris to check progress for
     * @return List of progress objects
     */
    List<DownloadProgressUpdateInfo> getDownloadTicketProgress(List<Uri> downloadKeys);

    /**
     * Removes the record of the download.
     *
     * @param downloadTicket The download ticket to be cleared.
     */
    void clearDownload(DownloadTicket downloadTicket);

    /**
     * Attempts to cancel the download represented by the downloadTicket.
     *
     * @param downloadTicket The download ticket to be canceled.
     */
    void cancelDownload(DownloadTicket downloadTicket);
}
