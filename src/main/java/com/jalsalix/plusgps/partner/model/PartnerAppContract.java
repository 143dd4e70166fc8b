/*
 * Names shared by the partner app storage: the database file, its partners and sync_stats tables,
 * its version, and the content types for lists and single rows. Nested interfaces hold the column
 * names of each table and the integer status codes for sync_status. The sync adapter imports
 * PartnerAppColumns to build the rows it writes.
 */
package com.jalsalix.plusgps.partner.model;

/**
 * Partner app data model contract
 */
public class PartnerAppContract {
    public static final String DB_NAME = "nikeplusgpspartner.db";
    public static final String DB_TABLE = "partners";
    public static final String DB_SYNC_STATS_TABLE = "sync_stats";
    public static final Integer DB_VERSION = 1;
    /**
     * Android convention: a cursor.dir type describes a set of rows and a cursor.item type
     * describes one row.
     */
    public static final String PARTNERS_ALL_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.nike.plusgps.partners";
    public static final String PARTNERS_SINGLE_CONTENT_TYPE = "vnd.android.cursor.item/vnd.nike.plusgps.partners";
    //used to set the value of TRUE in the database
    public static final int TRUE = 1;

    public interface SyncStatColumns {
        String ID = "_id";
        String SYNC_START_UTC_MILLIS = "sync_start_utc_millis";
        String SYNC_END_UTC_MILLIS = "sync_end_utc_millis";
        String SYNC_STATUS = "sync_status";
    }

    /**
     * Integer codes for the sync_status column.
     */
    public interface SyncStatValues {
        int STATUS_COMPLETE = 0;
        int STATUS_IN_PROGRESS = 1;
    }

    /**
     * The sync adapter writes ios, user_connected and discovery as 0 or 1, and writes stale as 0
     * on every row it saves.
     */
    public interface PartnerAppColumns {
        String ID = "_id";
        String APP_ID = "app_id";
        String APP_NAME = "app_name";
        String PACKAGE = "package";
        String DOWNLOAD_URL = "download_url";
        String WEB_CONNECTION_URL = "web_connect_url";
        String WEB_URL = "web_url";
        String APP_DESCRIPTION = "app_description";
        String BRAND_COLOR = "brand_color";
        String IOS = "ios";
        String ICON_48 = "icon_48";
        String ICON_64 = "icon_64";
        String ICON_96 = "icon_96";
        String ICON_128 = "icon_128";
        String ICON_192 = "icon_192";
        String ICON_256 = "icon_256";
        String ICON_512 = "icon_512";
        String USER_CONNECTED = "user_connected";
        String DISCOVERY = "discovery";
        /**
         * Left null when a discovery app is stored with discovery 0.
         */
        String PRIORITY_ORDER = "priority_order";
        String STALE = "stale";
    }
}
