/*
 * Chooses the string resource ID for a rank's ordinal label by comparing the default locale's
 * display language with a few language names. A single instance is created lazily on first
 * request. getPosition first tries the gender-specific languages, then English suffix rules. Every
 * other language also gets English suffixes unless it is one of the ordinal-agnostic languages,
 * which keep the generic games_place string.
 */
package com.jalsalix.plusgps.running.util;

import com.jalsalix.plusgps.R;

import java.util.Locale;

public class OrdinalLocaleUtil {

    private static OrdinalLocaleUtil ordinalLocaleUtil;

    /**
     * These literals are compared with getDisplayLanguage, whose result is localized, so they
     * match when each language is displayed in its own name.
     */
    private static final String PORTUGUESE = "português";
    private static final String SPANISH = "español";

    private OrdinalLocaleUtil() {}

    public static OrdinalLocaleUtil getInstance() {
        if (ordinalLocaleUtil == null) {
            ordinalLocaleUtil = new OrdinalLocaleUtil();
        }
        return ordinalLocaleUtil;
    }

    public int getPosition(int rank, boolean isUserFemale) {

        // Set default
        int position = R.string.games_place;

        String localeName = Locale.getDefault().getDisplayLanguage();
        // French uses the generic string for every rank except 1. French rank 1 and every
        // Portuguese rank get the female or male string.
        if (ordinalGenderSpecific()) {
            if (localeName.equals(Locale.FRENCH.getDisplayLanguage()) && rank != 1) {
                position = R.string.games_place;
            } else {
                if (isUserFemale) {
                    position = R.string.games_place_female;
                } else {
                    position = R.string.games_place_male;
                }
            }

        } else if (localeName.equals(Locale.ENGLISH.getDisplayLanguage())) {
            position = getEnglishPosition(rank);
        } else if (!ordinalAgnostic()) {
            position = getEnglishPosition(rank);
        }

        return position;
    }

    protected boolean ordinalGenderSpecific() {
        String localeName = Locale.getDefault().getDisplayLanguage();
        if (localeName.equals(Locale.FRENCH.getDisplayLanguage())
                || localeName.equals(PORTUGUESE)) {
            return true;
        }
        return false;
    }

    /**
     * The last digit picks st, nd or rd for 1, 2 or 3 and th otherwise, and a last-two-digit value
     * of 11 to 13 forces th. For example, 21 gives st, 112 gives th and 103 gives rd. A rank of 0
     * or below returns 0, meaning no resource.
     */
    protected int getEnglishPosition(int rank) {
        int position = 0;
        if (rank <= 0) {
            return position;
        }

        switch (rank % 10) {
            case 1:
                position = R.string.games_place_st;
                break;
            case 2:
                position = R.string.games_place_nd;
                break;
            case 3:
                position = R.string.games_place_rd;
                break;
            default:
                position = R.string.games_place_th;
        }

        if (rank % 100 >= 11 && rank % 100 <= 13)
            position = R.string.games_place_th;

        return position;
    }

    /**
     * Lists the languages whose ordinals need no suffix variation, so they keep the generic place
     * string.
     */
    private boolean ordinalAgnostic() {
        String localeName = Locale.getDefault().getDisplayLanguage();
        if (localeName.equals(Locale.SIMPLIFIED_CHINESE.getDisplayLanguage())
                || localeName.equals(Locale.TRADITIONAL_CHINESE.getDisplayLanguage())
                || localeName.equals(Locale.GERMAN.getDisplayLanguage())
                || localeName.equals(Locale.KOREAN.getDisplayLanguage())
                || localeName.equals(Locale.JAPANESE.getDisplayLanguage())
                || localeName.equals(SPANISH)) {
            return true;
        }

        return false;
    }

}
