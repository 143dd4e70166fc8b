/*
 * Manages downloads by pairing a persistent ticket store with the download handler. Each ticket is
 * keyed by resource URL and records the destination path, the options and the handler's key.
 * Starting a download enqueues it with the handler, writes the ticket, and returns it after the
 * ticket processor turns the stored info into a DownloadTicket. The query methods read tickets
 * from storage and run them through that same processor, so the status they report comes from the
 * processor. Cancelling removes both the ticket and the handler's download, while clearing removes
 * only the ticket.
 */
package com.jalsalix.oneplussdk.app.resourcedownloader;

import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.Validate;

public class AndroidResourceDownloader extends DefaultResourceDownloader {

    private static final String TAG = AndroidResourceDownloader.class.getSimpleName();
    private DownloadTicketStorage downloadTicketStorage;
    private DownloadHandler downloadHandler;
    private DownloadTicketProcessor downloadTicketProcessor;

    public AndroidResourceDownloader(DownloadTicketStorage downloadTicketStorage, DownloadHandler downloadHandler, DownloadTicketProcessor downloadTicketProcessor) {
        Validate.notNull(downloadTicketStorage);
        Validate.notNull(downloadHandler);
        Validate.notNull(downloadTicketProcessor);

        this.downloadHandler = downloadHandler;
        this.downloadTicketStorage = downloadTicketStorage;
        this.downloadTicketProcessor = downloadTicketProcessor;
    }

    /**
     * Uses default options: not WiFi-only, no checksum, no user data. Unlike the three-argument
     * form, this one also rejects an empty downloadFilePath.
     */
    @Override
    public DownloadTicket startDownload(String downloadFilePath, Uri resourceURL) throws ResourceDownloaderException {
        Validate.notEmpty(downloadFilePath);
        Validate.notNull(resourceURL);
        DownloadOptions options = new DownloadOptions(false, null, null);
        return startDownload(downloadFilePath, resourceURL, options);
    }

    @Override
    public DownloadTicket startDownload(String downloadFilePath, Uri resourceURL, DownloadOptions options) throws ResourceDownloaderException {
        Validate.notNull(downloadFilePath);
        Validate.notNull(resourceURL);
        Validate.notNull(options);
        // Despite the name, this is the path part of the resource URL, and it is used only in the
        // exception message.
        String destinationFilePath = resourceURL.getPath();
        // Only one ticket may exist per resource URL. A finished or failed ticket must be cleared,
        // and a running one cancelled, before that URL can be started again.
        if (downloadTicketStorage.exists(resourceURL)) {
            throw new ResourceDownloaderException(destinationFilePath + " already exists. If you want to restart a completed or errored download then you need to call clearDownload(DownloadTicket), " +
                    "if you want to cancel a running download, then you need to call cancelDownload(DownloadTicket)");
        }
        // Enqueueing comes first because the ticket row stores the handler's key.
        String downloadHandlerKey = downloadHandler.enqueue(resourceURL, options.getIsWiFiOnly());
        downloadTicketStorage.write(downloadFilePath, resourceURL, options.getUserData(), options.getChecksum(), downloadHandlerKey);
        // The ticket is read back from storage so that the returned ticket is built from exactly
        // what was persisted.
        DownloadTicketInfo downloadTicketInfo = downloadTicketStorage.read(resourceURL);
        return downloadTicketProcessor.process(downloadTicketInfo, downloadTicketStorage);
    }

    @Override
    public void cancelDownload(DownloadTicket downloadTicket) {
        Validate.notNull(downloadTicket);
        Log.i(TAG,"Cancelling download for " + downloadTicket.toString());
        Uri resourceUrl = downloadTicket.getResourceURL();
        // The ticket is read before deletion because the handler key it holds is still needed for
        // dequeue after the row is gone.
        DownloadTicketInfo downloadTicketInfo = downloadTicketStorage.read(resourceUrl);
        downloadTicketStorage.delete(resourceUrl);
        downloadHandler.dequeue(downloadTicketInfo.getDownloadKey());
    }

    @Override
    public DownloadTicket getDownloadTicket(Uri resourceURL) {
        Validate.notNull(resourceURL);
        DownloadTicketInfo downloadTicketInfo = downloadTicketStorage.read(resourceURL);
        return downloadTicketProcessor.process(downloadTicketInfo, downloadTicketStorage);
    }

