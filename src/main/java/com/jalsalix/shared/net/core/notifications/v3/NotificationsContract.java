/*
 * Builds RequestSpec objects for the notifications endpoints: fetching stored notifications,
 * marking them read, and registering a push token in plain or composite form. Each static method
 * passes its required arguments to checkNotEmpty before anything is built. It then creates a fresh
 * RequestSpec, sets a numeric method code, and builds the URI from the authority plus a path under
 * plus/v3/notifications/, with the access token as a query parameter. Finally it adds appId and
 * APP_VERSION headers. No request body is set here; NotificationsMarshaller produces JSON for the
 * same operations.
 */
package com.jalsalix.shared.net.core.notifications.v3;

import com.jalsalix.shared.net.core.RequestSpec;
import com.jalsalix.shared.net.core.util.ApiUtils;

import static com.jalsalix.shared.net.core.util.PreconditionUtils.checkNotEmpty;

public class NotificationsContract {

    private static final String PATH_BASE = "plus/v3/notifications/";
    private static final String PATH_PUSH_NOTIFICATION_REGISTRATION_BASE = PATH_BASE + "me/tokens/";
    private static final String PATH_PUSH_NOTIFICATION_REGISTRATION_COMPOSITE =
            PATH_PUSH_NOTIFICATION_REGISTRATION_BASE + "composite/";
    private static final String PATH_STORED_NOTIFICATIONS = PATH_BASE + "me/stored";
    private static final String PATH_MARK_AS_READ = PATH_BASE + "me/stored/read";
    private static final String SINCE_QUERY_PARAM = "since";
    private static final String LIMIT_QUERY_PARAM = "limit";
    private static final String LOCALE_QUERY_PARAM = "locale";
    /**
     * Fallbacks used when the caller passes a null since or limit to the fetch request.
     */
    private static final String DEFAULT_SINCE = "2000-1-1T12:00:00.000Z";
    private static final String DEFAULT_LIMIT = "10";

    /**
     * Only accessToken, authority, appId and locale go through checkNotEmpty; since and limit may
     * be null, and appVersion goes into the header as given. Example: since null and limit 25 give
     * a URI ending in me/stored with locale, since=DEFAULT_SINCE, limit=25 and access_token query
     * parameters, in that order.
     */
    public static RequestSpec buildGetNotificationRequestSpec(final String accessToken,
                                                              final String authority,
                                                              final String appId,
                                                              final String appVersion,
                                                              final String since,
                                                              final Integer limit,
                                                              final String locale) {
        checkNotEmpty(accessToken, "Access token param required");
        checkNotEmpty(authority, "Authority param required");
        checkNotEmpty(appId, "App ID param required");
        checkNotEmpty(locale, "Locale param required");

        final RequestSpec requestSpec = new RequestSpec();
        requestSpec.setMethod(0);
        // appendEncodedPath adds the constant path as already-encoded text, so its slashes stay
        // segment separators, while Uri.Builder encodes each query value.
        requestSpec.setUri(ApiUtils.getBuilderForAuthority(authority)
                .appendEncodedPath(PATH_STORED_NOTIFICATIONS)
                .appendQueryParameter(LOCALE_QUERY_PARAM, locale)
                .appendQueryParameter(SINCE_QUERY_PARAM, since != null ? since : DEFAULT_SINCE)
                .appendQueryParameter(LIMIT_QUERY_PARAM, limit != null ? limit.toString() : DEFAULT_LIMIT)
                .appendQueryParameter("access_token", accessToken)
                .build());
        requestSpec.addHeader("appId", appId);
        requestSpec.addHeader("APP_VERSION", appVersion);

        return requestSpec;
    }

    /**
     * Builds the me/stored/read URI and a JSON Content-Type header but attaches no body; the list
     * of notification ids is serialized separately by marshallMarkNotificationsAsReadRequest.
     */
    public static RequestSpec buildMarkNotificationAsReadRequestSpec(final String accessToken,
                                                                     final String authority,
                                                                     final String appId,
                                                                     final String appVersion) {
        checkNotEmpty(accessToken, "Access token param required");
        checkNotEmpty(authority, "Authority param required");
        checkNotEmpty(appId, "App ID param required");

        final RequestSpec requestSpec = new RequestSpec();
        // Uses method code 2, the same code as the composite registration and the non-PUT plain
        // registration.
        requestSpec.setMethod(2);
        requestSpec.setUri(ApiUtils.getBuilderForAuthority(authority)
                .appendEncodedPath(PATH_MARK_AS_READ)
                .appendQueryParameter("access_token", accessToken)
                .build());
        requestSpec.addHeader("Content-Type", "application/json");
        requestSpec.addHeader("appId", appId);
        requestSpec.addHeader("APP_VERSION", appVersion);

        return requestSpec;
    }

    /**
     * Differs from buildRegisterPushNotificationsRequestSpec only in the extra composite/ path
     * segment and in always using method code 2; both send a deliveryId header. notificationToken
     * is not passed to checkNotEmpty here.
     */
    public static RequestSpec buildPushNotificationRegistrationCompositeRequestSpec(final String accessToken,
                                                                                    final String authority,
                                                                                    final String notificationToken,
                                                                                    final String appId,
                                                                                    final String deliveryId,
                                                                                    final String appVersion) {
        checkNotEmpty(accessToken, "Access token param required");
        checkNotEmpty(authority, "Authority param required");
        checkNotEmpty(appId, "App ID param required");
        checkNotEmpty(deliveryId, "Delivery ID param required");

        final RequestSpec requestSpec = new RequestSpec();
        requestSpec.setMethod(2);
        // appendPath encodes the token as one path segment, so a character such as / in it cannot
        // add further segments.
        requestSpec.setUri(ApiUtils.getBuilderForAuthority(authority)
                .appendEncodedPath(PATH_PUSH_NOTIFICATION_REGISTRATION_COMPOSITE)
                .appendPath(notificationToken)
                .appendQueryParameter("access_token", accessToken)
                .build());
        requestSpec.addHeader("Content-Type", "application/json");
        requestSpec.addHeader("appId", appId);
        requestSpec.addHeader("APP_VERSION", appVersion);
        requestSpec.addHeader("deliveryId", deliveryId);

        return requestSpec;
    }

    /**
     * Targets me/tokens/ followed by the token, which appendPath encodes as a single segment just
     * as in the composite builder.
     */
    public static RequestSpec buildRegisterPushNotificationsRequestSpec(final String accessToken,
                                                                        final String authority,
                                                                        final String notificationToken,
                                                                        String appId,
                                                                        final String deliveryId,
                                                                        final String appVersion,
                                                                        final boolean usePut) {
        checkNotEmpty(accessToken, "Access token param required");
        checkNotEmpty(authority, "Authority param required");
        checkNotEmpty(appId, "App ID param required");
        checkNotEmpty(deliveryId, "Delivery ID param required");

        final RequestSpec requestSpec = new RequestSpec();
        // usePut picks method code 3; otherwise code 2 is used, as in the composite request.
        requestSpec.setMethod(usePut ? 3 : 2);
        requestSpec.setUri(ApiUtils.getBuilderForAuthority(authority)
                .appendEncodedPath(PATH_PUSH_NOTIFICATION_REGISTRATION_BASE)
                .appendPath(notificationToken)
                .appendQueryParameter("access_token", accessToken)
                .build());
        requestSpec.addHeader("Content-Type", "application/json");
        requestSpec.addHeader("appId", appId);
        requestSpec.addHeader("APP_VERSION", appVersion);
        requestSpec.addHeader("deliveryId", deliveryId);

        return requestSpec;
    }
}
