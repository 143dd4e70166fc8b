/*
 * Colour set for the run screen, chosen from the runner's lifetime distance in kilometres and
 * passed between components as a Parcelable. Each palette holds two foreground colours as ARGB
 * values and two level-gradient colours as colour resource IDs, not resolved colours. get maps a
 * distance to one of seven level palettes; NONE is a separate constant that get never returns.
 * writeToParcel and createFromParcel must keep the same field order.
 */
package com.jalsalix.plusgps.run2;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.jalsalix.plusgps.R;

public class RunActivityPalette implements Parcelable {

    public final int primaryForegroundColor;

    public final int alternateForegroundColor;

    public final int runLevelStartColor;

    public final int runLevelEndColor;

    /**
     * White text on the black resource colour, used when level display is off.
     */
    public static final RunActivityPalette NONE =
            new RunActivityPalette(Color.WHITE, Color.WHITE,
                    R.color.nike_black, R.color.nike_black);

    /**
     * YELLOW and VOLT use a black primary foreground; every other level palette uses white.
     */
    public static final RunActivityPalette YELLOW =
            new RunActivityPalette(Color.BLACK, Color.WHITE,
                    R.color.level_yellow_chevron_start, R.color.level_yellow_chevron_end);

    public static final RunActivityPalette ORANGE =
            new RunActivityPalette(Color.WHITE, Color.WHITE,
                    R.color.level_orange_chevron_start, R.color.level_orange_chevron_end);

    public static final RunActivityPalette GREEN =
            new RunActivityPalette(Color.WHITE, Color.WHITE,
                    R.color.level_green_chevron_start, R.color.level_green_chevron_end);

    public static final RunActivityPalette BLUE =
            new RunActivityPalette(Color.WHITE, Color.WHITE,
                    R.color.level_blue_chevron_start, R.color.level_blue_chevron_end);

    public static final RunActivityPalette PURPLE =
            new RunActivityPalette(Color.WHITE, Color.WHITE,
                    R.color.level_purple_chevron_start, R.color.level_purple_chevron_end);

    public static final RunActivityPalette BLACK =
            new RunActivityPalette(Color.WHITE, Color.WHITE,
                    R.color.level_black_chevron_start, R.color.level_black_chevron_end);

    public static final RunActivityPalette VOLT =
            new RunActivityPalette(Color.BLACK, Color.WHITE,
                    R.color.level_volt_chevron_start, R.color.level_volt_chevron_end);

    /**
     * Each threshold is an exclusive upper bound: 49.9 gives YELLOW and 50 gives ORANGE, 15000 and
     * above give VOLT, negative values give YELLOW, and NaN fails every comparison and gives VOLT.
     */
    public static RunActivityPalette get(float totalDistanceKm) {
        if (totalDistanceKm < 50.0F) {
            return YELLOW;
        } else if (totalDistanceKm < 250.0F) {
            return ORANGE;
        } else if (totalDistanceKm < 1000.0F) {
            return GREEN;
        } else if (totalDistanceKm < 2500.0F) {
            return BLUE;
        } else if (totalDistanceKm < 5000.0F) {
            return PURPLE;
        } else if (totalDistanceKm < 15000.0F) {
            return BLACK;
        } else {
            return VOLT;
        }
    }

    /**
     * No checking: the first two arguments are colour values and the last two are resource IDs,
     * and nothing here tells them apart.
     */
    public RunActivityPalette(int primaryForeground, int alternateForeground, int runLevelStart,
            int runLevelEnd) {
        primaryForegroundColor = primaryForeground;
        alternateForegroundColor = alternateForeground;
        runLevelStartColor = runLevelStart;
        runLevelEndColor = runLevelEnd;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are needed.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the order in which createFromParcel reads.
        dest.writeInt(primaryForegroundColor);
        dest.writeInt(alternateForegroundColor);
        dest.writeInt(runLevelStartColor);
        dest.writeInt(runLevelEndColor);
    }

    public static final Parcelable.Creator<RunActivityPalette> CREATOR =
            new Parcelable.Creator<RunActivityPalette>() {

                @Override
                public RunActivityPalette createFromParcel(Parcel source) {
                    // Java evaluates arguments left to right, so the four reads come back in the
                    // order they were written.
                    return new RunActivityPalette(source.readInt(), source.readInt(),
                            source.readInt(), source.readInt());
                }

                @Override
                public RunActivityPalette[] newArray(int size) {
                    // Required by Parcelable.Creator for arrays of palettes; slots start as null.
                    return new RunActivityPalette[size];
                }

            };

}
