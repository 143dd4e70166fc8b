/*
 * Builds the JSON request bodies for friend calls: an email existence check, an email invite, and
 * a user lookup by id. Each method builds nested JSONObjects and returns null if a JSONException
 * is thrown. The class holds no state.
 */
package com.jalsalix.shared.net.core.friend.nsl;

import android.util.Log;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendMarshaller {

    private static final String TAG = FriendMarshaller.class.getSimpleName();

    private static final String JSON_EMAIL_CHECK = "EmailCheck";
    private static final String JSON_EMAIL_ID_LIST = "emailIdList";
    private static final String JSON_ARRAY_OF_EMAILS = "java.lang.String";
    private static final String JSON_EMAIL_ADDRESS = "externalUid";
    private static final String JSON_INVITE_TYPE = "inviteType";
    private static final String JSON_INVITE_TYPE_EMAIL = "email";
    private static final String JSON_INVITE_MESSSAGE = "inviteMessage";
    private static final String JSON_EXTERNAL_FRIEND_REQUEST = "ExternalFriendRequest";
    private static final String JSON_USER = "User";
    private static final String JSON_UPM_ID = "id";

    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private FriendMarshaller() {}

    /**
     * @param emailAddresses List of email addresses to check.
     * @return Marshalled request based on array of String email addresses.
     */
    public static JSONObject marshallEmailAddresses(final String[] emailAddresses) {
        JSONObject jsonObject = null;
        // Arrays.asList throws NullPointerException for a null array, and that exception is not
        // caught below.
        final List<String> emails = Arrays.asList(emailAddresses);
        try {
            // Produces {"EmailCheck":{"emailIdList":{"java.lang.String":[...]}}}, with the emails
            // in input order. An empty array gives an empty JSON array.
            jsonObject = new JSONObject()
                    .put(JSON_EMAIL_CHECK,
                            new JSONObject().put(JSON_EMAIL_ID_LIST,
                                    new JSONObject().put(JSON_ARRAY_OF_EMAILS, new JSONArray(emails))));
        } catch (final JSONException ex) {
            // A failure is logged and the method returns null, so callers must check the result.
            Log.e(TAG, ex.toString());
        }
        return jsonObject;
    }

    /**
     * Produces
     * {"ExternalFriendRequest":{"externalUid":address,"inviteType":"email","inviteMessage":message}}.
     * With Android's JSONObject, putting a null value removes the key, so a null message or
     * address is simply left out.
     */
    public static JSONObject marshallEmailAddressWithMessage(final String emailAddress, final String inviteMessage) {
        JSONObject jsonObject = null;
        try {
            JSONObject externalFriendsObj = new JSONObject()
                    .put(JSON_EMAIL_ADDRESS, emailAddress)
                    .put(JSON_INVITE_TYPE, JSON_INVITE_TYPE_EMAIL);

            externalFriendsObj.put(JSON_INVITE_MESSSAGE, inviteMessage);

            jsonObject = new JSONObject().put(JSON_EXTERNAL_FRIEND_REQUEST, externalFriendsObj);
        } catch (final JSONException e) {
            // Unlike the other two methods, this one prints the stack trace rather than logging
            // through Log. It still returns null.
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Produces {"User":{"id":upmId}}. A null id leaves "id" out, giving {"User":{}}.
     */
    public static JSONObject marshallUserUpmId(final String upmId) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject().put(JSON_USER, new JSONObject().put(JSON_UPM_ID, upmId));
        } catch (final JSONException ex) {
            Log.e(TAG, ex.toString());
        }
        return jsonObject;
    }
}
