/*
 * Holds a fixed table of seventeen tuning profiles and answers lookups for whichever one
 * setCurrentIndex selected. The constructor fills the table once through initProfiles, and
 * afterwards only currentIndex and fastMode change. Each getter reads one field of the selected
 * Profile2, except getRangeLimit(int) and getMaxAccel(int), which take the slot from their
 * argument. fastMode alters no stored value: getMaxAccel, getAvgSpeed, the four maximum-accuracy
 * getters and the three duration getters scale what they read at call time, so clearing the flag
 * restores the plain values at once. Slots 4, 15 and 9 share objects with slots 3, 14 and 10.
 */
package com.telnonex.location;

class ProfileTable
{
    /**
     * Seventeen slots, 0 to 16. After initProfiles three of them share objects with others, so
     * only fourteen distinct Profile2 instances stay reachable.
     */
    private final Profile2[] profiles;
    // When set, several limits are widened (scaled) for the current profile
    private boolean fastMode;
    /**
     * Never range-checked: setCurrentIndex stores any int, and a value outside 0 to 16 only fails,
     * with ArrayIndexOutOfBoundsException, when a no-argument getter indexes with it.
     */
    private int currentIndex;

    ProfileTable()
    {
        currentIndex = 0;
        // Each slot needs its own Profile2 before initProfiles writes fields, or the first
        // assignment would throw NullPointerException. This loop and the one in initProfiles both
        // assume exactly 17 slots.
        profiles = new Profile2[17];
        for (int i = 0; i < 17; i++)
            profiles[i] = new Profile2();
        // Runs last in the constructor and is the only place in this class that writes profile
        // fields, so the table is complete before any getter can be called.
        initProfiles();
    }

    void setFastMode(boolean flag)
    {
        // Read on every scaled getter call rather than applied to stored values, so toggling it
        // affects all profiles at once and can be undone.
        fastMode = flag;
    }

    void setCurrentIndex(int i)
    {
        // Changes the slot that every no-argument getter reads. Selecting 4, 15 or 9 reads the
        // same object as 3, 14 or 10.
        currentIndex = i;
    }

    double getStopSpeed()
    {
        // All profiles store the same stopSpeed, so the result does not depend on the selection.
        return profiles[currentIndex].stopSpeed;
    }

    double getRangeLimit()
    {
        // Varies from 13.4112 for profile 1 to 1072.896 for profiles 0 and 12.
        return profiles[currentIndex].rangeLimit;
    }

    double getRangeLimit(int i)
    {
        // Reads slot i instead of currentIndex, so a caller can compare profiles without changing
        // the selection. i must lie in 0 to 16.
        return profiles[i].rangeLimit;
    }

    double getMinStep()
    {
        // Equals the profile's stepLength everywhere except profile 16, where minStep is 2.2352
        // and stepLength is 4.4704.
        return profiles[currentIndex].minStep;
    }

    double getMaxDelta()
    {
        // Smallest for profile 1, at 3.12928, and largest for profiles 0 and 12, at 335.28.
        return profiles[currentIndex].maxDelta;
    }

    double getMaxAccel(int i)
    {
        // Reads slot i regardless of currentIndex, yet still applies fastMode: profile 1's 4
        // becomes 12 and profile 0's 25 becomes 75.
        double d = profiles[i].maxAccel;
        return fastMode ? d * 3D : d;
    }

    double getMinAltitude()
    {
        // Zero in every profile.
        return profiles[currentIndex].minAltitude;
    }

    double getMaxAltitude()
    {
        // 5000 for profiles 6 to 11, 5360 for 3, 4, 5, 14, 15 and 16, 8000 for 13, 8900 for 1 and
        // 2, and 12000 for 0 and 12.
        return profiles[currentIndex].maxAltitude;
    }

    boolean isTracked()
    {
        // True only for profiles 6, 7, 8, 9 and 10.
        return profiles[currentIndex].tracked;
    }

    double getCruiseSpeed()
    {
        // The same value, 13.4112, in every profile.
        return profiles[currentIndex].cruiseSpeed;
    }

    double getAccelLimit()
    {
        // 30 in every profile.
        return profiles[currentIndex].accelLimit;
    }

