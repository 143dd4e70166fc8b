/*
 * Builds and migrates the SQLite schema behind the partner provider. SQLiteOpenHelper calls
 * onCreate on a new database, which creates a partners table and a sync_stats table. When the
 * version rises it calls onUpgrade, which walks every version above the old one up to the new one
 * and runs whatever step the static map holds for that version.
 */
package com.jalsalix.plusgps.partner;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalsalix.temp.Log;

import java.util.HashMap;
import java.util.Map;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static String TAG = DatabaseHelper.class.getSimpleName();

    /**
     * One migration step; onUpgrade hands it the database with a transaction already open.
     */
    private interface UpgradeCommand {
        void execute(SQLiteDatabase db);
    }

    /**
     * Migration steps keyed by the version they bring the schema to; a version with no entry is
     * skipped.
     */
    private static Map<Integer, UpgradeCommand> availableUpgrades = new HashMap<Integer, UpgradeCommand>();

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // app_id uses NOCASE collation, so the UNIQUE constraint treats "abc" and "ABC" as the
        // same id, and ON CONFLICT IGNORE skips a duplicate insert instead of raising an error.
        db.execSQL("CREATE TABLE partners"
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "app_id VARCHAR COLLATE NOCASE, "
                + "app_name VARCHAR, "
                + "app_description VARCHAR, "
                + "icon_48 VARCHAR, "
                + "icon_64 VARCHAR, "
                + "icon_96 VARCHAR, "
                + "icon_128 VARCHAR, "
                + "icon_192 VARCHAR, "
                + "icon_256 VARCHAR, "
                + "icon_512 VARCHAR, "
                + "brand_color INTEGER, "
                + "download_url VARCHAR, "
                + "package VARCHAR, "
                + "web_connect_url VARCHAR, "
                + "web_url VARCHAR, "
                + "ios INTEGER DEFAULT 0, "
                + "user_connected INTEGER DEFAULT 0, "
                + "priority_order INTEGER, "
                + "stale INTEGER DEFAULT 0, "
                + "discovery INTEGER DEFAULT 0, "
                + "CONSTRAINT app_id_unique UNIQUE (app_id) ON CONFLICT IGNORE);");

        db.execSQL("CREATE TABLE sync_stats "
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "sync_start_utc_millis INTEGER NOT NULL DEFAULT 0, "
                + "sync_end_utc_millis INTEGER NOT NULL DEFAULT 0, "
                + "sync_status INTEGER NOT NULL DEFAULT 0);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Apply each registered upgrade step in turn, one transaction per step
        UpgradeCommand upgrade;
        // Example: going from 2 to 4 looks up step 3 and then step 4, in that order.
        for(int index = oldVersion+1; index <= newVersion; ++index) {
            upgrade = availableUpgrades.get(index);
            if(upgrade != null) {
                // Each step runs in its own transaction: if execute throws, endTransaction runs
                // without the success flag, that step is rolled back, and the exception leaves
                // onUpgrade before any later step runs.
                db.beginTransaction();
                try  {
                    Log.d(TAG, "Upgrading database from: " + index + "; to: " + newVersion);
                    upgrade.execute(db);

                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        }
    }
}
