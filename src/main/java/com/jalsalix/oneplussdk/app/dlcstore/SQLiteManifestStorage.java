/*
 * Keeps one row per manifest URL and locale in the manifest table, and answers whether that
 * manifest has a newer version than the one in use. insert and update write the ManifestInfo
 * fields through getManifestContentValues. isUpdatesAvailable reads back the current and latest
 * version strings and compares them after padding each dotted part to a fixed width. As in the
 * content storage, every call takes a handle from the helper and closes it afterwards only when
 * productionMode is true.
 */
package com.jalsalix.oneplussdk.app.dlcstore;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.regex.Pattern;

public class SQLiteManifestStorage implements ManifestStorage {

    private SQLiteDLCStoreStorageHelper sqLiteDLCStoreStorageHelper;
    // When true, the database is closed after every operation
    private boolean productionMode = true;

    public SQLiteManifestStorage(SQLiteDLCStoreStorageHelper
                                                 sqliteDLCStoreStorageHelper) {
        this.sqLiteDLCStoreStorageHelper = sqliteDLCStoreStorageHelper;
    }

    public SQLiteManifestStorage(SQLiteDLCStoreStorageHelper sqLiteDLCStoreStorageHelper, boolean productionMode) {
        this.sqLiteDLCStoreStorageHelper = sqLiteDLCStoreStorageHelper;
        this.productionMode = productionMode;

    }

    /**
     * Reports success when SQLiteDatabase.insert returns a positive row id; it returns -1 on
     * failure, such as when the URL and locale pair is already stored.
     */
    @Override
    public boolean insert(ManifestInfo manifestInfo) {
        SQLiteDatabase database = this.sqLiteDLCStoreStorageHelper.getWritableDatabase();
        boolean success = database.insert(SQLiteDLCStoreStorageHelper.MANIFEST_TABLE_NAME, "",
                getManifestContentValues(manifestInfo)) > 0;
        if (productionMode){
            database.close();
        }
        return success;
    }

    /**
     * Rewrites the row matching the manifest's URL and locale; false means no such row was
     * present.
     */
    @Override
    public boolean update(ManifestInfo manifestInfo) {

        SQLiteDatabase database = this.sqLiteDLCStoreStorageHelper.getWritableDatabase();
        boolean success = database.update(SQLiteDLCStoreStorageHelper.MANIFEST_TABLE_NAME,
                getManifestContentValues(manifestInfo), SQLiteDLCStoreStorageHelper
                .MANIFEST_COLUMN_MANIFEST_URL + "=? and " + SQLiteDLCStoreStorageHelper
                .MANIFEST_COLUMN_LOCALE + "=?",
                new String[]{String.valueOf(manifestInfo.getManifestUrl()),
                        String.valueOf(manifestInfo.getLocale())}) > 0;
        if (productionMode) {
            database.close();
        }
        return success;
    }


    /**
     * Returns false both when no row exists for the URL and locale and when the stored current
     * version is not below the latest one.
     */
    @Override
    public boolean isUpdatesAvailable(String manifestUrl, String locale) {
        SQLiteDatabase database = sqLiteDLCStoreStorageHelper.getReadableDatabase();
        Cursor cursor = database.query(SQLiteDLCStoreStorageHelper.MANIFEST_TABLE_NAME,
                new String[]{ SQLiteDLCStoreStorageHelper.MANIFEST_COLUMN_CURRENT_VERSION,
                                SQLiteDLCStoreStorageHelper.MANIFEST_COLUMN_LATEST_VERSION},
                SQLiteDLCStoreStorageHelper.MANIFEST_COLUMN_MANIFEST_URL + "=? and "
                        + SQLiteDLCStoreStorageHelper.MANIFEST_COLUMN_LOCALE + "=?",
                new String[]{String.valueOf(manifestUrl), String.valueOf(locale)}, null, null, null);
        // Releases the cursor and, in production mode, the database before the early return, just
        // as the normal path does below.
        if (!cursor.moveToFirst()) {
            cursor.close();
            if (productionMode) {
                database.close();
            }
            return false;
        }
        String currentVersion = cursor.getString(cursor.getColumnIndex(SQLiteDLCStoreStorageHelper.MANIFEST_COLUMN_CURRENT_VERSION));
        String latestVersion = cursor.getString(cursor.getColumnIndex(SQLiteDLCStoreStorageHelper.MANIFEST_COLUMN_LATEST_VERSION));
        cursor.close();

        if (productionMode) {
            database.close();
        }
        return isCurrentVersionLowerThanLatestVersion(currentVersion, latestVersion);
    }

    protected ContentValues getManifestContentValues(ManifestInfo manifestInfo) {
        ContentValues values = new ContentValues();
        values.put(SQLiteDLCStoreStorageHelper.MANIFEST_COLUMN_MANIFEST_URL, manifestInfo
                .getManifestUrl());
        values.put(SQLiteDLCStoreStorageHelper.MANIFEST_COLUMN_LOCALE, manifestInfo
                .getLocale());
        values.put(SQLiteDLCStoreStorageHelper.MANIFEST_COLUMN_CURRENT_VERSION, manifestInfo
                .getCurrentVersion());
        values.put(SQLiteDLCStoreStorageHelper.MANIFEST_COLUMN_LATEST_VERSION, manifestInfo
                .getLatestVersion());
        values.put(SQLiteDLCStoreStorageHelper.MANIFEST_COLUMN_MANIFEST_CHECKSUM, manifestInfo
                .getManifestChecksum());
        return values;
    }

    /**
     * True only when the padded current version sorts strictly before the padded latest one; equal
     * versions give false.
     */
    protected Boolean isCurrentVersionLowerThanLatestVersion(String currentVersion, String latestVersion) {
        return normalisedVersion(currentVersion).compareTo(normalisedVersion(latestVersion)) < 0
                ? true : false;
    }

    private String normalisedVersion(String version) {
        // Uses a dot separator and a width of four characters per part.
        return normalisedVersion(version, ".", 4);
    }

    // Pads every version part to a fixed width so that plain string comparison orders versions
    private String normalisedVersion(String version, String separator, int maxWidth) {
        // Pattern.LITERAL makes the separator match only itself, since as a regex a dot would
        // match any character.
        String[] split = Pattern.compile(separator, Pattern.LITERAL).split(version);
        StringBuilder sb = new StringBuilder();
        for (String s : split) {
            // Each part is right-aligned with spaces to maxWidth, so 1.2.10 becomes '   1   2  10'
            // and 1.10.2 becomes '   1  10   2'. At the first differing character a space sorts
            // before a digit, so 1.2.10 comes out lower. Parts longer than four characters are
            // kept whole, not cut. A version with fewer parts, such as 1.2 against 1.2.0, compares
            // lower as a prefix.
            sb.append(String.format("%" + maxWidth + 's', s));
        }
        return sb.toString();
    }
}
