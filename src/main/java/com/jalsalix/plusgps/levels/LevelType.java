/*
 * Maps a running distance, held as a float, to one of seven ordered levels. Each level carries
 * colour resource ids and an ascending milestone array: the first entry is the level's start, and
 * the last is its end and the next level's start. getType picks the level whose range holds a
 * value, and the distance, close-level and next-level helpers all build on it. The milestone
 * helpers walk only the inner entries of those arrays.
 */
package com.jalsalix.plusgps.levels;

import android.content.Context;

import com.jalsalix.plusgps.R;
import com.jalsalix.temp.Log;

import java.util.ArrayList;
import java.util.List;

public enum LevelType {
    YELLOW(1, R.color.level_yellow, R.color.level_yellow_flag, android.R.color.white, new int[] {0, 50}),
    ORANGE(2, R.color.level_orange, R.color.level_orange_flag, android.R.color.white,
            new int[] {50, 150, 250}),
    GREEN(3, R.color.level_green, R.color.level_green_flag, android.R.color.white,
            new int[] {250, 400, 550, 700, 850, 1000}),
    BLUE(4, R.color.level_blue, R.color.level_blue_flag, android.R.color.white,
            new int[] {1000, 1375, 1750, 2125, 2500}),
    PURPLE(5, R.color.level_purple, R.color.level_purple_flag, android.R.color.white,
            new int[] {2500, 3125, 3750, 4375, 5000}),
    BLACK(6, R.color.level_black, R.color.level_black_flag, android.R.color.white,
            new int[] {5000, 7500, 10000, 12500, 15000}),
    VOLT(7, R.color.level_volt, R.color.level_volt_flag, android.R.color.black,
            new int[] {15000, Integer.MAX_VALUE})
    ;

    public int id;
    public int color;
    public int colorFlag;
    public int textColor;
    /**
     * The first entry is the inclusive start and the last is the exclusive end; only the entries
     * between them are reported as milestones. VOLT's end of Integer.MAX_VALUE leaves it
     * open-ended.
     */
    public int[] milestones;

    private LevelType(int id, int color, int colorFlag, int textColor, int[] milestones) {
        this.id = id;
        this.color = color;
        this.colorFlag = colorFlag;
        this.textColor = textColor;
        this.milestones = milestones;
    }

    public static LevelType getType(float value) {
        LevelType[] levelTypes = LevelType.values();
        LevelType type = null;
        for (int i = 0; i < levelTypes.length; i++) {
            if (type == null) {
                // A value equal to a shared boundary belongs to the higher level: 50 fails
                // YELLOW's test 50 < 50 and matches ORANGE. Any value that no range holds,
                // including 15000 and above, falls to VOLT on the last pass.
                if (value >= levelTypes[i].milestones[0] && value < levelTypes[i].milestones[levelTypes[i].milestones.length -1]) {
                    type = levelTypes[i];
                } else if (i == levelTypes.length - 1) {
                    type = VOLT;
                }
            }
        }

        return type;
    }

    /**
     * Returns the Distance to complete next milestone
     */
    public static float getDistanceTillNextLevel(float value) {
        LevelType levelType = getType(value);
        int levelEnd = levelType.milestones[levelType.milestones.length -1];
        // For example, 120 lies in ORANGE, whose end is 250, so this gives 130; for VOLT the
        // result is Integer.MAX_VALUE minus the value.
        return levelEnd - value;
    }

    /**
     * Returns a list of achieved milestone for the level
     */
    public static List<Integer> getAchievedMilestonesForLevel(LevelType levelType, float value) {
        List<Integer> levels = new ArrayList<>();
        int[] milestones = levelType.milestones;
        // Starts at 1 and stops before the last index, so the level's start and end never count.
        // GREEN at 420 yields [400], and YELLOW, which has no inner entries, always yields an
        // empty list.
        for(int i = 1; i < milestones.length - 1; i++) {
            if(milestones[i] < value ) {
                levels.add(milestones[i]);
            }
        }
        return levels;
    }

    /**
     * Returns a list of upcoming milestones
     */
    public static ArrayList<Integer> getUpcomingMilestones(float value) {
        ArrayList<Integer> levels = new ArrayList<>();
        LevelType[] levelTypes = LevelType.values();
        for(int i = 0; i < levelTypes.length; i++) {
            if(value < levelTypes[i].milestones[levelTypes[i].milestones.length -1 ]) {
                int[] milestones = levelTypes[i].milestones;
                for (int j = 0 ; j < milestones.length; j++) {
                    // Each level whose end is above the value adds its inner entries that are
                    // greater than the value, in level order. For example, 300 gives 400, 550, 700
                    // and 850 from GREEN, then 1375, 1750 and 2125 from BLUE, and so on.
                    if (milestones[j] > value && milestones[j] != milestones[0] && milestones[j] != milestones[milestones.length -1] ) {
                        Log.w("LevelType", "upcoming milestone: " + milestones[j]);
                        levels.add(milestones[j]);
                    }

                }
            }

        }
        return levels;
    }

    /**
     * if 1/divisor of the total distance of the current level can make the user achieve the next level it will return the next level
     */
    public static LevelType getCloseLevel(float value, int divisor) {
        LevelType levelType = getType(value);
        LevelType closeLevel = null;
        if (levelType != VOLT) {
            // Adds one divisor-th of the value itself and tests whether that reaches the level's
            // end. For example, 230 with divisor 10 gives 253 against ORANGE's end of 250, so
            // GREEN is returned; VOLT always gives null.
            if(value + value/divisor >= levelType.milestones[levelType.milestones.length - 1]) {
                closeLevel = LevelType.values()[levelType.ordinal() + 1];
            }
        }
        return closeLevel;
    }

    public static LevelType getById(int id) {
        LevelType[] values = LevelType.values();
        LevelType result = null;
        for (LevelType type : values) {
            if (type.id == id) {
                result = type;
            }
        }
        return  result;
    }

    /**
     * Gets next LevelType
     * If no more elements it returns null
     */
    public static LevelType getNextLevel(float value) {
        LevelType levelType = getType(value);
        LevelType nextLevelType = null;
        LevelType[] LevelTypes = LevelType.values();
        // Null only for the last constant, VOLT, which getType also returns for values outside
        // every range.
        if (levelType.ordinal() != LevelTypes.length - 1) {
            nextLevelType = LevelTypes[levelType.ordinal() + 1];
        }
        return nextLevelType;
    }

    public static String getLevelColorName(Context context, LevelType level, int nameType) {
        String resourceName = level.name();

        if (nameType > 0) {
            // For example, ORANGE with nameType 2 looks up a string named ORANGE_alt2; zero or a
            // negative value uses the plain name.
            resourceName += "_alt" + nameType;
        }

        int resourceId = context.getResources().getIdentifier(
                resourceName,
                "string",
                context.getPackageName());

        // getIdentifier returns 0 when no resource has that name, so a missing alternative falls
        // back to the plain constant name. If that name is missing too, getString throws
        // Resources.NotFoundException.
        if (resourceId == 0) {
            resourceName = level.name();
            resourceId = context.getResources().getIdentifier(
                    resourceName,
                    "string",
                    context.getPackageName());
        }

        return context.getResources().getString(resourceId);
    }
}
