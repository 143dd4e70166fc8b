/*
 * Holds the string keys under which the app's preference values are read and written, one public
 * static final field per key, loosely grouped by topic. Each field is a compile-time constant
 * String, so callers share one spelling of a key instead of repeating literals. Keys are matched
 * by their exact, case-sensitive value. Renaming a field is therefore harmless, but editing a
 * value leaves anything already saved under the old string unread. No two values in the class are
 * equal, so separate settings never overwrite each other.
 */
package com.jalsalix.plusgps.preference;

/**
 * Constants for Shared Preference keys.
 */
public class SharedPreferencesConstants {
    /**
     * This value has no "settings_" prefix, unlike most keys below. The prefix is part of the
     * stored key, so adding or removing it changes which entry is found.
     */
    public static final String ID_MENU_SECTION = "menu_section";

    public static final String ID_SETTINGS_SHEALTH = "settings_shealth";

    /**
     * ID_POWERSONG_ID, ID_POWERSONG_NAME and ID_HAS_POWERSONG are three independent entries.
     * Nothing here ties them together, so code that updates one must decide for itself whether the
     * others change too.
     */
    public static final String ID_POWERSONG_ID = "settings_powersong_id";

    public static final String ID_POWERSONG_NAME = "settings_powersong_name";

    public static final String ID_HAS_POWERSONG = "settings_has_powersong";

    public static final String ID_PLAYLIST_NAME = "settings_playlist_name";

    public static final String ID_PLAYLIST_ID = "settings_playlist_id";

    /**
     * Both accepted-date keys follow a "<service>_accepted_date" form with no "settings_" prefix.
     */
    public static final String ID_GOOGLE_FIT_ACCEPTED_DATE = "google_fit_accepted_date";

    public static final String ID_SHEALTH_ACCEPTED_DATE = "shealth_accepted_date";

    /**
     * The field name and stored value differ. Lookups use "shealth_connected", so a search of
     * saved data for the field's own wording finds nothing.
     */
    public static final String ID_SHEALTH_GOT_STARTED = "shealth_connected";

    public static final String ID_DISTANCE_UNIT = "distance_unit";

    public static final String ID_CHANGE_TYPE_RUN_USED = "settings_change_type_run_used";

    public static final String ID_CREATE_TEST_CHALLENGE_1 = "settings_create_test_challenge_1";

    public static final String ID_CHALLENGE_SETTINGS = "settings_challenges";

    public static final String ID_LANGUAGE = "settings_language";

    public static final String ID_SCREEN_ORIENTATION = "screen_orientation";

    public static final String ID_PAUSE_CALLS = "settings_pause_calls";

    public static final String ID_PAUSE_INRUN_ALERT = "settings_pause_inrun_alert";

    /**
     * The value is "settings_audiofeedback", written as one word. It does not share the
     * "settings_audio_" prefix used by the audio option keys further down.
     */
    public static final String ID_AUDIO_SETTINGS = "settings_audiofeedback";

    public static final String ID_PUSH_NOTIFICATIONS_SETTINGS = "settings_push_notifications";

    /**
     * The four push-notification keys extend the value of ID_PUSH_NOTIFICATIONS_SETTINGS with a
     * suffix. Each is still a distinct key, so the parent entry holds none of their values.
     */
    public static final String ID_PUSH_NOTIFICATIONS_NIKE_MESSAGES = "settings_push_notifications_nike_messages";

    public static final String ID_PUSH_NOTIFICATIONS_FRIENDS = "settings_push_notifications_friends";

    public static final String ID_PUSH_NOTIFICATIONS_GAMES = "settings_push_notifications_games";

    public static final String ID_PUSH_NOTIFICATIONS_QA = "settings_push_notifications_qa";

    public static final String ID_COACH_PUSH_NOTIFICATIONS = "settings_coach_push_notifications";

    public static final String ID_SHARE_SETTINGS = "settings_share";

    public static final String ID_SHARE_MAP = "settings_share_map";

    public static final String ID_SHARE_INCLUDE_PACE = "settings_share_include_pace";

    public static final String ID_AUDIO_VOICE_TYPE = "settings_audio_voice_type";

    public static final String ID_AUDIO_PACE = "settings_audio_pace";

    public static final String ID_AUDIO_DISTANCE = "settings_audio_distance";

    public static final String ID_AUDIO_TIME = "settings_audio_time";

    public static final String ID_AUDIO_CHEERS_FEEDBACK = "settings_audio_cheers_feedback";

    public static final String ID_AUDIO_CHEERS_FACEBOOK = "settings_audio_cheers_facebook";

    public static final String ID_AUDIO_CHEERS_ATTABOYS = "settings_audio_cheers_attaboys";

