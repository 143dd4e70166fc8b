/*
 * Holds only public static final String constants, with no methods and no other state. Two forms
 * of text appear: dotted names that begin with "n." or "r.", and plain lowercase words or phrases
 * such as "on", "connected" or "units of measure". String equality in Java is exact and
 * case-sensitive, so changing one character, space or prefix gives a different value.
 */
package com.jalsalix.plusgps.util;

public class TrackManagerConstants {
	
	public static final String LOGIN_STATUS = "n.loginstatus";
	
	public static final String START_GAME_PLAYERS = "r.gameplayers";
	public static final String START_GAME_TYPE = "r.gametype";
	public static final String START_GAME_NOTE= "n.note";
	/**
	 * START_GAME_BLIND and BLIND_CHALLENGE hold the identical text "n.blindchallenge", so the two
	 * names cannot be told apart by value.
	 */
	public static final String START_GAME_BLIND= "n.blindchallenge";
	public static final String BLIND_CHALLENGE = "n.blindchallenge";
	/**
	 * Each _VALUE constant equals its partner with the "n." prefix removed, so "n.shareattempt"
	 * becomes "shareattempt".
	 */
	public static final String EVENT_SHARE_ATTEMPT = "n.shareattempt";
	public static final String EVENT_SHARE_ATTEMPT_VALUE = "shareattempt";
	public static final String EVENT_SHARE_SUCCESS = "n.sharesuccess";
	public static final String EVENT_SHARE_SUCCESS_VALUE = "sharesuccess";
	public static final String EVENT_SHARE_TYPE = "n.sharetype";

	public static final String SITE_ERROR = "n.error"; 
	
	public static final String DEVICE_PROPS = "n.device";
	public static final String LANGUAGE = "n.language";
	public static final String AUTO_SYNC = "n.autosync";
	public static final String COUNTRY = "n.country";
	public static final String DIVISION = "n.division";
	public static final String SCREEN_ORIENTATION = "n.orientation";
	public static final String MUSIC_CONTROLS = "n.musiccontrols";
	public static final String PAUSE_CALLS = "n.pausecalls";
	public static final String VISITOR_ID = "n.appvisitorid";
	public static final String UPM_ID = "n.upmid";
	public static final String PUSH_INVITES = "n.pushinvites";
	public static final String PUSH_COMMENTS = "n.pushcomments";
	public static final String INSTALL = "n.install";
	/**
	 * These four are plain lowercase words with no prefix, unlike the dotted names around them.
	 */
	public static final String ON = "on";
	public static final String OFF = "off";
	public static final String CONNECTED = "connected";
	public static final String DISCONNECTED = "disconnected";
	public static final String GOOGLE_FIT_CONNECTION_STATUS = "n.googlefit";
	public static final String SHEALTH_CONNECTION_STATUS = "n.shealth";
	
	/**
	 * MANUFACTURER and MODEL carry no prefix, while SDK_VERSION next to them does, so the three do
	 * not share one form.
	 */
	public static final String MANUFACTURER = "manufacturer";
	public static final String MODEL = "model";
	public static final String SDK_VERSION = "n.sdkversion";
	public static final String CLICK = "n.click";
	/**
	 * The run start and end pair follows the same rule as the share pair but strips an "r."
	 * prefix, so "r.runend" becomes "runend".
	 */
	public static final String EVENT_RUN_START = "r.runstart";
	public static final String EVENT_RUN_START_VALUE = "runstart";
	public static final String EVENT_RUN_END = "r.runend";
	public static final String EVENT_RUN_END_VALUE = "runend";
	/**
	 * The two values after this one are phrases, and "friend request" includes its space as part
	 * of the value.
	 */
	public static final String PUSH_NOTIFICATION_SETTINGS = "r.notificationssettings";
	public static final String PUSH_NOTIFICATION_SETTINGS_FRIEND_REQUEST = "friend request";
	public static final String PUSH_NOTIFICATION_SETTINGS_CHALLENGES = "challenges";

