package com.jalsalix.plusgps.util;

public class ProfileConstants
{
    // Gender values used by the profile service
    public static final String PROFILE_SERVICE_GENDER_FEMALE_REPRESENTATION = "f";
    /**
     * Lowercase single letters, compared as exact strings.
     */
    public static final String PROFILE_SERVICE_GENDER_MALE_REPRESENTATION = "m";

    /**
     * The class holds constants only and is never instantiated.
     */
    private ProfileConstants()
    {}
}
