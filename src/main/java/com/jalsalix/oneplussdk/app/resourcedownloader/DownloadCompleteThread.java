/*
 * Finishes one stored ticket after its download. The handler supplies the temporary file, whose
 * content is copied to the ticket's destination path. On success the delegate gets an intent with
 * the DOWNLOAD_COMPLETE action; otherwise it gets a DOWNLOAD_ERROR intent of type
 * VALIDATION_ERROR. The outcome is kept in a field that getDownloadStatus exposes once run has
 * finished.
 */
package com.jalsalix.oneplussdk.app.resourcedownloader;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Runs completion work on its own thread: it copies the temporary file to the ticket's destination
 * and validates the checksum. It then notifies the delegate, records the notification status and
 * takes the resource URL off the processor's list of completing URLs.
 */
class DownloadCompleteThread extends Thread {

    private static final String TAG = DownloadCompleteThread.class.getSimpleName();
    private DownloadHandler downloadHandler;
    private ChecksumValidator checksumValidator;
    private DownloadTicketStorage downloadTicketStorage;
    private DownloadTicketInfo downloadTicketInfo;
    /**
     * Null until run finishes, then COMPLETED or ERROR.
     */
    private DownloadStatus downloadStatus;
    private PostProcessingDelegate postProcessingDelegate;

    protected DownloadCompleteThread(DownloadHandler downloadHandler, ChecksumValidator checksumValidator, DownloadTicketStorage downloadTicketStorage, DownloadTicketInfo downloadTicketInfo, PostProcessingDelegate postProcessingDelegate) {
        this.postProcessingDelegate = postProcessingDelegate;
        this.downloadHandler = downloadHandler;
        this.checksumValidator = checksumValidator;
        this.downloadTicketStorage = downloadTicketStorage;
        this.downloadTicketInfo = downloadTicketInfo;
    }

    @Override
    public void run() {
        onDownloadHandlerComplete(downloadTicketInfo, downloadTicketStorage);
        // The URL leaves the shared static set only after copy, validation and notification have
        // returned, so it stays listed for the whole completion step.
        DownloadTicketProcessor.completingUris.remove(downloadTicketInfo.getResourceUrl());
    }

    private DownloadStatus onDownloadHandlerComplete(final DownloadTicketInfo downloadTicketInfo, final DownloadTicketStorage downloadTicketStorage) {
        Log.i(TAG,"In onDownloadHandlerComplete");
        // The handler supplies the temporary file path, and the ticket supplies the destination
        // and the expected checksum.
        DownloadInfo downloadInfo = downloadHandler.getDownloadInfo(downloadTicketInfo.getDownloadKey());
        boolean isValid = processCompletedTicket(downloadTicketInfo.getDownloadFilePath(), downloadInfo.getTemporaryFileLocation(), downloadTicketInfo.getChecksum());
        if (isValid) {
            onDownloadTicketComplete(new DownloadCompleteInfo("com.jalsalix.oneplussdk.app.resourcedownloader.DOWNLOAD_COMPLETE", downloadTicketInfo.getDownloadFilePath(), downloadTicketInfo.getResourceUrl(), downloadTicketInfo.getUserData()));
            // The notification status is keyed by the URL that the handler's download row reports,
            // not by the ticket's own URL field.
            downloadTicketStorage.setNotificationStatus(downloadInfo.getResourceUrl(), NotificationStatus.COMPLETED);
            downloadStatus = DownloadStatus.COMPLETED;
        } else {
            // The error intent carries VALIDATION_ERROR for both a failed copy and a checksum
            // mismatch, because processCompletedTicket returns only a boolean.
            onDownloadTicketErrored(new DownloadErrorInfo("com.jalsalix.oneplussdk.app.resourcedownloader.DOWNLOAD_ERROR", downloadTicketInfo.getResourceUrl(), DownloadErrorType.VALIDATION_ERROR, "Unable to copy or validate " + downloadTicketInfo.getDownloadFilePath(), downloadTicketInfo.getUserData()));
            downloadTicketStorage.setNotificationStatus(downloadInfo.getResourceUrl(), NotificationStatus.ERROR);
            downloadStatus = DownloadStatus.ERROR;
        }
        return downloadStatus;
    }

    private boolean processCompletedTicket(String destinationFilePath, String temporaryFilePath, String expectedChecksum) {
        boolean isValid = false;
        try {
            Log.i(TAG,"Attempting to copy " + temporaryFilePath + " to " + destinationFilePath);
            copyFile(temporaryFilePath, destinationFilePath);
            File file = new File(destinationFilePath);
            File temporaryFile = new File(temporaryFilePath);
            // A null or empty checksum skips validation and counts as success; only a non-empty
            // checksum that fails validation is an error.
            if (expectedChecksum != null && !expectedChecksum.equals("") && !checksumValidator.validate(file, expectedChecksum)) {
                // Checksum does not match
                Log.i(TAG,"File failed checksum validation");
                // On a mismatch both the copied file and the temporary file are deleted, so no bad
                // copy remains at the destination.
                file.delete();
                temporaryFile.delete();
                Log.e(TAG,"Error validating file '" + temporaryFilePath + "' to '" + destinationFilePath + "'");
            } else {
                // Copy was successful, delete temporary file
                Log.i(TAG,"Attempting to delete file: " + temporaryFilePath);
                temporaryFile.delete();
                isValid = true;
            }
        } catch (IOException e) {
            // On an I/O error neither file is deleted, and the result stays false.
            Log.e(TAG,"Error moving file '" + temporaryFilePath + "' to '" + destinationFilePath + "'", e);
        }
        return isValid;
    }

    private void copyFile(String sourceFileName, String destinationFileName) throws IOException {
        // The source channel opens before the try, so a missing temporary file throws before any
        // destination file is created.
        FileChannel source = new FileInputStream(sourceFileName).getChannel();
        FileChannel destination = null;
        try {
            // FileOutputStream creates or truncates the destination before the transfer.
            destination = new FileOutputStream(destinationFileName).getChannel();
            // Copies from position 0 for the source's full size in a single transferTo call.
            source.transferTo(0, source.size(), destination);
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }

    private DownloadStatus onDownloadHandlerError(String downloadManagerId) {
        Log.i(TAG,"In onDownloadHandlerError");
        DownloadInfo downloadInfo = downloadHandler.getDownloadInfo(downloadManagerId);
        // Delete the temporary file
        File file = new File(downloadInfo.getTemporaryFileLocation());
        file.delete();
        return DownloadStatus.ERROR;
    }

    private void onDownloadTicketComplete(DownloadCompleteInfo downloadCompleteInfo) {
        postProcessingDelegate.onDownloadComplete(downloadCompleteInfo);
    }

    private void onDownloadTicketErrored(DownloadErrorInfo downloadErrorInfo) {
        postProcessingDelegate.onDownloadErrored(downloadErrorInfo);
    }

    protected DownloadStatus getDownloadStatus() {
        return downloadStatus;
    }
}
