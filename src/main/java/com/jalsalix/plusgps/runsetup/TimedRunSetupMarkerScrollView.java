/*
 * Sets up the time-run ruler that the marker scrolls over. It draws a marker every five minutes
 * and sizes the canvas from runMode and the last run. It also fills the bracketed average, best
 * and 10X/20X labels from the base class's time fields.
 */
package com.jalsalix.plusgps.runsetup;

import android.content.Context;

public class TimedRunSetupMarkerScrollView extends RunSetupMarkerScrollView {

    private static final int MARKER_INTERVAL = 5;

    public TimedRunSetupMarkerScrollView(final Context context) {
        super(context);
    }

    @Override
    public void preparedForDrawing() {
        super.preparedForDrawing();
        // set up the canvas width and other parameters that are specific for
        // the time run
        nrSpacesPerValue = 5;
        // Outside mode 1 the width is 36 × distanceBetweenMarkers × 5. In mode 1 it is shortened
        // by the last run. For example, lastRun 10, nrSpacesPerValue 5 and distanceBetweenMarkers
        // 20 give (36 − 2) × 20 × 5 = 3400.
        canvasWidth = (int) (((runMode == 1 ? 36 - lastRun.value / nrSpacesPerValue : 36.0) * distanceBetweenMarkers) * nrSpacesPerValue);
        valueMarker = this.distanceBetweenMarkers;
    }

    @Override
    protected int getMarkersFrequency() {
        // The pixels between labelled markers. With distanceBetweenMarkers 20 this is 100.
        return this.distanceBetweenMarkers * nrSpacesPerValue;
    }

    @Override
    protected int getMarkersInterval() {
        return MARKER_INTERVAL;
    }

    @Override
    protected String getAvgValueText() {
        return "(" + avgRunTime + ")";
    }

    @Override
    protected String getBestValueText() {
        return "(" + recordTime + ")";
    }

    @Override
    protected String getCurrentValue10XText() {
        // Every mode returns the same bracketed record10Time.
        switch (runMode) {
            case 1:
                return "(" + record10Time + ")";
            case 2:
                return "(" + record10Time + ")";
            default:
                return "(" + record10Time + ")";
        }
    }

    @Override
    protected String getCurrentValue20XText() {
        // Modes 1 and 2 show record20Time, while other modes show an empty label.
        switch (runMode) {
            case 1:
                return "(" + record20Time + ")";

            case 2:
                return "(" + record20Time + ")";
            default:
                return "";
        }
    }
}
