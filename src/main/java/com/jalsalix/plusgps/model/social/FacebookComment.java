/*
 * Adds the comment text to a cheer's user id and name. Because the parent is Serializable, the
 * inherited fields are serialized along with the comment.
 */
package com.jalsalix.plusgps.model.social;

import java.io.Serializable;

/**
 * A comment on a shared run.
 */
public class FacebookComment extends FacebookCheer implements Serializable {

    private static final long serialVersionUID = -6190475613004906618L;

    private String comment;

    public FacebookComment() {
    }

    public FacebookComment(String userId, String name, String comment) {
        super(userId, name);
        this.comment = comment;
    }

    public String getComment() {
        return comment;
    }
}
