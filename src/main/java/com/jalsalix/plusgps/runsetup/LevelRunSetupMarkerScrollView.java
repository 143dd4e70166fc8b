/*
 * Level variant of the distance scroll view. init switches the paints to white and loads the
 * pointer and milestone bitmaps. drawBgColor paints the current level's color, and, if the next
 * level begins inside the shown range, paints that level's color from that point onward. After the
 * base drawing, onDraw adds a pointer and a milestone icon for each upcoming milestone within
 * nrUnits. All level data comes from the profile's total distance through ProfileProvider, and
 * both drawing paths return early while the profile stats are null.
 */
package com.jalsalix.plusgps.runsetup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dataprovider.ProfileProvider;
import com.jalsalix.plusgps.levels.LevelType;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;

/**
 * Displays the scrollable control for a Level Run (a special case of a Distance Run)
 */
public class LevelRunSetupMarkerScrollView extends DistanceRunSetupMarkerScrollView {

    protected Bitmap milestoneBmp;
    protected int milestoneY;
    private ProfileProvider profileProvider;

    public LevelRunSetupMarkerScrollView(Context context) {
        super(context);

        profileProvider = ProfileProvider.getInstance(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawMilestoneMarkers(canvas);
    }

    @Override
    protected void init() {
        super.init();

        markerBmp = BitmapFactory.decodeResource(getResources(),
                R.drawable.run_setup_marker_position_pointer_white);
        milestoneBmp = BitmapFactory.decodeResource(getResources(), R.drawable.milestone_run_setup);
        // The milestone icon is placed 16 pixels above the vertical middle of the scroller.
        milestoneY = (scrollerHeight / 2) - 16;

        linePaint.setColor(getResources().getColor(R.color.nike_white));
        thicker_linePaint.setColor(getResources().getColor(R.color.nike_white));
        textPaint.setColor(getResources().getColor(R.color.nike_white));
        recordTextPaint.setColor(getResources().getColor(R.color.nike_white));
        valuesTextPaint.setColor(getResources().getColor(R.color.nike_white));
    }

    @Override
    protected void drawBgColor(Canvas canvas) {
        if (profileProvider == null || profileProvider.getProfileStats() == null){
            return;
        }
        UnitValue distance = profileProvider.getProfileStats().getDistanceUnitValue();
        LevelType levelType = LevelType.getType(distance.value);

        // Width used to display the user's current level
        float widthInUnit = canvasWidth;
        // Convert to the displayed unit
        float distanceTillNextLevel = UnitValue.convert(Unit.km, LevelType.getDistanceTillNextLevel(distance.value), distanceUnit);

        // Check if the next level will show up, in the range displayed by the
        // scrolling control and show it as well
        if (distanceTillNextLevel < nrUnits) {
            // For example, 12 km left with distanceUnit km and valueMarker 80 starts the next
            // level's color at pixel 960.
            widthInUnit = distanceTillNextLevel*valueMarker;
            LevelType nextLevelType = LevelType.getNextLevel(distance.value);
            Paint nextLevelPaint = new Paint();
            nextLevelPaint.setColor(getResources().getColor(nextLevelType.color));
            // The next level fills from its start to the right edge first, and the current level
            // is drawn afterwards up to the same point.
            canvas.drawRect(widthInUnit, 0, canvasWidth, scrollerHeight, nextLevelPaint);

            // This reduces to widthInUnit itself, so the current level stops where the next level
            // begins.
            widthInUnit = canvasWidth - (canvasWidth - widthInUnit);
        }

        Paint levelPaint = new Paint();
        levelPaint.setColor(getResources().getColor(levelType.color));
        canvas.drawRect(0, 0, widthInUnit, scrollerHeight, levelPaint);
    }

    private void drawMilestoneMarkers(Canvas canvas) {
        if (profileProvider == null || profileProvider.getProfileStats() == null){
            return;
        }
        UnitValue distance = profileProvider.getProfileStats().getDistanceUnitValue();

        // The loop returns at the first milestone beyond nrUnits, so no milestone after it in the
        // list is drawn.
        for (Integer milestone : LevelType.getUpcomingMilestones(distance.value)) {
            // The distance still to run to the milestone, converted from km into the display unit.
            float milestoneDistance = UnitValue.convert(Unit.km, milestone.intValue() - distance.value, distanceUnit);

            if (milestoneDistance <= nrUnits) {
                drawMilestoneMarker(canvas, milestoneDistance * valueMarker);
            } else {
                return;
            }
        }
    }

    private void drawMilestoneMarker(Canvas canvas, float pos) {
        // The pointer sits at the top, shifted 5 pixels left of the position, and the milestone
        // icon sits at milestoneY, shifted 21 pixels left.
        canvas.drawBitmap(markerBmp, pos - 5, 0, null);
        canvas.drawBitmap(milestoneBmp, pos - 21, milestoneY, null);
    }
}