    boolean isFlagged()
    {
        // True for profiles 6 through 11. Profile 11 is the one flagged profile that is not
        // tracked.
        return profiles[currentIndex].flagged;
    }

    double getStartDistance()
    {
        // 25 in every profile.
        return profiles[currentIndex].startDistance;
    }

    double getStepStartDistance()
    {
        // 10 in every profile except 1 and 2, which use 5.
        return profiles[currentIndex].stepStartDistance;
    }

    double getMinInputInterval()
    {
        // Not scaled by fastMode, so a profile's 5 stays 5 in both modes.
        return profiles[currentIndex].minInputInterval;
    }

    double getMinOutputInterval()
    {
        return profiles[currentIndex].minOutputInterval;
    }

    double getPeakValue()
    {
        // 536.448 in every profile.
        return profiles[currentIndex].peakValue;
    }

    double getAvgSpeed()
    {
        double d = profiles[currentIndex].avgSpeed;
        // Doubles instead of tripling: the shared 26.8224 reads back as 53.6448 in fast mode.
        return fastMode ? d * 2D : d;
    }

    /**
     * The accuracy and duration getters all triple in fast mode. Example: most profiles give
     * 45 here, or 135; profile 12 gives 500, or 1500.
     */
    double getActiveMaxHAcc()
    {
        double d = profiles[currentIndex].activeMaxHAcc;
        return fastMode ? d * 3D : d;
    }

    double getAcquireMaxHAcc()
    {
        double d = profiles[currentIndex].acquireMaxHAcc;
        // Before scaling, this matches getActiveMaxHAcc in every profile: 45, or 500 for profile
        // 12.
        return fastMode ? d * 3D : d;
    }

    double getActiveMaxVAcc()
    {
        double d = profiles[currentIndex].activeMaxVAcc;
        // 250 for most profiles and 1000 for profile 12, read back as 750 or 3000 in fast mode.
        return fastMode ? d * 3D : d;
    }

    double getAcquireMaxVAcc()
    {
        double d = profiles[currentIndex].acquireMaxVAcc;
        // 225, or 460 for profile 12. Unlike the horizontal pair, the vertical active and acquire
        // values differ in every profile.
        return fastMode ? d * 3D : d;
    }

    double getGpsLostHAcc()
    {
        // Not scaled by fastMode, unlike the four accuracy getters above. Returns 25 for every
        // profile except 12.
        return profiles[currentIndex].gpsLostHAcc;
    }

    double getMinMoveDistance()
    {
        // Unscaled. Returns 50 for every profile the closing loop of initProfiles reaches, which
        // excludes only 12.
        return profiles[currentIndex].minMoveDistance;
    }

    double getDurationA()
    {
        // 2 for most profiles and 4 for profile 12, so 6 or 12 in fast mode.
        double d = profiles[currentIndex].durationA;
        return fastMode ? d * 3D : d;
    }

    double getDurationB()
    {
        // 3.75, or 6 for profile 12; 11.25 or 18 in fast mode.
        double d = profiles[currentIndex].durationB;
        return fastMode ? d * 3D : d;
    }

    double getDurationC()
    {
        // 2.5, or 5 for profile 12; 7.5 or 15 in fast mode.
        double d = profiles[currentIndex].durationC;
        return fastMode ? d * 3D : d;
    }