    public static final String ID_AUDIO_FEEDBACK_FREQUENCY = "settings_audio_feedback_frequency";

    /**
     * The value ends in "_voice_over", which is longer than the field name suggests.
     */
    public static final String ID_AUDIO_PREVIEW_VOICE = "settings_audio_preview_voice_over";

    /**
     * This key and ID_GOOGLE_FIT_SETTING spell the service "googlefit", while
     * ID_GOOGLE_FIT_CONNECTED and ID_GOOGLE_FIT_DECLINED use "google_fit". Code that built keys
     * from one shared prefix would miss one of the two spellings.
     */
    public static final String ID_GOOGLE_FIT_ACTIVITY = "googlefit_activity";

    public static final String ID_GOOGLE_FIT_SETTING = "settings_googlefit";

    public static final String ID_FORCE_CRASH = "settings_force_crash";

    public static final String ID_PROFILEINFO = "settings_profileinfo";

    public static final String ID_PROFILE_WEIGHT = "settings_profile_weight";

    public static final String ID_PROFILE_HEIGHT = "settings_profile_height";

    public static final String ID_PROFILE_GENDER = "settings_profile_gender";

    public static final String ID_PROFILE_PHOTO_URL = "settings_profile_photo_url";

    /**
     * The value carries an extra "_account_settings" ending that the field name shortens to
     * "ACCOUNT".
     */
    public static final String ID_PROFILE_ACCOUNT = "settings_profile_account_settings";

    public static final String ID_PROFILE_AUTO_SYNC = "settings_profile_auto_sync";

    public static final String ID_PROFILE_LAST_REQUEST = "settings_profile_last_request";

    public static final String ID_PROFILE_LAST_NAME = "settings_profile_last_name";

    public static final String ID_SUPPORT = "settings_support";

    public static final String ID_SUPPORT_PHONE = "settings_support_phone";

    public static final String ID_SUPPORT_MAIL = "settings_support_mail";

    public static final String ID_SUPPORT_LIVE = "settings_support_live";

    public static final String ID_SUPPORT_FACEBOOK = "settings_support_facebook";

    public static final String ID_SUPPORT_TWITTER = "settings_support_twitter";

    /**
     * The stored value is plural ("contacts") although the field name is singular.
     */
    public static final String ID_SUPPORT_CONTACT = "settings_support_contacts";

    public static final String ID_SIGN_OUT_NIKE = "settings_signoutnike";

    public static final String ID_SIGN_INTO_NIKE = "settings_signnike";

    public static final String ID_TOUR = "settings_tour";

    /**
     * The Facebook and Twitter groups use "connect_<service>" and "auto_share_<service>". The
     * Weibo and QQ groups below put the service before "autoshare", written as one word. No single
     * string pattern yields all four groups, so each key must be taken from its own field.
     */
    public static final String ID_SHARE_FACEBOOK_CONNECTED = "settings_share_connect_facebook";

    public static final String ID_SHARE_FACEBOOK_AUTOSHARE = "settings_share_auto_share_facebook";

    public static final String ID_SHARE_FACEBOOK_CATEGORY = "settings_share_facebook_category";

    public static final String ID_SHARE_TWITTER_CONNECTED = "settings_share_connect_twitter";

    public static final String ID_SHARE_TWITTER_AUTOSHARE = "settings_share_auto_share_twitter";

    public static final String ID_SHARE_TWITTER_CATEGORY = "settings_share_twitter_category";

    public static final String ID_SHARE_WEIBO_CONNECTED = "settings_share_connect_weibo";

    public static final String ID_SHARE_WEIBO_AUTOSHARE = "settings_share_weibo_autoshare";

    public static final String ID_SHARE_WEIBO_CATEGORY = "settings_share_weibo_category";

    public static final String ID_SHARE_QQ_CONNECTED = "settings_share_connect_qq";

    public static final String ID_SHARE_QQ_AUTOSHARE = "settings_share_qq_autoshare";

    public static final String ID_SHARE_QQ_CATEGORY = "settings_share_qq_category";

    public static final String ID_SHARE_CONFIGURATION_CATEGORY = "settings_share_configuration_category";

    public static final String ID_DEVELOPER_CATEGORY = "settings_developer_category";

    public static final String ID_ENVIRONMENT = "settings_environment";

    public static final String ID_ABOUT_NIKE_PLUS = "settings_about_nike_plus";

    public static final String ID_PRIVACY_POLICY = "settings_privacy_policy";

    public static final String ID_TERMS_OF_USE = "settings_terms_of_use";

    public static final String ID_PRIVACY_SETTINGS = "settings_privacy";

    /**
     * This value has no "settings_" prefix. It sits beside settings keys but is stored under its
     * bare name.
     */
    public static final String ID_LOAD_ALL_RUNS = "load_all_runs";

