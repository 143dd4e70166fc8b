/*
 * Serializes notification request bodies to JSON strings with org.json. One method wraps a list of
 * notification ids in a notification_ids array. The other two copy a registration payload's token,
 * vendor, locale, version and platform into identical snake_case keys, after checking the token,
 * version and platform.
 */
package com.jalsalix.shared.net.core.notifications.v3;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.jalsalix.shared.net.core.util.PreconditionUtils.checkNotEmpty;

public class NotificationsMarshaller {

    /**
     * Example: ids a and b give {"notification_ids":["a","b"]}; ids keep their list order.
     */
    public static String marshallMarkNotificationsAsReadRequest(List<String> notificationIds) throws JSONException {
        checkNotEmpty(notificationIds, "Payload param required");
        final JSONObject json = new JSONObject();
        final JSONArray array = new JSONArray();

        for (String notificationId : notificationIds) {
            array.put(notificationId);
        }

        json.put("notification_ids", array);

        return json.toString();
    }

    /**
     * A null payload fails with NullPointerException at the first field access.
     */
    public static String marshalPushNotificationRegistrationCompositeRequest(final PushNotificationRegistrationCompositePayload payload) throws JSONException {
        checkNotEmpty(payload.notificationToken, "Notification token param required");
        checkNotEmpty(payload.appVersion, "App version param required");
        checkNotEmpty(payload.appPlatform, "App platform param required");

        final JSONObject json = new JSONObject();
        json.put("notification_token", payload.notificationToken);
        // putOpt skips the key when the value is null, so vendor and locale are simply absent from
        // the JSON when unset.
        json.putOpt("notification_token_vendor", payload.notificationTokenVendor);
        json.putOpt("app_locale", payload.locale);
        json.put("app_version", payload.appVersion);
        json.put("app_platform", payload.appPlatform);

        return json.toString();
    }

    /**
     * Produces the same keys as the composite marshaller, reading them from a
     * RegisterPushNotificationsPayload.
     */
    public static String marshalRegisterPushNotificationsRequest(final RegisterPushNotificationsPayload payload) throws JSONException {
        checkNotEmpty(payload.notificationToken, "Notification token param required");
        checkNotEmpty(payload.appVersion, "App version param required");
        checkNotEmpty(payload.appPlatform, "App platform param required");

        JSONObject json = new JSONObject();
        json.put("notification_token", payload.notificationToken);
        json.putOpt("notification_token_vendor", payload.notificationTokenVendor);
        json.putOpt("app_locale", payload.locale);
        json.put("app_version", payload.appVersion);
        json.put("app_platform", payload.appPlatform);

        return json.toString();
    }
}
