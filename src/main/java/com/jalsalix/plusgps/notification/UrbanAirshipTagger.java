/*
 * Builds a set of Urban Airship push tags that describe the user and gives it to the push manager
 * as the device's tag set. The sources are locale, stored preferences, cached coach programs,
 * stored games, gender, profile stats and the profile's date of birth. setUrbanAirshipTags gets
 * the providers on the calling thread and then starts a thread. That thread has each add helper
 * write into one shared HashSet and calls setTags once at the end. Most helpers sort a number into
 * ranges and add at most one tag from a group of constants. Trophies can add several tags, and the
 * QA setting adds zero or one.
 */
package com.jalsalix.plusgps.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.jalsalix.oneplussdk.net.spi.ClientServiceException;
import com.jalsalix.oneplussdk.user.Profile;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dataaccess.entity.coach.ProgramEntity;
import com.jalsalix.plusgps.dataprovider.CoachProvider;
import com.jalsalix.plusgps.dataprovider.OnePlusNikePlusApplication;
import com.jalsalix.plusgps.dataprovider.ProfileProvider;
import com.jalsalix.plusgps.levels.LevelType;
import com.jalsalix.plusgps.model.Gender;
import com.jalsalix.plusgps.model.Trophy;
import com.jalsalix.plusgps.model.run.ProfileStats;
import com.jalsalix.plusgps.model.run.Record;
import com.jalsalix.plusgps.running.games.model.Game;
import com.jalsalix.plusgps.running.games.provider.GamesProvider;
import com.jalsalix.temp.Log;
import com.urbanairship.UAirship;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Tags urban airship with various desired qualifiers for targeting users based upon their activity
 */
public class UrbanAirshipTagger {
    /**
     * Log tag for the error and info messages written while the tags are collected.
     */
    private static final String TAG = UrbanAirshipTagger.class.getSimpleName();

    //Tag categories
    public static final String
        AGE_LESS_THAN_18             = "AGE_LESS_THAN_18",
        AGE_18_TO_25                 = "AGE_18_TO_25",
        AGE_26_TO_39                 = "AGE_26_TO_39",
        AGE_40_TO_60                 = "AGE_40_TO_60",
        AGE_GREATER_THAN_60          = "AGE_GREATER_THAN_60";

    public static final String
        GENDER_MALE                  = "GENDER_MALE",
        GENDER_FEMALE                = "GENDER_FEMALE",
        GENDER_UNKNOWN               = "GENDER_UNKNOWN";

    /**
     * Fastest-mile ranges in whole minutes, picked by addFastestMileTag. Each range includes its
     * lower bound and excludes its upper bound.
     */
    public static final String
        FASTEST_MILE_0_4MIN          = "FASTEST_MILE_0_4MIN",
        FASTEST_MILE_4_5MIN          = "FASTEST_MILE_4_5MIN",
        FASTEST_MILE_5_6MIN          = "FASTEST_MILE_5_6MIN",
        FASTEST_MILE_6_7MIN          = "FASTEST_MILE_6_7MIN",
        FASTEST_MILE_7_8MIN          = "FASTEST_MILE_7_8MIN",
        FASTEST_MILE_8_9MIN          = "FASTEST_MILE_8_9MIN",
        FASTEST_MILE_9_10MIN         = "FASTEST_MILE_9_10MIN",
        FASTEST_MILE_10_11MIN        = "FASTEST_MILE_10_11MIN",
        FASTEST_MILE_OVER_11MIN      = "FASTEST_MILE_OVER_11MIN";

    /**
     * Farthest-run ranges in metres, picked by addFarthestRunTag. The upper number in a name is
     * the last whole metre of the range, so 4999m means below 5000.
     */
    public static final String
        FARTHEST_RUN_0_4999m         = "FARTHEST_RUN_0_4999m",
        FARTHEST_RUN_5000m_7999m     = "FARTHEST_RUN_5000m_7999m",
        FARTHEST_RUN_8000m_9999m     = "FARTHEST_RUN_8000m_9999m",
        FARTHEST_RUN_10000m_20999m   = "FARTHEST_RUN_10000m_20999m",
        FARTHEST_RUN_21000m_41999m   = "FARTHEST_RUN_21000m_41999m",
        FARTHEST_RUN_OVER_42000m     = "FARTHEST_RUN_OVER_42000m";

