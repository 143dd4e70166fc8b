/*
 * Scroll view for distance run setup. preparedForDrawing sizes the canvas to 50 units in miles or
 * 80 otherwise, minus the last run or the record in modes 1 and 2, and puts one labelled value
 * every ten marker spaces. The text getters build parenthesised labels from inherited values, and
 * getInitialValue, getAvgValue and getBestValue map run values onto the canvas.
 */
package com.jalsalix.plusgps.runsetup;

import android.content.Context;

import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.util.ValueUtil;
import com.jalsalix.temp.Log;

public class DistanceRunSetupMarkerScrollView extends RunSetupMarkerScrollView {
    private static final int MARKER_INTERVAL = 1;

    private String unit;

    protected int nrUnits;

    public DistanceRunSetupMarkerScrollView(Context context) {
        super(context);
    }

    @Override
    protected int getMarkersFrequency() {
        return distanceBetweenMarkers * nrSpacesPerValue;
    }

    @Override
    public void preparedForDrawing() {
        super.preparedForDrawing();
        // nrUnits is protected, and LevelRunSetupMarkerScrollView reads it for its range checks.
        nrUnits = distanceUnit.equals(Unit.mi) ? 50 : 80;
        nrSpacesPerValue = 10;
        double canvasOffset = nrUnits;
        if (runMode == 1) {
            canvasOffset = nrUnits - lastRun.convertTo(distanceUnit);
        } else if (runMode == 2){
            canvasOffset = nrUnits - record.convertTo(distanceUnit);
        }
        // Width is remaining units × spacing × 10 spaces; for example 80 km, a 10 km record in
        // mode 2 and spacing 8 give (80 − 10) × 8 × 10 = 5600 pixels.
        canvasWidth = (int)(canvasOffset * distanceBetweenMarkers*nrSpacesPerValue);
        // valueMarker is the pixel length of one whole unit, for example 80 with spacing 8.
        valueMarker = distanceBetweenMarkers*nrSpacesPerValue;
        unit = distanceUnit.name();
        // The enum name serves as the label when there is no Context; otherwise the localized unit
        // name replaces it.
        if (getContext() != null) {
            unit = ValueUtil.StringSource.getUnitName(getContext(), distanceUnit);
        }
    }

    @Override
    protected int getMarkersInterval() {
        return MARKER_INTERVAL;
    }

    @Override
    public float getInitialValue() {
        float distance = 0;
        // -1 means no initial value was set: modes 1 and 2 then start at the last run or the
        // record in the current unit, and other modes start at 0.
        if (initialValue == -1) {
            if (runMode == 1) {
                distance = lastRun.convertTo(distanceUnit);
            } else if (runMode == 2){
                distance = record.convertTo(distanceUnit);
                Log.w(TAG, "RECORD " + distance);
            }
        } else {
            distance = initialValue;
        }

        return distance;
    }

    @Override
    protected String getAvgValueText() {
        // Unlike the other labels, this appends the Unit value itself with no space, not the unit
        // name string.
        return "("+avgRunDistance+distanceUnit+")";
    }

    @Override
    protected String getBestValueText() {
        return "("+recordDistance+" "+unit+")";
    }

    @Override
    protected String getCurrentValue10XText() {
        String value = "";
        // All three branches build the same label from record10Distance.
        switch (runMode) {
            case 1:
                value = "("+record10Distance + " " +unit+")";
                break;
            case 2:
                value = "("+record10Distance + " " +unit+")";
                break;
            default:
                value = "("+record10Distance + " " +unit+")";
                break;
        }

        return value;
    }

    @Override
    protected String getCurrentValue20XText() {
        String value = "";
        // Modes other than 1 and 2 give an empty string.
        switch (runMode) {
            case 1:
                value = "("+record20Distance + " " +unit+")";
                break;
            case 2:
                value = "("+record20Distance + " " +unit+")";
                break;
        }

        return value;
    }

    public int getNrUnits() {
        return nrUnits;
    }

    @Override
    protected float getAvgValue() {
        // The average run in the current unit, scaled to pixels; for example 4.5 units ×
        // valueMarker 80 = 360.
        return avgRun.convertTo(distanceUnit) * valueMarker;
    }

    @Override
    protected float getBestValue(int translationX) {
        Log.w(TAG, "BEST VALUE " + runMode + " / 2");
        float bestValue = 0;
        // In record mode the best mark sits at minus translationX. Otherwise it sits at
        // record.value × valueMarker.
        if (runMode == 2){
            bestValue = 0 - translationX;
        } else {
            Log.w(TAG, "BEST VALUE "+(record.value * valueMarker));
            bestValue = record.value * valueMarker;
        }
        return bestValue;
    }
}
