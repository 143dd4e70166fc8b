package com.jalsalix.oneplussdk.app.resourcedownloader;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.Validate;

/**
 * SQLite-backed ticket storage with one row per resource URL. Every method opens its own database
 * handle and closes it in production mode.
 */
public class SQLiteDownloadTicketStorage extends DownloadTicketStorage {
    public static final String TAG = "SQLiteDownloadTicketStorage";
    /**
     * Static, so every new instance replaces the helper used by all instances.
     */
    static SQLiteDownloadTicketStorageHelper storageHelperSQLite;
    private static String[] ALL_COLUMNS = {
            SQLiteDownloadTicketStorageHelper.COLUMN_RESOURCE_URL,
            SQLiteDownloadTicketStorageHelper.COLUMN_DOWNLOAD_FILE_PATH,
            SQLiteDownloadTicketStorageHelper.COLUMN_STATUS,
            SQLiteDownloadTicketStorageHelper.COLUMN_HASH,
            SQLiteDownloadTicketStorageHelper.COLUMN_USER_DATA,
            SQLiteDownloadTicketStorageHelper.COLUMN_DOWNLOAD_MANAGER_KEY};

    private static final String COMPLETED_STATUS = "COMPLETED";
    private static final String ERROR_STATUS = "ERROR";
    private static final String UNDEFINED_STATUS = "UNDEFINED";

    /**
     * When false, handles stay open after each call, for callers that need the database to remain
     * usable.
     */
    private boolean productionMode = true;

    private DownloadTicketProcessor downloadTicketProcessor;

    /**
     * @param storageHelperSQLite an instance of SQLiteDownloadTicketStorageHelper
     */
    public SQLiteDownloadTicketStorage(SQLiteDownloadTicketStorageHelper storageHelperSQLite) {
        Validate.notNull(storageHelperSQLite);
        // Assigns the shared static helper, not a per-instance field.
        SQLiteDownloadTicketStorage.storageHelperSQLite = storageHelperSQLite;
    }

    /**
     * @param storageHelperSQLite an instance of SQLiteDownloadTicketStorageHelper
     * @param productionMode a boolean that determines if the sqlite instance should close
     */
    SQLiteDownloadTicketStorage(SQLiteDownloadTicketStorageHelper storageHelperSQLite, boolean productionMode) {
        this(storageHelperSQLite);
        this.productionMode = productionMode;
    }

    /**
     * Writes a new download ticket to the database
     * @Return Returns a "-1" if there was an insertion error, otherwise returns a string of the inserted row id
     */
    String write(String downloadFilePath, Uri resourceURL, String userData, String checksum, String downloadKey) {
        // Runs onCreate first if the database file does not exist yet.
        SQLiteDatabase sqLiteDatabase = storageHelperSQLite.getWritableDatabase();
        ContentValues values = downloadTicketToContentValues(resourceURL, checksum, downloadFilePath, userData, downloadKey);

        Log.i(TAG, "Attempting to write new ticket to the DB: "+values.toString());
        // resource_uri is the primary key, so writing a URL that already has a ticket fails and
        // returns -1. A null file path also fails, because that column is not null.
        long insertID = sqLiteDatabase.insert(SQLiteDownloadTicketStorageHelper.TABLE_NAME, "", values);

        // The insert id is taken before closing, so the returned value is still valid.
        if (productionMode)
            sqLiteDatabase.close();

        return Long.toString(insertID);
    }

    /**
     * Delete's a DownloadTicket from the database where the resourceURL matches
     */
    void delete(Uri resourceURL) {
        SQLiteDatabase sqLiteDatabase = storageHelperSQLite.getWritableDatabase();
        // Matches on the primary key, so at most one row is removed. The count is 0 when no ticket
        // exists.
        int count = sqLiteDatabase.delete(SQLiteDownloadTicketStorageHelper.TABLE_NAME, SQLiteDownloadTicketStorageHelper.COLUMN_RESOURCE_URL + " = ?", new String[]{resourceURL.toString()});

        Log.i(TAG, "Deleted " + count + " rows");

        if (productionMode)
            sqLiteDatabase.close();
    }

    /**
     * Retrieves a DownloadTicketInfo from the database where the resourceURL matches
     * @return the matching DownloadTicketInfo, or null if there is none
     * @see SQLiteDownloadTicketStorageHelper
     */
    DownloadTicketInfo read(Uri resourceURL) {
        DownloadTicketInfo returnTicket = null;
        SQLiteDatabase sqLiteDatabase = storageHelperSQLite.getReadableDatabase();

        // At most one row matches, because resource_uri is the primary key.
        final Cursor cursor = sqLiteDatabase.query(SQLiteDownloadTicketStorageHelper.TABLE_NAME,
                ALL_COLUMNS, SQLiteDownloadTicketStorageHelper.COLUMN_RESOURCE_URL + " = ?", new String[]{resourceURL.toString()}, null, null, null);

        Log.i(TAG, "Attempting to read ticket from DB with Url: " + resourceURL.toString());

        if (cursor.moveToFirst()) {
            returnTicket = cursorToDownloadTicketInfo(cursor);
        }

        cursor.close();

        if (productionMode)
            sqLiteDatabase.close();

        return returnTicket;
    }

