/*
 * Turns a CheerPayload into a JSON string holding only object_type and object_id.
 */
package com.jalsalix.shared.net.core.cheer.v3;

import com.jalsalix.shared.net.core.cheer.CheerKey;

import org.json.JSONException;
import org.json.JSONObject;

public class CheerPayoloadMarshaller implements CheerKey {
    public static String marshallCheerRequest(CheerPayload cheerPayload) throws JSONException {
        JSONObject object = new JSONObject();
        // A null field is left out, since put with a null value removes the key.
        object.put("object_type", cheerPayload.objectType);
        object.put("object_id", cheerPayload.objectId);
        return object.toString();
    }
}
