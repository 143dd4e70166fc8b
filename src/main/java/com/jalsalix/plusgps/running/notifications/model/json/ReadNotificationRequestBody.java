package com.jalsalix.plusgps.running.notifications.model.json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadNotificationRequestBody {

    /**
     * Initialised so toJson never wraps a null list; an empty list serialises as
     * {"notificationIds":[]}.
     */
    public List<String> notificationIds = new ArrayList<>();

    /**
     * Converts a ReadNotificationRequestBody to JSONObject form
     *
     * @return a JSONObject equivalent to the ReadNotificationRequestBody passed in
     * @throws JSONException if there's an error creating the object
     */
    public static JSONObject toJson(final ReadNotificationRequestBody body) throws JSONException {

        JSONObject res = null;

        // A null body yields null instead of an empty JSON object.
        if (body != null) {
            res = new JSONObject();
            res.put("notificationIds", new JSONArray(body.notificationIds));
        }

        return res;
    }

}
