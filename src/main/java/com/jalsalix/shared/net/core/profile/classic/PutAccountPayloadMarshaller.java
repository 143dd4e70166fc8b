/*
 * Serializes a partial account update in which only non-null city, state and bio fields are
 * written. Omitted keys are simply absent from the body.
 */
package com.jalsalix.shared.net.core.profile.classic;

import com.jalsalix.shared.net.core.profile.ProfileKey;

import org.json.JSONException;
import org.json.JSONObject;

public class PutAccountPayloadMarshaller {

    public static String marshallPutAccountPayload(PutAccountPayload payload) throws JSONException {
        JSONObject json = new JSONObject();
        // Null means "leave unchanged", while "" is still sent. For example, city "Oslo" with a
        // null state and bio gives {"city":"Oslo"}, and all nulls give {}.
        if (payload.city != null) {
            json.put(ProfileKey.CITY, payload.city);
        }

        if (payload.state != null) {
            json.put(ProfileKey.STATE, payload.state);
        }

        if (payload.bio != null) {
            json.put(ProfileKey.BIO, payload.bio);
        }
        return json.toString();
    }
}
