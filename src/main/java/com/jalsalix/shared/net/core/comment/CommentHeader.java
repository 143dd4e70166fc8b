package com.jalsalix.shared.net.core.comment;

/**
 * Request headers of the comment requests. Its implementers write the names as
 * literals, so it holds no constants yet.
 */
public interface CommentHeader {
}
