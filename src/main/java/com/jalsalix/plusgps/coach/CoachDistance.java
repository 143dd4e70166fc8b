/*
 * Describes the four race distances a coaching plan can target. Each constant bundles drawable ids
 * for four shield variants, imperial and metric name strings, a title, a description, a third
 * title id and a category number from 1 to 4. getShieldImage picks a shield by a SHIELD_ constant,
 * and fromString and fromCategoryId map a constant name or category number back to a constant,
 * giving null on no match.
 */
package com.jalsalix.plusgps.coach;

import com.jalsalix.plusgps.R;

public enum CoachDistance {

    /**
     * Arguments follow the constructor order: plain shield (stored as badgeNoSheen), sheen,
     * completed with shadow, completed without, imperial name, metric name, title, description,
     * third title, category. The 5K and 10K pass one string for both names, so units do not change
     * their label.
     */
    COACH_DISTANCE_5K(R.drawable.coach_shield_5k, R.drawable.coach_shield_sheen_5k, R.drawable.coach_shield_5k_completed, R.drawable.coach_shield_5k_completed_no_shadow, R.string.coach_5k, R.string.coach_5k, R.string.coach_5k_category_name, R.string.coach_5k_category_detailed_name, R.string.coach_5k, 1),
    COACH_DISTANCE_10K(R.drawable.coach_shield_10k, R.drawable.coach_shield_sheen_10k, R.drawable.coach_shield_10k_completed, R.drawable.coach_shield_10k_completed_no_shadow, R.string.coach_10k, R.string.coach_10k, R.string.coach_10k_category_name, R.string.coach_10k_category_detailed_name, R.string.coach_10k, 2),
    COACH_DISTANCE_HALF_MARATHON(R.drawable.coach_shield_half_marathon, R.drawable.coach_shield_sheen_half_marathon, R.drawable.coach_shield_half_marathon_completed, R.drawable.coach_shield_half_marathon_completed_no_shadow, R.string.coach_distance_half_marathon, R.string.coach_distance_half_marathon_metric, R.string.coach_half_marathon_category_name, R.string.coach_half_Marathon_category_detailed_name, R.string.coach_half_marathon_category_name, 3),
    COACH_DISTANCE_MARATHON(R.drawable.coach_shield_marathon, R.drawable.coach_shield_sheen_marathon, R.drawable.coach_shield_marathon_completed, R.drawable.coach_shield_marathon_completed_no_shadow, R.string.coach_distance_marathon, R.string.coach_distance_marathon_metric, R.string.coach_marathon_category_name, R.string.coach_marathon_category_detailed_name, R.string.coach_marathon_category_name, 4);

    /**
     * Holds "CoachDistance"; it is not final, so it can be reassigned.
     */
    public static String KEY = CoachDistance.class.getSimpleName();
    /**
     * Badge types for getShieldImage; any other value gives -1.
     */
    public static final int SHIELD_BLACK = 1;
    public static final int SHIELD_BLACK_WITH_SHEEN = 2;
    public static final int SHIELD_COMPLETED_SHADOW = 3;
    public static final int SHIELD_COMPLETED_NO_SHADOW = 4;

    public int titleId;
    public int descriptionId;
    public int sherlockTitleId;

    private int nameId;
    private int nameIdMetric;
    private int badgeSheen;
    private int badgeCompletedShadow;
    private int badgeCompletedNoShadow;
    private int badgeNoSheen;
    private int categoryId;

    CoachDistance(int badge, int sheen, int badgeCompleted, int badgeCompletedNoShadow, int nameId, int nameIdMetric, int titleId, int descriptionId, int sherlockTitleId, int categoryId){
        this.badgeNoSheen = badge;
        this.badgeSheen = sheen;
        this.badgeCompletedShadow = badgeCompleted;
        this.badgeCompletedNoShadow = badgeCompletedNoShadow;
        this.nameIdMetric = nameIdMetric;
        this.nameId = nameId;
        this.titleId = titleId;
        this.descriptionId = descriptionId;
        this.sherlockTitleId = sherlockTitleId;
        this.categoryId = categoryId;
    }

    /**
     * Returns a string resource id, not a number: true picks nameId, false nameIdMetric.
     */
    public int getDistanceValue(boolean isImperial){
        return isImperial ? nameId : nameIdMetric;
    }

    /**
     * For example COACH_DISTANCE_10K.getShieldImage(SHIELD_COMPLETED_SHADOW) returns
     * R.drawable.coach_shield_10k_completed, while an unknown type keeps the -1 default, which is
     * not a usable resource.
     */
    public int getShieldImage(int badgeType){
        int shieldRes = -1;
        switch(badgeType){
            case SHIELD_BLACK:
                shieldRes = badgeNoSheen;
                break;
            case SHIELD_BLACK_WITH_SHEEN:
                shieldRes = badgeSheen;
                break;
            case SHIELD_COMPLETED_SHADOW:
                shieldRes = badgeCompletedShadow;
                break;
            case SHIELD_COMPLETED_NO_SHADOW:
                shieldRes = badgeCompletedNoShadow;
                break;
        }

        return shieldRes;
    }

    public static CoachDistance fromString(String value){
        if(value == null){
            throw new IllegalArgumentException("value was null");
        }

        CoachDistance system = null;
        try{
            // valueOf needs the exact constant name, case included, so "coach_distance_5k" throws,
            // is swallowed, and null is returned.
            system = Enum.valueOf(CoachDistance.class, value);
            return system;
        } catch(Exception e){
        }
        return system;
    }

    /**
     * Scans the constants in declaration order; 3 gives the half marathon, anything outside 1 to 4
     * gives null.
     */
    public static CoachDistance fromCategoryId(int categoryId) {
        CoachDistance coachDistance = null;

        for (CoachDistance coachDistanceItem : CoachDistance.values()) {
            if (coachDistanceItem.categoryId == categoryId) {
                coachDistance = coachDistanceItem;
                break;
            }
        }
        return coachDistance;
    }
}