    /**
     * Called once, from the constructor, and fills every slot. The blocks are not in index order.
     * Three slots are turned into aliases, and anything written through an aliased index before
     * its alias line lands on an object that is then dropped. The closing loop must stay last,
     * because it writes the common accuracy and duration values over every profile except 12.
     */
    private void initProfiles() {
        // Profile 0 is the one selected until setCurrentIndex is called. Its base values match
        // profile 12 field for field. The two are separate objects and differ only in the accuracy,
        // duration, gpsLostHAcc, offset and minMoveDistance fields.
        profiles[0].stopSpeed = 0.55880000000000007D;
        profiles[0].decelRate = -0.44704D;
        // Profiles 0 and 12 hold the largest rangeLimit, stepLength, horizon, minStep, maxDelta,
        // maxAccel and maxAltitude in the table.
        profiles[0].rangeLimit = 1072.896D;
        profiles[0].stepLength = 44.704000000000001D;
        profiles[0].horizon = 402.33600000000001D;
        profiles[0].minStep = 44.704000000000001D;
        profiles[0].maxDelta = 335.27999999999997D;
        profiles[0].maxAccel = 25D;
        profiles[0].minSpeed = 5D;
        profiles[0].minAltitude = 0.0D;
        profiles[0].maxAltitude = 12000D;
        profiles[0].tolerance = 0.25D;
        profiles[0].tracked = false;
        profiles[0].multiplier = 3D;
        profiles[0].bandwidth = 15D;
        profiles[0].dwell = 5D;
        profiles[0].cruiseSpeed = 13.4112D;
        profiles[0].accelLimit = 30D;
        profiles[0].startDistance = 25D;
        profiles[0].stepStartDistance = 10D;
        profiles[0].flagged = false;
        profiles[0].minInputInterval = 0.64D;
        profiles[0].minOutputInterval = 2D;
        profiles[0].peakValue = 536.448D;
        profiles[0].avgSpeed = 26.822400000000002D;
        profiles[0].timeWindow = 60D;
        profiles[0].limit = 536.448D;
        profiles[0].buffer = 58.115200000000002D;
        profiles[0].capacity = 100D;
        // Profile 2 shares rangeLimit 26.8224, horizon 11.176, maxAccel 5 and minSpeed 2.5 with
        // profile 8, which adds tracked, flagged and the longer intervals.
        profiles[2].stopSpeed = 0.55880000000000007D;
        profiles[2].decelRate = -0.44704D;
        profiles[2].rangeLimit = 26.822400000000002D;
        profiles[2].stepLength = 1.3411200000000001D;
        profiles[2].horizon = 11.176D;
        profiles[2].minStep = 1.3411200000000001D;
        profiles[2].maxDelta = 8.9407999999999994D;
        profiles[2].maxAccel = 5D;
        profiles[2].minSpeed = 2.5D;
        profiles[2].minAltitude = 0.0D;
        profiles[2].maxAltitude = 8900D;
        profiles[2].tolerance = 0.25D;
        profiles[2].tracked = false;
        profiles[2].multiplier = 3D;
        profiles[2].bandwidth = 15D;
        profiles[2].dwell = 5D;
        profiles[2].cruiseSpeed = 13.4112D;
        profiles[2].accelLimit = 30D;
        profiles[2].startDistance = 25D;
        // Profiles 1 and 2 are the only ones using 5 here; every other profile uses 10.
        profiles[2].stepStartDistance = 5D;
        profiles[2].flagged = false;
        profiles[2].minInputInterval = 0.64D;
        profiles[2].minOutputInterval = 2D;
        profiles[2].peakValue = 536.448D;
        profiles[2].avgSpeed = 26.822400000000002D;
        profiles[2].timeWindow = 60D;
        profiles[2].limit = 536.448D;
        profiles[2].buffer = 58.115200000000002D;
        profiles[2].capacity = 100D;
        // Profile 1 has the smallest rangeLimit, stepLength, horizon, minStep, maxDelta, maxAccel
        // and minSpeed of all profiles.
        profiles[1].stopSpeed = 0.55880000000000007D;
        profiles[1].decelRate = -0.44704D;
        profiles[1].rangeLimit = 13.411200000000001D;
        profiles[1].stepLength = 0.89408000000000003D;
        profiles[1].horizon = 6.7055999999999996D;
        profiles[1].minStep = 0.89408000000000003D;
        profiles[1].maxDelta = 3.12928D;
        profiles[1].maxAccel = 4D;
        profiles[1].minSpeed = 2D;
        profiles[1].minAltitude = 0.0D;
        profiles[1].maxAltitude = 8900D;
        profiles[1].tolerance = 0.25D;
        profiles[1].tracked = false;
        profiles[1].multiplier = 3D;
        profiles[1].bandwidth = 15D;
        profiles[1].dwell = 5D;
        profiles[1].cruiseSpeed = 13.4112D;
        profiles[1].accelLimit = 30D;
        profiles[1].startDistance = 25D;
        profiles[1].stepStartDistance = 5D;
        profiles[1].flagged = false;
        profiles[1].minInputInterval = 0.64D;
        profiles[1].minOutputInterval = 2D;
        profiles[1].peakValue = 536.448D;
        profiles[1].avgSpeed = 26.822400000000002D;
        profiles[1].timeWindow = 60D;
        profiles[1].limit = 536.448D;
        profiles[1].buffer = 58.115200000000002D;
        profiles[1].capacity = 100D;
        // Read through both index 3 and index 4 once the alias below runs.
        profiles[3].stopSpeed = 0.55880000000000007D;
        profiles[3].decelRate = -0.44704D;
        profiles[3].rangeLimit = 53.644800000000004D;
        profiles[3].stepLength = 2.2352000000000003D;
        profiles[3].horizon = 33.527999999999999D;
        profiles[3].minStep = 2.2352000000000003D;
        profiles[3].maxDelta = 24.587199999999999D;
        profiles[3].maxAccel = 15D;
        profiles[3].minSpeed = 5D;
        profiles[3].minAltitude = 0.0D;
        profiles[3].maxAltitude = 5360D;
        profiles[3].tolerance = 0.25D;
        profiles[3].tracked = false;
        profiles[3].multiplier = 3D;
        profiles[3].bandwidth = 15D;
        profiles[3].dwell = 5D;
        profiles[3].cruiseSpeed = 13.4112D;
        profiles[3].accelLimit = 30D;
        profiles[3].startDistance = 25D;
        profiles[3].stepStartDistance = 10D;
        profiles[3].flagged = false;
        profiles[3].minInputInterval = 0.64D;
        profiles[3].minOutputInterval = 2D;
        profiles[3].peakValue = 536.448D;
        profiles[3].avgSpeed = 26.822400000000002D;
        profiles[3].timeWindow = 60D;
        profiles[3].limit = 536.448D;
        profiles[3].buffer = 58.115200000000002D;
        profiles[3].capacity = 100D;
        // From here, index 4 names profile 3's object, and the Profile2 the constructor made for
        // slot 4 becomes unreachable. Any later write through either index changes what both
        // return, as when the closing loop visits 3 and then 4 with the same values.
        profiles[4] = profiles[3];
        // Profile 5's rangeLimit, 223.52, is the largest after that of profiles 0 and 12.
        profiles[5].stopSpeed = 0.55880000000000007D;
        profiles[5].decelRate = -0.44704D;
        profiles[5].rangeLimit = 223.52D;
        profiles[5].stepLength = 8.9408000000000001D;
        profiles[5].horizon = 89.408000000000001D;
        profiles[5].minStep = 8.9408000000000001D;
        profiles[5].maxDelta = 71.526399999999995D;
        profiles[5].maxAccel = 20D;
        profiles[5].minSpeed = 5D;
        profiles[5].minAltitude = 0.0D;
        profiles[5].maxAltitude = 5360D;
        profiles[5].tolerance = 0.25D;
        profiles[5].tracked = false;
        profiles[5].multiplier = 3D;
        profiles[5].bandwidth = 15D;
        profiles[5].dwell = 5D;
        profiles[5].cruiseSpeed = 13.4112D;
        profiles[5].accelLimit = 30D;
        profiles[5].startDistance = 25D;
        profiles[5].stepStartDistance = 10D;
        profiles[5].flagged = false;
        profiles[5].minInputInterval = 0.64D;
        profiles[5].minOutputInterval = 2D;
        profiles[5].peakValue = 536.448D;
        profiles[5].avgSpeed = 26.822400000000002D;
        profiles[5].timeWindow = 60D;
        profiles[5].limit = 536.448D;
        profiles[5].buffer = 58.115200000000002D;
        profiles[5].capacity = 100D;
        // Shares rangeLimit, maxDelta and maxAccel with profile 13, but has a larger stepLength,
        // minStep and horizon and a lower maxAltitude, 5360 against 8000.
        profiles[14].stopSpeed = 0.55880000000000007D;
        profiles[14].decelRate = -0.44704D;
        profiles[14].rangeLimit = 134.11199999999999D;
        profiles[14].stepLength = 8.9408000000000001D;
        profiles[14].horizon = 58.115200000000002D;
        profiles[14].minStep = 8.9408000000000001D;
        profiles[14].maxDelta = 44.704000000000001D;
        profiles[14].maxAccel = 20D;
        profiles[14].minSpeed = 5D;
        profiles[14].minAltitude = 0.0D;
        profiles[14].maxAltitude = 5360D;
        profiles[14].tolerance = 0.25D;
        profiles[14].tracked = false;
        profiles[14].multiplier = 3D;
        profiles[14].bandwidth = 15D;
        profiles[14].dwell = 5D;
        profiles[14].cruiseSpeed = 13.4112D;
        profiles[14].accelLimit = 30D;
        profiles[14].startDistance = 25D;
        profiles[14].stepStartDistance = 10D;
        profiles[14].flagged = false;
        profiles[14].minInputInterval = 0.64D;
        profiles[14].minOutputInterval = 2D;
        profiles[14].peakValue = 536.448D;
        profiles[14].avgSpeed = 26.822400000000002D;
        profiles[14].timeWindow = 60D;
        profiles[14].limit = 536.448D;
        profiles[14].buffer = 58.115200000000002D;
        profiles[14].capacity = 100D;
        // Index 15 becomes another name for profile 14, so selecting 14 or 15 reads the same
        // object.
        profiles[15] = profiles[14];
        // Matches profile 3 in rangeLimit, minStep and maxAccel, with a shorter horizon and
        // maxDelta. It is the only profile whose stepLength and minStep differ.
        profiles[16].stopSpeed = 0.55880000000000007D;
        profiles[16].decelRate = -0.44704D;
        profiles[16].rangeLimit = 53.644800000000004D;
        profiles[16].stepLength = 4.4703999999999997D;
        profiles[16].horizon = 26.822400000000002D;
        profiles[16].minStep = 2.2352000000000003D;
        profiles[16].maxDelta = 17.881599999999999D;
        profiles[16].maxAccel = 15D;
        profiles[16].minSpeed = 5D;
        profiles[16].minAltitude = 0.0D;
        profiles[16].maxAltitude = 5360D;
        profiles[16].tolerance = 0.25D;
        profiles[16].tracked = false;
        profiles[16].multiplier = 3D;
        profiles[16].bandwidth = 15D;
        profiles[16].dwell = 5D;
        profiles[16].cruiseSpeed = 13.4112D;
        profiles[16].accelLimit = 30D;
        profiles[16].startDistance = 25D;
        profiles[16].stepStartDistance = 10D;
        profiles[16].flagged = false;
        profiles[16].minInputInterval = 0.64D;
        profiles[16].minOutputInterval = 2D;
        profiles[16].peakValue = 536.448D;
        profiles[16].avgSpeed = 26.822400000000002D;
        profiles[16].timeWindow = 60D;
        profiles[16].limit = 536.448D;
        profiles[16].buffer = 58.115200000000002D;
        profiles[16].capacity = 100D;
        // Profiles 6 through 11 all use maxAltitude 5000 and set flagged. Each of them except 11
        // also sets tracked.
        profiles[6].stopSpeed = 0.55880000000000007D;
        profiles[6].decelRate = -0.44704D;
        profiles[6].rangeLimit = 44.704000000000001D;
        profiles[6].stepLength = 2.2352000000000003D;
        profiles[6].horizon = 17.881599999999999D;
        profiles[6].minStep = 2.2352000000000003D;
        profiles[6].maxDelta = 13.411199999999999D;
        profiles[6].maxAccel = 15D;
        profiles[6].minSpeed = 5D;
        profiles[6].minAltitude = 0.0D;
        profiles[6].maxAltitude = 5000D;
        profiles[6].tolerance = 0.25D;
        profiles[6].tracked = true;
        profiles[6].multiplier = 3D;
        profiles[6].bandwidth = 15D;
        profiles[6].dwell = 5D;
        profiles[6].cruiseSpeed = 13.4112D;
        profiles[6].accelLimit = 30D;
        profiles[6].startDistance = 25D;
        profiles[6].stepStartDistance = 10D;
        profiles[6].flagged = true;
        // Profiles 6, 8, 10 (and 9) and 11 use 5 for both minInputInterval and minOutputInterval. Every other
        // profile uses 0.64 and 2.
        profiles[6].minInputInterval = 5D;
        profiles[6].minOutputInterval = 5D;
        profiles[6].peakValue = 536.448D;
        profiles[6].avgSpeed = 26.822400000000002D;
        profiles[6].timeWindow = 60D;
        profiles[6].limit = 536.448D;
        profiles[6].buffer = 58.115200000000002D;
        profiles[6].capacity = 100D;
        // Profile 7 is the only flagged profile that keeps the 0.64 and 2 intervals of the
        // unflagged ones. Its rangeLimit of 111.76 is the largest among profiles 6 to 11.
        profiles[7].stopSpeed = 0.55880000000000007D;
        profiles[7].decelRate = -0.44704D;
        profiles[7].rangeLimit = 111.76000000000001D;
        profiles[7].stepLength = 4.4703999999999997D;
        profiles[7].horizon = 40.233600000000003D;
        profiles[7].minStep = 4.4703999999999997D;
        profiles[7].maxDelta = 35.763199999999998D;
        profiles[7].maxAccel = 15D;
        profiles[7].minSpeed = 5D;
        profiles[7].minAltitude = 0.0D;
        profiles[7].maxAltitude = 5000D;
        profiles[7].tolerance = 0.25D;
        profiles[7].tracked = true;
        profiles[7].multiplier = 3D;
        profiles[7].bandwidth = 15D;
        profiles[7].dwell = 5D;
        profiles[7].cruiseSpeed = 13.4112D;
        profiles[7].accelLimit = 30D;
        profiles[7].startDistance = 25D;
        profiles[7].stepStartDistance = 10D;
        profiles[7].flagged = true;
        profiles[7].minInputInterval = 0.64D;
        profiles[7].minOutputInterval = 2D;
        profiles[7].peakValue = 536.448D;
        profiles[7].avgSpeed = 26.822400000000002D;
        profiles[7].timeWindow = 60D;
        profiles[7].limit = 536.448D;
        profiles[7].buffer = 58.115200000000002D;
        profiles[7].capacity = 100D;
        // Besides the values shared with profile 2, profile 8 has the lowest maxAccel among
        // profiles 6 to 11, 5 against 15.
        profiles[8].stopSpeed = 0.55880000000000007D;
        profiles[8].decelRate = -0.44704D;
        profiles[8].rangeLimit = 26.822400000000002D;
        profiles[8].stepLength = 2.2352000000000003D;
        profiles[8].horizon = 11.176D;
        profiles[8].minStep = 2.2352000000000003D;
        profiles[8].maxDelta = 6.7055999999999996D;
        profiles[8].maxAccel = 5D;
        profiles[8].minSpeed = 2.5D;
        profiles[8].minAltitude = 0.0D;
        profiles[8].maxAltitude = 5000D;
        profiles[8].tolerance = 0.25D;
        profiles[8].tracked = true;
        profiles[8].multiplier = 3D;
        profiles[8].bandwidth = 15D;
        profiles[8].dwell = 5D;
        profiles[8].cruiseSpeed = 13.4112D;
        profiles[8].accelLimit = 30D;
        profiles[8].startDistance = 25D;
        profiles[8].stepStartDistance = 10D;
        profiles[8].flagged = true;
        profiles[8].minInputInterval = 5D;
        profiles[8].minOutputInterval = 5D;
        profiles[8].peakValue = 536.448D;
        profiles[8].avgSpeed = 26.822400000000002D;
        profiles[8].timeWindow = 60D;
        profiles[8].limit = 536.448D;
        profiles[8].buffer = 58.115200000000002D;
        profiles[8].capacity = 100D;
        // Filled under index 10 before index 9 is aliased to it, so these values serve both
        // indices.
        profiles[10].stopSpeed = 0.55880000000000007D;
        profiles[10].decelRate = -0.44704D;
        profiles[10].rangeLimit = 35.763200000000001D;
        profiles[10].stepLength = 2.2352000000000003D;
        profiles[10].horizon = 13.411199999999999D;
        profiles[10].minStep = 2.2352000000000003D;
        profiles[10].maxDelta = 8.9407999999999994D;
        profiles[10].maxAccel = 15D;
        profiles[10].minSpeed = 5D;
        profiles[10].minAltitude = 0.0D;
        profiles[10].maxAltitude = 5000D;
        profiles[10].tolerance = 0.25D;
        profiles[10].tracked = true;
        profiles[10].multiplier = 3D;
        profiles[10].bandwidth = 15D;
        profiles[10].dwell = 5D;
        profiles[10].cruiseSpeed = 13.4112D;
        profiles[10].accelLimit = 30D;
        profiles[10].startDistance = 25D;
        profiles[10].stepStartDistance = 10D;
        profiles[10].flagged = true;
        profiles[10].minInputInterval = 5D;
        profiles[10].minOutputInterval = 5D;
        profiles[10].peakValue = 536.448D;
        profiles[10].avgSpeed = 26.822400000000002D;
        profiles[10].timeWindow = 60D;
        profiles[10].limit = 536.448D;
        profiles[10].buffer = 58.115200000000002D;
        profiles[10].capacity = 100D;
        // From here, profiles[9] and profiles[10] are one object, so setCurrentIndex(9) and
        // setCurrentIndex(10) give identical results.
        profiles[9] = profiles[10];
        // Matches profile 6 in rangeLimit, horizon, maxDelta and maxAccel. It differs in
        // stepLength and minStep, 4.4704 against 2.2352, and in leaving tracked false.
        profiles[11].stopSpeed = 0.55880000000000007D;
        profiles[11].decelRate = -0.44704D;
        profiles[11].rangeLimit = 44.704000000000001D;
        profiles[11].stepLength = 4.4703999999999997D;
        profiles[11].horizon = 17.881599999999999D;
        profiles[11].minStep = 4.4703999999999997D;
        profiles[11].maxDelta = 13.411199999999999D;
        profiles[11].maxAccel = 15D;
        profiles[11].minSpeed = 5D;
        profiles[11].minAltitude = 0.0D;
        profiles[11].maxAltitude = 5000D;
        profiles[11].tolerance = 0.25D;
        profiles[11].tracked = false;
        profiles[11].multiplier = 3D;
        profiles[11].bandwidth = 15D;
        profiles[11].dwell = 5D;
        profiles[11].cruiseSpeed = 13.4112D;
        profiles[11].accelLimit = 30D;
        profiles[11].startDistance = 25D;
        profiles[11].stepStartDistance = 10D;
        profiles[11].flagged = true;
        profiles[11].minInputInterval = 5D;
        profiles[11].minOutputInterval = 5D;
        profiles[11].peakValue = 536.448D;
        profiles[11].avgSpeed = 26.822400000000002D;
        profiles[11].timeWindow = 60D;
        profiles[11].limit = 536.448D;
        profiles[11].buffer = 58.115200000000002D;
        profiles[11].capacity = 100D;
        profiles[12].stopSpeed = 0.55880000000000007D;
        profiles[12].decelRate = -0.44704D;
        profiles[12].rangeLimit = 1072.896D;
        profiles[12].stepLength = 44.704000000000001D;
        profiles[12].horizon = 402.33600000000001D;
        profiles[12].minStep = 44.704000000000001D;
        profiles[12].maxDelta = 335.27999999999997D;
        profiles[12].maxAccel = 25D;
        profiles[12].minSpeed = 5D;
        profiles[12].minAltitude = 0.0D;
        profiles[12].maxAltitude = 12000D;
        profiles[12].tolerance = 0.25D;
        profiles[12].tracked = false;
        profiles[12].multiplier = 3D;
        profiles[12].bandwidth = 15D;
        profiles[12].dwell = 5D;
        profiles[12].cruiseSpeed = 13.4112D;
        profiles[12].accelLimit = 30D;
        profiles[12].startDistance = 25D;
        profiles[12].stepStartDistance = 10D;
        profiles[12].flagged = false;
        profiles[12].minInputInterval = 0.64D;
        profiles[12].minOutputInterval = 2D;
        profiles[12].peakValue = 536.448D;
        profiles[12].avgSpeed = 26.822400000000002D;
        profiles[12].timeWindow = 60D;
        profiles[12].limit = 536.448D;
        profiles[12].buffer = 58.115200000000002D;
        profiles[12].capacity = 100D;
        // These are profile 12's own values, and the closing loop skips this index so they
        // survive. Its gpsLostHAcc, offset and minMoveDistance are never assigned here, so they stay 0.0.
        profiles[12].activeMaxHAcc = 500D;
        profiles[12].acquireMaxHAcc = 500D;
        profiles[12].activeMaxVAcc = 1000D;
        profiles[12].acquireMaxVAcc = 460D;
        profiles[12].durationA = 4D;
        profiles[12].durationB = 6D;
        profiles[12].durationC = 5D;
        // Profile 13's maxAltitude of 8000 is used by no other profile. Its rangeLimit and
        // maxDelta equal those of profile 14.
        profiles[13].stopSpeed = 0.55880000000000007D;
        profiles[13].decelRate = -0.44704D;
        profiles[13].rangeLimit = 134.11199999999999D;
        profiles[13].stepLength = 4.4703999999999997D;
        profiles[13].horizon = 53.644800000000004D;
        profiles[13].minStep = 4.4703999999999997D;
        profiles[13].maxDelta = 44.704000000000001D;
        profiles[13].maxAccel = 20D;
        profiles[13].minSpeed = 5D;
        profiles[13].minAltitude = 0.0D;
        profiles[13].maxAltitude = 8000D;
        profiles[13].tolerance = 0.25D;
        profiles[13].tracked = false;
        profiles[13].multiplier = 3D;
        profiles[13].bandwidth = 15D;
        profiles[13].dwell = 5D;
        profiles[13].cruiseSpeed = 13.4112D;
        profiles[13].accelLimit = 30D;
        profiles[13].startDistance = 25D;
        profiles[13].stepStartDistance = 10D;
        profiles[13].flagged = false;
        profiles[13].minInputInterval = 0.64D;
        profiles[13].minOutputInterval = 2D;
        profiles[13].peakValue = 536.448D;
        profiles[13].avgSpeed = 26.822400000000002D;
        profiles[13].timeWindow = 60D;
        profiles[13].limit = 536.448D;
        profiles[13].buffer = 58.115200000000002D;
        profiles[13].capacity = 100D;
        // Profile 12 keeps its own accuracy/duration values set above
        for (int idx = 0; idx < 17; idx++)
        {
            // Only 12 is skipped, so the shared objects behind 3 and 4, 14 and 15, and 10 and 9
            // are each written twice, with the same values both times.
            if (idx == 12)
                continue;
            // Besides the fields profile 12 sets for itself, this also assigns gpsLostHAcc, offset
            // and minMoveDistance, which profile 12 never receives.
            profiles[idx].activeMaxHAcc = 45D;
            profiles[idx].acquireMaxHAcc = 45D;
            profiles[idx].activeMaxVAcc = 250D;
            profiles[idx].acquireMaxVAcc = 225D;
            profiles[idx].gpsLostHAcc = 25D;
            profiles[idx].offset = 225D;
            profiles[idx].durationA = 2D;
            profiles[idx].durationB = 3.75D;
            profiles[idx].durationC = 2.5D;
            profiles[idx].minMoveDistance = 50D;
        }

    }

