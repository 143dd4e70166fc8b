package com.jalsalix.shared.net.core.cheer;

/**
 * Query parameters of the cheer requests. Its implementers write the names as
 * literals, so it holds no constants yet.
 */
public interface CheerParam {
}
