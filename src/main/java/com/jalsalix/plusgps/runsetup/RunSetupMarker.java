/*
 * A horizontal picker widget that turns the scroll offset of a ruler into a run target value and
 * reports it to a listener. The constructor runs init, which reads the marker spacing, inflates
 * the layout, styles the value text and calls initScroll to put the subclass's ruler view inside
 * the scroll view and listen to it. setupFrom then loads the template's average, last and record
 * values and caches the record thresholds. A fixed challenge hides the ruler; otherwise initVals
 * hands the values to the ruler. Each scroll event is snapped to the nearest marker, converted to
 * a value and passed through onChange, which displays, stores and maybe publishes it.
 */
package com.jalsalix.plusgps.runsetup;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.gui.HorizontalScrollViewListener;
import com.jalsalix.plusgps.gui.ObservableHorizontalScroll;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.model.run.RunDifficulty;
import com.jalsalix.plusgps.model.template.ChallengeRunTemplate;
import com.jalsalix.plusgps.model.template.RunTemplate;
import com.jalsalix.plusgps.running.gui.NumericTextView;
import com.jalsalix.temp.Log;

/**
 * Scrollable marker used to pick a run setup value. It's a scrollable View
 * composed of segments equal in value and pixel size. The current value of the scroll
 * can be retrieved using the getCurrentValue method.
 */
public abstract class RunSetupMarker extends RelativeLayout implements HorizontalScrollViewListener {

    /** TAG for logging */
    protected static final String TAG = RunSetupMarker.class.getSimpleName();

    /** The current value of the scroll view */
    protected float currentValue;

    /** The value drawn inside the circle */
    protected NumericTextView valueTextView;

    /** The custom HorizontalScrollView where the markers are drawn */
    protected ObservableHorizontalScroll scrollView;

    /** The View to draw inside of the HorizontalScrollView */
    protected RunSetupMarkerScrollView scrollInnerGraphic;

    /** Listeners */
    protected OnMarkerChangeListener onChangeListener;

    /** Last Run value */
    protected UnitValue lastRunValue;

    /** Average Run value */
    protected UnitValue avgRunValue;

    /** Record Run value */
    protected UnitValue recordRunValue;

    /** Distance between 2 markers on the scroll - this is the smallest */
    protected int distanceBetweenMarkers;

    /** The device screen width */
    protected int screenWidth;

    /** The type of Run setup */
    protected int runMode;

    /** The type of challenge */
    protected int runChallengeType;

    /** The type of run associated with the run setup */
    protected int runType;

    /** The distance unit used */
    protected Unit distanceUnit;

    /** The record that the user has. */
    protected float recordRun;

    /** The record increased by 10%. */
    protected float recordRun10;

    /** Text messages */
    protected String runSetupMessageBeat;
    protected String runSetupMessageCrush;
    protected String runSetupMessageDestroy;
    protected String runSetupMessageLastRun;

    /** Whether the value is fixed by a challenge */
    protected boolean fixed = false;

    /** Top and bottom color for gradient of the textview */
    protected int textGradientTopColor;
    protected int textGradientBottomColor;

    /** Background drawable for Challenge mode */
    protected Drawable fixedBackgroundDrawable;

    protected ImageView markerBackground;

    protected ImageView runSetupMarkerImage;
    protected ImageView runSetupMarkerImage2;

    /** The layout containing the TextView and image above the scroll view */
    protected LinearLayout runSetupScrollTop;

    /** TextView on top of the RunSetupMarker */
    protected TextView typeOfRunTextView;

    protected AttributeSet attrs;

    /**
     * The attribute set is stored before init because init reads the styled attributes from it;
     * init also calls the abstract getRunType and getMarkerScrollView while the superclass
     * constructor is still running, so subclass field initializers have not run yet.
     */
    public RunSetupMarker(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attrs = attrs;
        init();
    }

    /**
     * Must be called after setRunMode and setDistanceUnit, since initVals passes those fields to
     * the ruler; it finishes by calling the subclass's setup.
     */
    public void setupFrom(RunTemplate runTemplate) {
        // A runType of 1 reads time values from the template; any other value reads distance
        // values.
        RunTemplate.Type unitValueType = runType == 1 ? RunTemplate.Type.TIME : RunTemplate.Type.DISTANCE;
        setAvgRunValue(runTemplate.getAvgRun(unitValueType));
        setLastRunValue(runTemplate.getLastRun(unitValueType));
        setRecordRunValue(runTemplate.getRecordRun(unitValueType));
        this.runTemplate = runTemplate;

        // These cached thresholds feed hasBeatenRecord and hasCrushedRecord, so they are refreshed
        // whenever a new template is applied.
        recordRun = getRecordRun();
        recordRun10 = getRecordRun10X();

        // Only a challenge whose difficulty is not SET_YOUR_OWN fixes the value; a plain
        // RunTemplate or a set-your-own challenge stays scrollable.
        if (runTemplate instanceof ChallengeRunTemplate
                && !((runTemplate instanceof ChallengeRunTemplate) && ((ChallengeRunTemplate) runTemplate).getRunChallenge().getDifficulty()
                        .equals(RunDifficulty.SET_YOUR_OWN))) {
            fixed = true;
            scrollView.setVisibility(View.GONE);
            runSetupScrollTop.setVisibility(View.GONE);
            markerBackground.setBackgroundDrawable(fixedBackgroundDrawable);
        } else {
            // In the fixed case this is skipped, so the ruler never gets preparedForDrawing and
            // its onDraw returns early.
            initVals();
        }

        setup();
    };

