/*
 * Stores content package records in the CONTENT table and maps between ContentPackageInfo objects
 * and table rows. Reads look up a package by content id plus locale, by download URL, or fetch the
 * whole table. Writes insert a new row or overwrite the row keyed by content id and locale. Each
 * operation gets a fresh handle from the helper and closes it afterwards only when productionMode
 * is true. getContentValues and cursorToContentPackageInfo cover the same eleven columns, so a
 * column added to one belongs in the other.
 */
package com.jalsalix.oneplussdk.app.dlcstore;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class SQLiteContentPackageStorage implements ContentPackageStorage {

    /**
     * Source of every database handle this class uses; each operation asks it again instead of
     * keeping a handle in a field.
     */
    private SQLiteDLCStoreStorageHelper sqLiteDLCStoreStorageHelper;
    // When true, the database is closed after every operation
    private boolean productionMode = true;

    /**
     * Keeps the default productionMode of true, so each operation closes its database when done.
     */
    public SQLiteContentPackageStorage(SQLiteDLCStoreStorageHelper
                                               sqliteDLCStoreStorageHelper) {
        this.sqLiteDLCStoreStorageHelper = sqliteDLCStoreStorageHelper;
    }

    /**
     * Passing false leaves each handle open after every call, which leaves closing the database to
     * the caller.
     */
    public SQLiteContentPackageStorage(SQLiteDLCStoreStorageHelper sqLiteDLCStoreStorageHelper, boolean productionMode) {
        this.sqLiteDLCStoreStorageHelper = sqLiteDLCStoreStorageHelper;
        this.productionMode = productionMode;

    }

    /**
     * Builds one ContentPackageInfo from the row the cursor currently points at, so the caller
     * must have moved the cursor onto a row first. The URL text is parsed back into a Uri, and the
     * two size columns are read as longs in KB.
     */
    private ContentPackageInfo cursorToContentPackageInfo(Cursor cursor) {
        return new ContentPackageInfo.ContentPackageInfoBuilder()
                .withContentId(getString(cursor, SQLiteDLCStoreStorageHelper
                        .CONTENT_COLUMN_ID))
                        .withLatestVersion(getString(cursor, SQLiteDLCStoreStorageHelper
                                .CONTENT_COLUMN_lATEST_VERSION))
                        .withInstalledVersion(getString(cursor, SQLiteDLCStoreStorageHelper
                                .CONTENT_COLUMN_INSTALLED_VERSION))
                        .withUrl(Uri.parse(getString(cursor, SQLiteDLCStoreStorageHelper
                                .CONTENT_COLUMN_CONTENT_URL)))
                        .withDownloadSizeKB(getLong(cursor, SQLiteDLCStoreStorageHelper
                                .CONTENT_COLUMN_DOWNLOAD_SIZE))
                        .withInstalledSizeKB(getLong(cursor, SQLiteDLCStoreStorageHelper
                                .CONTENT_COLUMN_INSTALL_SIZE))
                        .withFileChecksum(getString(cursor, SQLiteDLCStoreStorageHelper
                                .CONTENT_COLUMN_CHECKSUM))
                        .withLocale(getString(cursor, SQLiteDLCStoreStorageHelper
                                .CONTENT_COLUMN_LOCALE))
                        .withTitle(getString(cursor, SQLiteDLCStoreStorageHelper
                                .CONTENT_COLUMN_TITLE))
                        .withMinimumAppVersion(getString(cursor, SQLiteDLCStoreStorageHelper
                                .CONTENT_COLUMN_MIN_APP_VERSION))
                        .withMinimumSDKVersion(getString(cursor, SQLiteDLCStoreStorageHelper
                                .CONTENT_COLUMN_MIN_SDK_VERSION))
                        .build();
    }

    /**
     * Looks the column up by name on each call, so the mapping doesn't depend on the column order
     * in the table.
     */
    private String getString(Cursor cursor, String columnName) {
        return cursor.getString(cursor.getColumnIndex(columnName));
    }

    private long getLong(Cursor cursor, String columnName) {
        return cursor.getLong(cursor.getColumnIndex(columnName));
    }


    private SQLiteDatabase getReadableDatabase() {
        return this.sqLiteDLCStoreStorageHelper.getReadableDatabase();
    }

    /**
     * Returns the row whose content id and locale both match, or null when none does; the
     * composite primary key allows at most one match.
     */
    @Override
    public ContentPackageInfo read(String contentId, String locale) {
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = database.query(SQLiteDLCStoreStorageHelper
                .CONTENT_TABLE_NAME, null, SQLiteDLCStoreStorageHelper
                .CONTENT_COLUMN_ID + " = ? AND " +
                SQLiteDLCStoreStorageHelper.CONTENT_COLUMN_LOCALE + " = ?",
                new String[]{String.valueOf(contentId), locale.toString()}, null, null, null);
        ContentPackageInfo contentPackageInfo = null;
        // moveToFirst is false for an empty result, which leaves contentPackageInfo null.
        if (cursor.moveToFirst()) {
            contentPackageInfo = cursorToContentPackageInfo(cursor);
        }
        // The cursor is closed on both paths, whether or not a row was found.
        cursor.close();
        if (productionMode) {
            database.close();
        }
        return contentPackageInfo;
    }

    /**
     * Looks a package up by its download URL; the unique constraint on content_url lets at most
     * one row match, and null comes back when none does.
     */
    @Override
    public ContentPackageInfo readByUrl(String url) {
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = database.query(SQLiteDLCStoreStorageHelper
                .CONTENT_TABLE_NAME, null, SQLiteDLCStoreStorageHelper
                .CONTENT_COLUMN_CONTENT_URL + " = ?",
                new String[]{String.valueOf(url)}, null, null, null);
        ContentPackageInfo contentPackageInfo = null;
        if (cursor.moveToFirst()) {
            contentPackageInfo = cursorToContentPackageInfo(cursor);
        }
        cursor.close();
        if (productionMode) {
            database.close();
        }
        return contentPackageInfo;
    }

    /**
     * Returns every stored package across all locales, or null rather than an empty list when the
     * table has no rows, so callers must check for null.
     */
    @Override
    public List<ContentPackageInfo> readAll() {
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = database.query(SQLiteDLCStoreStorageHelper
                .CONTENT_TABLE_NAME, null, null, null, null, null, null);
        List<ContentPackageInfo> contentPackageInfoList = null;
        if (cursor.moveToFirst()) {
            contentPackageInfoList = new ArrayList<ContentPackageInfo>();
            // isAfterLast turns true once moveToNext steps past the last row, so each row is
            // mapped exactly once.
            while (!cursor.isAfterLast()) {
                ContentPackageInfo contentPackageInfo = cursorToContentPackageInfo(cursor);
                contentPackageInfoList.add(contentPackageInfo);
                cursor.moveToNext();
            }
        }
        cursor.close();
        if (productionMode) {
            database.close();
        }
        return contentPackageInfoList;
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, which is -1 when the insert fails, for
     * example when the content id and locale pair or the URL is already stored.
     */
    @Override
    public long insert(ContentPackageInfo contentPackageInfo) {
        SQLiteDatabase database = getWritableDatabase();
        long id = database.insert(SQLiteDLCStoreStorageHelper.CONTENT_TABLE_NAME, "",
                getContentValues(contentPackageInfo));
        if (productionMode) {
            database.close();
        }
        return id;
    }

    /**
     * Fills every column of the CONTENT table from the package info. Locale and URL go through
     * toString, so both must be non-null or this throws NullPointerException.
     */
    private ContentValues getContentValues(ContentPackageInfo contentPackageInfo) {
        ContentValues values = new ContentValues();
        values.put(SQLiteDLCStoreStorageHelper.CONTENT_COLUMN_LOCALE,
                contentPackageInfo.getLocale().toString());
        values.put(SQLiteDLCStoreStorageHelper.CONTENT_COLUMN_ID,
                contentPackageInfo.getContentId());
        values.put(SQLiteDLCStoreStorageHelper.CONTENT_COLUMN_lATEST_VERSION,
                contentPackageInfo.getLatestVersion());
        values.put(SQLiteDLCStoreStorageHelper.CONTENT_COLUMN_INSTALLED_VERSION,
                contentPackageInfo.getInstalledVersion());
        values.put(SQLiteDLCStoreStorageHelper.CONTENT_COLUMN_CHECKSUM,
                contentPackageInfo.getFileChecksum());
        values.put(SQLiteDLCStoreStorageHelper.CONTENT_COLUMN_CONTENT_URL, contentPackageInfo
                .getUrl().toString());

        values.put(SQLiteDLCStoreStorageHelper.CONTENT_COLUMN_DOWNLOAD_SIZE,
                contentPackageInfo.getDownloadSizeKB());

        values.put(SQLiteDLCStoreStorageHelper.CONTENT_COLUMN_INSTALL_SIZE,
                contentPackageInfo.getInstalledSizeKB());

        values.put(SQLiteDLCStoreStorageHelper.CONTENT_COLUMN_MIN_APP_VERSION,
                contentPackageInfo.getMinimumAppVersion());

        values.put(SQLiteDLCStoreStorageHelper.CONTENT_COLUMN_MIN_SDK_VERSION,
                contentPackageInfo.getMinimumSDKVersion());

        values.put(SQLiteDLCStoreStorageHelper.CONTENT_COLUMN_TITLE,
                contentPackageInfo.getTitle());


        return values;
    }

    /**
     * Overwrites all columns of the row keyed by the package's content id and locale, and reports
     * whether at least one row changed. A missing row gives false rather than an insert.
     */
    @Override
    public boolean update(ContentPackageInfo contentPackageInfo) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues contentValues = getContentValues(contentPackageInfo);
        int dbCount = database.update(SQLiteDLCStoreStorageHelper.CONTENT_TABLE_NAME, contentValues,
                SQLiteDLCStoreStorageHelper.CONTENT_COLUMN_ID + " = ? AND " +
                        SQLiteDLCStoreStorageHelper.CONTENT_COLUMN_LOCALE + " = ?",
                new String[]{String.valueOf(contentPackageInfo.getContentId()),
                        String.valueOf(contentPackageInfo.getLocale())});
        boolean success = dbCount > 0;
        if (productionMode) {
            database.close();
        }
        return success;
    }

    private SQLiteDatabase getWritableDatabase() {
        return this.sqLiteDLCStoreStorageHelper.getWritableDatabase();
    }
}
