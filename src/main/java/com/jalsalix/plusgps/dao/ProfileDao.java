/*
 * Keeps the user's profile details, measurement settings and a few coaching UI flags in the app's
 * shared preferences. Each getter reads one key with a fixed default, and each setter writes it
 * with commit, which saves before returning. Height and weight are stored as Gson JSON of a
 * UnitValue, normalised to cm and kg. The units reported for them follow from the chosen distance
 * unit. A single lazily built instance is shared through getInstance.
 */
package com.jalsalix.plusgps.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.jalsalix.plusgps.dataprovider.OnePlusNikePlusApplication;
import com.jalsalix.plusgps.dataprovider.helper.GsonProvider;
import com.jalsalix.plusgps.model.Gender;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.model.friend.PrivacyLevel;
import com.jalsalix.plusgps.util.AeSimpleSHA1;
import com.jalsalix.temp.Log;

public class ProfileDao {

    private static final String TAG = ProfileDao.class.getSimpleName();

    public static final int DEFAULT_HEIGHT = 0;
    public static final int DEFAULT_WEIGHT = 0;

    private static final Object sLock = new Object();
    /**
     * Volatile so the unlocked read in getInstance never sees a half-built object.
     */
    private static volatile ProfileDao sInstance;

    private final Gson gson;
    private final SharedPreferences sharedPreferences;

    /**
     * Double-checked locking: only the first callers take the lock, and the inner check keeps a
     * racing second caller from building another instance.
     */
    public static ProfileDao getInstance(final Context ctx) {
        if (sInstance != null)
            return sInstance;

        synchronized (sLock) {
            if (sInstance != null) {
                return sInstance;
            }

            sInstance = new ProfileDao(ctx.getApplicationContext());
            return sInstance;
        }
    }

    private ProfileDao(final Context appCtx) {
        gson = GsonProvider.instance().getGson();
        sharedPreferences = OnePlusNikePlusApplication.getSharedPrefs(appCtx);
    }

    /**
     * Hands out the same preferences object the DAO writes, so callers can reach the profile keys
     * directly.
     */
    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    private static final String ID_PROFILE_DISTANCE_UNIT = "profile.distanceUnit";
    private static final String ID_PROFILE_WEIGHT_UNIT = "profile.weightUnit";
    private static final String ID_PROFILE_EMAIL_ADDRESS = "profile.email";
    private static final String ID_PROFILE_FIRST_NAME = "profile.firstName";
    private static final String ID_PROFILE_LAST_NAME = "profile.lastName";
    private static final String ID_PROFILE_SCREEN_NAME = "profile.screenName";
    private static final String ID_PROFILE_HEIGHT = "profile.height";
    private static final String ID_PROFILE_WEIGHT = "profile.weight";
    private static final String ID_PROFILE_GENDER = "profile.gender";
    private static final String ID_PROFILE_AGE = "profile.age";
    private static final String ID_PROFILE_PHOTO_URL = "profile.photoUrl";
    private static final String ID_PROFILE_COUNTRY = "profile.country";
    private static final String ID_PROFILE_PRIVACY = "profile.privacy";
    private static final String ID_PROFILE_HASHCODE = "profile.hashcode";
    private static final String ID_PROFILE_SHOW_LEVEL_STATE = "profile.show.level.state";
    private static final String COACH_LANDING_LOAD_COUNT = "profile.load.count";
    private static final String COACH_LANDING_SHOWN = "profile.shown.visualize.training";

    /**
     * Defaults to miles when unset; Enum.valueOf throws IllegalArgumentException if the stored
     * text names no Unit constant.
     */
    public Unit getDistanceUnit() {
        return Unit.valueOf(sharedPreferences.getString(ID_PROFILE_DISTANCE_UNIT, Unit.mi.name()));
    }

    public void setDistanceUnit(final Unit distanceUnit) {
        sharedPreferences.edit().putString(ID_PROFILE_DISTANCE_UNIT, distanceUnit.name()).commit();
    }

    public void setWeightUnit(final Unit weightUnit) {
        sharedPreferences.edit().putString(ID_PROFILE_WEIGHT_UNIT, weightUnit.name()).commit();
    }

    /**
     * Imperial versus metric follows the distance unit alone: mi gives in, any other unit gives
     * cm.
     */
    public Unit getHeightUnit() {
        return getDistanceUnit() == Unit.mi ? Unit.in : Unit.cm;
    }

