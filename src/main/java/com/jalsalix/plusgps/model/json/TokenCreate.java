/*
 * Builds the body of a token creation request: build stores the session id inside a fresh
 * NetworkInfo whose network name, type and email keep their fixed defaults, and Gson writes that
 * object under the key NetworkInfo.
 */
package com.jalsalix.plusgps.model.json;

import com.google.gson.annotations.SerializedName;

public class TokenCreate {

    @SerializedName("NetworkInfo")
    public NetworkInfo networkInfo = new NetworkInfo();

    public static TokenCreate build(String sessionId) {
        TokenCreate tokenCreate = new TokenCreate();
        tokenCreate.networkInfo.sessionId = sessionId;
        return tokenCreate;
    }

    public static class NetworkInfo {
        public String networkName = "facebook";
        public String sessionId;
        public String type = "BROADCAST";
        public String networkEmail = "test@mail.example";
    }
}
