/*
 * Draws the ruler that scrolls inside the picker: tick marks, running numbers, and labelled pins
 * for the average, best and best-plus-10% values. Callers set the run mode, distance unit and
 * values, with lastRun and the run mode set before the record, then call preparedForDrawing. That
 * call formats the label strings and turns drawing on. onMeasure makes the view a screen width
 * wider than canvasWidth, and onDraw shifts the origin by half the screen. This puts the starting
 * value under the screen centre before ticks, pins and numbers are drawn. Subclasses supply tick
 * frequency, number interval and label texts; valueMarker, the pixels per unit of value, and
 * canvasWidth are fields this class reads but never assigns.
 */
package com.jalsalix.plusgps.runsetup;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.util.Utils;
import com.jalsalix.temp.Log;

public abstract class RunSetupMarkerScrollView extends View {

    static final protected String TAG = RunSetupMarkerScrollView.class.getSimpleName();

    protected int runMode = -1;
    protected Unit distanceUnit;

    /**
     * With run mode 1, or when the record is null, the +10% and +20% thresholds come from the last
     * run instead, so lastRun must already be set then. For example, a record of 10 gives 11 and
     * 12.
     */
    public void setRecord(UnitValue record) {
        this.record = record;

        if (runMode != 1 && this.record != null) {
            record10 = record.scaleBy(1.1F);
            record20 = record.scaleBy(1.2F);
            Log.w(TAG, "record10 ////// " + record10.value);
        } else {
            // Also reached when runMode is 1 and a record is present; the thresholds then ignore
            // the record.
            record10 = lastRun.scaleBy(1.1F);
            record20 = lastRun.scaleBy(1.2F);
        }
    }

    public void setLastRun(UnitValue lastRun) {
        this.lastRun = lastRun;
    }

    public void setAvgRun(UnitValue avgRun) {
        this.avgRun = avgRun;
    }

    public void setRunMode(int runMode) {
        this.runMode = runMode;
    }

    public void setDistanceUnit(Unit distanceUnit) {
        this.distanceUnit = distanceUnit;
    }

    public void setDistanceBetweenMarkers(int distanceBetweenMarkers) {
        this.distanceBetweenMarkers = distanceBetweenMarkers;
    }

    protected UnitValue lastRun;
    protected UnitValue record;
    protected UnitValue avgRun;
    protected UnitValue record10;
    protected UnitValue record20;

    protected boolean isEnabledToDraw = false;

    /**
     * Every one of the five values must be non-null, since all are dereferenced; time strings are
     * always formatted.
     */
    public void preparedForDrawing() {
        isEnabledToDraw = true;

        // TIME VALUES
        avgRunTime = Utils.formatMinutesToHour(avgRun.value);
        record10Time = Utils.formatMinutesToHour(record10.value);
        record20Time = Utils.formatMinutesToHour(record20.value);
        recordTime = Utils.formatMinutesToHour(record.value);
        lastRunTime = Utils.formatMinutesToHour(lastRun.value);

        // DISTANCE VALUES
        if (avgRun.unit.equals(Unit.mi) || avgRun.unit.equals(Unit.km)) {
            // Distance strings are built only when the average run is in miles or kilometres,
            // converted to distanceUnit and rounded to two decimals; otherwise they keep their
            // earlier values.
            avgRunDistance = Utils.roundTwoDecimals(avgRun.convertTo(distanceUnit));
            record10Distance = Utils.roundTwoDecimals(record10.convertTo(distanceUnit));
            record20Distance = Utils.roundTwoDecimals(record20.convertTo(distanceUnit));
            recordDistance = Utils.roundTwoDecimals(record.convertTo(distanceUnit));
            lastRunDistance = Utils.roundTwoDecimals(lastRun.convertTo(distanceUnit));

            Log.w(TAG, "***** AVG RUN VALUE " + avgRun.convertTo(distanceUnit));
            Log.w(TAG, "***** RECORD RUN VALUE " + record.convertTo(distanceUnit));
        }
    }

    private Canvas canvas;

    // COLORS
    protected int colorFrom;
    protected int colorMiddle;
    protected int colorMiddle1;
    protected int colorTo;

    protected int screenWidth;

    // GENERAL
    protected int distanceBetweenMarkers;
    protected int nrSpacesPerValue;

