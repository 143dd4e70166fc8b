/*
 * Provides the shared base for the manual-entry rows. The constructor inflates a common row layout
 * into this view and picks the pace and distance units from the profile's distance unit. It also
 * reads the short mile and kilometre labels, registers the view as its own click listener and then
 * calls the subclass hook init(). Subclasses build picker columns with the two array generators
 * and show results through setRightSideText().
 */
package com.jalsalix.plusgps.manual;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.gui.NikePlusThreePickerFormFragment;
import com.jalsalix.plusgps.model.Unit;

public abstract class ManualEntryBaseLayout extends RelativeLayout implements View.OnClickListener {

    /**
     * Durations are in milliseconds, so picker numbers are multiplied by these; for example, 1 h 2
     * min 3 s gives 3,723,000.
     */
    protected static final long DAY = 24 * 3600000L;
    protected static final long HOUR = 3600000L;
    protected static final long MINUTE = 60000L;
    protected static final long SECOND = 1000L;

    protected Context mContext;
    protected ProfileDao profileDao;
    /**
     * Index 0 holds the upper-case mile label and index 1 the kilometre label, matching picker
     * positions 0 and 1 in the distance column.
     */
    protected String[] distanceUnits = new String[2];
    protected Unit requestedPaceUnit;
    protected Unit requestedDistanceUnit;
    /**
     * Single digits are zero-padded (5 becomes "05"), so the distance parser builds "3.05" instead
     * of "3.5".
     */
    protected NikePlusThreePickerFormFragment.PickerFormatter decimalFormatter = new NikePlusThreePickerFormFragment.PickerFormatter() {
        public boolean passesRule(Object value) {
            return value != null
                && value instanceof Integer
                && (Integer) value < 10;
        };
        public String applyFormatting(Object value) {
            return 0 + "" + ((Integer) value);
        };
    };

    public ManualEntryBaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        profileDao = ProfileDao.getInstance(mContext);
        // A mile profile gives minutes per mile, and any other unit gives minutes per kilometre.
        requestedPaceUnit = profileDao.getDistanceUnit() == Unit.mi ? Unit.mnpmi : Unit.mnpkm;
        requestedDistanceUnit = profileDao.getDistanceUnit() == Unit.mi ? Unit.mi : Unit.km;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view lets findViewById in init() and setRightSideText() find the row's
        // text views.
        inflater.inflate(R.layout.manual_run_entry_item, this, true);

        distanceUnits[0] = mContext.getString(R.string.units_mi_short).toUpperCase();
        distanceUnits[1] = mContext.getString(R.string.units_km_short).toUpperCase();

        setOnClickListener(this);

        // Runs inside the base constructor, before subclass field initializers, so init() may rely
        // only on base fields and the inflated views.
        init();
    }

    /**
     * An interface that is used to notify the manual run screen when changing
     * values have occured.
     */
    public interface OnChangeListener<T> {

        void onChange(T object);
    }

    abstract void init();

    /**
     * Fills the array from its last index down; from 0 to 3 gives [0, 1, 2, 3].
     */
    protected Integer[] generateIntegerArray(int from, int to) {
        Integer[] steps = new Integer[to - from + 1];
        for (int i = to - from; i > -1; i--) {
            steps[i] = i + from;
        }
        return steps;
    }

    protected NumberAndLetter[] generateNumberAndLetterArray(int from, int to, int unitId)   {
        NumberAndLetter[] steps = new NumberAndLetter[to - from + 1];
        for (int i = to - from; i > -1; i--) {
            steps[i] = new NumberAndLetter(i + from, unitId);
        }
        return steps;
    }

    /**
     * A picker item whose toString() is the shown text: a stringId of 0 shows the bare number,
     * otherwise the resource is formatted with the number.
     */
    protected class NumberAndLetter   {
        protected int stringId;
        protected int number;

        public NumberAndLetter(int number, int stringId)   {
            this.number = number;
            this.stringId = stringId;
        }

        public String toString()   {
            return stringId != 0 ? mContext.getString(stringId, number) : String.valueOf(number);
        }
    }

    protected final void setRightSideText(String string) {
        TextView rightText = (TextView) findViewById(R.id.manual_entry_right_text);
        rightText.setText(string);
    }
}
