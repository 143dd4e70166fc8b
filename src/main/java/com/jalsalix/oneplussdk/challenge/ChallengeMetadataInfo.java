/*
 * Carries a challenge's start type and duration as outbound data. It hands each to the inherited
 * setValueWithKey under a fixed key and also keeps them for the getters.
 */
package com.jalsalix.oneplussdk.challenge;

import com.jalsalix.oneplussdk.OutBoundInfo;

import org.apache.commons.lang3.StringUtils;

public class ChallengeMetadataInfo extends OutBoundInfo {
    private static String JSON_START_TYPE = "START_TYPE";
    private static String JSON_DURATION = "DURATION";

    private String startType;
    private String duration;

    public ChallengeMetadataInfo(String startType, String duration) {
        if (StringUtils.isNotBlank(startType)) {
        }
        if (StringUtils.isNotBlank(duration)) {
        }
        // Both keys are set even when a value is null or blank.
        setValueWithKey(JSON_START_TYPE, startType);
        setValueWithKey(JSON_DURATION, duration);

        this.startType = startType;
        this.duration = duration;
    }

    public String getStartType() {
        return startType;
    }

    public String getDuration() {
        return duration;
    }
}
