/*
 * Puts the Android DownloadManager behind the DownloadHandler interface. Each download is saved to
 * a temporary file named by the MD5 hex of its URL. The manager's numeric id is returned as a
 * decimal string, and the other methods take that string as their key and parse it back to a long.
 * Status and progress come from querying the manager for that single id. dequeue runs the same
 * query to find the temporary file, then cancels the download and deletes the file.
 */
package com.jalsalix.oneplussdk.app.resourcedownloader;

import android.app.DownloadManager;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.lang3.Validate;

public class AndroidDownloadHandler implements DownloadHandler {

    private static String TAG = AndroidDownloadHandler.class.getSimpleName();
    private DownloadManager downloadManager;
    private DownloadSettings downloadSettings;

    public AndroidDownloadHandler(DownloadManager downloadManager, DownloadSettings downloadSettings) {
        Validate.notNull(downloadManager, "downloadManager cannot be null");
        Validate.notNull(downloadSettings, "downloadSettings cannot be null");

        this.downloadManager = downloadManager;
        this.downloadSettings = downloadSettings;
    }

    @Override
    public String enqueue(Uri resourceUrl, Boolean isWiFiOnly) {
        Validate.notNull(resourceUrl, "resourceUrl cannot be null");

        // The same URL always gives the same temporary path, so two downloads of one URL share one
        // file.
        String destinationFileName = getTemporaryFileName(resourceUrl);
        DownloadManager.Request request = new DownloadManager.Request(resourceUrl);

        // isWiFiOnly is unboxed here, so it must not be null; when it is false, the request keeps
        // the manager's default of allowing any network.
        if (isWiFiOnly) {
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        }

        Uri destinationUri = Uri.fromFile(new File(destinationFileName));
        request.setDestinationUri(destinationUri);
        return Long.toString(downloadManager.enqueue(request));
    }

    private String getTemporaryFileName(Uri resourceUrl) {
        return downloadSettings.getTemporaryDownloadLocation() + "/" + MD5(resourceUrl.toString());
    }

    private String MD5(String text) {
        String hexString = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset.
            byte[] array = md.digest(text.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                // OR-ing with 0x100 makes a three-digit hex string, so substring keeps exactly two
                // digits with the leading zero; byte 0x0A becomes 0x10A, then "10a", then "0a".
                // The sixteen MD5 bytes give 32 characters.
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1, 3));
            }
            hexString = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            //handled in return
        }
        return hexString;
    }

    @Override
    public void dequeue(String downloadManagerId) {
        Validate.notNull(downloadManagerId, "downloadManagerId cannot be null");
        // The info is read before removal because a removed download can no longer be reached
        // through the manager, and the temporary path would be lost.
        DownloadInfo downloadInfo = getDownloadInfo(downloadManagerId);
        downloadManager.remove(Long.parseLong(downloadManagerId));
        // Delete temp file if it exists
        if (downloadInfo != null) {
            // For a plain path, parsing it as a Uri and taking getPath gives the same path back.
            Uri temporaryFileUri = Uri.parse(downloadInfo.getTemporaryFileLocation());
            String tempFileName = temporaryFileUri.getPath();
            File tempFile = new File(tempFileName);
            if (tempFile.exists()) {
                tempFile.delete();
            }
        }
    }

    @Override
    public DownloadStatus getDownloadStatus(String downloadManagerId) {
        Validate.notNull(downloadManagerId, "downloadId cannot be empty");
        // isNumeric accepts only digit characters, so an id with a minus sign or spaces is
        // rejected before parseLong.
        Validate.isTrue(isNumeric(String.valueOf(downloadManagerId)), "downloadManagerId should be numeric value");
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(Long.parseLong(downloadManagerId));
        Cursor cur = downloadManager.query(query);

        DownloadStatus downloadStatus = null;
        // If the manager has no row for the id, the result stays null, and callers must handle
        // that.
        if (cur.moveToFirst()) {
            int columnIndex = cur.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int status = cur.getInt(columnIndex);
            switch (status) {
                case DownloadManager.STATUS_FAILED:
                    downloadStatus = DownloadStatus.ERROR;
                    break;
                case DownloadManager.STATUS_PAUSED:
                    downloadStatus = DownloadStatus.STOPPED;
                    break;
                // Pending and running both map to STARTED and paused maps to STOPPED; any status
                // value outside the five listed maps to ERROR.
                case DownloadManager.STATUS_PENDING:
                    downloadStatus = DownloadStatus.STARTED;
                    break;
                case DownloadManager.STATUS_RUNNING:
                    downloadStatus = DownloadStatus.STARTED;
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    downloadStatus = DownloadStatus.COMPLETED;
                    break;
                default:
                    downloadStatus = DownloadStatus.ERROR;
                    break;
            }
        }
        cur.close();
        return downloadStatus;
    }

    @Override
    public DownloadInfo getDownloadInfo(String downloadManagerId) {
        Validate.notNull(downloadManagerId, "downloadId cannot be empty");
        Validate.isTrue(isNumeric(String.valueOf(downloadManagerId)), "downloadManagerId should be numeric value");
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(Long.parseLong(downloadManagerId));
        Cursor cur = downloadManager.query(query);

        // The finally closes the cursor whether a row is found, none is found, or building the
        // info throws.
        try {
            if (cur.moveToFirst()) {
                return createDownloadInfo(cur);
            }
            return null;
        } finally {
            cur.close();
        }
    }

    private DownloadInfo createDownloadInfo(Cursor cur) {
        int columnIndex = cur.getColumnIndex(DownloadManager.COLUMN_STATUS);
        int status = cur.getInt(columnIndex);
        // The local URI is reduced to its file path, which DownloadInfo requires to be non-empty,
        // so a row without a local file cannot become a DownloadInfo.
        Uri uri = Uri.parse(cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
        String temporaryLocation = uri.getPath();
        long totalBytesToReceive = cur.getLong(cur.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
        long bytesReceived = cur.getLong(cur.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
        boolean isError = status == DownloadManager.STATUS_FAILED;
        Uri resourceUri = Uri.parse(cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_URI)));
        // The status value fills both the errorCode and the status arguments; the completion and
        // error flags are derived from it.
        DownloadInfo downloadInfo = new DownloadInfo(resourceUri, status == DownloadManager.STATUS_SUCCESSFUL, temporaryLocation, isError, status, bytesReceived, totalBytesToReceive, status);
        Log.i(TAG,"Created new downloadInfo: " + downloadInfo.toString());
        return downloadInfo;
    }

    private boolean isNumeric(String str) {
        boolean isNumeric = false;
        // A null string is not numeric, but an empty one is, because the loop never runs.
        if (str != null) {
            isNumeric = true;
            int len = str.length();
            for (int i = 0; i < len; i++) {
                if (!Character.isDigit(str.charAt(i))) {
                    isNumeric = false;
                    break;
                }
            }
        }
        return isNumeric;
    }
}
