/*
 * Next-move card for a coach program in progress. The constructor maps the program's category to a
 * CoachDistance. When today falls within the program, it reads the current phase's first distance
 * sum and fills the shield and title through updateView. refresh(Bundle) redraws the card in miles
 * or kilometers from the IS_IMPERIAL flag, while refresh() passes null and so changes nothing.
 */
package com.jalsalix.plusgps.home.nextmove;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.jalsalix.plusgps.CoachShieldLayout;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.coach.CoachDistance;
import com.jalsalix.plusgps.dataaccess.entity.coach.ProgramEntity;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.util.Utils;

import java.util.Calendar;

public class CoachInProgressNextMove extends NextMoveItem {

    private static final String TAG = CoachInProgressNextMove.class.getSimpleName();

    /**
     * Bundle key read by refresh(Bundle); a missing key reads as false, which gives metric output.
     */
    public static final String IS_IMPERIAL = "IS_IMPERIAL";

    private CoachShieldLayout coactShieldLayout;
    private TextView title;
    private TextView subtitle;
    private CoachDistance distance;
    private Context context;

    /**
     * Distance in meters, truncated to int, that the title shows; it stays 0 when no phase is
     * active.
     */
    private int rawDistance = 0;

    public CoachInProgressNextMove(Context context, ProgramEntity currentProgram, Unit unit) {
        super(context, NextMovesTypes.COACH_IN_PROGRESS.name);

        this.context = context;

        LayoutInflater li = LayoutInflater.from(context);
        li.inflate(R.layout.coach_in_progress_nextmove, this);

        // Without a program, distance stays null and is still passed to the shield in updateView.
        if (currentProgram != null) {
            distance = CoachDistance.fromCategoryId(currentProgram.getCategoryId());
        }

        coactShieldLayout = (CoachShieldLayout) findViewById(R.id.coach_shield);

        Calendar calendar = Calendar.getInstance();
        // Title and subtitle are looked up only on this path, so outside the program dates title
        // stays null and updateView updates just the shield.
        if (currentProgram != null && currentProgram.isDateWithinProgram(calendar)) {
            // Takes only the first element of the phase's distance sums and drops its fractional
            // part.
            rawDistance = (int) currentProgram.getPhaseByDate(calendar).getDistanceSums()[0];

            title = (TextView) findViewById(R.id.road_main_description_title);
            subtitle = (TextView) findViewById(R.id.road_main_description_subtitle);
            subtitle.setText(R.string.coach_nextmove_in_progress_subtitle);

            // Imperial only when the unit is exactly Unit.mi; every other unit renders metric.
            updateView(unit == Unit.mi);
        }

        init();
    }

    /**
     * Redraws the shield for the chosen system, then rebuilds the title from the formatted
     * distance, a space and the lower-cased unit name.
     */
    private void updateView(boolean imperial) {
        if (coactShieldLayout != null) {
            coactShieldLayout.setupShield(distance, imperial, true, 1);
            coactShieldLayout.invalidate();
        }

        if (title != null) {
            title.setText(context.getString(R.string.coach_nextmove_in_progress_title,
                    getLocalizedDistanceString(rawDistance, imperial)
                            + " " + getLocalizedDistanceUnit(imperial)));
        }
    }

    private String getLocalizedDistanceString(float distance, boolean imperial) {
        // Passes the value as meters along with the imperial flag, and Utils.formatNumberUnit
        // produces the display number.
        return Utils.formatNumberUnit(distance, Unit.m, imperial);
    }

    private String getLocalizedDistanceUnit(boolean imperialUnit) {
        String unit = imperialUnit ?
                context.getString(R.string.units_mi)
                : context.getString(R.string.units_km);
        return unit.toLowerCase();
    }

    @Override
    public void refresh(Bundle data) {
        // A null bundle leaves the card as it is, which is also what refresh() produces.
        if (data != null) {
            updateView(data.getBoolean(IS_IMPERIAL));
        }
    }

    @Override
    public void refresh() {
        refresh(null);
    }

}
