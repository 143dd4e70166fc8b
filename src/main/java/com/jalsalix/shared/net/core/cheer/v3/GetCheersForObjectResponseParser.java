/*
 * Parses a JSON object with cheers and links arrays into a GetCheersForObjectResponse. Each
 * cheer's RFC 3339 timestamp becomes a Time alongside its user id and optional app id, and each
 * link becomes a Link built from rel and href.
 */
package com.jalsalix.shared.net.core.cheer.v3;

import android.text.format.Time;

import com.jalsalix.shared.net.core.cheer.CheerKey;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCheersForObjectResponseParser implements CheerKey {

    public static GetCheersForObjectResponse parseObjectCheers(
            String responseString) throws JSONException {
        JSONObject cheerResponse = new JSONObject(responseString);
        // Both arrays are required, because getJSONArray throws JSONException when a key is absent
        // or is not an array.
        JSONArray cheersArray = cheerResponse.getJSONArray("cheers");
        JSONArray links = cheerResponse.getJSONArray("links");

        List<Cheer> cheers = new ArrayList<Cheer>();
        List<Link> paginationLinks = new ArrayList<Link>();

        if (cheersArray != null) {
            for (int i = 0; i < cheersArray.length(); i++) {
                JSONObject cheer = cheersArray.getJSONObject(i);
                if (cheer != null) {
                    Time timeStamp = new Time();
                    // parse3339 throws on a malformed timestamp, which aborts the whole parse.
                    timeStamp.parse3339(cheer.getString("timestamp"));

                    // user_id is required, while app_id becomes null when absent.
                    cheers.add(new Cheer(timeStamp, cheer.getString("user_id"), cheer.optString("app_id", null)));
                }
            }
        }

        if (links != null) {
            for (int i = 0; i < links.length(); i++) {
                JSONObject link = links.getJSONObject(i);
                if (link != null) {
                    // rel and href are both required on every link.
                    paginationLinks.add(new Link(link.getString("rel"), link.getString("href")));
                }
            }
        }

        return new GetCheersForObjectResponse(cheers, paginationLinks);
    }

}
