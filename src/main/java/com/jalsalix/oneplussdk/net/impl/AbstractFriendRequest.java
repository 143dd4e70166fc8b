/*
 * Base for friend-related POST calls that send a single friend id and report the outcome as a
 * Boolean. The constructor builds the form body once and getPostData hands it out unchanged;
 * subclasses only supply the endpoint URI.
 */
package com.jalsalix.oneplussdk.net.impl;

import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.spi.AbstractNslRequest;
import com.jalsalix.oneplussdk.net.spi.ClientServiceException;
import com.jalsalix.oneplussdk.net.spi.MultipartContent;
import com.jalsalix.oneplussdk.net.spi.NslPostRequest;

import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractFriendRequest extends AbstractNslRequest<Boolean>
        implements NslPostRequest<Boolean> {

    private final static String JSON_USER = "User";
    private final static String JSON_UPM_ID = "id";
    private final static String PARAM_OBJECT = "object";

    private final List<NameValuePair> postData;

    public AbstractFriendRequest(final String uri, final AbstractUserIdentity userIdentity,
                                 final String friendUpmId) {
        super(uri, userIdentity);
        // Built eagerly, so a JSON failure surfaces as ClientServiceException while the request is
        // being constructed rather than when it is sent.
        postData = toPostData(friendUpmId);
    }

    @Override
    public List<NameValuePair> getPostData() {
        return postData;
    }

    @Override
    public List<MultipartContent> getMultipartData() {
        // Returns null rather than an empty list; this request carries only the single form field
        // built above.
        return null;
    }

    @Override
    protected Boolean handleSuccess(final JSONObject successJson) {
        // The response body is not inspected; reaching this handler is itself the TRUE result.
        return Boolean.TRUE;
    }

    private static List<NameValuePair> toPostData(final String friendUpmId) {
        try {
            final JSONObject jsonObject = new JSONObject()
                    .put(JSON_USER, new JSONObject().put(JSON_UPM_ID, friendUpmId));
            // For id "abc" the only pair is object={"User":{"id":"abc"}}, and the list is
            // read-only so no further fields can be added.
            return Collections.unmodifiableList(Collections.<NameValuePair>singletonList(
                    new BasicNameValuePair(PARAM_OBJECT, jsonObject.toString())));
        } catch (JSONException jsonEx) {
            throw new ClientServiceException("Error constructing AcceptFriendInvitationRequest",
                    jsonEx);
        }
    }

}
