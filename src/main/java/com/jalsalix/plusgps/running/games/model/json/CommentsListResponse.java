package com.jalsalix.plusgps.running.games.model.json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An JSON POJO for the response of a comment get listing.
 */
public class CommentsListResponse {

    public PaginatedCollection paginatedCollection;

    /**
     * Starts with an empty collection so paginatedCollection is non-null even when the response
     * has no "PaginatedCollection" key. Its elements list is still null in that case.
     */
    public CommentsListResponse() {
        this.paginatedCollection = new PaginatedCollection();
    }

    /**
     * Parse the JSONObject sent as the response.
     *
     * @param obj JSONObject of the response.
     * @return Instance of the response POJO with its data populated.
     * @throws JSONException data failed validation.
     */
    public static CommentsListResponse parse(JSONObject obj) throws JSONException {
        CommentsListResponse response = null;
        if (obj != null) {
            response = new CommentsListResponse();
            if (obj.has("PaginatedCollection")) {
                response.paginatedCollection =
                        PaginatedCollection.parse(obj.getJSONObject("PaginatedCollection"));
            }
        }
        return response;
    }

    /**
     * List of comments.
     */
    public static class PaginatedCollection {
        public int count;
        public List<Comment> elements;

        /**
         * Parse the JSONObject sent as the response.
         *
         * @param obj JSONObject of the response.
         * @return Instance of the response POJO with its data populated.
         * @throws JSONException data failed validation.
         */
        public static PaginatedCollection parse(JSONObject obj) throws JSONException {
            PaginatedCollection response = null;
            if (obj != null) {
                response = new PaginatedCollection();

                // count is the server's figure, read separately from elements, and is 0 when
                // absent. It need not equal elements.size().
                response.count = obj.optInt("count");
                // elements stays null when the key is missing and is an empty list for an empty
                // array. Any non-object entry makes getJSONObject throw JSONException, which
                // aborts the whole parse.
                if (obj.has("elements")) {
                    JSONArray arr = obj.getJSONArray("elements");
                    response.elements = new ArrayList<>(arr.length());
                    for (int i = 0; i < arr.length(); i++) {
                        Comment curResult = Comment.parse(arr.getJSONObject(i));
                        if (curResult != null) {
                            response.elements.add(curResult);
                        }
                    }
                }
            }
            return response;
        }
    }

    /**
     * A comment POJO.
     */
    public static class Comment {
        public String id;
        public String upmIdFrom;
        public String upmIdTo;
        public String text;
        public String whenCreated;
        public String status;
        public User fromUser;

        /**
         * Parse the JSONObject sent as the response.
         *
         * @param obj JSONObject of the response.
         * @return Instance of the response POJO with its data populated.
         * @throws JSONException data failed validation.
         */
        public static Comment parse(JSONObject obj) throws JSONException {
            Comment response = null;
            if (obj != null) {
                response = new Comment();
                // Each string field is null when its key is absent.
                response.id = obj.optString("id", null);
                response.upmIdFrom = obj.optString("upmIdFrom", null);
                response.upmIdTo = obj.optString("upmIdTo", null);
                response.text = obj.optString("text", null);
                response.whenCreated = obj.optString("whenCreated", null);
                response.status = obj.optString("status", null);
                // fromUser stays null when absent, and a non-object value throws JSONException.
                if (obj.has("fromUser")) {
                    response.fromUser = User.parse(obj.getJSONObject("fromUser"));
                }
            }
            return response;
        }
    }

    /**
     * A user POJO.
     */
    public static class User {
        public String profileImageURL;
        public String firstName;
        public String lastName;
        public String screenName;

        /**
         * Parse the JSONObject sent as the response.
         *
         * @param obj JSONObject of the response.
         * @return Instance of the response POJO with its data populated.
         */
        public static User parse(JSONObject obj) {
            User response = null;
            if (obj != null) {
                response = new User();
                response.profileImageURL = obj.optString("profileImageURL", null);
                response.firstName = obj.optString("firstName", null);
                response.lastName = obj.optString("lastName", null);
                response.screenName = obj.optString("screenName", null);
            }
            return response;
        }
    }
}
