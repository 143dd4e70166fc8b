package com.jalsalix.oneplussdk.app.resourcedownloader;

import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.Validate;

/**
 * Turns a stored ticket into a DownloadTicket whose status reflects both the handler state and the
 * post-processing state.
 */
public class DownloadTicketProcessor {
    private static String TAG = "DownloadTicketProcessor";
    /**
     * Static and shared by every processor in the process. A resource URL stays here while its
     * completion thread runs, which removes it when done, so a later download of the same URL gets
     * its own thread.
     */
    static List<Uri> completingUris = new CopyOnWriteArrayList<Uri>();
    private DownloadHandler downloadHandler;
    private ChecksumValidator checksumValidator;
    private PostProcessingDelegate postProcessingDelegate;

    public DownloadTicketProcessor(DownloadHandler downloadHandler, ChecksumValidator checksumValidator,
                                   PostProcessingDelegate postProcessingDelegate) {
        Validate.notNull(downloadHandler);
        Validate.notNull(checksumValidator);
        Validate.notNull(postProcessingDelegate);

        this.postProcessingDelegate = postProcessingDelegate;
        this.downloadHandler = downloadHandler;
        this.checksumValidator = checksumValidator;
    }

    /**
     * Completion threads started from now on report to this delegate.
     */
    public void setPostProcessingDelegate(PostProcessingDelegate postProcessingDelegate) {
        this.postProcessingDelegate = postProcessingDelegate;
    }

    /**
     * Returns null when the handler reports no status for the ticket's download key.
     */
    DownloadTicket process(DownloadTicketInfo info, DownloadTicketStorage storage) {

        DownloadStatus status = getDownloadTicketStatus(info, storage);
        DownloadTicket downloadTicket = null;
        if (status != null)
            downloadTicket = new DownloadTicket(info.getResourceUrl(), info.getDownloadFilePath(), status,
                    info.getChecksum(), info.getUserData());

        return downloadTicket;
    }

    private DownloadStatus getDownloadTicketStatus(DownloadTicketInfo info, DownloadTicketStorage storage)  {
        DownloadStatus downloadManagerStatus = downloadHandler.getDownloadStatus(info.getDownloadKey());
        return getDownloadTicketStatus(info, downloadManagerStatus, storage);
    }

    /**
     * Rules: tickets already marked COMPLETED pass the handler status through unchanged, tickets
     * marked ERROR report ERROR. UNDEFINED tickets may start post-processing or clean up.
     */
    private DownloadStatus getDownloadTicketStatus(DownloadTicketInfo info, DownloadStatus downloadManagerStatus,
                                                   DownloadTicketStorage storage) {
        DownloadStatus toReturn = downloadManagerStatus;

        Log.i(TAG, "Download status is: "+toReturn);
        Log.i(TAG, "NotificationStatus is: "+info.getNotificationStatus());
        //There's no need to process completed or error downloads as their PostProcessing has already been kicked off
        if(info.getNotificationStatus() == NotificationStatus.UNDEFINED) {
            if (downloadManagerStatus == DownloadStatus.COMPLETED) {
                // Repeated polls of a finished download must not start a second completion thread.
                if (!completingUris.contains(info.getResourceUrl())) {
                    completingUris.add(info.getResourceUrl());
                    DownloadCompleteThread downloadCompleteThread = new DownloadCompleteThread(
                            downloadHandler, checksumValidator, storage, info, postProcessingDelegate);
                    downloadCompleteThread.start();
                }
                // Reported as STARTED, even on later polls, while the ticket's notification status
                // stays UNDEFINED.
                toReturn = DownloadStatus.STARTED;
            } else if (downloadManagerStatus == DownloadStatus.ERROR) {
                toReturn = onDownloadHandlerError(info.getDownloadKey());
            }
        } else if (info.getNotificationStatus() == NotificationStatus.ERROR) {
            toReturn = DownloadStatus.ERROR;
        }

        return toReturn;
    }

    /**
     * If the download reported an error, go ahead and delete the partially downloaded file.
     */
    private DownloadStatus onDownloadHandlerError(String downloadKey) {
        Log.i(TAG, "In onDownloadHandlerError");

        DownloadStatus toReturn = DownloadStatus.ERROR;

        // Deletes the temporary file the handler reports for this key. The returned status is
        // always ERROR.
        DownloadInfo downloadInfo = downloadHandler.getDownloadInfo(downloadKey);
        File tempFile = new File(downloadInfo.getTemporaryFileLocation());
        tempFile.delete();

        return toReturn;
    }
}
