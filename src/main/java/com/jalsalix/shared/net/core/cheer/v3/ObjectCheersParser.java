/*
 * Parses a JSON array with one element per object into a list of ObjectCheers. Each element
 * supplies object_type, object_id and a cheers array, and every entry of that array becomes a
 * Cheer with a parsed RFC 3339 timestamp, a user id and an optional app id. A null input returns
 * null rather than an empty list. Malformed JSON, or any missing required key, throws
 * JSONException.
 */
package com.jalsalix.shared.net.core.cheer.v3;

import android.text.format.Time;

import com.jalsalix.shared.net.core.cheer.CheerKey;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObjectCheersParser implements CheerKey {

    /**
     * @param cheers JSON array holding the cheers of each object in the response
     * @return Marshalled/parsed form of the response, or null if cheers is null
     */
    public static List<ObjectCheers> parseObjectCheers(String cheers) throws JSONException {
        if (cheers == null) {
            return null;
        }

        List<ObjectCheers> responseDataList = new ArrayList<ObjectCheers>();
        // An input of [] yields an empty list.
        JSONArray cheerResponseArray = new JSONArray(cheers);
        for (int i = 0; i < cheerResponseArray.length(); i++) {
            // A fresh list per element keeps each object's cheers separate.
            List<Cheer> cheerList = new ArrayList<Cheer>();

            JSONObject cheerDataObject = cheerResponseArray.getJSONObject(i);

            JSONArray cheerListObject = cheerDataObject.getJSONArray("cheers");
            for (int j = 0; j < cheerListObject.length(); j++) {
                JSONObject cheerJson = cheerListObject.getJSONObject(j);
                Time timeStamp = new Time();
                timeStamp.parse3339(cheerJson.getString("timestamp"));
                // app_id falls back to null when absent, while timestamp and user_id must be
                // present.
                cheerList.add(new Cheer(timeStamp, cheerJson.getString("user_id"), cheerJson.optString("app_id", null)));
            }

            // Built after the inner loop, so the ObjectCheers gets the complete cheer list.
            ObjectCheers objectCheers = new ObjectCheers(cheerDataObject.getString("object_type"),
                    cheerDataObject.getString("object_id"), cheerList);
            responseDataList.add(objectCheers);
        }
        return responseDataList;
    }
}