    /**
     * Same rule as getHeightUnit: mi gives lbs, any other distance unit gives kg.
     */
    public Unit getWeightUnit() {
        return getDistanceUnit() == Unit.mi ? Unit.lbs : Unit.kg;
    }

    public String getFirstName() {
        return sharedPreferences.getString(ID_PROFILE_FIRST_NAME, "");
    }

    public void setFirstName(final String firstName) {
        sharedPreferences.edit().putString(ID_PROFILE_FIRST_NAME, firstName).commit();
    }

    public String getLastName() {
        return sharedPreferences.getString(ID_PROFILE_LAST_NAME, "");
    }

    public void setLastName(final String lastName) {
        sharedPreferences.edit().putString(ID_PROFILE_LAST_NAME, lastName).commit();
    }

    /**
     * Joins with one space, so an empty first or last name leaves a leading or trailing space. The
     * names are logged at warning level first.
     */
    public String getFullName() {
        Log.w(TAG, "FIRST NAME " + getFirstName() + " // LAST NAME " + getLastName());
        return String.format("%s %s", getFirstName(), getLastName());
    }

    public String getEmail() {
        return sharedPreferences.getString(ID_PROFILE_EMAIL_ADDRESS, "");
    }

    public void setEmail(final String email) {
        sharedPreferences.edit().putString(ID_PROFILE_EMAIL_ADDRESS, email).commit();
    }

    /**
     * When no screen name is stored, it is built as the first name plus the last initial ("Sam"
     * and "Reed" give "Sam R"). It is the first name alone if the last name is empty, else the
     * email, else the empty string. The built value is returned but not saved.
     */
    public String getScreenName() {
        String screenName;
        screenName = sharedPreferences.getString(ID_PROFILE_SCREEN_NAME, "");
        if (screenName.equalsIgnoreCase("")) {
            if (!getFirstName().equalsIgnoreCase("")) {
                final String lastName = getLastName();
                screenName = lastName.isEmpty()
                        ? getFirstName()
                        : String.format("%s %s", getFirstName(), lastName.charAt(0));
            } else if (!getEmail().equalsIgnoreCase("")) {
                screenName = getEmail();
            }
        }
        return screenName;
    }

    public void setScreenName(final String screenName) {
        sharedPreferences.edit().putString(ID_PROFILE_SCREEN_NAME, screenName).commit();
    }

    /**
     * A missing key is handled by parsing a freshly serialised 0 cm value, so both cases go
     * through the same fromJson call.
     */
    public UnitValue getHeight() {
        String heightJson = sharedPreferences.getString(ID_PROFILE_HEIGHT, null);
        if (heightJson == null) {
            heightJson = gson.toJson(new UnitValue(Unit.cm, DEFAULT_HEIGHT));
        }

        final UnitValue uv = gson.fromJson(heightJson, UnitValue.class);
        // A stored zero is replaced by 0 cm, so an unset height is always reported in cm, whatever
        // unit the JSON held.
        if (uv.value == 0) {
            return new UnitValue(Unit.cm, DEFAULT_HEIGHT); //If previous call returned 0, return a 0 in the correct unit
        }
        return uv;
    }

    public void setHeight(final UnitValue heightUV) {

        Log.w(TAG, "SET HEIGHT " + heightUV.value + " height unit " + heightUV.unit.name());

        // Converted to cm before saving, so getHeight returns cm whatever unit the caller passed
        // in.
        final UnitValue tempuv = new UnitValue(Unit.cm, heightUV.convertTo(Unit.cm));
        sharedPreferences.edit().putString(ID_PROFILE_HEIGHT, gson.toJson(tempuv)).commit();
    }

    public UnitValue getWeight() {
        String weightJson = sharedPreferences.getString(ID_PROFILE_WEIGHT, null);
        if (weightJson == null) {
            weightJson = gson.toJson(new UnitValue(Unit.kg, DEFAULT_WEIGHT));
        }

        final UnitValue uv = gson.fromJson(weightJson, UnitValue.class);
        // Mirrors getHeight: a zero weight always comes back as 0 kg.
        if (uv.value == 0) {
            return new UnitValue(Unit.kg, DEFAULT_WEIGHT); //If previous call returned 0, return a 0 in the correct unit
        }
        return uv;
    }

