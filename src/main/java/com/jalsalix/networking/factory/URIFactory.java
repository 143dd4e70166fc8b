/*
 * Builds the request URL strings for the app's server endpoints. Most methods append a fixed or
 * formatted path to a caller-supplied base through createApiResource; the weather-service and
 * latest-version methods build their addresses from constants in this class instead. The base is
 * passed on every call and nothing is cached between calls, and ids go into paths as given,
 * without encoding.
 */
package com.jalsalix.networking.factory;

/**
 * Holds only static builders; it is final and its constructor is private, so it is never
 * instantiated or subclassed.
 */
public final class URIFactory {
	private URIFactory() {

	}

	// /v1.0/me/activities/{activity_xid}
	public static String getResourceForDeleteActivity(final String baseURI, final String activityId) {
		// The id is filled in by %s, so an id of 42 gives base + "/v1.0/me/activities/42"; a null
		// id puts the text null into the path.
		return createApiResource(baseURI, String.format("/v1.0/me/activities/%s", activityId));
	}

	// /v2.0/me/activities/id/{activity_id}
	public static String getResourceForActivitiesDetail(final String baseURI, final String activityId) {
		return createApiResource(baseURI, String.format("/v2.0/me/activities/id/%s", activityId));
	}

	// /v2.0/me/sync
	public static String getResourceForActivitySync(final String baseURI) {
		return createApiResource(baseURI, "/v2.0/me/sync");
	}

	// /v2.0/me/sync/complete
	public static String getResourceForActivitySyncComplete(final String baseURI) {
		return createApiResource(baseURI, "/v2.0/me/sync/complete");
	}

	// /v1.0/me/sync/status
	public static String getResourceForSyncStatus(final String baseURI) {
		return createApiResource(baseURI, "/v1.0/me/sync/status");
	}

	// /v1.0/me/activities/tagging/tags
	public static String getResourceForTags(final String baseURI) {
		return createApiResource(baseURI, "/v1.0/me/activities/tagging/tags");
	}

	// /v1.0/me/activities/tagging/custom
	public static String getResourceForRetireShoe(final String baseURI) {
		return createApiResource(baseURI, String.format("/v1.0/me/activities/tagging/custom"));
	}

	// /v1.0/me/profile
	public static String getResourceForProfileUpdate(final String baseURI) {
		return createApiResource(baseURI, "/v1.0/me/profile");
	}

	// /v2.0/me/activities/summary
	public static String getResourceForProfileSummary(final String baseURI) {
		return createApiResource(baseURI, "/v2.0/me/activities/summary");
	}

	// /url/shorten
	public static String getResourceForShorten(final String baseURI) {
		return createApiResource(baseURI, "/url/shorten");
	}

	// /nsl/user/activity/publish/opengraph
	public static String getResourceForPublishOpenGraph(final String baseURI) {
		return createApiResource(baseURI, "/nsl/user/activity/publish/opengraph");
	}

	// /nsl/user/token/create
	public static String getResourceForCreateToken(final String baseURI) {
		return createApiResource(baseURI, "/nsl/user/token/create");
	}

	// /nsl/user/share
	public static String getResourceForUserShare(final String baseURI) {
		return createApiResource(baseURI, "/nsl/user/share");
	}
	
	// /nsl/user/token/list
	public static String getResourceForTokenList(final String baseURI) {
		return createApiResource(baseURI, "/nsl/user/token/list");
	}

	// /nsl/weather/get
	public static String getResourceForWeather(final String baseURI) {
		return createApiResource(baseURI, "/nsl/weather/get");
	}

	// api.wunderground.com/api/{apiKey}/{feature}/q/{state}/{city}.{type}
	public static String getResourceForWeatherUnderground(final String apiKey, final String feature,
			final String stateCity, final String type) {
		// Plain concatenation in a fixed order. Key K, feature F, stateCity "S/C" and type "json"
		// give the constant prefix followed by "K/F/q/S/C.json", so stateCity must already hold
		// the slash between state and city. No caller base is used.
		return WUNDERGROUND_DEFAULT_URI + apiKey + "/" + feature + "/q/" + stateCity + "." + type;
	}

	private static final String LATEST_VERSION_URL = "https://settings-bucket.example/gps_android_settings.json";
	private static final String LATEST_VERSION_URL_DEV = "https://settings-bucket-dev.example/gps_android_settings.json";
	public static String getResourceForLatestVersion(boolean isDev) {
		// Ignores the server base used elsewhere in this class; the flag alone picks the
		// development or production settings file.
		return isDev ? LATEST_VERSION_URL_DEV : LATEST_VERSION_URL;
	}