    /**
     * A plain holder of per-profile values with no methods. Being a non-static inner class, each
     * instance keeps a reference to the ProfileTable that created it. Fields left unassigned keep
     * Java's defaults of 0.0 and false.
     */
    class Profile2
    {
        double stopSpeed;
        double decelRate;
        double rangeLimit;
        double stepLength;
        double horizon;
        double minStep;
        double maxDelta;
        double maxAccel;
        double minSpeed;
        double minAltitude;
        double maxAltitude;
        double tolerance;
        boolean tracked;
        double multiplier;
        double bandwidth;
        double dwell;
        double cruiseSpeed;
        double accelLimit;
        double startDistance;
        double stepStartDistance;
        boolean flagged;
        double minInputInterval;
        double minOutputInterval;
        double peakValue;
        double avgSpeed;
        double timeWindow;
        double limit;
        double buffer;
        double capacity;
        /**
         * From here to the end, each field is set by the closing loop of initProfiles rather than
         * per block. Profile 12 sets seven of them itself.
         */
        double activeMaxHAcc;
        double acquireMaxHAcc;
        double activeMaxVAcc;
        double acquireMaxVAcc;
        double gpsLostHAcc;
        double offset;
        double minMoveDistance;
        double durationA;
        double durationB;
        double durationC;
    }

}