    public static final String
        CHALLENGE_ACTIVE            = "CHALLENGE_ACTIVE",
        CHALLENGE_INACTIVE          = "CHALLENGE_INACTIVE";

    public static final String
        COACH_ACTIVE                 = "COACH_ACTIVE",
        COACH_INACTIVE               = "COACH_INACTIVE";

    public static final String DEVICE_AOS                  = "DEVICE_AOS";

    /**
     * Lifetime fuel ranges, picked by addLifetimeFuelTag. Each range excludes its upper bound, so
     * 24k covers values below 25000.
     */
    public static final String
        LIFETIME_FUEL_0_24k          = "LIFETIME_FUEL_0_24k",
        LIFETIME_FUEL_25k_49k        = "LIFETIME_FUEL_25k_49k",
        LIFETIME_FUEL_50k_74k        = "LIFETIME_FUEL_50k_74k",
        LIFETIME_FUEL_75k_99k        = "LIFETIME_FUEL_75k_99k",
        LIFETIME_FUEL_100k_149k      = "LIFETIME_FUEL_100K_149K",
        LIFETIME_FUEL_150k_199k      = "LIFETIME_FUEL_150k_199k",
        LIFETIME_FUEL_200k_299k      = "LIFETIME_FUEL_200k_299k",
        LIFETIME_FUEL_300k_399k      = "LIFETIME_FUEL_300k_399k",
        LIFETIME_FUEL_400k_499k      = "LIFETIME_FUEL_400k_499k",
        LIFETIME_FUEL_500k_599k      = "LIFETIME_FUEL_500k_599k",
        LIFETIME_FUEL_600k_699k      = "LIFETIME_FUEL_600k_699k",
        LIFETIME_FUEL_700k_799k      = "LIFETIME_FUEL_700k_799k",
        LIFETIME_FUEL_800k_899k      = "LIFETIME_FUEL_800k_899k",
        LIFETIME_FUEL_900k_999k      = "LIFETIME_FUEL_900k_999k",
        LIFETIME_FUEL_1000k_1499k    = "LIFETIME_FUEL_1000k_1499k",
        LIFETIME_FUEL_1500k_1999k    = "LIFETIME_FUEL_1500k_1999k",
        LIFETIME_FUEL_OVER_2000k     = "LIFETIME_FUEL_OVER_2000k";

    public static final String
        RUN_LEVEL_YELLOW_0K        = "RUN_LEVEL_YELLOW_0K",
        RUN_LEVEL_ORANGE_50K       = "RUN_LEVEL_ORANGE_50K",
        RUN_LEVEL_GREEN_250K       = "RUN_LEVEL_GREEN_250K",
        RUN_LEVEL_BLUE_1000K       = "RUN_LEVEL_BLUE_1000K",
        RUN_LEVEL_PURPLE_2500K     = "RUN_LEVEL_PURPLE_2500K",
        RUN_LEVEL_BLACK_5000K      = "RUN_LEVEL_BLACK_5000K",
        RUN_LEVEL_VOLT_15000K      = "RUN_LEVEL_VOLT_15000K";

    //Trophies
    public static final String
        BRONZE_HIGH_MILE             = "PR.HIGHMILE.BRONZE",
        SILVER_HIGH_MILE             = "PR.HIGHMILE.SILVER",
        GOLD_HIGH_MILE               = "PR.HIGHMILE.GOLD",
        DOUBLE_SHOT                  = "PR.DELIGHT.DOUBLE_YOUR_PLEASURE",
        EARLY_BIRD                   = "PR.DELIGHT.EARLY_BIRD",
        NIGHT_OWL                    = "PR.DELIGHT.SLEEPWALKER",
        INTERCONTINENTAL             = "PR.LOCATION.INTERCONTINENTAL",
        COMFORT_ZONE                 = "PR.LOCATION.HOME_COOKING";

