package com.jalsalix.oneplussdk.user;

/**
 * Defines values for a user's privacy settings.
 *
 * {@link #HIDDEN} is valid only when used to identify location-level privacy.
 */
public enum PrivacyLevel {
    /**
     * PrivacySettings rejects HIDDEN as the global level but accepts it for location.
     */
    HIDDEN, PRIVATE, SOCIAL, PUBLIC, INVISIBLE
}
