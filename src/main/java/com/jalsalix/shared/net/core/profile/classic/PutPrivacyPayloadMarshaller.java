/*
 * Builds the PUT body for privacy settings from two Privacy values.
 */
package com.jalsalix.shared.net.core.profile.classic;

import com.jalsalix.shared.net.core.profile.ProfileKey;

import org.json.JSONException;
import org.json.JSONObject;

public class PutPrivacyPayloadMarshaller {

    private PutPrivacyPayloadMarshaller() {
    }

    /**
     * Writes each enum's visibility string, so PUBLIC and SOCIAL give
     * {"visibility":"public","locationVisibility":"social"}. A null argument throws
     * NullPointerException on its field access.
     */
    public static String marshall(Privacy profile, Privacy location) {
        JSONObject json = new JSONObject();
        try {
            json.put(ProfileKey.VISIBILITY, profile.visibility);
            json.put(ProfileKey.LOCATION_VISIBILITY, location.visibility);

        } catch (JSONException e) {
            // A JSONException is printed rather than thrown, so the method still returns whatever
            // was added before the failure.
            e.printStackTrace();
        }
        return json.toString();
    }
}
