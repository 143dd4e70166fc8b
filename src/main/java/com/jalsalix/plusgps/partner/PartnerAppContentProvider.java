/*
 * Serves the partners and sync_stats tables through the ContentResolver, backed by a
 * DatabaseHelper that opens the database on first use. Each call matches its URI to one of three
 * codes and runs the SQL on the matching table. A single-partner URI replaces the caller's
 * selection with an app_id match taken from its last path segment. Writes that change at least one
 * row notify observers of the URI. Static helpers keep one sync_stats row with _id 1:
 * onSyncStarted and onSyncComplete update it, or insert it when no row matched, and getSyncStats
 * reads it with defaults.
 */
package com.jalsalix.plusgps.partner;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalsalix.plusgps.partner.model.PartnerAppContract;
import com.jalsalix.plusgps.partner.model.PartnerAppSample;
import com.jalsalix.temp.Log;

public class PartnerAppContentProvider extends ContentProvider {
    /* Log tag. */
    private static final String TAG = PartnerAppContentProvider.class.getSimpleName();

    private static final int ALLPARTNERS = 1;
    private static final int SINGLE_PARTNER = 2;
    private static final int SYNC_STATS = 3;

    /**
     * Bound through selectionArgs, so the id from the URI is never pasted into the SQL.
     */
    private static final String SINGLE_PARTNER_SELECTION = "app_id = ?";

    private static final Uri SYNC_STATS_URI = PartnerAppSample.BASE_CONTENT_URI.buildUpon().appendPath("sync_stats").build();

    private static final UriMatcher uriMatcher;
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        uriMatcher.addURI("com.jalsalix.plusgpschina.partner.model.provider", "partners", ALLPARTNERS);
        uriMatcher.addURI("com.jalsalix.plusgpschina.partner.model.provider", "partners/*", SINGLE_PARTNER);