    /**
     * Checks at least one DownloadTicket is located in the database with the resourceURL
     * @see SQLiteDownloadTicketStorageHelper
     * @return whether a matching ticket was found
     */
    Boolean exists(Uri resourceURL) {
        SQLiteDatabase sqLiteDatabase = storageHelperSQLite.getReadableDatabase();

        // Fetches only one column, because only row existence matters here.
        final Cursor cursor = sqLiteDatabase.query(SQLiteDownloadTicketStorageHelper.TABLE_NAME,
                new String[]{SQLiteDownloadTicketStorageHelper.COLUMN_DOWNLOAD_MANAGER_KEY},
                SQLiteDownloadTicketStorageHelper.COLUMN_RESOURCE_URL + " = ?",
                new String[]{resourceURL.toString()}, null, null, null);

        // False for no match. Evaluated before the cursor is closed.
        boolean toReturn = cursor.moveToFirst();

        cursor.close();

        if (productionMode)
            sqLiteDatabase.close();

        return toReturn;
    }

    List<DownloadTicketInfo> readAll() {
        List<DownloadTicketInfo> toReturn = new ArrayList<DownloadTicketInfo>();
        SQLiteDatabase sqLiteDatabase = storageHelperSQLite.getReadableDatabase();

        final Cursor cursor = sqLiteDatabase.query(SQLiteDownloadTicketStorageHelper.TABLE_NAME,
                ALL_COLUMNS, null, null, null, null, null);

        Log.i(TAG, "Attempting to read all tickets from DB");

        // On an empty table, isAfterLast is true right away, so the result is an empty list.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            DownloadTicketInfo ticketInfo = cursorToDownloadTicketInfo(cursor);
            Log.i(TAG, "Retrieved ticket: "+ticketInfo);

            if (ticketInfo != null) {
                toReturn.add(ticketInfo);
            }
            cursor.moveToNext();
        }

        // Make sure to close the cursor
        cursor.close();

        if (productionMode)
            sqLiteDatabase.close();

        return toReturn;
    }

    /**
     * Builds a DownloadTicketInfo from the current row of the cursor
     * @see SQLiteDownloadTicketStorageHelper
     * @return a DownloadTicketInfo to be used
     */
    DownloadTicketInfo cursorToDownloadTicketInfo(Cursor cursor) {
        // Expects a cursor queried with ALL_COLUMNS. Any column missing from the projection makes
        // getColumnIndex return -1.
        Uri resourceURL = Uri.parse(cursor.getString(cursor.getColumnIndex(
                        SQLiteDownloadTicketStorageHelper.COLUMN_RESOURCE_URL)));
        String downloadFilePath = cursor.getString(cursor.getColumnIndex(
                SQLiteDownloadTicketStorageHelper.COLUMN_DOWNLOAD_FILE_PATH));
        String hash = cursor.getString(cursor.getColumnIndex(SQLiteDownloadTicketStorageHelper.COLUMN_HASH));
        String userData = cursor.getString(cursor.getColumnIndex(SQLiteDownloadTicketStorageHelper.COLUMN_USER_DATA));
        String downloadKey = cursor.getString(cursor.getColumnIndex(SQLiteDownloadTicketStorageHelper.COLUMN_DOWNLOAD_MANAGER_KEY));
        // A stored NULL status throws here. Rows created by write always carry UNDEFINED.
        NotificationStatus notificationStatus = NotificationStatus.parse(cursor.getString(cursor.getColumnIndex(
                SQLiteDownloadTicketStorageHelper.COLUMN_STATUS)));
        return new DownloadTicketInfo(
                resourceURL, downloadFilePath, notificationStatus, hash, userData, downloadKey);
    }

    /**
     * sets the notifications status in the database
     * @see SQLiteDownloadTicketStorageHelper
     */
    void setNotificationStatus(Uri resourceURL, NotificationStatus notificationStatus){
        SQLiteDatabase sqLiteDatabase = storageHelperSQLite.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Stores the enum's text, which parse maps back on read.
        values.put(SQLiteDownloadTicketStorageHelper.COLUMN_STATUS, notificationStatus.toString());
        final int i = sqLiteDatabase.update(SQLiteDownloadTicketStorageHelper.TABLE_NAME, values, SQLiteDownloadTicketStorageHelper.COLUMN_RESOURCE_URL +
                " = ?", new String[]{resourceURL.toString()});

        Log.i(TAG, "Updated "+i+" rows.");
        if (productionMode)
            sqLiteDatabase.close();
    }

    /**
     *  Builds the ContentValues for a new download ticket row
     *  @param resourceURL - to be inserted
     *  @param checksum - to be inserted (can be omitted)
     *  @param downloadFilePath - to be inserted
     *  @param userData - to be inserted (can be omitted)
     *  @param downloadManagerKey - to be inserted
     *  @see SQLiteDownloadTicketStorageHelper
     *  @return the ContentValues from the above fields
     */
    private static ContentValues downloadTicketToContentValues(Uri resourceURL, String checksum,
                                                               String downloadFilePath, String userData, String downloadManagerKey) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(SQLiteDownloadTicketStorageHelper.COLUMN_DOWNLOAD_FILE_PATH, downloadFilePath);
        contentValues.put(SQLiteDownloadTicketStorageHelper.COLUMN_RESOURCE_URL, resourceURL.toString());
        // Every new ticket starts UNDEFINED, so the processor treats it as not yet post-processed.
        contentValues.put(SQLiteDownloadTicketStorageHelper.COLUMN_STATUS, UNDEFINED_STATUS);

        // A null checksum or userData is left out, and the column stays NULL.
        if(checksum != null) {
            contentValues.put(SQLiteDownloadTicketStorageHelper.COLUMN_HASH, checksum);
        }

        if(userData != null) {
            contentValues.put(SQLiteDownloadTicketStorageHelper.COLUMN_USER_DATA, userData);
        }
        
        // Stored even when null, because the column allows NULL.
        contentValues.put(SQLiteDownloadTicketStorageHelper.COLUMN_DOWNLOAD_MANAGER_KEY, downloadManagerKey);

        return contentValues;
    }
}
