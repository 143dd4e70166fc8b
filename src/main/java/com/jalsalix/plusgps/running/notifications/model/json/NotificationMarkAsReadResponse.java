package com.jalsalix.plusgps.running.notifications.model.json;

import org.json.JSONObject;

public class NotificationMarkAsReadResponse {

    public String result;

    /**
     * Method to parse the JSON response into a NotificationMarkAsReadResponse
     * @param json the response from the JSON blob
     * @return a NotificationMarkAsReadResponse with the data from the json blob
     */
    public static NotificationMarkAsReadResponse parse(final JSONObject json) {

        NotificationMarkAsReadResponse res = null;

        // A null json yields null; otherwise result stays null when the "result" key is absent.
        if (json != null) {
            res = new NotificationMarkAsReadResponse();
            res.result = json.optString("result", null);
        }

        return res;
    }

}
