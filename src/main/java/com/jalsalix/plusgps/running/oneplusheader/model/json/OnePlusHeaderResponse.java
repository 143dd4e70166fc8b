/*
 * Wraps the top-level JSON of the header response. parse returns null only for null input, and
 * leaves userInfo null when the key is absent; getJSONObject throws if the key holds a non-object.
 */
package com.jalsalix.plusgps.running.oneplusheader.model.json;

import org.json.JSONException;
import org.json.JSONObject;

public class OnePlusHeaderResponse {
    private static final String KEY_USER_INFO = "userInfo";

    public UserInfo userInfo;

    public static OnePlusHeaderResponse parse(JSONObject json) throws JSONException {
        OnePlusHeaderResponse response = null;
        if(json != null) {
            response = new OnePlusHeaderResponse();

            if(json.has(KEY_USER_INFO)){
                response.userInfo = UserInfo.parse(json.getJSONObject(KEY_USER_INFO));
            }
        }
        return response;
    }
}
