package com.jalsalix.oneplussdk.app.resourcedownloader;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns the schema of the download ticket database.
 */
public class SQLiteDownloadTicketStorageHelper extends SQLiteOpenHelper {
    public static final String TABLE_NAME = "download_tickets";
    public static final String COLUMN_RESOURCE_URL = "resource_uri";
    public static final String COLUMN_HASH = "hash";
    public static final String COLUMN_DOWNLOAD_FILE_PATH = "download_file_path";
    public static final String COLUMN_STATUS = "download_status";
    public static final String COLUMN_USER_DATA = "user_data";
    public static final String COLUMN_DOWNLOAD_MANAGER_KEY = "download_manager_key";

    public static final String DB_NAME = "downloads.db";
    /**
     * onUpgrade does nothing, so raising this value leaves existing tables unchanged.
     */
    public static final int DB_VERSION = 1;

    /**
     * resource_uri is the primary key, which enforces one ticket per URL. Only the file path is
     * also required. Status, hash, user data and key may be NULL.
     */
    private static final String createSQL =
            "create table " + TABLE_NAME + "(" +
                    COLUMN_RESOURCE_URL + " text primary key not null, " +
                    COLUMN_DOWNLOAD_FILE_PATH +" text not null, " +
                    COLUMN_STATUS + " text, " +
                    COLUMN_HASH + " text, " +
                    COLUMN_USER_DATA + " text, " +
                    COLUMN_DOWNLOAD_MANAGER_KEY + " text);";


    public SQLiteDownloadTicketStorageHelper(Context context) {
        // No cursor factory is given, so the default cursor is used.
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Creates a SQL database table for used in keeping track of downloadable content on the drive
     *
     * @param database private database creation
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        // Runs only when the database file is first created, not on later opens.
        database.execSQL(createSQL);
    }

    /**
     * Upgrades an existing SQL database table for use in keeping track of downloadable content on the drive
     *
     * @param database   private database creation
     * @param oldVersion a non-negative int of old version
     * @param newVersion a non-negative int of new version
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        //No-Op
    }


}