    public void hideMarker() {
        runSetupMarkerImage.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        runSetupScrollTop.setVisibility(View.GONE);
        markerBackground.setVisibility(View.GONE);
        runSetupMarkerImage2.setVisibility(View.GONE);
    }

    public void setDistanceUnit(Unit distanceUnit) {
        this.distanceUnit = distanceUnit;
    }

    /**
     * Pushes the current fields to the ruler again, then re-measures it so its onMeasure
     * recomputes the width.
     */
    public void refresh(Unit unit) {
        initVals();
        scrollInnerGraphic.measure(scrollInnerGraphic.getWidth(), scrollInnerGraphic.getHeight());
    }

    /**
     * The run mode and last run are set before setRecord because setRecord branches on the mode
     * and may scale the last run; preparedForDrawing comes last because it reads every value set
     * here.
     */
    private void initVals() {
        scrollInnerGraphic.setDistanceUnit(distanceUnit);
        scrollInnerGraphic.setRunMode(runMode);
        scrollInnerGraphic.setLastRun(lastRunValue);
        scrollInnerGraphic.setAvgRun(avgRunValue);
        scrollInnerGraphic.setRecord(recordRunValue);
        scrollInnerGraphic.preparedForDrawing();
        Log.w(TAG, "///////////////////// " + currentValue + " " + scrollInnerGraphic.getWidth() + " / " + scrollInnerGraphic.getHeight());
    }

    public void setRunMode(int runMode) {
        this.runMode = runMode;
    }

    public void setRunType(int runType) {
        this.runType = runType;
    }

    public void setLastRunValue(UnitValue lastRunValue) {
        this.lastRunValue = lastRunValue;
    }

    public void setAvgRunValue(UnitValue avgRunValue) {
        this.avgRunValue = avgRunValue;
    }

    public void setRecordRunValue(UnitValue recordRunValue) {
        this.recordRunValue = recordRunValue;
    }

    public void setRunChallengeType(int runChallengeType) {
        this.runChallengeType = runChallengeType;
    }

    /**
     * While true, onChange still shows and stores values but does not notify the listener.
     */
    protected boolean isConfiguring = false;

    /**
     * The typed array stays open until the end of init and is recycled there.
     */
    private void init() {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RunSetupMarker);

        runType = getRunType();
        Log.w(TAG, "RUN TYPE --- " + runType);
        // Index 0 of the RunSetupMarker styleable gives the pixel gap between two ticks,
        // defaulting to 10 when the attribute is absent.
        distanceBetweenMarkers = (int) typedArray.getDimension(0, 10);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();

        inflate(getContext(), R.layout.run_setup_marker_layout, this);

        scrollView = (ObservableHorizontalScroll) findViewById(R.id.run_setup_scroll);
        valueTextView = (NumericTextView) findViewById(R.id.run_setup_indicator_value_tv);
        typeOfRunTextView = (TextView) findViewById(R.id.run_setup_typeofrun_tv);
        runSetupScrollTop = (LinearLayout) findViewById(R.id.run_setup_scroll_top);

        markerBackground = (ImageView) findViewById(R.id.run_setup_marker_value_background);

        runSetupMarkerImage = (ImageView) findViewById(R.id.run_setup_marker_image);
        runSetupMarkerImage2 = (ImageView) findViewById(R.id.run_setup_marker_image_2);

        Resources resources = getResources();
        textGradientTopColor = resources.getColor(R.color.run_setup_value_topcolor);
        textGradientBottomColor = resources.getColor(R.color.nike_red);

        runSetupMessageLastRun = resources.getString(R.string.run_setup_message_lastrun);
        runSetupMessageBeat = resources.getString(R.string.run_setup_message_beat);
        runSetupMessageCrush = resources.getString(R.string.run_setup_message_crush);
        runSetupMessageDestroy = resources.getString(R.string.run_setup_message_destroy);

        fixedBackgroundDrawable = resources.getDrawable(R.drawable.run_setup_marker_fixed_value_background);

        // Time pickers (runType 1) show the value in bold.
        if (runType == 1) {
            valueTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        }

        int[] gradientColors = { textGradientTopColor, textGradientBottomColor };
        float[] positions = { 0, 1 };
        float height = valueTextView.getTextSize();

        // The gradient runs vertically over one text height and is clamped, so glyphs fade from
        // the top color to the bottom color and any part below that height keeps the bottom color.
        LinearGradient shader = new LinearGradient(0, 0, 0, height, gradientColors, positions, Shader.TileMode.CLAMP);
        valueTextView.getPaint().setShader(shader);

