/*
 * Shows the run-distance row and lets the user pick a distance in a three-column dialog: whole
 * units 0–99, hundredths 0–99 and a mile or kilometre label. A click builds the columns and shows
 * the picker through the FragmentManager given to setup(), which must be called first. The picker
 * starts from the stored runDistance or from defaults, and the chosen columns are parsed into a
 * UnitValue in the profile's unit and sent to the change listener. setRunDistance() stores a value
 * and shows it with two decimals.
 */
package com.jalsalix.plusgps.manual;

import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.gui.NikePlusThreePickerFormFragment;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;

/**
 * A layout view associated with the DISTANCE block of the ManualRun screen.
 */
public class ManualEntryDistanceLayout extends ManualEntryBaseLayout implements View.OnClickListener {

    private FragmentManager fm;

    OnChangeListener<UnitValue> onChangeListener;

    private NikePlusThreePickerFormFragment.StartingValues distanceStartingValues = new NikePlusThreePickerFormFragment.StartingValues() {
        public int firstColumnStartingPosition() {
            // A stored 12.34 starts at 12; a missing value, zero or 100 and above falls back to 4.
            return runDistance != null && runDistance.value > 0 && runDistance.value < 100 ? (int)runDistance.value : 4;
        }
        public int secondColumnStartingPosition() {
            // A stored 12.34 starts near 34 hundredths, because the cast truncates the fractional
            // part times 100; the default is 50, giving 4.50 overall.
            return runDistance != null && runDistance.value > 0 && runDistance.value < 100 ? (int)((runDistance.value % 1) * 100) : 50;
        }
        public int thirdColumnStartingPosition() {
            // Uses the stored distance's own unit when it is mi or km, and otherwise the profile's
            // unit; 0 selects the mile label in distanceUnits.
            if(runDistance != null
                            && (runDistance.unit == Unit.mi || runDistance.unit == Unit.km)) {
                return runDistance.unit == Unit.mi ? 0 : 1;
            } else {
                return requestedDistanceUnit == Unit.mi ? 0 : 1;
            }
        }
    };

    private NikePlusThreePickerFormFragment.ParseSelectedItem<Integer, Integer, String, UnitValue> distanceParseSelectedItem = new NikePlusThreePickerFormFragment.ParseSelectedItem<Integer, Integer, String, UnitValue>() {
        public UnitValue parse(Integer whole, Integer part, String unit) {
            // whole 3 with part 5 becomes "3.05", and with part 45 it becomes "3.45".
            String distanceString = "" + whole + "." + (decimalFormatter.passesRule(part) ? decimalFormatter.applyFormatting(part) : part);
            float distance = Float.parseFloat(distanceString);
            if (requestedDistanceUnit == Unit.mi) {
                distance += 0.002f;    // small upward offset for miles before conversion
            }
            // A column label equal to the mile label means miles and anything else means
            // kilometres; the value is then converted into the profile's unit.
            float value = UnitValue.convert(unit.equals(distanceUnits[0]) ? Unit.mi : Unit.km, distance, profileDao.getDistanceUnit());
            return new UnitValue(profileDao.getDistanceUnit(), value);
        }
        public void displayObject(UnitValue object) {
            // Forwards the parsed value to the listener set by setup().
            onChangeListener.onChange(object);
        }
    };

    /**
     * Holds the last distance passed to setRunDistance(); while it is null the picker uses its
     * default positions.
     */
    UnitValue runDistance;

    public ManualEntryDistanceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    void init() {
        TextView t = (TextView) findViewById(R.id.manual_entry_left_text);
        t.setText(mContext.getString(R.string.manual_entry_distance_header));
    }

    /**
     * Configures the FragmentManager and OnChangeListener that can be used to
     * interact with the greater ManualRun screen.
     */
    public void setup(FragmentManager fm, OnChangeListener<UnitValue> onChangeListener) {
        this.fm = fm;
        this.onChangeListener = onChangeListener;
    }

    /**
     * The onClickListener associated with this distance picker for the ManualEntry layout.
     */
    public void onClick(View v) {
        NikePlusThreePickerFormFragment picker = new NikePlusThreePickerFormFragment();
        // Both columns run from 0 to 99, so the largest pickable distance is 99.99.
        Integer[] wholeNumbers = generateIntegerArray(0, 99);
        Integer[] decimals = generateIntegerArray(0, 99);
        // The middle column uses decimalFormatter so that hundredths show as two digits.
        NikePlusThreePickerFormFragment.FormHelper formHelper = picker.new FormHelper<Integer, Integer, String, UnitValue>(wholeNumbers, null, null, Integer.class,
                decimals, decimalFormatter, null, Integer.class,
                distanceUnits, null, null, String.class, distanceParseSelectedItem, distanceStartingValues,
                null, null, ":", "/", null);

        // Setup the picker
        picker.setup(mContext, formHelper, mContext.getString(R.string.manual_entry_distance_dialog_header));
        picker.show(fm, "distance");
    }

    /**
     * Takes in a UnitValue for distance and updates layout to reflect it.
     */
    public void setRunDistance(UnitValue d) {
        runDistance = d;
        // The unit label follows the profile's preference, not the unit stored in the value.
        setRightSideText(mContext.getString(R.string.manual_entry_distance_value,
                        String.format("%.2f", runDistance.value),
                        (requestedDistanceUnit == Unit.mi) ? distanceUnits[0].toLowerCase() : distanceUnits[1].toLowerCase()));
        // Distances under 0.01, such as 0.00, are shown in red and all others in the row's grey.
        if (runDistance != null && d.value < 0.01f) {
            TextView rightView = (TextView) findViewById(R.id.manual_entry_right_text);
            rightView.setTextColor(Color.RED);
        } else {
            TextView rightView = (TextView) findViewById(R.id.manual_entry_right_text);
            rightView.setTextColor(getResources().getColor(R.color.manual_entry_grey_text));
        }
    }
}
