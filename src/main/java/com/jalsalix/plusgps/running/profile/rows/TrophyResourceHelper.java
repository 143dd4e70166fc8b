/*
 * Supplies a trophy's title, subtitle, image resource id and existence check, each keyed by the
 * trophy's type string and value.
 */
package com.jalsalix.plusgps.running.profile.rows;

import java.util.Calendar;

public interface TrophyResourceHelper {

    public String getTitleForTrophy(String trophyType, int value);

    public String getSubtitleForTrophy(String trophyType, int value, int count, Calendar date);

    public int getImageForTrophy(String trophyType, int value);

    public boolean doesTrophyExist(String trophyType, int value);
}
