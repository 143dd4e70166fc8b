/*
 * Reads a name, a lifetime fuel total and an unread notification count from a JSON object. A
 * missing name stays null, and missing or unconvertible counts become 0. Null input returns null.
 */
package com.jalsalix.plusgps.running.oneplusheader.model.json;

import org.json.JSONObject;

public class UserInfo  {
    public String concatenatedName;
    public int totalLifetimeFuel;
    public int unreadNotifications;

    public static UserInfo parse(JSONObject json) {
        UserInfo response = null;
        if (json != null) {
            response = new UserInfo();

            response.concatenatedName = json.optString("concatenatedName", null);
            response.totalLifetimeFuel = json.optInt("totalLifetimeFuel", 0);
            response.unreadNotifications = json.optInt("unreadNotifications", 0);
        }

        return response;
    }
}
