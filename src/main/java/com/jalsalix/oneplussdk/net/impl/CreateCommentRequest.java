/*
 * Builds a POST request that creates a comment. The constructor fills the comment URI template
 * with the target user, context type and reference id. It also serialises the comment data into
 * one form field, which getPostData returns. handleSuccess turns the reply JSON into a
 * CommentResult, and getMultipartData returns null, so no multipart body is offered.
 */
package com.jalsalix.oneplussdk.net.impl;

import com.jalsalix.oneplussdk.OutBoundJsonSerializerFactory;
import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.NikePlusService;
import com.jalsalix.oneplussdk.net.spi.AbstractNslRequest;
import com.jalsalix.oneplussdk.net.spi.MultipartContent;
import com.jalsalix.oneplussdk.net.spi.NslPostRequest;
import com.jalsalix.oneplussdk.social.CommentInfo;
import com.jalsalix.oneplussdk.social.CommentResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service to create a new comment on an experience in NSL.
 */
public class CreateCommentRequest extends AbstractNslRequest<CommentResult> implements NslPostRequest<CommentResult> {

    /**
     * Used both to wrap the outgoing comment JSON and to read the comment object back out of the
     * reply.
     */
    private static final String JSON_COMMENT = "Comment";
    /**
     * Name of the form field that carries the wrapped comment JSON.
     */
    private static final String PARAM_OBJECT = "object";

    /**
     * Form fields for the POST body. The constructor adds one entry, and getPostData hands out
     * this same mutable list.
     */
    protected List<NameValuePair> postData = new ArrayList<NameValuePair>();

    /**
     * Constructor for CreateCommentRequest.
     *
     * @param identity
     *            Service identity
     * @param commentInfo
     *            Data to add to Comment object
     * @param upmId
     *            to comment on.
     * @param contextType
     *            context of the comment
     * @param referenceId
     *            associated with the comment
     */
    public CreateCommentRequest(AbstractUserIdentity identity,
                                CommentInfo commentInfo,
                                String upmId,
                                String contextType,
                                String referenceId) {
        // String.format fills the template's placeholders in order with upmId, contextType and
        // referenceId.
        super(String.format(NikePlusService.COMMENT_CREATE.getUri(), upmId, contextType, referenceId), identity);

        // manually formatted as {"Comment":<comment json>}
        String postDataJsonStr = String.format("{\"%s\":%s}",
                                               JSON_COMMENT,
                                               OutBoundJsonSerializerFactory.silentJsonMapper()
                                                                            .recursiveInOutBoundJsonProcessor(commentInfo));
        // If the comment data serialises to {"text":"hi"}, the field value becomes
        // {"Comment":{"text":"hi"}}. The serialiser output is inserted verbatim, so the whole
        // value is valid JSON only if that output is.
        postData.add(new BasicNameValuePair(PARAM_OBJECT, postDataJsonStr));
    }

    @Override
    public List<NameValuePair> getPostData() {
        return postData;
    }

    @Override
    protected CommentResult handleSuccess(JSONObject response) throws JSONException {
        CommentResult result;

        // A reply with a NOP key carries no comment. The NOP object's JSON text becomes the
        // result's text, and no other field is set.
        if (response.has("NOP")) {
            JSONObject nopJsonObj = (JSONObject) response.get("NOP");
            result = new CommentResult.CommentResultBuilder().withText(nopJsonObj.toString()).build();

        } else {
            // Otherwise the reply must hold a Comment object with a fromUser object and all seven
            // string fields. A missing one throws JSONException, while the three name fields may
            // be absent.
            JSONObject commentMap = (JSONObject) response.get(JSON_COMMENT);
            JSONObject fromUserJsonObj = (JSONObject) commentMap.get("fromUser");
            result = new CommentResult.CommentResultBuilder().withId(commentMap.getString("id"))
                                               .withUpmIdFrom(commentMap.getString("upmIdFrom"))
                                               .withUpmIdTo(commentMap.getString("upmIdTo"))
                                               .withText(commentMap.getString("text"))
                                               .withContextExperienceType(commentMap.getString("contextExperienceType"))
                                               .withReferenceId(commentMap.getString("referenceId"))
                                               .withWhenCreated(commentMap.getString("whenCreated"))
                                               .withFirstName(safeJsonIntrospection(fromUserJsonObj, "firstName"))
                                               .withLastName(safeJsonIntrospection(fromUserJsonObj, "lastName"))
                                               .withScreenName(safeJsonIntrospection(fromUserJsonObj, "screenName"))
                                               .build();
        }

        return result;
    }

    /**
     * Returns the field's string value, or null when it is absent or unreadable. Read errors are
     * printed rather than thrown, so a bad name field never fails the whole reply.
     */
    private static String safeJsonIntrospection(JSONObject jsonObject, String field) {
        String val = null;
        try {
            if (jsonObject.has(field)) {
                val = jsonObject.getString(field);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return val;
    }

    @Override
    public List<MultipartContent> getMultipartData() {
        return null;
    }

}
