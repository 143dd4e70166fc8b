package com.jalsalix.oneplussdk.net.impl;

import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.spi.AbstractMspRequest;

import java.util.Arrays;
import java.util.Collections;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Base request for paginated friend list calls.
 *
 * @param <Response> The type of object {@code this} request's handler will produce.
 */
public abstract class AbstractGetFriendsRequest<Response> extends AbstractMspRequest<Response> {

    // URL parameter keys
    private static final String PARAM_FRIEND_UPMID = "friendUpmId";
    private static final String PARAM_START_INDEX = "startIndex";
    private static final String PARAM_COUNT = "count";

    /**
     * Constructs {@code this}.
     *
     * @param uri The path to make the request to.
     * @param userIdentity The identity of the user making the request.
     * @param startIndex The index in the list of friends that the response data should start from.
     * @param count The number of friends this request can return, max.
     */
    protected AbstractGetFriendsRequest(final String uri, final AbstractUserIdentity userIdentity,
                                        final int startIndex, final int count) {
        // Pairs are sent as startIndex then count; startIndex 20 with count 10 asks for at most
        // ten friends starting at index 20.
        super(uri, userIdentity, Collections.unmodifiableList(Arrays.<NameValuePair>asList(
                new BasicNameValuePair(PARAM_START_INDEX, String.valueOf(startIndex)),
                new BasicNameValuePair(PARAM_COUNT, String.valueOf(count)))));
    }

    /**
     * Same paging as above, with friendUpmId placed before the paging pairs.
     */
    protected AbstractGetFriendsRequest(final String uri, final AbstractUserIdentity userIdentity,
                                        final String upmId, final int startIndex, final int count) {
        super(uri, userIdentity, Collections.unmodifiableList(Arrays.<NameValuePair>asList(
                new BasicNameValuePair(PARAM_FRIEND_UPMID, upmId),
                new BasicNameValuePair(PARAM_START_INDEX, String.valueOf(startIndex)),
                new BasicNameValuePair(PARAM_COUNT, String.valueOf(count)))));
    }
}