        uriMatcher.addURI("com.jalsalix.plusgpschina.partner.model.provider", "sync_stats", SYNC_STATS);
    }

    private DatabaseHelper databaseHelper;

    @Override
    public boolean onCreate() {
        // Returning true reports a successful start; the database file itself is created or
        // upgraded when getReadableDatabase or getWritableDatabase is first called.
        databaseHelper = new DatabaseHelper(getContext(), "nikeplusgpspartner.db", null, PartnerAppContract.DB_VERSION);
        Log.d("Content Provider", "Created");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        Log.d(TAG, "query: " + uri);

        SQLiteDatabase db = databaseHelper.getReadableDatabase();

        Cursor rtn;
        // Using SQLiteQueryBuilder instead of query() method
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        switch(uriMatcher.match(uri)) {
            // The caller's selection and selectionArgs are ignored here and replaced by the app_id
            // match.
            case SINGLE_PARTNER:
                queryBuilder.setTables("partners");
                rtn = queryBuilder.query(db, projection, SINGLE_PARTNER_SELECTION, new String[]{getPartnerID(uri)}, null, null, sortOrder);
                if(rtn != null) {
                    rtn.setNotificationUri(getContext().getContentResolver(), uri);
                }
                break;
            // Unlike the single-partner case, no notification URI is set on this cursor or on the
            // sync_stats cursor.
            case ALLPARTNERS:
                queryBuilder.setTables("partners");
                rtn = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case SYNC_STATS:
                queryBuilder.setTables("sync_stats");
                rtn = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI:" + uri);
        }

        return rtn;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count;
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        Log.d(TAG, "update: " + uri + " ContentValues: " + values);
        switch(uriMatcher.match(uri)) {
            // No break: after swapping in the app_id selection this case falls through and runs
            // the same partners update as ALLPARTNERS.
            case SINGLE_PARTNER:
                String id = getPartnerID(uri);
                Log.d(TAG, "Updating single partner from uri partner id:" + id);
                selection = SINGLE_PARTNER_SELECTION;
                selectionArgs = new String[]{id};
            case ALLPARTNERS:
                count = db.update("partners", values, selection, selectionArgs);
                // Observers are notified only when a row actually changed, and only on the URI
                // that was passed in.
                if (count > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                    Log.d(TAG, "Partners Updated");
                }
                break;
            case SYNC_STATS:
                count = db.update("sync_stats", values, selection, selectionArgs);
                if (count > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                    Log.d(TAG, "Sync Stats Updated");
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI:" + uri);
        }

        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // sync_stats has no case here, so a sync_stats URI falls to default and throws.
        switch(uriMatcher.match(uri)) {
            case ALLPARTNERS:
                count = db.delete("partners", selection, selectionArgs);
                if (count > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                    Log.d(TAG, "Partners Deleted");
                }
                break;
            // As in update, the caller's selection and arguments are replaced by the app_id match
            // for the id in the path.
            case SINGLE_PARTNER:
                selectionArgs = new String[]{getPartnerID(uri)};
                selection = SINGLE_PARTNER_SELECTION;
                if (selection != null) {
                    count = db.delete("partners", SINGLE_PARTNER_SELECTION, selectionArgs);
                    if (count > 0) {
                        getContext().getContentResolver().notifyChange(uri, null);
                        Log.d(TAG, "Partners Deleted");
                    }
                    break;
                }
            default:
                throw new IllegalArgumentException("Invalid delete URI:"+uri);
        }
        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db;
        long id;

        Log.d(TAG, "insert:" + uri  +" ContentValues:" + values);

        db = databaseHelper.getWritableDatabase();

        switch(uriMatcher.match(uri)) {
            // Both partner URIs insert into partners. The id in a single-partner path is not used,
            // so app_id must come from values.
            case SINGLE_PARTNER:
            case ALLPARTNERS:
                id = db.insert("partners", null, values);
                if (id > -1) {
                    // success
                    Uri insertUri = ContentUris.withAppendedId(uri, id);
                    getContext().getContentResolver().notifyChange(insertUri, null);
                    Log.d(TAG, "Partners Inserted");
                    return insertUri;
                }
                break;
            case SYNC_STATS:
                id = db.insert("sync_stats", null, values);
                if (id > -1) {
                    // success
                    Uri insertUri = ContentUris.withAppendedId(uri, id);
                    getContext().getContentResolver().notifyChange(insertUri, null);
                    Log.d(TAG, "Sync Stats Inserted");
                    return insertUri;
                }
                break;
            default:
                throw new IllegalArgumentException("Invalid insert URI:"+uri);
        }

        // Reached when insert returns -1 for a failed insert; the caller gets null instead of a
        // URI.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        String type;
        // Only the two partner URIs have a MIME type; sync_stats falls to default and throws.
        switch(uriMatcher.match(uri)) {
            case SINGLE_PARTNER:
                type = "vnd.android.cursor.item/vnd.nike.plusgps.partners";
                break;
            case ALLPARTNERS:
                type = "vnd.android.cursor.dir/vnd.nike.plusgps.partners";
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        return type;
    }

    /**
     * Returns the 2nd element of the URL path.
     */
    public static String getPartnerID(Uri uri) {
        // A non-null URI needs at least two path segments, otherwise get(1) throws
        // IndexOutOfBoundsException. For "partners/abc" the segments are [partners, abc] and "abc"
        // is returned.
        if(uri == null) return null;
        return uri.getPathSegments().get(1);
    }

    public static Uri getPartnerUri(String appId) {
        return PartnerAppSample.CONTENT_URI.buildUpon().appendPath(appId).build();
    }

    /**
     * Builds a literal SQL clause with the id quoted and escaped, so "O'Neil" becomes
     * app_id='O''Neil'. A null or empty id gives null, which as a selection matches every row.
     */
    public static String getSelection(String partnerId) {
        return !TextUtils.isEmpty(partnerId) ? "app_id=" + DatabaseUtils.sqlEscapeString(partnerId) : null;
    }

    public static boolean isExternalPartner(String partnerId) {
        // The check ignores case against three reserved ids; null or empty input is never treated
        // as external.
        return !TextUtils.isEmpty(partnerId) &&
                !partnerId.equalsIgnoreCase("RUNNING_ANDROID") &&
                !partnerId.equalsIgnoreCase("NIKEPLUSGPS") &&
                !partnerId.equalsIgnoreCase("CONNECT");
    }

    public static void onSyncStarted(Context context) {
        // Update the sync_stats row
        ContentValues values = new ContentValues();
        // Only the status and start time are written; the end time already in the row is left as
        // it is.
        values.put("sync_status", PartnerAppContract.SyncStatValues.STATUS_IN_PROGRESS);
        values.put("sync_start_utc_millis", System.currentTimeMillis());

        String selection = "_id = ?";
        String[] selectionArgs = {"1"};

        // If there is no entry for id 1, we need to create one.
        if(context.getContentResolver().update(SYNC_STATS_URI, values, selection, selectionArgs) < 1) {
            context.getContentResolver().insert(SYNC_STATS_URI, values);
        }
    }

    public static void onSyncComplete(Context context) {
        // Update the sync_stats row
        ContentValues values = new ContentValues();
        // Writes only the end time, so the start time from onSyncStarted is kept. A row inserted
        // here gets the column default 0 for its start time.
        values.put("sync_status", PartnerAppContract.SyncStatValues.STATUS_COMPLETE);
        values.put("sync_end_utc_millis", System.currentTimeMillis());

        String selection = "_id = ?";
        String[] selectionArgs = {"1"};

        // If there is no entry for id 1, we need to create one.
        if(context.getContentResolver().update(SYNC_STATS_URI, values, selection, selectionArgs) < 1) {
            context.getContentResolver().insert(SYNC_STATS_URI, values);
        }
    }

    public static Bundle getSyncStats(Context context) {
        Cursor cursor = context.getContentResolver().query(SYNC_STATS_URI, new String[] {
                "sync_status",
                "sync_start_utc_millis",
                "sync_end_utc_millis"
            }, "_id = ?", new String[] {"1"}, null);

        Bundle syncStats = new Bundle();
        // With a null cursor or no row 1, the defaults report a completed sync with both times at
        // 0.
        if(cursor != null && cursor.moveToFirst()) {
            syncStats.putInt("sync_status", cursor.getInt(cursor.getColumnIndex("sync_status")));
            syncStats.putLong("sync_start_utc_millis", cursor.getLong(cursor.getColumnIndex("sync_start_utc_millis")));
            syncStats.putLong("sync_end_utc_millis", cursor.getLong(cursor.getColumnIndex("sync_end_utc_millis")));
        } else {
            syncStats.putInt("sync_status", PartnerAppContract.SyncStatValues.STATUS_COMPLETE);
            syncStats.putLong("sync_start_utc_millis", 0L);
            syncStats.putLong("sync_end_utc_millis", 0L);
        }

        // The cursor is closed before returning, so only the copied values in the Bundle leave
        // this method.
        if(cursor != null) cursor.close();

        return syncStats;
    }
}
