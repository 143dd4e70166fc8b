package com.jalsalix.shared.net.core.notifications.v2;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parse notification responses into objects
 */
public class NotificationParser {

    /**
     * Parse notification list json response to a simple list of FriendNotification objects
     *
     * @param response json object from api servers
     * @return list of notifications
     * @throws JSONException
     */
    public static List<FriendNotification> parseNotificationList(final JSONObject response) throws JSONException {
        // The method never returns null. An empty notificationList gives an empty list, and a
        // missing one makes getJSONArray throw JSONException.
        List<FriendNotification> notifications = new ArrayList<>();

        final JSONArray listArray = response.getJSONArray("notificationList");
        if (listArray != null && listArray.length() > 0) {
            for (int n = 0; n < listArray.length(); n++) {
                final JSONObject notification = listArray.getJSONObject(n);
                // templateParams is required. Its user fields are optional, and optString turns
                // missing ones into "".
                final JSONObject params = notification.getJSONObject("templateParams");
                FriendNotification.Builder builder = FriendNotification.Builder.newInstance()
                        .setUserUpmIdFrom(notification.getString("fromUpmId"))
                        .setNotificationId(notification.getString("id"))
                        .setUserFirstName(params.optString("userFirstName"))
                        .setUserLastName(params.optString("userLastName"))
                        .setUserScreenName(params.optString("userDisplayName"))
                        .setUserImageUrl(params.optString("avatarUrl"))
                        .setRead(notification.getString("status").equals("READ"))
                        .setCreatedUtcMillis(notification.getString("created"))
                        .setMessage(notification.getString("localizedBody"))
                        .setTitle(notification.getString("localizedTitle"))
                        .setEventType(notification.getString("eventType"));
                // Only a status of exactly "READ", case-sensitive, counts as read. Any other
                // status is stored as unread.
                notifications.add(builder.build());
            }
        }

        return notifications;
    }

    /**
     * Parse an api response when a user tries to delete a push notification
     *
     * @param response json object from api servers
     * @return whether the operation was successful or not.
     * @throws JSONException
     */
    public static boolean parseNotificationDeleted(final JSONObject response) throws JSONException {
        // A missing result throws JSONException. The match against "success" ignores case.
        return response.getString("result").equalsIgnoreCase("success");
    }

    /**
     * Parse an api response when a user tries to read a push notification
     *
     * @param response json object from api servers
     * @return whether the operation is successful or not.
     * @throws JSONException
     */
    public static boolean parseNotificationRead(final JSONObject response) throws JSONException {
        String result = response.getString("result");
        if (result != null) {
            String[] parts = result.split(" ");
            // Accepts exactly "<digits> updated", with "updated" in any case. "3 updated" passes.
            // "3 rows updated", "updated" and "-1 updated" fail, and so does a double space,
            // because split yields an empty part.
            return parts.length == 2 && Pattern.compile("\\d+").matcher(parts[0]).matches() && parts[1].equalsIgnoreCase("updated");
        }
        return false;
    }
}
