package com.jalsalix.plusgps.running.games.spice;

/**
 * Provides cache expiration timings
 */
public interface ExpirationRequest {
    /**
     * @return The expiration for the development builds
     */
    long getDebugCacheExpiration();

    /**
     * @return The expiration for release builds.
     */
    long getReleaseCacheExpiration();
}