    /**
     * These are the tags that are sent for trophies. addBadgesEarnedTag adds one when a trophy's
     * type equals the matching PR.* string above.
     */
    public static final String
        TROPHY_BRONZE_HIGH_MILE      = "TROPHY_BRONZE_HIGH_MILE",
        TROPHY_SILVER_HIGH_MILE      = "TROPHY_SILVER_HIGH_MILE",
        TROPHY_GOLD_HIGH_MILE        = "TROPHY_GOLD_HIGH_MILE",
        TROPHY_DOUBLE_SHOT           = "TROPHY_DOUBLE_SHOT",
        TROPHY_EARLY_BIRD            = "TROPHY_EARLY_BIRD",
        TROPHY_NIGHT_OWL             = "TROPHY_NIGHT_OWL",
        TROPHY_INTERCONTINENTAL      = "TROPHY_INTERCONTINENTAL",
        TROPHY_COMFORT_ZONE          = "TROPHY_COMFORT_ZONE";

    //settings
    public static final String
        SETTINGS_OPT_IN              = "SETTINGS_OPT_IN",
        SETTINGS_OPT_OUT             = "SETTINGS_OPT_OUT",
        SETTINGS_QA_TESTING          = "SETTINGS_QA_TESTING";

    /**
     * Collects the tags used to target users with specific notifications and hands them
     * to Urban Airship. The work is done on a background thread.
     */
    public static void setUrbanAirshipTags(Context context) {
        // The providers and preferences are fetched here and captured by the Runnable below, so
        // the background thread works with these instances.
        CoachProvider coachProvider = CoachProvider.getInstance(context);
        ProfileProvider profileProvider = ProfileProvider.getInstance(context);
        ProfileDao profileDao = ProfileDao.getInstance(context);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        GamesProvider gamesProvider = GamesProvider.getInstance(context);

        /**
         * Run all of these tasks on a background thread.
         */
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A new set is made on each run and only this thread uses it. Duplicate adds, such
                // as two trophies of the same type, collapse into one tag.
                Set<String> tags = new HashSet<>();

                //get data from db
                ProfileStats profileStats = profileProvider.getProfileStats();

                //add tags to the set
                //locale settings
                addLocaleAndLocationTags(context, tags);

                //settings you can adjust in app for opting in/out of different notifications
                addOptInChoice(preferences, tags);

                //platform used by user
                addDeviceTag(tags);

                //is coach program active
                getIsCoachActive(coachProvider, tags);

                //active challenge
                addActiveChallengeTag(gamesProvider, tags);

                //gender
                addGenderTag(profileDao.getGender(), tags);

                //any data from profile stats
                addRunLevelTag(profileStats, tags); //mapped to runner level categories
                addLifetimeFuelTag(profileStats, tags);
                addFarthestRunTag(profileStats, tags);
                addFastestMileTag(profileStats, tags);
                addBadgesEarnedTag(profileStats, tags);

                //qa tag
                addQaTag(preferences, tags);

                // Age comes last because it can go through the profile service; see
                // getOnePlusProfileAge. All helpers must finish before setTags, because setTags
                // gives Urban Airship the whole tag set in one call, and any tag added after that
                // call would not be sent.
                addAgeTag(context, tags);

                //push to urban airship
                UAirship.shared().getPushManager().setTags(tags);
            }
        });
        // start returns at once, so this method returns before the tags are pushed. Two calls in a
        // row start two threads, and the thread that calls setTags last decides the tags.
        thread.start();
    }

    /**
     * Uses the configuration locale, upper-cased. For example, en_US gives LOCALE_EN_US and
     * LANGUAGE_EN.
     */
    static void addLocaleAndLocationTags(Context context, Set<String> tags) {
        Locale locale = context.getResources().getConfiguration().locale;
        tags.add("LOCALE_"+locale.toString().toUpperCase()); //"en_US"
        tags.add("LANGUAGE_"+locale.getLanguage().toUpperCase()); //"en"
    }

    static void addOptInChoice(SharedPreferences preferences, Set<String> tags) {
        // The preference defaults to true, so a user who never changed the setting gets
        // SETTINGS_OPT_IN.
        boolean optInSettings = preferences.getBoolean(
            "settings_push_notifications_nike_messages", true);
        if (optInSettings) {
            tags.add(SETTINGS_OPT_IN);
        } else {
            tags.add(SETTINGS_OPT_OUT);
        }
    }

    static void addDeviceTag(Set<String> tags) {
        tags.add(DEVICE_AOS);
    }

    /**
     * Adds a tag rather than returning a value. Coach counts as active when at least one cached
     * program is not completed. An empty list gives COACH_INACTIVE, and so does a null list, which
     * is also logged.
     */
    static void getIsCoachActive(CoachProvider coachProvider, Set<String> tags) {
        boolean active = false;
        List<ProgramEntity> programs = coachProvider.getProgramsDetailsFromCacheSync();
        if (programs != null) {
            // a coach program counts as active if any program is not yet completed
            for (ProgramEntity program : programs) {
                if (!program.programCompleted()) {
                    active = true;
                    break;
                }
            }
        } else {
            Log.e(TAG, "coach model null");
        }
        addActiveCoachTag(active, tags);
    }

    static void addAgeTag(Context context, Set<String> tags) {
        // The age is 35 when no better value can be found, so such users land in AGE_26_TO_39.
        int age = UrbanAirshipTagger.getOnePlusProfileAge(context);
        // Each range excludes its upper bound. For example, 25 gives AGE_18_TO_25, 26 gives
        // AGE_26_TO_39, 59 gives AGE_40_TO_60 and 60 gives AGE_GREATER_THAN_60.
        if (age < 18) {
            tags.add(AGE_LESS_THAN_18);
        } else if (age >= 18 && age < 26) {
            tags.add(AGE_18_TO_25);
        } else if (age >= 26 && age < 40) {
            tags.add(AGE_26_TO_39);
        } else if (age >= 40 && age < 60) {
            tags.add(AGE_40_TO_60);
        } else if (age >= 60) {
            tags.add(AGE_GREATER_THAN_60);
        }
    }

    private static void addActiveCoachTag(boolean active, Set<String> tags) {
        if (active) {
            tags.add(COACH_ACTIVE);
        } else {
            tags.add(COACH_INACTIVE);
        }
    }

    /**
     * A game counts as active when the name of its status enum is the string ACTIVE. A null list,
     * an empty list, or a list with no such game each give CHALLENGE_INACTIVE.
     */
    static void addActiveChallengeTag(GamesProvider gamesProvider, Set<String> tags) {
        boolean active = false;
        List<Game> games = gamesProvider.getAllGamesFromDB();
        if (games != null) {
            for (Game game : games) {
                if (game.getStatus().name().equals("ACTIVE")) {
                    active = true;
                    break;
                }
            }
            if (active) {
                tags.add(CHALLENGE_ACTIVE);
            } else {
                tags.add(CHALLENGE_INACTIVE);
            }
        } else {
            tags.add(CHALLENGE_INACTIVE);
        }
    }

    /**
     * Compares by identity, so a null gender or any value other than MALE or FEMALE gives
     * GENDER_UNKNOWN.
     */
    static void addGenderTag(Gender gender, Set<String> tags) {
        if (gender == Gender.MALE) {
            tags.add(GENDER_MALE);
        } else if (gender == Gender.FEMALE) {
            tags.add(GENDER_FEMALE);
        } else {
            tags.add(GENDER_UNKNOWN);
        }
    }

    static void addRunLevelTag(ProfileStats stats, Set<String> tags) {
        // LevelType.getType maps total distance to a level. A result that is none of the seven
        // levels below adds no run-level tag.
        LevelType runLevel = LevelType.getType(stats.getDistance());
        if (runLevel == LevelType.YELLOW) {
            tags.add(RUN_LEVEL_YELLOW_0K);
        } else if (runLevel == LevelType.ORANGE) {
            tags.add(RUN_LEVEL_ORANGE_50K);
        } else if (runLevel == LevelType.GREEN) {
            tags.add(RUN_LEVEL_GREEN_250K);
        } else if (runLevel == LevelType.BLUE) {
            tags.add(RUN_LEVEL_BLUE_1000K);
        } else if (runLevel == LevelType.PURPLE) {
            tags.add(RUN_LEVEL_PURPLE_2500K);
        } else if (runLevel == LevelType.BLACK) {
            tags.add(RUN_LEVEL_BLACK_5000K);
        } else if (runLevel == LevelType.VOLT) {
            tags.add(RUN_LEVEL_VOLT_15000K);
        }
    }

    /**
     * Checks the ranges from low to high. For example, 149999 gives LIFETIME_FUEL_100k_149k and
     * 150000 gives LIFETIME_FUEL_150k_199k. Zero and negative values fall into the lowest range.
     */
    static void addLifetimeFuelTag(ProfileStats stats, Set<String> tags) {
        long fuel = stats.getFuel();
        if (fuel < 25000) {
            tags.add(LIFETIME_FUEL_0_24k);
        } else if (fuel >= 25000 && fuel < 50000) {
            tags.add(LIFETIME_FUEL_25k_49k);
        } else if (fuel >= 50000 && fuel < 75000) {
            tags.add(LIFETIME_FUEL_50k_74k);
        } else if (fuel >= 75000 && fuel < 100000) {
            tags.add(LIFETIME_FUEL_75k_99k);
        } else if (fuel >= 100000 && fuel < 150000) {
            tags.add(LIFETIME_FUEL_100k_149k);
        } else if (fuel >= 150000 && fuel < 200000) {
            tags.add(LIFETIME_FUEL_150k_199k);
        } else if (fuel >= 200000 && fuel < 300000) {
            tags.add(LIFETIME_FUEL_200k_299k);
        } else if (fuel >= 300000 && fuel < 400000) {
            tags.add(LIFETIME_FUEL_300k_399k);
        } else if (fuel >= 400000 && fuel < 500000) {
            tags.add(LIFETIME_FUEL_400k_499k);
        } else if (fuel >= 500000 && fuel < 600000) {
            tags.add(LIFETIME_FUEL_500k_599k);
        } else if (fuel >= 600000 && fuel < 700000) {
            tags.add(LIFETIME_FUEL_600k_699k);
        } else if (fuel >= 700000 && fuel < 800000) {
            tags.add(LIFETIME_FUEL_700k_799k);
        } else if (fuel >= 800000 && fuel < 900000) {
            tags.add(LIFETIME_FUEL_800k_899k);
        } else if (fuel >= 900000 && fuel < 1000000) {
            tags.add(LIFETIME_FUEL_900k_999k);
        } else if (fuel >= 1000000 && fuel < 1500000) {
            tags.add(LIFETIME_FUEL_1000k_1499k);
        } else if (fuel >= 1500000 && fuel < 2000000) {
            tags.add(LIFETIME_FUEL_1500k_1999k);
        } else if (fuel >= 2000000) {
            tags.add(LIFETIME_FUEL_OVER_2000k);
        }
    }

    static void addFarthestRunTag(ProfileStats stats, Set<String> tags) {
        Record farthest = stats.getFurthestRecord();
        // A missing record does not leave the group empty: the else branch adds the lowest range
        // and logs the null.
        if (farthest != null) {
            // For example, a value of 21.0975 becomes 21097.5 and gets FARTHEST_RUN_21000m_41999m.
            // A value of 4.9995 becomes 4999.5 and stays in the lowest range, because the test is
            // below 5000.
            float dist = farthest.getValue() * 1000f; //convert km to m
            if (dist < 5000) {
                tags.add(FARTHEST_RUN_0_4999m);
            } else if (dist >=5000 && dist < 8000) {
                tags.add(FARTHEST_RUN_5000m_7999m);
            } else if (dist >= 8000 && dist < 10000) {
                tags.add(FARTHEST_RUN_8000m_9999m);
            } else if (dist >= 10000 && dist < 21000) {
                tags.add(FARTHEST_RUN_10000m_20999m);
            } else if (dist >= 21000 && dist < 42000) {
                tags.add(FARTHEST_RUN_21000m_41999m);
            } else if (dist >= 42000) {
                tags.add(FARTHEST_RUN_OVER_42000m);
            }
        } else { //just add the first tag
            tags.add(FARTHEST_RUN_0_4999m);
            Log.e(TAG, "farthest run null");
        }
    }

    static void addFastestMileTag(ProfileStats stats, Set<String> tags) {
        Record fastest = stats.getFastestMileRecord();
        if (fastest != null) {
            // For example, 390000 ms becomes 6.5 minutes and gets FASTEST_MILE_6_7MIN. Exactly
            // 240000 ms becomes 4.0 minutes and gets FASTEST_MILE_4_5MIN.
            float min = fastest.getValue() / 60000f; //milliseconds to min
            if (min < 4) {
                tags.add(FASTEST_MILE_0_4MIN);
            } else if (min >= 4 && min < 5) {
                tags.add(FASTEST_MILE_4_5MIN);
            } else if (min >= 5 && min < 6) {
                tags.add(FASTEST_MILE_5_6MIN);
            } else if (min >= 6 && min < 7) {
                tags.add(FASTEST_MILE_6_7MIN);
            } else if (min >= 7 && min < 8) {
                tags.add(FASTEST_MILE_7_8MIN);
            } else if (min >= 8 && min < 9) {
                tags.add(FASTEST_MILE_8_9MIN);
            } else if (min >= 9 && min < 10) {
                tags.add(FASTEST_MILE_9_10MIN);
            } else if (min >= 10 && min < 11) {
                tags.add(FASTEST_MILE_10_11MIN);
            } else if (min >=11) {
                tags.add(FASTEST_MILE_OVER_11MIN);
            }
        } else { //just add the first tag
            // A missing record gets the same tag as a mile under four minutes, so that tag alone
            // does not show whether a record exists.
            tags.add(FASTEST_MILE_0_4MIN);
            Log.e(TAG, "fastest mile null");
        }
    }

    static void addBadgesEarnedTag(ProfileStats stats, Set<String> tags) {
        List<Trophy> trophies = stats.getTrophies();
        if (trophies != null) {
            // Trophy types that match none of the eight PR.* strings are skipped. A null list adds
            // no trophy tags and only logs.
            for (Trophy trophy : trophies) {
                if (trophy.getType().equals(BRONZE_HIGH_MILE)) {
                    tags.add(TROPHY_BRONZE_HIGH_MILE);
                } else if (trophy.getType().equals(SILVER_HIGH_MILE)) {
                    tags.add(TROPHY_SILVER_HIGH_MILE);
                } else if (trophy.getType().equals(GOLD_HIGH_MILE)) {
                    tags.add(TROPHY_GOLD_HIGH_MILE);
                } else if (trophy.getType().equals(DOUBLE_SHOT)) {
                    tags.add(TROPHY_DOUBLE_SHOT);
                } else if (trophy.getType().equals(EARLY_BIRD)) {
                    tags.add(TROPHY_EARLY_BIRD);
                } else if (trophy.getType().equals(NIGHT_OWL)) {
                    tags.add(TROPHY_NIGHT_OWL);
                } else if (trophy.getType().equals(INTERCONTINENTAL)) {
                    tags.add(TROPHY_INTERCONTINENTAL);
                } else if (trophy.getType().equals(COMFORT_ZONE)) {
                    tags.add(TROPHY_COMFORT_ZONE);
                }
            }
        } else {
            Log.e(TAG, "trophy list null");
        }
    }

    static void addQaTag(SharedPreferences preferences, Set<String> tags) {
        // The preference defaults to false. The QA tag is added only when it is on, and no tag
        // marks it off.
        boolean qaSettings = preferences.getBoolean(
            "settings_push_notifications_qa", false);
        if (qaSettings) {
            tags.add(SETTINGS_QA_TESTING);
        }
    }


    /**
     * Returns the age of a given user that has logged into Nike+.
     * Default age is 35 unless we can determine a better value.
     */
    public static int getOnePlusProfileAge(Context context) {
        // Stays 35 when there is no application instance, no profile, an empty date of birth, or a
        // date that fails to parse. parseAge also returns 35 for a date of birth in the future.
        int age = 35;
        OnePlusNikePlusApplication implementation = OnePlusNikePlusApplication.getInstance(context);

        if (implementation != null) {
            Profile profile = null;
            try {
                // The NullPointerException catch treats a null anywhere in this chain of calls as
                // a logged-out user and leaves profile null.
                profile = implementation.getUser().getProfileService().getProfile();
            } catch (ClientServiceException cse) {
                Log.e(TAG, "MSP Error", cse);
            } catch (NullPointerException npe) {
                Log.i(TAG, "Not logged in?");
            }
            if (profile != null) {
                // Reads the dateOfBirth entry from the user info map for the key all and casts it
                // to String. A missing entry gives null, which isEmpty treats as empty.
                String dateOfBirth = (String) profile.getUserInfo("all").get("dateOfBirth");
                if (!TextUtils.isEmpty(dateOfBirth)) {
                    try {
                        age = parseAge(parseBirthDateString(dateOfBirth));
                    } catch (ParseException ex) {
                        Log.e(TAG, "Error parsing date of birth", ex);
                    }
                }
            }
        }
        return age;
    }

    /**
     * Makes a new formatter on each call, so threads never share one SimpleDateFormat. The T and Z
     * are quoted literals, so the text is read in the device's default time zone, as in
     * 1990-05-17T00:00:00Z.
     */
    public static Date parseBirthDateString(String date) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        return format.parse(date);
    }

    public static int parseAge(Date birthDate) {
        // getInstance returns a GregorianCalendar for most default locales; the cast depends on
        // that. bDate holds the birth instant.
        GregorianCalendar bDate = (GregorianCalendar) GregorianCalendar.getInstance();
        bDate.setTimeInMillis(birthDate.getTime());
        long now = System.currentTimeMillis();
        GregorianCalendar cDate = (GregorianCalendar) GregorianCalendar.getInstance();

        // cDate still holds the current time here, so a birth instant after now returns the same
        // 35 default that getOnePlusProfileAge uses.
        if (cDate.before(bDate)) {
            return 35;
        }

        // Sets cDate to the time read a few lines earlier, so the year, month and day below all
        // come from one instant.
        cDate.setTimeInMillis(now);
        int yearOffset = 0;

        // Starts with the plain difference in calendar years and lowers it by one if this year's
        // birthday has not yet come.
        yearOffset = cDate.get(GregorianCalendar.YEAR) - bDate.get(GregorianCalendar.YEAR);
        // Calendar months are zero-based, so each side gets +1. The two additions cancel, and the
        // difference is the same either way.
        int monthDiff = (cDate.get(GregorianCalendar.MONTH)+1) - (bDate.get(GregorianCalendar.MONTH)+1);

        // An earlier month this year means the birthday is still ahead. For example, born in month
        // 5 and now in month 3, 34 years later, gives 33.
        if(monthDiff < 0) {
            yearOffset--;
        } else if(monthDiff == 0) {
            // Same month: the birthday has not come until the day of the month reaches the birth
            // day. For example, today the 10th and born on the 17th lowers the count by one.
            if(cDate.get(GregorianCalendar.DATE) < bDate.get(GregorianCalendar.DATE)) {
                yearOffset--;
            }
        } else {
            // A later month means the birthday has passed this year, so the full year difference
            // stands whatever the day of the month is.
            if(cDate.get(GregorianCalendar.DATE) < bDate.get(GregorianCalendar.DATE)) {
                cDate.add(GregorianCalendar.MONTH, -1);
            } else if(monthDiff == 12) {
                yearOffset++;
            }
        }
        // For example, born in month 5, now in month 8 of a year 34 years later, the method
        // returns 34.
        return yearOffset;
    }
}
