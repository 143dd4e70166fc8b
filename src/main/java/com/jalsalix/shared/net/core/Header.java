package com.jalsalix.shared.net.core;

/**
 * Names of the request headers. Its implementers write the names as
 * literals, so it holds no constants yet.
 */
public interface Header {
}
