/*
 * Queries friends from an external network one page at a time and turns the reply into Contact
 * objects. There are two constructors. The short one sends only network, start index and count.
 * The full one also sends the exclude flag and, when given, the friend-type filter. handleSuccess
 * passes the reply to the deserialise method of one shared static deserialiser, whose
 * deserialiseElement override maps a JSON element to a Contact.
 */
package com.jalsalix.oneplussdk.net.impl;

import com.jalsalix.oneplussdk.friend.Contact;
import com.jalsalix.oneplussdk.friend.ExternalNetworkFriendsType;
import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.NikePlusService;
import com.jalsalix.oneplussdk.net.spi.AbstractNslRequest;
import com.jalsalix.oneplussdk.net.spi.NslGetRequest;
import com.jalsalix.oneplussdk.user.PrivacyLevel;
import com.jalsalix.oneplussdk.user.RelationshipStatus;
import com.jalsalix.oneplussdk.util.EnumUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FindExternalNetworkFriendsRequest extends AbstractNslRequest<List<Contact>> implements NslGetRequest<List<Contact>> {

    private static final String PARAM_EXCLUDE_NIKE_FRIENDS = "excludeNikeFriends";
    private static final String PARAM_EXTERNAL_FRIENDS = "externalfriends";
    private static final String PARAM_EXTERNAL_NETWORK = "externalnetwork";
    private static final String PARAM_START_INDEX = "startIndex";
    private static final String PARAM_COUNT = "count";

    /**
     * Shared by every request of this class; its own class declares only constants, no per-request
     * fields.
     */
    private final static FoundFriendDeserialiser FOUND_FRIEND_DESERIALISER = new FoundFriendDeserialiser();

    public FindExternalNetworkFriendsRequest(AbstractUserIdentity identity,
                                             String externalNetwork,
                                             int startIndex,
                                             int count) {
        // This form leaves out excludeNikeFriends and externalfriends altogether and sends an
        // unmodifiable list of exactly three pairs.
        super(NikePlusService.FRIEND_EXTERNAL_NETWORK_FIND.getUri(),
              identity,
              Collections.<NameValuePair> unmodifiableList(Arrays.<NameValuePair> asList(new BasicNameValuePair(PARAM_EXTERNAL_NETWORK,
                                                                                                                externalNetwork),
                                                                                         new BasicNameValuePair(PARAM_START_INDEX,
                                                                                                                String.valueOf(startIndex)),
                                                                                         new BasicNameValuePair(PARAM_COUNT,
                                                                                                                String.valueOf(count)))));
    }

    public FindExternalNetworkFriendsRequest(AbstractUserIdentity identity,
                                             String externalNetwork,
                                             ExternalNetworkFriendsType externalNetworkFriendsType,
                                             boolean isExcludeNikeFriends,
                                             int startIndex,
                                             int count) {
        super(NikePlusService.FRIEND_EXTERNAL_NETWORK_FIND.getUri(),
              identity,
              generateQueryParams(externalNetwork, externalNetworkFriendsType, isExcludeNikeFriends, startIndex, count));
    }

    /**
     * Builds the query for the full constructor. Example: network "facebook", type null, exclude
     * true, start 0 and count 20 give externalnetwork=facebook, excludeNikeFriends=true,
     * startIndex=0 and count=20, with no externalfriends pair.
     */
    private static List<NameValuePair> generateQueryParams(String externalNetwork,
                                                           ExternalNetworkFriendsType externalNetworkFriendsType,
                                                           boolean isExcludeNikeFriends,
                                                           int startIndex,
                                                           int count) {
        List<NameValuePair> qry = new ArrayList<NameValuePair>();

        qry.add(new BasicNameValuePair(PARAM_EXTERNAL_NETWORK, externalNetwork));
        qry.add(new BasicNameValuePair(PARAM_EXCLUDE_NIKE_FRIENDS, String.valueOf(isExcludeNikeFriends)));
        qry.add(new BasicNameValuePair(PARAM_START_INDEX, String.valueOf(startIndex)));
        qry.add(new BasicNameValuePair(PARAM_COUNT, String.valueOf(count)));
        // The filter pair is added only for a non-null type, and the enum's toString is used as
        // its value.
        if (externalNetworkFriendsType != null) {
            qry.add(new BasicNameValuePair(PARAM_EXTERNAL_FRIENDS, externalNetworkFriendsType.toString()));
        }

        // Returned unmodifiable, like the list the short constructor builds.
        return Collections.<NameValuePair> unmodifiableList(qry);
    }

    @Override
    protected List<Contact> handleSuccess(JSONObject response) throws JSONException {
        return FOUND_FRIEND_DESERIALISER.deserialise(response);
    }

    /**
     * Maps one external-network friend element to a Contact. Every field is read with optString,
     * so a missing key gives an empty string instead of an exception.
     */
    private static final class FoundFriendDeserialiser extends AbstractNslPaginatedCollectionDeserialiser<Contact> {
        private static final String FORMAT_DISPLAY_NAME = "%s %s";
        private static final String JSON_EXTERNAL_USER_NAME = "externalUserName";
        private static final String JSON_EXTERNAL_FIRST_NAME = "externalFirstName";
        private static final String JSON_EXTERNAL_LAST_NAME = "externalLastName";
        private static final String JSON_EMAIL = "proxiedEmail";
        private static final String JSON_EXTERNAL_THUMB = "externalThumb";
        private static final String JSON_EXTERNAL_AVATAR = "externalAvatar";
        private static final String JSON_VISBILITY = "visibility";
        private static final String JSON_UPM_ID = "upmId";
        private static final String JSON_EXTERNAL_UID = "externalUid";
        private static final String JSON_STATUS = "status";

        @Override
        protected Contact deserialiseElement(JSONObject element) {

            // The display name is the first and last names joined by a space, then trimmed. First
            // name "Ann" with no last name gives "Ann " and then "Ann"; with both names missing
            // the result is an empty string.
            return new Contact(String.format(FORMAT_DISPLAY_NAME,
                                             StringUtils.defaultString(element.optString(JSON_EXTERNAL_FIRST_NAME)),
                                             StringUtils.defaultString(element.optString(JSON_EXTERNAL_LAST_NAME))).trim(),
               element.optString(JSON_EXTERNAL_USER_NAME),
               element.optString(JSON_EXTERNAL_FIRST_NAME),
               element.optString(JSON_EXTERNAL_LAST_NAME),
               element.optString(JSON_EMAIL),
               element.optString(JSON_EXTERNAL_THUMB),
               element.optString(JSON_EXTERNAL_AVATAR),
               element.optString(JSON_UPM_ID),
               element.optString(JSON_EXTERNAL_UID),
               EnumUtils.stringToEnum(PrivacyLevel.class, element.optString(JSON_VISBILITY)),
               getRelationshipStatus(element)
            );
        }

        /**
         * Reads the status key and converts it to a RelationshipStatus through
         * EnumUtils.stringToEnum, returning whatever that conversion yields.
         */
        private RelationshipStatus getRelationshipStatus(JSONObject element) {
            RelationshipStatus status = null;
            String statusText = element.optString(JSON_STATUS);
            if (statusText != null) {
                status = EnumUtils.stringToEnum(RelationshipStatus.class, statusText);
            }

            return status;
        }
    }
}
