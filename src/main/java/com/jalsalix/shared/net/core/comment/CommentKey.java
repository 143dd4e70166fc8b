package com.jalsalix.shared.net.core.comment;

/**
 * JSON keys of the comment payloads and replies. Its implementers write the names as
 * literals, so it holds no constants yet.
 */
public interface CommentKey {
}
