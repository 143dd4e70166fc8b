package com.jalsalix.shared.net.core.comment;

/**
 * Query parameters of the comment requests. Its implementers write the names as
 * literals, so it holds no constants yet.
 */
public interface CommentParam {
}
