/*
 * Level variant of the distance marker. setup runs the distance setup, hides the top scroll
 * number, and works out two colors from the profile's total distance: the current level's color
 * and the color of the level reached at the far end of the scroll range. onChange switches the
 * marker image between the two as the value crosses half that range.
 */
package com.jalsalix.plusgps.runsetup;

import android.content.Context;
import android.util.AttributeSet;

import com.jalsalix.plusgps.dataprovider.ProfileProvider;
import com.jalsalix.plusgps.levels.LevelType;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;

/**
 * Displays the control for a Level Run (a special case of a Distance Run)
 */
public class LevelRunSetupMarker extends DistanceRunSetupMarker {
    private int nrUnits;
    private int initialLevelColor;
    private int endingLevelColor;

    protected ProfileProvider profileProvider;

    public LevelRunSetupMarker(Context context, AttributeSet attrs) {
        super(context, attrs);

        profileProvider = ProfileProvider.getInstance(context);
    }

    @Override
    protected RunSetupMarkerScrollView getMarkerScrollView() {
        // Builds a new LevelRunSetupMarkerScrollView on every call, where the parent caches a
        // single instance.
        return new LevelRunSetupMarkerScrollView(getContext());
    }

    @Override
    public void setup() {
        super.setup();
        //Hide Scroll Area Number
        runSetupScrollTop.setVisibility(GONE);

        UnitValue distance = profileProvider.getProfileStats().getDistanceUnitValue();
        LevelType levelType = LevelType.getType(distance.value);
        initialLevelColor = getResources().getColor(levelType.color);
        setRunSetupMarkerImageColor(initialLevelColor);

        // The same range as the scroll view: 50 in miles, otherwise 80.
        nrUnits = distanceUnit.equals(Unit.mi) ? 50 : 80;

        // The range is converted to km and added to the profile distance, so the ending color is
        // the level at the end of the scale; for example 80 km added to 120 km looks up 200.
        levelType = LevelType.getType(distance.value + UnitValue.convert(distanceUnit, nrUnits, Unit.km));
        endingLevelColor = getResources().getColor(levelType.color);
    }

    public void setRunSetupMarkerImageColor(int color) {
        runSetupMarkerImage.setBackgroundColor(color);
    }

    public int getInitialLevelColor() {
        return initialLevelColor;
    }

    public int getEndingLevelColor() {
        return endingLevelColor;
    }

    @Override
    public void onChange(float distanceChanged) {
        super.onChange(distanceChanged);

        // nrUnits / 2 is integer division, so with 80 units the color switches above 40, and with
        // 50 units above 25.
        if (currentValue > nrUnits/2) {
            setRunSetupMarkerImageColor(endingLevelColor);
        } else {
            setRunSetupMarkerImageColor(initialLevelColor);
        }
    }
}
