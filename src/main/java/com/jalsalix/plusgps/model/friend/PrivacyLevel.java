package com.jalsalix.plusgps.model.friend;

import com.jalsalix.oneplussdk.util.EnumUtils;

/**
 * Who may see the user: nobody, friends, or everybody.
 */
public enum PrivacyLevel {
    PRIVATE, SOCIAL, PUBLIC;

    /**
     * The level of that name, ignoring case, or null for an unknown or null name.
     */
    public static PrivacyLevel fromString(String value) {
        return EnumUtils.stringToEnum(PrivacyLevel.class, value);
    }

    /**
     * The level of the same name as the SDK's, or null when the app has none (HIDDEN, INVISIBLE).
     */
    public static PrivacyLevel fromPlusOnePrivacyLevel(com.jalsalix.oneplussdk.user.PrivacyLevel level) {
        return level != null ? fromString(level.name()) : null;
    }
}
