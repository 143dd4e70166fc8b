/*
 * Creates and versions the dlcstore SQLite database and names every table and column the storage
 * classes query. It defines two tables: CONTENT, with one row per content package per locale, and
 * manifest, with one row per manifest URL per locale. SQLiteContentPackageStorage and
 * SQLiteManifestStorage take their database handles from an instance of this helper. The column
 * constants here are what ties their queries to the schema.
 */
package com.jalsalix.oneplussdk.app.dlcstore;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class SQLiteDLCStoreStorageHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "dlcstore.db";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file to choose between
	 * onCreate and onUpgrade.
	 */
	public static final int DB_VERSION = 1;

	public static final String CONTENT_TABLE_NAME = "CONTENT";
	public static final String CONTENT_COLUMN_ID = "content_id";
	public static final String CONTENT_COLUMN_LOCALE = "locale";
	public static final String CONTENT_COLUMN_CONTENT_URL = "content_url";
	public static final String CONTENT_COLUMN_lATEST_VERSION = "latest_version";
	public static final String CONTENT_COLUMN_INSTALLED_VERSION = "installed_version";
	public static final String CONTENT_COLUMN_CHECKSUM = "file_checksum";
	public static final String CONTENT_COLUMN_DOWNLOAD_SIZE = "download_size";
	public static final String CONTENT_COLUMN_INSTALL_SIZE = "install_size";
	public static final String CONTENT_COLUMN_MIN_SDK_VERSION = "min_sdk_version";
	public static final String CONTENT_COLUMN_MIN_APP_VERSION = "min_app_version";
	public static final String CONTENT_COLUMN_TITLE = "title";

	public static final String MANIFEST_TABLE_NAME = "manifest";
	public static final String MANIFEST_COLUMN_MANIFEST_URL = "manifest_url";
    public static final String MANIFEST_COLUMN_LOCALE = "locale";
    public static final String MANIFEST_COLUMN_CURRENT_VERSION = "current_version";
	public static final String MANIFEST_COLUMN_MANIFEST_CHECKSUM = "manifest_checksum";
    public static final String MANIFEST_COLUMN_LATEST_VERSION = "latest_version";


    /**
     * Rows are keyed by content id plus locale, so the same package may appear once per locale.
     * content_url is unique across all rows, which makes a lookup by URL return at most one row,
     * and a second insert with the same URL fails.
     */
    private static final String createContentTableSQL =
			"create table " + CONTENT_TABLE_NAME + "("
					+ CONTENT_COLUMN_ID + " text not null, "
					+ CONTENT_COLUMN_INSTALLED_VERSION + " text, "
					+ CONTENT_COLUMN_lATEST_VERSION + " text not null, "
					+ CONTENT_COLUMN_MIN_SDK_VERSION + " text not null, "
					+ CONTENT_COLUMN_MIN_APP_VERSION + " text not null, "
					+ CONTENT_COLUMN_CHECKSUM + " text not null, "
					+ CONTENT_COLUMN_CONTENT_URL + " text not null unique, "
					+ CONTENT_COLUMN_DOWNLOAD_SIZE + " long not null, "
					+ CONTENT_COLUMN_INSTALL_SIZE + " long not null, "
					+ CONTENT_COLUMN_TITLE + " text, "
					+ CONTENT_COLUMN_LOCALE + " text not null, "
					+ "PRIMARY KEY (" + CONTENT_COLUMN_ID + ","
					+ CONTENT_COLUMN_LOCALE + ")"
					+ ");";

	/**
	 * Keyed by manifest URL plus locale; the checksum and both version columns may be null.
	 */
	private static final String createManifestTableSQL =  "create table " + MANIFEST_TABLE_NAME + "("
			+ MANIFEST_COLUMN_MANIFEST_URL + " text not null, "
            + MANIFEST_COLUMN_LOCALE + " text not null, "
			+ MANIFEST_COLUMN_MANIFEST_CHECKSUM + " text, "
			+ MANIFEST_COLUMN_LATEST_VERSION + " text, "
            + MANIFEST_COLUMN_CURRENT_VERSION + " text, "
			+ "PRIMARY KEY (" + MANIFEST_COLUMN_MANIFEST_URL + ","
			+ MANIFEST_COLUMN_LOCALE
			+ ")"
			+ ");";

	/**
	 * A null factory makes SQLiteOpenHelper use the default cursor factory.
	 */
	SQLiteDLCStoreStorageHelper(Context context) {
	    super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * SQLiteOpenHelper calls this when the database file is first created, and both tables are
	 * made in this single call.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createManifestTableSQL);
		db.execSQL(createContentTableSQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