	public static final String DIGITAL_SPORT_DIV = "digital sport";
	public static final String APP_NAME = "n.appname";
	public static final String APP_CHANNEL = "running";
	/**
	 * LOGGED_OUT's text "not logged in" ends with LOGGED_IN's text "logged in", so a substring or
	 * endsWith test on "logged in" matches both.
	 */
	public static final String LOGGED_IN = "logged in";
	public static final String LOGGED_OUT = "not logged in";
	public static final String VISIT = "visit";

	// Settings
	public static final String APP_SETTINGS = "r.appsettings";
	/**
	 * Each settings group name here starts with "r.", while the entries that follow are plain
	 * words.
	 */
	public static final String PUSH_SETTINGS = "r.pushsettings";
	public static final String ACCOUNT_SETTINGS = "r.accountsettings";
	/**
	 * ACCOUNT_SETTINGS_GENDER and FEEDBACK_GENDER are both "gender", so an equality check cannot
	 * tell which group a value came from.
	 */
	public static final String ACCOUNT_SETTINGS_GENDER = "gender";
	public static final String ACCOUNT_SETTINGS_UNITS_MEASURE = "units of measure";
	public static final String RUN_SETTINGS = "r.runsettings";
	public static final String SHARE_SETTINGS = "r.sharesettings";
	public static final String FEEDBACK_SETTINGS = "r.feedbacksettings";
	/**
	 * IN_RUN uses an underscore, as do two app-settings values below, while the other multiword
	 * values use spaces.
	 */
	public static final String IN_RUN = "in_run";
	public static final String FEEDBACK_GENDER = "gender";
	public static final String FEEDBACK_AUDIO = "audio";
	public static final String FEEDBACK_MILESTONES = "milestones";
	public static final String FEEDBACK_DISTANCE = "distance";
	public static final String FEEDBACK_TIME = "time";
	public static final String FEEDBACK_PACE = "pace";
	public static final String FEEDBACK_FREQUENCY = "frequency";
	
	public static final String RUN_SETTINGS_TYPE = "run type";
	/**
	 * RUN_SETTINGS_ORIENTATION and APP_SETTINGS_ORIENTATION share "orientation", and
	 * SHARE_SETTINGS_PACE shares "pace" with FEEDBACK_PACE.
	 */
	public static final String RUN_SETTINGS_ORIENTATION = "orientation";
	public static final String RUN_SETTINGS_LOCATION = "location";
	public static final String RUN_SETTINGS_COLOR = "color";
	public static final String RUN_SETTINGS_CHEERS = "cheers";
	public static final String RUN_SETTINGS_MUSIC = "music";
	public static final String SHARE_SETTINGS_PRIVACY = "privacy";
	public static final String SHARE_SETTINGS_FACEBOOK = "facebook share";
	public static final String SHARE_SETTINGS_TWITTER = "twitter share";
	public static final String SHARE_SETTINGS_SINA_WEIBO = "sina weibo share";
	public static final String SHARE_SETTINGS_QQ = "qq share";
	public static final String SHARE_SETTINGS_MAP = "map share";
	public static final String SHARE_SETTINGS_PACE = "pace";
	public static final String APP_SETTINGS_COUNTDOWN = "countdown";
	public static final String APP_SETTINGS_ORIENTATION = "orientation";
	public static final String APP_SETTINGS_MUSIC_RUN_CONTROLS = "music_run_controls";
	public static final String APP_SETTINGS_PAUSE = "pause";
	public static final String APP_SETTINGS_PAUSE_INDICATOR = "pause_indicator";

//Samsung S Health Strings
	public static final String SHEALTH_TILE_TRACK_PAGE_TAG = "shealthtile";
	public static final String SHEALTH_DEEP_LINK_TRACK_PAGE_TAG = "shealthdeeplink";

	/**
	 * These two values use mixed case, unlike every other constant in the class, so a comparison
	 * against lowercase text will not match them.
	 */
	public final static String SHEALTH_HEALTH_VISIT = "r.samsungHealthVisit";
	public final static String SHEALTH_TILE_STATUS = "r.samsungHealthTile";
	
}
