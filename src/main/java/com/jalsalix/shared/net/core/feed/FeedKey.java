/*
 * Defines the string keys shared by the feed code: JSON field names, response wrapper names and
 * query parameter names, all implicitly public static final as interface fields. FeedContract in
 * this document reads START_TIME, LIMIT and LOCALE as query parameter names. Each value is matched
 * verbatim, and the set mixes snake_case, camelCase and upper-case spellings, so a key must be
 * copied exactly as the payload spells it rather than normalised.
 */
package com.jalsalix.shared.net.core.feed;

public interface FeedKey {
    String APP_ID = "app_id";
    String POSTS = "posts";
    String OBJECT = "object";
    String OBJECT_ID = "object_id";
    String OBJECT_TYPE = "object_type";
    String SOURCE = "source";
    String ACTION = "action";
    String ACTOR = "actor";
    String TYPE = "type";
    String ID = "id";
    String COMMENTS = "comments";
    String COMMENTS_COUNT = "comments_count";
    String CHEERS = "cheers";
    String CHEERS_COUNT = "cheers_count";
    /**
     * The value's mixed case ("upmID") is part of the key and must not be changed to match the
     * constant's spelling.
     */
    String UPMID = "upmID";
    String NAME = "name";
    String TITLE = "title";
    String CAPTION = "caption";
    String LINKS = "links";
    String VISIBILITY = "visibility";
    String DETAILS = "details";
    String DATA = "data";
    String ACTIVITY = "activity";
    String DURATION = "duration";
    /**
     * Snake-case distance_total is a different key from TOTAL_DISTANCE ("totalDistance") below;
     * which one applies depends on the payload being read.
     */
    String DISTANCE_TOTAL = "distance_total";
    String STEPS_TOTAL = "steps_total";
    String NIKEFUEL_TOTAL = "nikefuel_total";
    String URL = "url";
    String PHOTOS = "photos";
    String PHOTO = "photo";
    String TAGS = "tags";
    String HEIGHT = "height";
    String WIDTH = "width";
    String TEXT = "text";
    String PUBLISHED = "published";
    String TIMESTAMP = "timestamp";
    String POSTED = "posted";
    String VALUE = "value";
    String IMAGE = "image";
    String SUMMARY = "summary";
    String COMMENT = "comment";
    String LAST_MODIFIED = "last_modified";
    String LAST_PROCESSED = "lastProcessed";
    String ACTIVITY_TYPE = "activity_type";
    /**
     * TIME_STAMP ("time_stamp") and TIMESTAMP ("timestamp") are separate keys and are not
     * interchangeable.
     */
    String TIME_STAMP = "time_stamp";
    String SHARED = "shared";
    String START_TIME = "start_time";
    String END_TIME = "end_time";
    String HEART_RATE_MEAN = "heart_rate_mean";
    String USERS = "users";
    String USER = "user";
    String CHEERS_RESPONSE = "cheersResponse";
    String COMMENTS_RESPONSE = "commentsResponse";
    String COMMENTS_COUNTS_RESPONSE = "commentsCountsResponse";
    String CHEERS_COUNTS_RESPONSE = "cheersCountsResponse";
    String BRAND_FEED_RESPONSE = "brandFeedResponse";
    String FEED_RESPONSE = "feedResponse";
    String IDS = "ids";
    /**
     * The camelCase keys from here to ACTIVITY_TYPE_URL match the field names of Details, while
     * ACTIVITY_TYPE above is the snake-case "activity_type".
     */
    String STOCK_IMAGE_URL = "stockImageURL";
    String PRIMARY_METRIC = "primaryMetric";
    String TOTAL_DISTANCE = "totalDistance";    
    String TOTAL_FUEL = "totalFuel";
    String IN_SESSION_TITLE = "inSessionTitle";
    String POST_SESSION_TITLE = "postSessionTitle";
    String ACTIVITY_NAME = "activityName";
    String ACTIVITY_TYPE_URL = "activityTypeURL";

    /* GET data parameters */
    String PAGE_SIZE = "pageSize";
    String PAGE_NUMBER = "pageNumber";
    String TOTAL_PAGES = "totalPages";

    /**
     * The value is the upper-case text of the constant's own name, unlike the lower or camel case
     * used elsewhere.
     */
    String SUCCESS_INDICATOR = "SUCCESS_INDICATOR";
    String GIVEN_NAME = "givenName";
    String FAMILY_NAME = "familyName";
    String MIDDLE_NAME = "middleName";
    String HONORIFIC_PREFIX = "honorificPrefix";
    String HONORIFIC_SUFFIX = "honorificSuffix";
    String ALT_FIRST_NAME = "altFirstName";
    String ALT_LAST_NAME = "altLastName";
    String VERSION = "version";
    String LIMIT = "limit";
    String PAGING_INFO = "pagingInfo";
    String RESPONSE_DATA = "responseData";
    String LOCALE = "locale";
    String USER_ID = "user_id";
    String FILTER = "filter";
    String USER_NAME = "userName";
    String STATUS_OVERVIEW = "statusOverview";
    String SOURCES = "sources";
    String DURATION_IN_MS = "durationInMS";
    /**
     * The constant names carry a LINKS_ prefix, but the values are the bare "href" and "rel".
     */
    String LINKS_HREF = "href";
    String LINKS_REL = "rel";
    String TARGET = "target";
    String USER_GENERATED = "user_generated";
    String PRIVACY_SETTINGS = "privacySettings";
    String LAST_UPDATE = "lastUpdate";
    String UNIQUE_SEARCH_REQUEST_ID = "uniqueSearchRequestId";
}
