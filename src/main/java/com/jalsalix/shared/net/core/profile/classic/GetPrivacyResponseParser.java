/*
 * Parses raw privacy-response text into a GetPrivacyResponse; it has only static use, so its
 * constructor is private.
 */
package com.jalsalix.shared.net.core.profile.classic;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPrivacyResponseParser  {

    private GetPrivacyResponseParser() {
    }

    public static GetPrivacyResponse parseResponse(String response) throws JSONException {
        // Throws JSONException if the text is not a JSON object, and the next line throws if
        // "entity" is missing.
        JSONObject json = new JSONObject(response);
        JSONObject entityJson = json.getJSONObject("entity");

        return new GetPrivacyResponse(
                entityJson.optString("id", ""),
                entityJson.optString("visibility", ""),
                entityJson.optString("locationVisibility", "")
        );
    }
}
