package com.jalsalix.plusgps.running.util;

import com.jalsalix.plusgps.running.games.spice.ExpirationRequest;

/**
 * Picks the cache time of an {@link ExpirationRequest}: the debug time when debug mode is active,
 * the release time otherwise. The mode can only be set once until {@link #reset()} is called.
 */
public class CacheExpiration {

    private static boolean debugModeActive = false;
    private static boolean alreadyExecuted = false;

    private CacheExpiration() { }

    /**
     * Returns the debug time only if debug mode was set active by the first setDebugModeActive
     * call since start or the last reset; otherwise the release time.
     */
    public static long getExpirationTime(ExpirationRequest expirationRequest) {
        return debugModeActive ? expirationRequest.getDebugCacheExpiration() : expirationRequest.getReleaseCacheExpiration();
    }

    /**
     * Only the first call after start or after reset takes effect. Later calls are ignored, so the
     * mode stays fixed for every lookup.
     */
    public static void setDebugModeActive(boolean debugModeActive) {
        if (!alreadyExecuted) {
            CacheExpiration.debugModeActive = debugModeActive;
            alreadyExecuted = true;
        }
    }

    /**
     * Leaves the current mode as it is; it only lets the next setDebugModeActive call set it
     * again.
     */
    protected static void reset() {
        alreadyExecuted = false;
    }
}