    @Override
    public List<DownloadProgressUpdateInfo> getDownloadTicketProgress() {
        // Returns one entry per stored ticket, or an empty list if there are none.
        List<DownloadProgressUpdateInfo> downloadProgressUpdateInfoList = new ArrayList<>();
        List<DownloadTicketInfo> downloadTicketInfo = downloadTicketStorage.readAll();
        for (DownloadTicketInfo downloadTicketInfoItem : downloadTicketInfo) {
            DownloadProgressUpdateInfo progressUpdateInfo = getProgressInfo(downloadTicketInfoItem);
            downloadProgressUpdateInfoList.add(progressUpdateInfo);
        }
        return downloadProgressUpdateInfoList;
    }

    @Override
    public List<DownloadProgressUpdateInfo> getDownloadTicketProgress(List<Uri> resourceURLs) {
        Validate.notNull(resourceURLs);
        List<DownloadProgressUpdateInfo> downloadProgressUpdateInfoList = new ArrayList<>();
        List<DownloadTicketInfo> downloadTicketInfo = downloadTicketStorage.readAll();
        for (DownloadTicketInfo downloadTicketInfoItem : downloadTicketInfo) {
            // Matching uses Uri equality against the ticket's stored URL, so a requested URL must
            // equal it exactly; URLs with no ticket are simply absent from the result.
            if (resourceURLs.contains(downloadTicketInfoItem.getResourceUrl())) {
                DownloadProgressUpdateInfo progressUpdateInfo = getProgressInfo(downloadTicketInfoItem);
                downloadProgressUpdateInfoList.add(progressUpdateInfo);
            }
        }
        return downloadProgressUpdateInfoList;
    }

    /**
     * Byte counts come from the handler, while the status comes from running the ticket through
     * the processor. A download the handler no longer knows gives ERROR and no bytes.
     */
    DownloadProgressUpdateInfo getProgressInfo(DownloadTicketInfo downloadTicketInfoItem) {
        DownloadInfo downloadInfo = downloadHandler.getDownloadInfo(downloadTicketInfoItem.getDownloadKey());
        DownloadTicket downloadTicket = downloadTicketProcessor.process(downloadTicketInfoItem, downloadTicketStorage);
        // A handler entry reporting 500 of 2000 bytes passes those two numbers through unchanged,
        // and the user data comes from the stored ticket.
        DownloadProgressUpdateInfo progressUpdateInfo = new DownloadProgressUpdateInfo(downloadTicket == null ? DownloadStatus.ERROR : downloadTicket.getStatus(), downloadTicketInfoItem.getResourceUrl(),
                downloadInfo == null ? 0 : downloadInfo.getBytesReceived(), downloadInfo == null ? 0 : downloadInfo.getTotalBytesToReceive(), downloadTicketInfoItem.getUserData());
        Log.i(TAG,"Returning DownloadProgressUpdateInfo: " + progressUpdateInfo.toString());
        return progressUpdateInfo;
    }

    @Override
    public List<DownloadTicket> getDownloadTickets() {
        List<DownloadTicketInfo> downloadTicketInfoList = downloadTicketStorage.readAll();
        List<DownloadTicket> downloadTickets = new ArrayList<>();
        for (DownloadTicketInfo info : downloadTicketInfoList) {
            // Each stored ticket is processed on every call, and the list keeps the order that
            // readAll returns.
            downloadTickets.add(downloadTicketProcessor.process(info, downloadTicketStorage));
        }
        return downloadTickets;
    }

    @Override
    public List<DownloadTicket> getDownloadTickets(DownloadStatus downloadStatus) {
        Validate.notNull(downloadStatus);
        // This filters the fully processed list, so the match is against the processor's status,
        // not the handler's.
        List<DownloadTicket> downloadTickets = getDownloadTickets();
        ArrayList<DownloadTicket> downloadTicketList = new ArrayList<>();
        for (DownloadTicket downloadTicket : downloadTickets) {
            if (downloadTicket.getStatus() == downloadStatus) {
                downloadTicketList.add(downloadTicket);
            }
        }
        return downloadTicketList;
    }

    @Override
    public void clearDownload(DownloadTicket downloadTicket) {
        // Unlike cancelDownload, this deletes only the stored ticket and leaves the handler's
        // download and temporary file untouched, which lets the same URL be started again.
        Uri resourceUrl = downloadTicket.getResourceURL();
        downloadTicketStorage.delete(resourceUrl);
    }
}