	// /v2.0/me/challenges
	public static String getResourceForChallengeList(final String baseURI) {
		return createApiResource(baseURI, "/v2.0/me/challenges");
	}
	
	// /v1.0/me/friends/all
	public static String getResourceForFriends(final String baseURI) {
		return createApiResource(baseURI, "/v1.0/me/friends/all");
	}

	// /v2.0/me/challenges
	public static String getResourceForCreateGame(final String baseURI) {
		// Produces the same path as getResourceForChallengeList.
		return createApiResource(baseURI, "/v2.0/me/challenges");
	}

	// /nsl/v1.0/comments/challenge/{challenge_xid}/{challenge_version_id}
	public static String getResourceForCommentsList(final String baseURI, final String challengeId, final String challengeVersionId) {
		// Both ids go in by position, challenge first and then version: "c1" and "3" give base +
		// "/nsl/v1.0/comments/challenge/c1/3". getResourceForCreateComment builds the identical
		// string.
		return createApiResource(baseURI, String.format("/nsl/v1.0/comments/challenge/%s/%s", challengeId, challengeVersionId));
	}
	
	// /nsl/v1.0/comments/challenge/{challenge_xid}/{challenge_version_id}
	public static String getResourceForCreateComment(final String baseURI, final String challengeId, final String challengeVersionId) {
		return createApiResource(baseURI, String.format("/nsl/v1.0/comments/challenge/%s/%s", challengeId, challengeVersionId));
	}
	
	// /v2.0/me/challenges/{challenge_xid}/opponents
	public static String getResourceForHeadToHead(final String baseURI, final String challengexId) {
		return createApiResource(baseURI, String.format("/v2.0/me/challenges/%s/opponents", challengexId));
	}
	
	// /v2.0/me/challenges/invite/{invite_xid}/accept
	public static String getResourceForInviteAccept(final String baseURI, final String xid) {
		return createApiResource(baseURI, String.format("/v2.0/me/challenges/invite/%s/accept", xid));
	}

	// /v2.0/me/challenges/invite/{invite_xid}/decline
	public static String getResourceForInviteDecline(final String baseURI, final String xid) {
		return createApiResource(baseURI, String.format("/v2.0/me/challenges/invite/%s/decline", xid));
	}

	// /v2.0/me/challenges/quit/{challenge_xid}
	public static String getResourceForQuit(final String baseURI, final String xid) {
		return createApiResource(baseURI, String.format("/v2.0/me/challenges/quit/%s", xid));
	}
	
	/**
	 * This is a compile-time constant, so getResourceForWeatherUnderground can read it even though
	 * it is declared further down.
	 */
	private static final String WUNDERGROUND_DEFAULT_URI = "http://api.wunderground.com/api/";

	/**
	 * Joins domain and path with no separator and no normalisation. Every path here starts with a
	 * slash, so a base ending in "/" yields a double slash before "v2.0". A null domain becomes
	 * the text null, because %s formats null that way.
	 */
	private static String createApiResource(final String domain, final String pathEntity) {
		return String.format("%s%s", domain, pathEntity);
	}

	/**
	 * /v2.0/me/notifications
	 */
	public static String getResourceForNotifications(final String baseURI) {
		return createApiResource(baseURI, "/v2.0/me/notifications");
	}

	public static String getResourceForVersion(final String baseURI) {
		// Unlike the other builders that take an id, this one has its sport identifier fixed in
		// the path instead of passed in.
		return createApiResource(baseURI, "/v2.0/me/sport/app/RUNNING_ANDROID");
	}
	
	public static String getResourceForOnePlusHeader(final String baseURI) {
		return createApiResource(baseURI, "/v1.0/me/oneplusheader");
	}
	// /v1.0/me/goal/latest
	public static String getResourceForLatestUserGoal(final String baseURI) {
		return createApiResource(baseURI, "/v1.0/me/goal/latest");
	}

	// /v1.0/me/goal/insights
	public static String getResourceForGoalInsights(final String baseURI) {
		return createApiResource(baseURI, "/v1.0/me/goal/insights");
	}

	public static String getResourceForCoach(final String baseURI) {
		return createApiResource(baseURI, "/v1.0/me/coach/backup");
	}
	
	public static String getResourceForPartner(final String baseURI) {
		return createApiResource(baseURI, "/plus/v3/apps");
	}
	
	public static String getResourceForAPID(final String baseURI) {
		// Refresh and removal use sibling paths under the same device-token segment; the caller
		// picks the operation by choosing the builder.
		return createApiResource(baseURI, "/v2.0/me/devicetoken/refresh");
	}
	
	public static String getResourceToRemoveAPID(final String baseURI) {
		return createApiResource(baseURI, "/v2.0/me/devicetoken/remove");
	}
}
