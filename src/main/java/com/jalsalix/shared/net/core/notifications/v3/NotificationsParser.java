/*
 * Turns the JSON body of a get-notifications response into a GetNotificationsResponse. Each
 * element of the required notifications array becomes a Notification through its Builder, so the
 * builder's required-field check applies to every element. An optional links array becomes Link
 * objects holding rel and href.
 */
package com.jalsalix.shared.net.core.notifications.v3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsParser {

    public static GetNotificationsResponse parseGetNotifications(final String response) throws JSONException {
        final List<Notification> notifications = new ArrayList<>();
        final JSONObject json = new JSONObject(response);
        final JSONArray array = json.getJSONArray("notifications");

        // A missing required key (id, timestamp, message, read) throws JSONException and aborts
        // the whole parse, and a failed build throws IllegalStateException; no partial list is
        // returned.
        for (int i = 0; i < array.length(); ++i) {
            final JSONObject notificationJson = array.getJSONObject(i);
            final Notification.Builder builder = new Notification.Builder();

            builder.id(notificationJson.getString("id"));
            builder.timestamp(notificationJson.getString("timestamp"));
            // The null fallback leaves the sender ids null when these keys are absent.
            builder.senderAppId(notificationJson.optString("sender_app_id", null));
            builder.senderUserId(notificationJson.optString("sender_user_id", null));
            builder.notificationType(notificationJson.optString("notification_type"));
            builder.message(notificationJson.getString("message"));
            builder.read(notificationJson.getBoolean("read"));

            // content is only set when present, so Notification.content stays null rather than
            // empty otherwise.
            if (notificationJson.has("content")) {
                final Map<String, String> content = new HashMap<>();
                final JSONObject contentJson = notificationJson.getJSONObject("content");
                final Iterator<String> iterator = contentJson.keys();

                while (iterator.hasNext()) {
                    final String key = iterator.next();

                    content.put(key, contentJson.getString(key));
                }

                builder.content(content);
            }

            notifications.add(builder.build());
        }

        final List<Link> links;

        // links is null when the key is absent but an empty list when the array is present and
        // empty, so callers can tell the two cases apart.
        if (json.has("links")) {
            links = new ArrayList<>();

            final JSONArray linkArray = json.getJSONArray("links");

            for (int i = 0; i < linkArray.length(); ++i) {
                final JSONObject linkJson = linkArray.getJSONObject(i);
                links.add(new Link(linkJson.getString("rel"), linkJson.getString("href")));
            }
        } else {
            links = null;
        }

        return new GetNotificationsResponse(notifications, links);
    }
}
