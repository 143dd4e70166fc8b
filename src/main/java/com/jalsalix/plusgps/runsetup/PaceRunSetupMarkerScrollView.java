/*
 * Scroll view for pace run setup. setRecord stores the record and derives the 90% and 80% tiers,
 * taken from the last run in mode 1. preparedForDrawing sizes the canvas from the record in
 * five-space steps, at one marker spacing per value unit. The text getters wrap inherited time
 * strings, and get10XValue and get20XValue place the tier marks relative to the canvas offset.
 */
package com.jalsalix.plusgps.runsetup;

import android.content.Context;

import com.jalsalix.plusgps.model.UnitValue;

public class PaceRunSetupMarkerScrollView extends RunSetupMarkerScrollView {

    private static final int MARKER_INTERVAL = 5;

    public PaceRunSetupMarkerScrollView(Context context) {
        super(context);
    }

    @Override
    protected int getMarkersFrequency() {
        return distanceBetweenMarkers * nrSpacesPerValue;
    }

    @Override
    public void setRecord(UnitValue record) {
        this.record = record;
        // In mode 1 the tiers scale lastRun instead of the record, so lastRun must be set before
        // this call.
        if (runMode != 1) {
            this.record10 = this.record.scaleBy(0.9f);
            this.record20 = this.record.scaleBy(0.8f);
        } else {
            this.record10 = lastRun.scaleBy(0.9f);
            this.record20 = lastRun.scaleBy(0.8f);
        }
    }

    @Override
    public void preparedForDrawing() {
        super.preparedForDrawing();
        nrSpacesPerValue = 5;
        // Dividing by 5 and multiplying by spacing × 5 gives record.value × spacing, rounded up;
        // for example a record of 30 with spacing 8 gives 30 / 5 × 8 × 5 = 240 pixels.
        canvasWidth = (int)Math.ceil((double)(record.value / nrSpacesPerValue)*distanceBetweenMarkers*nrSpacesPerValue);
        // One value unit spans one marker spacing, so the marks below sit at value × spacing.
        valueMarker = distanceBetweenMarkers;
    }

    @Override
    protected int getMarkersInterval() {
        return MARKER_INTERVAL;
    }

    @Override
    public float getInitialValue() {
        // Always starts at 0, where the distance view starts from its initial value, the last run
        // or the record.
        return 0;
    }

    @Override
    protected String getAvgValueText() {
        return "("+avgRunTime+")";
    }

    @Override
    protected String getBestValueText() {
        return "("+recordTime+")";
    }

    @Override
    protected String getCurrentValue10XText() {
        String value = "";
        // Other modes show no 10% label.
        switch (runMode) {
            case 1:
                value = "("+record10Time+")";
                break;
            case 2:
                value = "("+record10Time+")";
                break;
            default:
                value = "";
                break;
        }

        return value;
    }

    @Override
    protected String getCurrentValue20XText() {
        String value = "";
        switch (runMode) {
            case 1:
                value = "("+record20Time+")";
                break;
            case 2:
                value = "("+record20Time+")";
                break;
        }

        return value;
    }

    @Override
    protected float getBestValue(int canvasOffset) {
        // The best mark ignores canvasOffset while the tier marks subtract it; for example a
        // record of 30 with valueMarker 8 gives 240.
        return record.value * valueMarker;
    }

    @Override
    protected float get10XValue(int canvasOffset) {
        // For example, record10 27, valueMarker 8 and canvasOffset 40 give 27 × 8 − 40 = 176.
        return record10.value * valueMarker - canvasOffset;
    }

    @Override
    protected float get20XValue(int canvasOffset) {
        return record20.value * valueMarker - canvasOffset;
    }
}
