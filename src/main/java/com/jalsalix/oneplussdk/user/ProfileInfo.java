/*
 * Wraps a profile-field map as a JSONObject stored under the single key "User", which is the
 * nested map that getProfileInfo returns.
 */
package com.jalsalix.oneplussdk.user;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Represents mutable profile information
 */
public class ProfileInfo {
    private static String USER_OBJECT_NAME = "User";
    private Map<String, Object> profileInfo = new HashMap<String, Object>();

    public ProfileInfo(Map<String, Object> pInfo) {
        profileInfo.put(USER_OBJECT_NAME, new JSONObject(pInfo));
    }

    public Map<String, Object> getProfileInfo() {
        return profileInfo;
    }
}
