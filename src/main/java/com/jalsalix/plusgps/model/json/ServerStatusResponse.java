/*
 * Turns a server status JSON object into a holder for its currentApiMessage; parse returns null
 * for a null object and leaves the message null when the key is absent.
 */
package com.jalsalix.plusgps.model.json;

import org.json.JSONObject;

public class ServerStatusResponse {
    public String currentApiMessage;

    public static ServerStatusResponse parse(JSONObject serverResponse) {
        ServerStatusResponse response = null;
        if (serverResponse != null) {
            String currentApiMessage = serverResponse.optString("currentApiMessage", null);
            response = new ServerStatusResponse();
            response.currentApiMessage = currentApiMessage;
        }
        return response;
    }
}