        initScroll();

        typedArray.recycle();
    }

    /**
     * Called from init during construction, before setupFrom can change fixed.
     */
    protected void initScroll() {
        // In case of fixed value we don't need to scroll
        if (!fixed) {
            scrollView.setScrollViewListener(this);
        }

        scrollInnerGraphic = getMarkerScrollView();
        scrollInnerGraphic.setDistanceBetweenMarkers(distanceBetweenMarkers);

        // The ruler fills the scroll view's width and uses a fixed height resource.
        scrollView.addView(scrollInnerGraphic, ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.run_setup_marker_height));

        scrollView.setSmoothScrollingEnabled(false);
    }

    /**
     * Called from init, so it must not depend on fields the subclass initializes.
     */
    protected abstract int getRunType();

    protected abstract RunSetupMarkerScrollView getMarkerScrollView();

    /**
     * The snapped offset is divided by the tick gap to count ticks, then by markersPerUnit, then
     * shifted by the subclass offset. With a 10 px gap, x = 47 snaps to 50, giving 5 ticks; at 2
     * markers per unit and an offset of 1, the value is 5 / 2 + 1 = 3.5. Since snapping never
     * returns less than one gap, the lowest value reachable here is 1 / markersPerUnit plus the
     * offset. Negative results are clamped to 0.
     */
    @Override
    public void onScrollChanged(ObservableHorizontalScroll scrollView, int x, int y, int pointCanvasPosition, int scrollViewHalfWidth) {
        x = getXPositionOfClosestMarker(x);

        float offset = 0.0f;
        float newPosition = ((float) x / distanceBetweenMarkers) / getMarkersPerUnit() + getOffset();
        if (newPosition < 0)
            newPosition = offset;

        onChange(newPosition);
    }

    /**
     * When scrolling stops, the view is moved to the snapped position, so it always rests on a
     * tick.
     */
    @Override
    public void onScrollStopped(ObservableHorizontalScroll scrollView, int x, int y) {
        scrollView.scrollTo(getXPositionOfClosestMarker(x), y);
    }

    /**
     * Only a finger-down starts the scroll view's task; every other action is ignored.
     */
    @Override
    public void onTouchChanged(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scrollView.startIsScrollerFinishedTask();
                break;
        }
    }

    public abstract void setup();

    protected abstract void showCurrentValue(float value);

    /**
     * With a record of 10, recordRun10 is 11, so 11 or more counts as crushed.
     */
    protected boolean hasCrushedRecord(float newPosition) {
        return newPosition >= recordRun10;
    }

    /**
     * Half-open range: with a record of 10, values from 10 up to just below 11 count as beaten.
     */
    protected boolean hasBeatenRecord(float newPosition) {
        return newPosition >= recordRun && newPosition < recordRun10;
    }

    public float getCurrentValue() {
        return currentValue;
    }

    /**
     * The value is shown before it is stored, so showCurrentValue can still read the previous
     * currentValue.
     */
    public void onChange(float value) {
        showCurrentValue(value);
        currentValue = value;
        if (!isConfiguring) {
            publishValue(value);
        }
    }

    /**
     * Nothing happens when no listener is set.
     */
    protected void publishValue(float value) {
        if (onChangeListener != null) {
            onChangeListener.onChange(getUnit(), value);
        }
    }

    protected RunTemplate runTemplate;

    protected abstract float getOffset();

    protected abstract Unit getUnit();

    /**
     * For example, a record of 10 gives 11.
     */
    protected float getRecordRun10X() {
        return getRecordRun() * 1.1F;
    }

    public void setOnChangeListener(OnMarkerChangeListener listener) {
        this.onChangeListener = listener;
    }

    protected abstract float getMarkersPerUnit();

    protected abstract float getRecordRun();

    /**
     * Rounds an offset to the nearest multiple of the tick gap, and never returns less than one
     * gap. With a gap of 10: x = 23 gives 20, x = 27 gives 30, x = 25 gives 30 because the half
     * gap is 5 by integer division, and x = 4 gives 10.
     */
    protected int getXPositionOfClosestMarker(int x) {
        x = x > distanceBetweenMarkers ? x : distanceBetweenMarkers;
        int hangover = x % distanceBetweenMarkers;

        if (hangover != 0) {
            if (hangover < distanceBetweenMarkers / 2) {
                x -= hangover;
            } else {
                x += distanceBetweenMarkers - hangover;
            }
        }
        return x;
    }

    /**
     * Scrolls to x, then snaps to the nearest tick through onScrollStopped.
     */
    protected void setScrollTo(int x, int y) {
        scrollView.scrollTo(x, y);
        onScrollStopped(scrollView, x, y);
    }

    /**
     * Listener for receiving the change of the current value of the scroll.
     */
    public interface OnMarkerChangeListener {

        /**
         * Receives the unit from getUnit and the newly picked value.
         */
        public abstract void onChange(Unit unit, float distance);

    }
}
