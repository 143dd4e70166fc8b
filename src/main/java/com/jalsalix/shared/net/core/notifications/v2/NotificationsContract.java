/*
 * Builds RequestSpecs for the notifications API: listing notifications, listing them for one event
 * type, deleting one notification, and removing a device token. Each method first passes its
 * required arguments to PreconditionUtils.checkNotEmpty. It then creates a spec, sets a numeric
 * method code, builds the URI from the builder ApiUtils returns for the authority, and adds
 * headers. The list requests carry the read filter and a request type as headers, not in the query
 * string.
 */
package com.jalsalix.shared.net.core.notifications.v2;

import com.jalsalix.shared.net.core.RequestSpec;
import com.jalsalix.shared.net.core.util.ApiUtils;
import com.jalsalix.shared.net.core.util.PreconditionUtils;

/**
 * Defines all the contracts for sending Notifications requests to the server.
 */
public class NotificationsContract {

    private static final String PATH_NOTIFICATIONS = "v2.0/me/notifications";

    /**
     * Sent in the requestType header: the plain list sends TO_UPM_ID_REQUEST_TYPE, and the
     * event-type list sends EVENT_TYPE_AND_TO_UPM_ID_REQUEST_TYPE.
     */
    private static final String TO_UPM_ID_REQUEST_TYPE = "TO_UPM_ID";
    private static final String APP_AND_TO_UPM_ID_REQUEST_TYPE = "APP_AND_TO_UPM_ID";
    private static final String EVENT_TYPE_AND_TO_UPM_ID_REQUEST_TYPE = "EVENT_TYPE_AND_TO_UPMID";

    private static final String PATH_DEREGISTER_NOTIFICATIONS = "v2.0/me/devicetoken/remove";

    /**
     * These names are used partly as header names (status, requestType) and partly as query
     * parameter names (locale, eventType, appname, devicetoken, appversion).
     */
    private static final String PARAM_REQUEST_TYPE = "requestType";
    private static final String PARAM_APP_NAME = "appname";
    private static final String PARAM_DEVICE_TOKEN = "devicetoken";
    private static final String PARAM_APP_VERSION = "appversion";
    private static final String PARAM_LOCALE = "locale";
    private static final String PARAM_STATUS = "status";
    private static final String PARAM_EVENT_TYPE = "eventType";

    /**
     * Picked by unreadOnly: true sends UNREAD and false sends ALL, in the status header.
     */
    private static final String STATUS_UNREAD = "UNREAD";
    private static final String STATUS_ALL = "ALL";

    /**
     * Checks only appId, token and authority; appVersion and locale are not checked and go into
     * the header and query as given.
     */
    public static RequestSpec buildListNotificationsRequestSpec(String appId, String appVersion, String token, String authority, String locale, boolean unreadOnly) {
        PreconditionUtils.checkNotEmpty(appId, "App ID param required");
        PreconditionUtils.checkNotEmpty(token, "Access token param required");
        PreconditionUtils.checkNotEmpty(authority, "Authority param required");

        RequestSpec spec = new RequestSpec();
        spec.setMethod(0);
        spec.setUri(ApiUtils.getBuilderForAuthority(authority)
                        .appendEncodedPath(PATH_NOTIFICATIONS)
                        .appendQueryParameter("access_token", token)
                        .appendQueryParameter(PARAM_LOCALE, locale)
                        .build()
        );
        spec.addHeader("appId", appId);
        spec.addHeader("APP_VERSION", appVersion);
        spec.addHeader(PARAM_STATUS, unreadOnly ? STATUS_UNREAD : STATUS_ALL);
        spec.addHeader(PARAM_REQUEST_TYPE, TO_UPM_ID_REQUEST_TYPE);
        return spec;
    }

    /**
     * Same as the overload above, plus a required eventType that is sent as an eventType query
     * parameter; the request type changes to the event-type value.
     */
    public static RequestSpec buildListNotificationsRequestSpec(String appId, String appVersion, String token, String authority, String locale, boolean unreadOnly, String eventType) {
        PreconditionUtils.checkNotEmpty(appId, "App ID param required");
        PreconditionUtils.checkNotEmpty(token, "Access token param required");
        PreconditionUtils.checkNotEmpty(authority, "Authority param required");
        PreconditionUtils.checkNotEmpty(eventType, "Event type param required");

        RequestSpec spec = new RequestSpec();
        spec.setMethod(0);
        spec.setUri(ApiUtils.getBuilderForAuthority(authority)
                        .appendEncodedPath(PATH_NOTIFICATIONS)
                        .appendQueryParameter("access_token", token)
                        .appendQueryParameter(PARAM_LOCALE, locale)
                        .appendQueryParameter(PARAM_EVENT_TYPE, eventType)
                        .build()
        );
        spec.addHeader("appId", appId);
        spec.addHeader("APP_VERSION", appVersion);
        spec.addHeader(PARAM_STATUS, unreadOnly ? STATUS_UNREAD : STATUS_ALL);
        spec.addHeader(PARAM_REQUEST_TYPE, EVENT_TYPE_AND_TO_UPM_ID_REQUEST_TYPE);
        return spec;
    }

    /**
     * notificationId is not checked and is appended with appendEncodedPath, so any character that
     * needs escaping must already be escaped by the caller.
     */
    public static RequestSpec buildDeleteNotificationRequestSpec(String appId, String appVersion, String token, String authority, String notificationId) {
        PreconditionUtils.checkNotEmpty(appId, "App ID param required");
        PreconditionUtils.checkNotEmpty(token, "Access token param required");
        PreconditionUtils.checkNotEmpty(authority, "Authority param required");

        RequestSpec spec = new RequestSpec();
        // Uses method code 2, unlike code 0 for both list requests and code 1 for device-token
        // removal, and it is the only method here that adds a Content-Type header.
        spec.setMethod(2);
        spec.setUri(ApiUtils.getBuilderForAuthority(authority)
                        .appendEncodedPath(PATH_NOTIFICATIONS)
                        .appendEncodedPath(notificationId)
                        .appendQueryParameter("access_token", token)
                        .build()
        );
        spec.addHeader("appId", appId);
        spec.addHeader("APP_VERSION", appVersion);
        spec.addHeader("Content-Type", "application/json");
        return spec;
    }

    /**
     * The argument order differs from the other methods, with token and authority first. appId is
     * sent both as the appname query parameter and as the appId header. deviceId, appVersion and
     * locale are not checked.
     */
    public static RequestSpec buildDeRegisterPushNotificationsRequestSpec(String token, String authority, String appId, String deviceId, String appVersion, String locale) {
        PreconditionUtils.checkNotEmpty(token, "Access token param required");
        PreconditionUtils.checkNotEmpty(authority, "Authority param required");
        PreconditionUtils.checkNotEmpty(appId, "App ID param required");

        RequestSpec spec = new RequestSpec();
        spec.setMethod(1);
        spec.setUri(ApiUtils.getBuilderForAuthority(authority)
                        .appendEncodedPath(PATH_DEREGISTER_NOTIFICATIONS)
                        .appendQueryParameter("access_token", token)
                        .appendQueryParameter(PARAM_APP_NAME, appId)
                        .appendQueryParameter(PARAM_DEVICE_TOKEN, deviceId)
                        .appendQueryParameter(PARAM_APP_VERSION, appVersion)
                        .appendQueryParameter(PARAM_LOCALE, locale)
                        .build()
        );
        spec.addHeader("appId", appId);
        spec.addHeader("APP_VERSION", appVersion);
        return spec;
    }
}