    public static final String ID_PARTNERS_SETTINGS = "settings_partners";

    public static final String ID_MUSIC_MODE = "settings_music_mode";

    public static final String ID_SHUFFLE_PLAYLIST = "settings_shuffle_playlist";

    public static final String ID_AUTO_PAUSE = "settings_auto_pause";

    public static final String ID_IS_NEW_APP_INSTALL = "is_new_app_install";

    public static final String ID_MUSIC_RUN_CONTROLS = "settings_music_run_controls";

    public static final String ID_USER_TAKEN_TOUR = "user_taken_tour";

    public static final String ID_RETIRE_SHOE_PREFERENCE = "retire_shoe_preference";

    public static final String ID_GOOGLE_FIT_CONNECTED = "google_fit_connected";

    public static final String ID_GOOGLE_FIT_DECLINED = "google_fit_declined";

    public static final String ID_HAS_UPDATED_APP = "has_updated_app";

    /**
     * The two last-updated keys are stored separately. Reading one says nothing about whether the
     * other was ever written.
     */
    public static final String ID_LAST_UPDATED_APP_NUMBER_RUNS = "last_updated_app_number_runs";

    public static final String ID_LAST_UPDATED_APP_DISTANCE = "last_updated_app_distance";

    /**
     * The seven last-challenge keys share the "last_challenge_" prefix but are each stored on
     * their own. Nothing in this class groups them or removes them together.
     */
    public static final String ID_LAST_CHALLENGE_TYPE = "last_challenge_type";

    public static final String ID_LAST_CHALLENGE_GOAL_UNIT = "last_challenge_goal_unit";

    public static final String ID_LAST_CHALLENGE_GOAL_VALUE = "last_challenge_goal_value";

    public static final String ID_LAST_CHALLENGE_DISTANCE_UNIT = "last_challenge_distance_unit";

    public static final String ID_LAST_CHALLENGE_DISTANCE_VALUE = "last_challenge_distance_value";

    public static final String ID_LAST_CHALLENGE_DIFFICULTY = "last_challenge_difficulty";

    public static final String ID_LAST_CHALLENGE_RECORD_NAME = "last_challenge_record_name";

    public static final String ID_WEAK_GPS_TOOLTIP_COUNT = "weak_gps_tooltip_count";

    /**
     * The value orders its words differently from the field name
     * ("tap_twice_warning_shown_number"), so it must be copied exactly rather than rebuilt from
     * the name.
     */
    public static final String ID_NR_RUN_TAP_TWICE_WARNING_SHOW = "tap_twice_warning_shown_number";

    public static final String ID_RUN_SCHEDULER = "settings_run_scheduler";

    public static final String ID_RUN_REMINDER_SET = "run_reminder_set";

    public static final String ID_TIME_SINCE_LAST_RUN = "time_since_last_run";

    public static final String ID_CALIBRATION_REJECTED = "settings_calibration_rejected";

    /**
     * The calibration keys mix value shapes. ID_CALIBRATION_REJECTED, ID_RESET_CALIBRATION and
     * ID_FIRST_CALIBRATION all carry the "settings_" prefix, but their word order follows no
     * shared template.
     */
    public static final String ID_RESET_CALIBRATION = "settings_reset_calibration";

    public static final String ID_FIRST_APPLICATION_LAUNCH = "settings_first_application_launch";

    public static final String ID_FIRST_CALIBRATION = "settings_first_calibration";

    public static final String ID_RUN_COUNTDOWN_TIME = "run_countdown_time";

    /**
     * The two alert-count keys differ only in their last word, "foreground" versus "summary". The
     * values are shorter than the field names' "ON_APP_FOREGROUND" and "ON_RUN_SUMMARY".
     */
    public static final String ID_NUM_PLAY_SERVICES_ALERTS_SHOWN_ON_APP_FOREGROUND = "num_play_services_alerts_shown_foreground";

    public static final String ID_NUM_PLAY_SERVICES_ALERTS_SHOWN_ON_RUN_SUMMARY = "num_play_services_alerts_shown_summary";

    public static final String ID_PUSH_DEVICE_TOKEN = "settings_push_device_token";

    public static final String ID_LEADERBOARD_FETCH_TIMESTAMP = "leaderboard_fetch_timestamp";

    public static final String ID_TOTAL_DISTANCE_RUN = "total_distance_run";

    public static final String ID_RUN_SETUP_FIRST_USER_FORM = "run_setup_first_user_form";

    public static final String ID_USER_LOCATION_PREFERENCE = "user_location_preference";

    /**
     * The short "gfit" prefix is a third spelling of the service, beside "google_fit" and
     * "googlefit" above.
     */
    public static final String ID_GFIT_RECONNECT = "gfit_reconnect";
}
