/*
 * Defines the three coaching difficulty levels, each with resource ids for its name, image,
 * subtext and program title, and a numeric level from 1 to 3. The two static lookups return null
 * for an unknown name or level; fromString throws only for null input.
 */
package com.jalsalix.plusgps.coach;

import com.jalsalix.plusgps.R;

public enum CoachDifficulty {
    BEGINNER(R.string.coach_program_level_string_beginner, R.drawable.coach_level_beginner, R.string.coach_program_byline_level_string_beginner, R.string.coach_program_descriptive_level_string_beginner, 1),
    INTERMEDIATE(R.string.coach_program_level_string_intermediate, R.drawable.coach_level_intermediate, R.string.coach_program_byline_level_string_intermediate, R.string.coach_program_descriptive_level_string_intermediate, 2),
    ADVANCED(R.string.coach_program_level_string_advanced, R.drawable.coach_level_advanced, R.string.coach_program_byline_level_string_advanced, R.string.coach_program_descriptive_level_string_advanced, 3);
    /**
     * Holds the class's simple name, "CoachDifficulty".
     */
    public static String KEY = CoachDifficulty.class.getSimpleName();
    public int nameId;
    public int imageId;
    public int subtextId;
    public int programTitleId;
    private int level;

    CoachDifficulty(int nameId, int imageId, int subtextId, int programTitleId, int level) {
        this.nameId = nameId;
        this.imageId = imageId;
        this.subtextId = subtextId;
        this.programTitleId = programTitleId;
        this.level = level;
    }

    /**
     * Matches the exact constant name; any other string returns null because valueOf's exception
     * is swallowed.
     */
    public static CoachDifficulty fromString(String value) {
        if(value == null) {
            throw new IllegalArgumentException("value was null");
        }
        CoachDifficulty result = null;
        try {
            result = Enum.valueOf(CoachDifficulty.class, value);
        } catch(Exception e) {
        }
        return result;
    }

    /**
     * Linear scan of the three values; a level other than 1, 2 or 3 returns null.
     */
    public static CoachDifficulty fromLevel(int level) {
        CoachDifficulty result = null;
        // scan all the values until we find the right one
        for(CoachDifficulty cd : CoachDifficulty.values()) {
            if(cd.level == level) {
                result = cd;
                break;
            }
        }
        return result;
    }
}
