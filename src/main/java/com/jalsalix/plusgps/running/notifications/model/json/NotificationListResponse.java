/*
 * Turns a notification-list JSON object into a NotificationListResponse holding one
 * NotificationResponse per element of its "notificationList" array. parse copies each known key
 * into the matching public field of the nested class. Missing string keys become null and a
 * missing created value becomes 0. Every key of the element's templateParams object is copied into
 * a string map. The resulting objects are plain data holders with no behaviour of their own.
 */
package com.jalsalix.plusgps.running.notifications.model.json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationListResponse {

    /**
     * Never null on an object returned by parse; it stays empty when the JSON has no
     * notificationList key.
     */
    public List<NotificationResponse> notificationList;

    private static final String KEY_NOTIFICATION_LIST = "notificationList";

    /**
     * Parses a {@link JSONObject} into a {@link NotificationListResponse} object, or null if the object is null.
     */
    public static NotificationListResponse parse(final JSONObject json) throws JSONException {

        // Stays null for a null input, so callers must null-check the result.
        NotificationListResponse res = null;

        if (json != null) {
            res = new NotificationListResponse();
            res.notificationList = new ArrayList<NotificationResponse>();

            // A missing array is not an error: the response comes back with an empty list.
            if (json.has(KEY_NOTIFICATION_LIST)) {

                // getJSONArray throws JSONException if the key holds something other than an
                // array, and that exception leaves parse without a result.
                final JSONArray notifications = json.getJSONArray(KEY_NOTIFICATION_LIST);

                for (int i = 0; i < notifications.length(); i++) {

                    NotificationResponse notificationResponse = new NotificationResponse();
                    // getJSONObject throws if an element is not a JSON object, which aborts the
                    // whole parse rather than skipping that element.
                    JSONObject notificationObject = notifications.getJSONObject(i);

                    final String KEY_APP_ID = "appId";
                    notificationResponse.appId = notificationObject.optString(KEY_APP_ID, null);

                    final String KEY_BODY_ID = "bodyId";
                    notificationResponse.bodyId = notificationObject.optString(KEY_BODY_ID, null);

                    final String KEY_CREATED = "created";
                    // A missing created value becomes 0, unlike the string fields, which default
                    // to null.
                    notificationResponse.created = notificationObject.optLong(KEY_CREATED, 0);

                    final String KEY_EVENT_TYPE = "eventType";
                    notificationResponse.eventType = notificationObject.optString(KEY_EVENT_TYPE, null);

                    final String KEY_FROM_UPM_ID = "fromUpmId";
                    notificationResponse.fromUpmId = notificationObject.optString(KEY_FROM_UPM_ID, null);

                    final String KEY_GROUP_ID = "groupId";
                    notificationResponse.groupId = notificationObject.optString(KEY_GROUP_ID, null);

                    final String KEY_ID = "id";
                    notificationResponse.id = notificationObject.optString(KEY_ID, null);

                    final String KEY_LOCALIZED_BODY = "localizedBody";
                    notificationResponse.localizedBody = notificationObject.optString(KEY_LOCALIZED_BODY, null);

                    final String KEY_LOCALIZED_TITLE = "localizedTitle";
                    notificationResponse.localizedTitle = notificationObject.optString(KEY_LOCALIZED_TITLE, null);

                    final String KEY_NOTIFICATION_TYPE = "notificationType";
                    notificationResponse.notificationType = notificationObject.optString(KEY_NOTIFICATION_TYPE, null);

                    final String KEY_STATUS = "status";
                    notificationResponse.status = notificationObject.optString(KEY_STATUS, null);

                    final String KEY_TITLE_ID = "titleId";
                    notificationResponse.titleId = notificationObject.optString(KEY_TITLE_ID, null);

                    final String KEY_TO_UPM_ID = "toUpmId";
                    notificationResponse.toUpmId = notificationObject.optString(KEY_TO_UPM_ID, null);

                    final String KEY_UES_ID = "uesId";
                    notificationResponse.uesId = notificationObject.optString(KEY_UES_ID, null);

                    final String KEY_UPDATED = "updated";
                    notificationResponse.updated = notificationObject.optString(KEY_UPDATED, null);

                    final String KEY_IMAGE_ID = "imageId";
                    notificationResponse.imageId = notificationObject.optString(KEY_IMAGE_ID, null);

                    notificationResponse.templateParams = new HashMap<String, String>();

                    // Unlike the optional fields above, templateParams is required: an element
                    // without it makes getJSONObject throw JSONException, so one such element
                    // fails the parse of the whole list.
                    JSONObject templateParametersJson = notificationObject.getJSONObject("templateParams");
                    for (Iterator<?> iterator = templateParametersJson.keys(); iterator.hasNext(); ) {
                        String key = (String) iterator.next();

                        if (templateParametersJson.has(key)) {
                            notificationResponse.templateParams.put(key, templateParametersJson.getString(key));
                        }
                    }
                    // Elements are appended in array order, so the list keeps the order the server
                    // sent.
                    res.notificationList.add(notificationResponse);
                }
            }
        }
        return res;
    }

    /**
     * Mutable data holder for one array element; every field is public and is filled directly by
     * parse.
     */
    public static class NotificationResponse {

        public String appId;
        public String bodyId;
        /**
         * Read with optLong and kept as a number, whereas updated below is kept as the raw string.
         */
        public long created;
        public String eventType;
        public String fromUpmId;
        public String groupId;
        public String id;
        public String localizedBody;
        public String localizedTitle;
        public String notificationType;
        public String status;
        public String titleId;
        public String toUpmId;
        public String uesId;
        public String updated;
        public String imageId;
        /**
         * Non-null after parse, holding the string values keyed as in the JSON templateParams
         * object.
         */
        public HashMap<String, String> templateParams;
    }
}
