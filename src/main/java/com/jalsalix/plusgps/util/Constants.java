/*
 * Shared constants: two enums, string keys, small integer codes for the settings dialogs and the
 * level display state, two string literals, and notification ids.
 */
package com.jalsalix.plusgps.util;

public class Constants {

    // ENUMs
    public static enum Gender {MALE, FEMALE};
    public static enum HowContent {FELT, WEATHER, TERRAIN};

    public static final String COACH_VIEWED = "coach_viewed";
    public static final String IS_SCREEN_OFF = "is_screen_off";
    public static final String GPS_SIGNAL = "gps_signal";
    public static final String COACH_TEMPLATES_LOADING = "coach_templates_loading";
    public static final String COACH_TEMPLATES_LOADED = "coach_templates_loaded";
    public static final String COACH_PROGRAMS_RESTORING = "coach_programs_restoring";
    public static final String COACH_PROGRAMS_RESTORED = "coach_programs_restored";

    
    /**
     * The two dialog codes, 0 and 1, are distinct; keep any new dialog code distinct from both.
     */
    public static final int DIALOG_SETTINGS_HEIGHT = 0;
    public static final int DIALOG_SETTINGS_WEIGHT = 1;

    /**
     * The level display state is a two-value flag: 0 means no show and 1 means show.
     */
    public static final int SHOW_LEVEL_STATE_NO_SHOW = 0;
    public static final int SHOW_LEVEL_STATE_SHOW = 1;

    public static final String SAMSUNG_MANUFACTURER = "samsung";
    public static final String SAMSUNG_GALAXY_NOTE_2 = "SAMSUNG-SGH-I317";

    /**
     * The notification ids are the distinct values 1 to 3; a new id should not reuse any of them.
     */
    public static final int NOTIFICATION_ID_ACHIEVEMENT = 1;
    public static final int NOTIFICATION_ID_TRAKING_RUN = 2;
    public static final int NOTIFICATION_ID_UNREAD_NOTIFICATIONS = 3;

}
