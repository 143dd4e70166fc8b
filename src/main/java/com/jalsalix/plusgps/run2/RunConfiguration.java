/*
 * Holds the options a run starts with as final public fields. These are filled either from stored
 * preferences, through fromSharedPreferences and then Builder.build, or from a Parcel through
 * CREATOR. Builder has no setters; these two factories assign its fields directly, and build
 * copies them into the final fields. writeToParcel and createFromParcel must handle the same six
 * values in the same order, or the values read back land in the wrong fields.
 */
package com.jalsalix.plusgps.run2;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.jalsalix.plusgps.dao.FacebookDao;
import com.jalsalix.plusgps.model.RunLocation;
import com.jalsalix.plusgps.model.ScreenOrientation;
import com.jalsalix.plusgps.model.challenge.RunChallenge;
import com.jalsalix.plusgps.preference.SharedPreferencesWrapper;

/**
 * The settings a run is started with, read once from the stored preferences.
 */
public class RunConfiguration implements Parcelable {

    /**
     * Written to the parcel whole with writeSerializable, so the challenge travels as a
     * Serializable object.
     */
    public final RunChallenge challenge;

    public final boolean isIndoorRun;

    public final boolean isCheersEnabled;

    public final boolean isAutoPauseEnabled;

    public final boolean isPauseOnIncomingCallsEnabled;

    public final ScreenOrientation screenOrientation;

    private RunConfiguration(Builder builder) {
        challenge = builder.challenge;
        isIndoorRun = builder.isIndoorRun;
        isCheersEnabled = builder.isCheersEnabled;
        isAutoPauseEnabled = builder.isAutoPauseEnabled;
        isPauseOnIncomingCallsEnabled = builder.isPauseOnIncomingCallsEnabled;
        screenOrientation = builder.screenOrientation;
    }

    /**
     * The last run challenge, location, cheers, auto pause, pause on calls and orientation as the
     * run setup screen and the settings stored them.
     */
    public static Builder fromSharedPreferences(Context context) {
        SharedPreferencesWrapper settings = SharedPreferencesWrapper.getInstance(context);
        Builder builder = new Builder();
        builder.challenge = settings.getLastRunChallenge();
        // Indoor only when the stored location preference equals the name of the INDOORS constant;
        // a null or any other value counts as outdoors.
        builder.isIndoorRun = RunLocation.INDOORS.name().equals(settings.getUserRunLocationPreference());
        builder.isCheersEnabled = FacebookDao.getInstance(context).isCheersOn();
        builder.isAutoPauseEnabled = settings.getAutoPause();
        builder.isPauseOnIncomingCallsEnabled = settings.getPauseOnIncomingCalls();
        builder.screenOrientation = settings.getScreenOrientation();
        return builder;
    }

    public static class Builder {
        private RunChallenge challenge;
        private boolean isIndoorRun;
        private boolean isCheersEnabled;
        private boolean isAutoPauseEnabled;
        private boolean isPauseOnIncomingCallsEnabled;
        /**
         * Defaults to PORTRAIT, so a Builder built straight from CREATOR or code has an
         * orientation before one is assigned.
         */
        private ScreenOrientation screenOrientation = ScreenOrientation.PORTRAIT;

        public RunConfiguration build() {
            return new RunConfiguration(this);
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in createFromParcel.
        dest.writeSerializable(challenge);
        // Booleans are written as ints, 1 for true and 0 for false; the reading side treats only 1
        // as true.
        dest.writeInt(isIndoorRun ? 1 : 0);
        dest.writeInt(isCheersEnabled ? 1 : 0);
        dest.writeInt(isAutoPauseEnabled ? 1 : 0);
        dest.writeInt(isPauseOnIncomingCallsEnabled ? 1 : 0);
        // Written as the enum constant's name, because the reading side rebuilds it with valueOf,
        // which needs this exact name.
        dest.writeString(screenOrientation.name());
    }

    public static final Parcelable.Creator<RunConfiguration> CREATOR =
            new Parcelable.Creator<RunConfiguration>() {

                @Override
                public RunConfiguration createFromParcel(Parcel source) {
                    Builder builder = new Builder();
                    builder.challenge = (RunChallenge) source.readSerializable();
                    builder.isIndoorRun = source.readInt() == 1;
                    builder.isCheersEnabled = source.readInt() == 1;
                    builder.isAutoPauseEnabled = source.readInt() == 1;
                    builder.isPauseOnIncomingCallsEnabled = source.readInt() == 1;
                    // valueOf throws IllegalArgumentException for a string that names no constant,
                    // and NullPointerException for null.
                    builder.screenOrientation = ScreenOrientation.valueOf(source.readString());
                    return builder.build();
                }

                @Override
                public RunConfiguration[] newArray(int size) {
                    return new RunConfiguration[size];
                }

            };
}
