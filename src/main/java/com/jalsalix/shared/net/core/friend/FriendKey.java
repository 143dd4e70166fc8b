package com.jalsalix.shared.net.core.friend;

/**
 * JSON keys of the friend payloads and replies. Its implementers write the names as
 * literals, so it holds no constants yet.
 */
public interface FriendKey {
}