    public void setWeight(final UnitValue weightUV) {
        // Converted to kg before saving, so later reads come back in kg regardless of the unit
        // given.
        final UnitValue tempuv = new UnitValue(Unit.kg, weightUV.convertTo(Unit.kg));
        sharedPreferences.edit().putString(ID_PROFILE_WEIGHT, gson.toJson(tempuv)).commit();
    }

    /**
     * True while neither height nor weight has been set from the defaults.
     */
    public boolean getUserHasDefaultValues() {
        // Both defaults are 0, so any saved height and weight that convert to 0 also count as
        // default.
        return getHeight().value == DEFAULT_HEIGHT && getWeight().value == DEFAULT_WEIGHT;
    }

    public Gender getGender() {
        // The default is the JSON form of Gender.MALE, parsed by the same fromJson call as a
        // stored value.
        final String genderStr = sharedPreferences.getString(ID_PROFILE_GENDER, gson.toJson(Gender.MALE));
        return gson.fromJson(genderStr, Gender.class);
    }

    public void setGender(final Gender gender) {
        sharedPreferences.edit().putString(ID_PROFILE_GENDER, gson.toJson(gender)).commit();
    }

    public int getAge() {
        // 35 is returned until an age has been saved.
        return sharedPreferences.getInt(ID_PROFILE_AGE, 35);
    }

    public void setAge(final int age) {
        sharedPreferences.edit().putInt(ID_PROFILE_AGE, age).commit();
    }

    public String getUserPhoto() {
        return sharedPreferences.getString(ID_PROFILE_PHOTO_URL, "");
    }

    public void setUserPhoto(String userPhotoUri) {
        // String.replace swaps every "LRG" occurrence in the URI, not only the first; a null URI
        // is stored as given.
        if (userPhotoUri != null) {
            // Store the "200" size variant of the photo instead of "LRG"
            userPhotoUri = userPhotoUri.replace("LRG", "200");
        }
        sharedPreferences.edit().putString(ID_PROFILE_PHOTO_URL, userPhotoUri).commit();
    }

    public String getCountry() {
        return sharedPreferences.getString(ID_PROFILE_COUNTRY, "");
    }

    public void setCountry(final String country) {
        sharedPreferences.edit().putString(ID_PROFILE_COUNTRY, country).commit();
    }

    public void setGlobalPrivacy(final PrivacyLevel level) {
        // The value is written with toString and read back with valueOf, so the round trip depends
        // on each PrivacyLevel's toString matching its name.
        sharedPreferences.edit().putString(ID_PROFILE_PRIVACY, level.toString()).commit();
    }

    public PrivacyLevel getGlobalPrivacy() {
        // Defaults to PRIVATE when unset.
        return PrivacyLevel.valueOf(sharedPreferences.getString(ID_PROFILE_PRIVACY, PrivacyLevel.PRIVATE.name()));
    }

    /**
     * Returns null until setHashCode has run.
     */
    public String getHashCode() {
        return sharedPreferences.getString(ID_PROFILE_HASHCODE, null);
    }

    public void setHashCode(final String hashcode) {
        // Only the output of AeSimpleSHA1.SHA1 is kept, so getHashCode returns that result rather
        // than the string passed in.
        final String s1 = AeSimpleSHA1.SHA1(hashcode);
        sharedPreferences.edit().putString(ID_PROFILE_HASHCODE, s1).commit();
    }

    public int getShowLevelState() {
        // Defaults to 1 when nothing has been stored.
        return sharedPreferences.getInt(ID_PROFILE_SHOW_LEVEL_STATE, 1);
    }

    public void setShowLevelState(int showLevelState) {
        sharedPreferences.edit().putInt(ID_PROFILE_SHOW_LEVEL_STATE, showLevelState).commit();
    }

    public int getCoachLandingLoadCount() {
        // Returns -1 until a count is stored, which lets callers tell "never recorded" apart from
        // a count of 0.
        return sharedPreferences.getInt(COACH_LANDING_LOAD_COUNT, -1);
    }

    public void setCoachLandingLoadCount(int count) {
        sharedPreferences.edit().putInt(COACH_LANDING_LOAD_COUNT, count).commit();
    }

    public boolean hasVisualizeTrainingShown() {
        // Returns false until setVisualizeTrainingShown(true) is called.
        return sharedPreferences.getBoolean(COACH_LANDING_SHOWN, false);
    }

    public void setVisualizeTrainingShown(boolean isShown) {
        sharedPreferences.edit().putBoolean(COACH_LANDING_SHOWN, isShown).commit();
    }
}
