package com.jalsalix.oneplussdk.net.impl;

import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.NikePlusService;
import com.jalsalix.oneplussdk.net.spi.AbstractNslRequest;
import com.jalsalix.oneplussdk.net.spi.NslDeleteRequest;

import org.json.JSONObject;

/**
 * Service to delete a comment in NSL.
 */
public class DeleteCommentRequest extends AbstractNslRequest<Boolean> implements NslDeleteRequest<Boolean> {

    /**
     * Constructor for DeleteCommentRequest.
     * 
     * @param identity
     *            of the requesting user.
     * @param commentId
     *            for the CommentInfo to be deleted.
     */
    public DeleteCommentRequest(AbstractUserIdentity identity, String commentId) {
        // The commentId fills the single placeholder of the delete URI template.
        super(String.format(NikePlusService.COMMENT_DELETE.getUri(), commentId), identity);
    }

    @Override
    protected Boolean handleSuccess(JSONObject response) {
        // The response body is not inspected; reaching this method means the delete succeeded.
        return Boolean.TRUE;
    }

}