    private Paint backgroundPaint;
    protected Paint linePaint;
    protected Paint thicker_linePaint;
    protected Paint textPaint;
    protected Paint recordTextPaint;
    protected Paint valuesTextPaint;

    protected Bitmap markerBmp;

    protected int textY;

    /**
     * Pixels per one unit of value; every pin position and the partial first segment are scaled by
     * it.
     */
    protected int valueMarker;

    protected float runSetupCountDownHeight;

    /** Offset of the view that acts as a starting point */
    protected float initialValue = -1;

    public RunSetupMarkerScrollView(Context context) {
        super(context);
        init();
    }

    public RunSetupMarkerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    // TEXT
    protected String recordDistance, avgRunDistance, lastRunDistance, record10Distance, record20Distance;
    protected String recordTime, avgRunTime, lastRunTime, record10Time, record20Time;

    protected float textSize5pt;

    // COLORS
    protected int runSetupCounterTextColor;
    protected int lightGrayColor;

    /**
     * Width of the ruler content, excluding the extra screen width added in onMeasure.
     */
    protected int canvasWidth;
    protected int scrollerHeight;

    protected void init() {
        final Resources resources = getResources();

        colorFrom = resources.getColor(R.color.run_setup_counter_top);
        colorMiddle1 = resources.getColor(R.color.run_setup_counter_middle2);
        colorMiddle = resources.getColor(R.color.run_setup_counter_middle);
        colorTo = resources.getColor(R.color.run_setup_counter_bottom);

        runSetupCounterTextColor = resources.getColor(R.color.run_setup_counter_text);
        lightGrayColor = resources.getColor(R.color.nike_lightgray);
        runSetupCountDownHeight = resources.getDimension(R.dimen.run_setup_countdown_height);
        textSize5pt = resources.getDimension(R.dimen.textsize_5pt);

        linePaint = new Paint(Paint.LINEAR_TEXT_FLAG);
        linePaint.setColor(runSetupCounterTextColor);

        thicker_linePaint = new Paint(Paint.LINEAR_TEXT_FLAG);
        thicker_linePaint.setStrokeWidth(2);
        thicker_linePaint.setColor(runSetupCounterTextColor);

        textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.FAKE_BOLD_TEXT_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize5pt);
        textPaint.setColor(runSetupCounterTextColor);

        recordTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.FAKE_BOLD_TEXT_FLAG);
        recordTextPaint.setTextAlign(Paint.Align.CENTER);
        recordTextPaint.setTextSize(getResources().getDimension(R.dimen.normal_textsize_7pt));
        recordTextPaint.setColor(lightGrayColor);

        valuesTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        valuesTextPaint.setTextAlign(Paint.Align.CENTER);
        valuesTextPaint.setTextSize(textSize5pt);
        valuesTextPaint.setColor(lightGrayColor);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(Color.WHITE);

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();

        markerBmp = BitmapFactory.decodeResource(getResources(), R.drawable.run_setup_marker_position_pointer);

        int[] colors = { colorFrom, colorMiddle1, colorMiddle, colorTo };
        float[] positions = { 0, .3f, .7f, 1 };

        // Labels are centred vertically, 3 px below the middle of the countdown height.
        scrollerHeight = (int) runSetupCountDownHeight;
        textY = scrollerHeight / 2 + 3;
    }

    /**
     * The width is forced to exactly canvasWidth plus one screen width, which leaves room for the
     * half-screen shift done in onDraw; the height spec passes through unchanged.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(canvasWidth + screenWidth, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Returns without drawing until preparedForDrawing has run.
     */
    @Override
    public void onDraw(Canvas canvas) {

        if (!isEnabledToDraw)
            return;

        this.canvas = canvas;

        float currentValue = getInitialValue();
        int markerFrequency = getMarkersFrequency();
        // Shifting by half the screen puts x = 0 at the screen centre when the scroll is at 0.
        canvas.translate(screenWidth / 2, 0);
        drawBgColor(canvas);

        int translationX = 0;
        int yPos = 0;
        // Ordinary ticks are 9 px tall; ticks on a marker-frequency multiple are 17 px and drawn
        // with the 2 px stroke.
        int markerHeight = 9;
        int longMarkerHeight = yPos + 17;

        if (currentValue != 0) {
            // Pixel distance from the initial value up to the next whole value
            int currentValueXPos = (int) Math.ceil((Math.ceil(currentValue) - currentValue) * valueMarker);
            // Draws ticks from the start value up to the next whole value. For example, a start of
            // 3.4 with valueMarker 50 gives ceil(0.6 * 50) = 30 px. The tick at x = 0 is always
            // short so the starting point is marked.
            for (int x = 0; x < currentValueXPos; x++) {
                if ((x % distanceBetweenMarkers == 0 && x % markerFrequency != 0) || x == 0) {
                    canvas.drawLine(x, yPos, x, markerHeight, linePaint);
                    canvas.save();
                } else if (x % markerFrequency == 0 && x != 0) {
                    canvas.drawLine(x, yPos, x, longMarkerHeight, thicker_linePaint);
                    canvas.save();
                }
            }
            // The origin then moves onto the next whole value, so the main loop and the numbers
            // start aligned with it, and translationX records the shift for the pin maths.
            canvas.translate(currentValueXPos, 0);
            translationX = currentValueXPos;
        }

        // Runs one gap past canvasWidth so a final tick is drawn at the right end.
        for (int x = 0; x < canvasWidth + distanceBetweenMarkers; x++) {
            if (x % distanceBetweenMarkers == 0 && x % markerFrequency != 0) {
                canvas.drawLine(x, yPos, x, markerHeight, linePaint);
                canvas.save();
            } else if (x % markerFrequency == 0) {
                canvas.drawLine(x, yPos, x, longMarkerHeight, thicker_linePaint);
                canvas.save();
            }
        }

        Log.w(TAG, "DRAW TEXT MARKERS");
        // Pins are placed first and numbers last, both on the already-shifted canvas.
        drawTextMarkers(canvas, translationX);
        drawRulerNumbers(canvas, currentValue);

        canvas.restore();
    }

    /**
     * An initialValue of -1 means none has been set. Run mode 1 then starts at the last run, mode
     * 2 at the record, and any other mode at 0.
     */
    public float getInitialValue() {
        float value;
        if (initialValue == -1) {
            if (runMode == 1) {
                value = lastRun.value;
            } else if (runMode == 2) {
                value = record.value;
            } else {
                value = 0;
            }
        } else {
            value = initialValue;
        }

        return value;
    }

    /**
     * Empty hook that subclasses can override to paint behind the ticks.
     */
    protected void drawBgColor(Canvas canvas) {

    }

    /**
     * Draws a number every markerFrequency pixels at y = 37, showing the running value rounded up
     * and then adding the interval. Starting at 3.4 with an interval of 1, the numbers are 4, 5, 6
     * and so on, matching the whole value that onDraw moved onto the origin.
     */
    public void drawRulerNumbers(Canvas canvas, float markerValue) {
        for (int i = 0; i < canvasWidth + distanceBetweenMarkers; i++) {
            if (i % getMarkersFrequency() == 0) {
                canvas.drawText(String.valueOf((int) Math.ceil(markerValue)), i, 37, textPaint);
                markerValue += getMarkersInterval();
            }
        }
    }

    protected abstract int getMarkersFrequency();

    protected abstract int getMarkersInterval();

    /**
     * Positions are relative to the shifted origin: in run mode 1 the last run sits at 0 and
     * translationX is subtracted, in mode 2 the record does, and in other modes positions are
     * absolute value times valueMarker.
     */
    private void drawTextMarkers(Canvas canvas, int translationX) {

        float avgRunPositionX = getAvgValue();
        if (runMode == 1) {
            avgRunPositionX = avgRunPositionX - (lastRun.value * valueMarker) - translationX;
        }
        float recordPositionX = getBestValue(translationX);
        Log.w(TAG, "VALUE X " + recordPositionX);
        float record10PositionX = get10XValue(translationX);

        String avgRunTitleText = getAvgValueTitle();
        String recordTitleText = getBestValueTitle();
        String record10TitleText = getCurrentValue10XTitle();

        String avgRunValueText = getAvgValueText();
        String recordValueText = getBestValueText();
        String record10ValueText = getCurrentValue10XText();

        // The average pin loses its text when the record lies less than three tick gaps to its
        // right, or anywhere to its left, so the two labels cannot overlap.
        float diff = recordPositionX - avgRunPositionX;
        if (avgRunPositionX != 0) {
            if (diff < distanceBetweenMarkers * 3) {
                avgRunTitleText = "";
                avgRunValueText = "";
            }

            // No average pin is drawn in run mode 2, nor when its position is exactly 0.
            if (runMode != 2) {
                drawTextMarker(canvas, avgRunPositionX, avgRunTitleText, avgRunValueText);
            }
        }

        Log.w(TAG, "get10XValue " + record10.value * valueMarker + " best10x " + record10PositionX + " bestValuex " + recordPositionX);
        Log.w(TAG, "BEST VALUE X" + (Math.abs(record10PositionX - recordPositionX) > distanceBetweenMarkers * 3));

        // A best position of exactly 0 draws neither the best pin nor the +10% pin.
        if (recordPositionX != 0) {
            drawTextMarker(canvas, recordPositionX, recordTitleText, recordValueText);
            // The +10% pin appears only when it is more than three tick gaps from the best pin.
            // For example, in mode 1 with record 12, lastRun 10, valueMarker 50 and no shift, best
            // sits at 100 px and +10% at 160 px.
            if (Math.abs(record10PositionX - recordPositionX) > distanceBetweenMarkers * 3) {
                Log.w(TAG, "BEST VALUE " + record10PositionX + " / " + record10TitleText + " / " + record10ValueText);
                drawTextMarker(canvas, record10PositionX, record10TitleText, record10ValueText);
            }
        }
    }

    protected float getAvgValue() {
        return avgRun.value * valueMarker;
    }

    /**
     * In mode 2 the record is the starting value, so its pin sits at 0 minus the partial shift.
     */
    protected float getBestValue(int translationX) {
        float bestPosition = 0;

        if (runMode == 2) {
            bestPosition = 0 - translationX;
        } else if (runMode == 1) {
            bestPosition = (record.value * valueMarker) - (lastRun.value * valueMarker) - translationX;
        } else {
            Log.w(TAG, "BEST VALUE " + record.value * valueMarker);
            bestPosition = record.value * valueMarker;
        }

        return bestPosition;
    }

    /**
     * The threshold is measured from the starting value for modes 1 and 2, and from value 0 for
     * any other mode.
     */
    protected float get10XValue(int translationX) {
        float value = 0;
        switch (runMode) {
            case 1:
                value = (record10.value * valueMarker) - (lastRun.value * valueMarker) - translationX;
                break;
            case 2:
                value = (record10.value * valueMarker) - (record.value * valueMarker) - translationX;
                break;
            default:
                value = record10.value * valueMarker;
                break;
        }
        return value;
    }

    /**
     * Any mode other than 1 or 2 returns 0.
     */
    protected float get20XValue(int translationX) {
        float value = 0;
        switch (runMode) {
            case 1:
                value = (record20.value * valueMarker) - (lastRun.value * valueMarker) - translationX;
                break;
            case 2:
                value = (record20.value * valueMarker) - (record.value * valueMarker) - translationX;
                break;
        }
        return value;
    }

    protected String getAvgValueTitle() {
        return getResources().getString(R.string.run_setup_avgrun);
    }

    protected String getBestValueTitle() {
        return getResources().getString(R.string.run_setup_bestrun);
    }

    protected String getCurrentValue10XTitle() {
        return getResources().getString(R.string.run_setup_10percentrun);
    }

    protected String getCurrentValue20XTitle() {
        return getResources().getString(R.string.run_setup_20percentrun);
    }

    protected abstract String getAvgValueText();

    protected abstract String getBestValueText();

    protected abstract String getCurrentValue10XText();

    protected abstract String getCurrentValue20XText();

    /**
     * Pins at or beyond the canvas width are skipped. The pointer bitmap is drawn 5 px left of
     * xPos, with the title at textY and the value text one resource spacing below it.
     */
    private void drawTextMarker(Canvas canvas, float xPos, String line1, String line2) {
        if (xPos < canvas.getWidth()) {
            canvas.drawBitmap(markerBmp, xPos - 5, 0, null);
            canvas.drawText(line1, xPos, textY, recordTextPaint);
            canvas.drawText(line2, xPos, textY + getResources().getDimension(R.dimen.distance_between_texts), valuesTextPaint);
        }
    }

    /**
     * Overrides the mode-based start used by getInitialValue; passing -1 restores it.
     */
    public void setInitialValue(int initialValue) {
        this.initialValue = initialValue;
    }
}
