/*
 * Turns a JSON array of link objects into a list of Link, each made from its "href" and "rel"
 * strings.
 */
package com.jalsalix.shared.net.core.comment.v3;

import com.jalsalix.shared.net.core.comment.CommentKey;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkResponseParser implements CommentKey {

    public static List<Link> parseResponse(JSONArray json) throws JSONException {
        // A null array gives null, not an empty list.
        if (json == null) {
            return null;
        }

        List<Link> links = new ArrayList<Link>();

        int numberOfKeys = json.length();
        for (int i = 0; i < numberOfKeys; i++) {
            Link link = parseLink(json.getJSONObject(i));
            if (link != null) {
                links.add(link);
            }
        }

        return links;
    }

    private static Link parseLink(JSONObject json) throws JSONException {
        // getString throws JSONException if "href" or "rel" is missing, and that aborts
        // parseResponse.
        return (json == null) ? null : new Link(json.getString("href"), json.getString("rel"));
    }
}
