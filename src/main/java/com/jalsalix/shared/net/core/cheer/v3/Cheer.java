package com.jalsalix.shared.net.core.cheer.v3;

import android.text.format.Time;

/**
 * Represents a single 'cheer'.
 */
public class Cheer {

    /**
     * Time the cheer was created
     */
    public final Time timeStamp;

    /**
     * The id of the person giving the cheer
     */
    public final String userId;

    /**
     * The app ID that made the cheer, might be null
     */
    public final String appId;

    /**
     * Fields are stored as given, with no copy of the mutable Time and no null checks.
     */
    public Cheer(Time timeStamp, String userId, String appId) {
        this.timeStamp = timeStamp;
        this.userId = userId;
        this.appId = appId;
    }
}
