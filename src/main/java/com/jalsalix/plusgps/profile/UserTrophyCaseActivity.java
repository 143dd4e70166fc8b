/*
 * Fills in the hooks of TrophyCaseActivity. The title, subtitle, image and existence lookups each
 * pass this activity as context to TrophyResourceHelper, keyed by trophy type and value. A tapped
 * trophy opens ActivityProfileTrophyDetail with its type, value, count and timestamp.
 */
package com.jalsalix.plusgps.profile;

import com.jalsalix.plusgps.running.profile.TrophyCaseActivity;
import com.jalsalix.plusgps.util.TrophyResourceHelper;

import java.util.Calendar;

/**
 * The trophies in extra_trophies, each opening its detail screen.
 */
public class UserTrophyCaseActivity extends TrophyCaseActivity {

    @Override
    public void handleTrophyClicked(String type, int intValue, int count, long timestamp) {
        // Starts the detail screen from this activity and passes every field of the tapped trophy
        // through unchanged.
        ActivityProfileTrophyDetail.start(this, type, intValue, count, timestamp);
    }

    @Override
    public String getTitleForTrophy(String trophyType, int value) {
        return TrophyResourceHelper.getTrophyTitle(this, trophyType, value);
    }

    @Override
    public String getSubtitleForTrophy(String trophyType, int value, int count, Calendar date) {
        return TrophyResourceHelper.getTrophySubtitle(this, trophyType, value, count, date);
    }

    @Override
    public int getImageForTrophy(String trophyType, int value) {
        return TrophyResourceHelper.getTrophyResId(this, trophyType, value);
    }

    @Override
    public boolean doesTrophyExist(String trophyType, int value) {
        return TrophyResourceHelper.doesTrophyExist(this, trophyType, value);
    }
}
