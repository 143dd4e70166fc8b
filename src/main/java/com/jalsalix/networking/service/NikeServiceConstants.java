/*
 * Holds the shared string names used to build service calls: query parameter keys, multipart part
 * names and filenames, an activity type value, and the JSON key under which NikeServiceRequest
 * wraps a top-level array response.
 */
package com.jalsalix.networking.service;

/**
 * Contains constants used by the NikeService
 *
 */
public final class NikeServiceConstants
{
	/**
	 * Client identifier string for this networking layer.
	 */
	public static final String AGENT = "nikeplusgps-android";

	/**
	 * Each QP_ constant is the literal key of a query parameter, added through
	 * NikeServiceRequest.addQueryParameter.
	 */
	public static final String QP_APP = "app";
	public static final String QP_APP_ID = "appid";
	public static final String QP_APP_NAME = "appname";
	public static final String QP_APP_VERSION = "appversion";
	public static final String QP_LOCALE = "locale";
	public static final String QP_CLIENT_ID = "client_id";
	public static final String QP_CLIENT_SECRET = "client_secret";
	public static final String QP_ACCESS_TOKEN = "access_token";
	public static final String QP_COUNT = "count";
	public static final String QP_FORMAT = "format";
	public static final String QP_QUERYTYPE = "querytype";
	public static final String QP_START_INDEX = "start";
	/**
	 * A second start-index key for endpoints that expect startIndex rather than start.
	 */
	public static final String QP_START_INDEX_2 = "startIndex";
	public static final String QP_END_INDEX = "end";
	public static final String QP_LIMIT = "limit";
	public static final String QP_LIGHTWEIGHT = "lightweight";
	public static final String QP_LAT = "lat";
	public static final String QP_LON = "lon";
	public static final String QP_DEVICE_TOKEN = "devicetoken";
	public static final String QP_CUSTOM_TAG_TYPE = "customTagType";
	public static final String QP_EXTERNAL_NETWORK = "externalNetwork";
	public static final String QP_CHALLENGE_TYPE = "challengeType";
	public static final String QP_ACTIVITY_TYPE = "activityType";
	/**
	 * Despite the QP_ prefix, this is a value, the custom tag type for shoes, not a parameter
	 * name.
	 */
	public static final String QP_SHOE_CUSTOM_TAG_TYPE = "SHOES";
	public static final String QP_CUSTOM_TAG_NAME = "customTagName";
	public static final String QP_PARTNER_DATA = "partnerData";
	public static final String QP_LONG_URL = "longUrl";
	public static final String QP_EXPERIENCE = "experience";
	public static final String QP_REQUEST_TYPE = "requestType";
    public static final String QP_KEY = "key";
    public static final String QP_TYPE = "type";
    public static final String QP_GET_GPS = "getGps";

	/**
	 * Name of the multipart part that carries a run upload.
	 */
	public static final String MULTIPART_RUN = "run";
	/**
	 * Filename sent with the run multipart part.
	 */
	public static final String MULTIPART_RUN_FILENAME = "gps_android.txt";

	/**
	 * Filename sent with the GPX multipart part.
	 */
	public static final String MULTIPART_GPX_FILENAME = "android_gpx.xml";
	/**
	 * Name of the multipart field that carries the raw GPS data.
	 */
	public static final String MULTIPART_RAW_GPS_DATA = "gpxXML";

	/**
	 * Value for the activityType parameter when the activity is a run.
	 */
	public static final String ACTIVITY_TYPE_RUN = "RUN";

	/** Value of the mobileStatus query parameter on the agreement pages */
	public static final String AGREEMENT_MOBILE_STATUS = "true";

	/** The element within the json response where useful data is located */
	public static final String JSON_ELEMENT_RESPONSE = "response";

	/* Prevent constructor calls. */
	private NikeServiceConstants()
	{
	}
}
