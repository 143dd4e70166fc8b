/*
 * Shows a run pace as a minutes:seconds text and lets the user edit it in a three-column picker
 * dialog of minutes, seconds and distance unit. onClick builds the dialog from the anonymous
 * helpers. paceStartingValues seeds the wheels from runPace or from the profile's distance unit,
 * and pacePickerRule rejects paces that are too fast. The two ScrollTo helpers move wheels back
 * into the allowed range. paceParseSelectedItem turns a selection into a UnitValue, stores it in
 * runPace and notifies onChangeListener. setup must run before onClick and before any selection,
 * because fm and onChangeListener are only assigned there.
 */
package com.jalsalix.plusgps.manual;

import android.app.FragmentManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.gui.NikePlusThreePickerFormFragment;
import com.jalsalix.plusgps.gui.NikePlusThreePickerFormFragment.ParseSelectedItem;
import com.jalsalix.plusgps.gui.NikePlusThreePickerFormFragment.ScrollTo;
import com.jalsalix.plusgps.gui.NikePlusThreePickerFormFragment.StartingValues;
import com.jalsalix.plusgps.gui.NikePlusThreePickerFormFragment.ThreePickerRule;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ManualEntryPaceLayout extends ManualEntryBaseLayout {

  OnChangeListener<UnitValue> onChangeListener;
  UnitValue runPace;

  private FragmentManager fm;
  private SimpleDateFormat paceFormat;

  private StartingValues paceStartingValues = new StartingValues() {

    @Override
    public int firstColumnStartingPosition() {
      if (runPace != null) {
        // runPace.value is in fractional minutes, so its integer part is the minutes wheel
        // position; anything outside 0..59 falls back to 8.
        int pace = (int) runPace.value;
        if (pace < 60 && pace > -1) {
          return pace;
        }
      }
      return 8;
    }

    @Override
    public int secondColumnStartingPosition() {
      if (runPace != null) {
        float paceValue = runPace.value;
        // The fractional part times 60 gives seconds, truncated: 5.5 gives 0.5 * 60 = 30.
        int seconds = (int) (paceValue % 1 * 60);
        if (seconds < 60 && seconds > -1) {
          return seconds;
        }
      }
      return 30;
    }

    @Override
    public int thirdColumnStartingPosition() {
      if (runPace != null) {
        Unit paceUnit = runPace.unit;
        // Index 0 is distanceUnits[0], which parse maps to minutes per mile; any other unit
        // selects index 1.
        if (paceUnit == Unit.mnpmi) {
          return 0;
        }
        return 1;
      }

      // With no pace set yet, the profile's distance unit picks the initial unit column.
      if (profileDao.getDistanceUnit() == Unit.mi) {
        return 0;
      } else {
        return 1;
      }
    }
  };

  private ParseSelectedItem<NumberAndLetter, NumberAndLetter, String, UnitValue> paceParseSelectedItem = new ParseSelectedItem<NumberAndLetter, NumberAndLetter, String, UnitValue>() {

    @Override
    public UnitValue parse(NumberAndLetter first, NumberAndLetter second, String third) {
      // The float cast avoids integer division: 7 and 45 give 7 + 45 / 60f = 7.75.
      float value = first.number + (float) second.number / 60;
      // Add an epsilon to reduce rounding errors
      value += 0.00001F;
      Unit unit = Unit.mnpkm;
      if (third.equals(distanceUnits[0])) {
        unit = Unit.mnpmi;
      }
      // The returned UnitValue is in requestedPaceUnit, not in the unit picked in the third column.
      float pace = UnitValue.convert(unit, value, requestedPaceUnit);

      return new UnitValue(requestedPaceUnit, pace);
    }

    @Override
    public void displayObject(UnitValue obj) {
      // Stores the parsed pace before notifying, so the listener and later dialog openings see the
      // same value; requires setup to have set onChangeListener.
      runPace = obj;
      ManualEntryPaceLayout.this.onChangeListener.onChange(runPace);
    }
  };

  protected ThreePickerRule<NumberAndLetter, NumberAndLetter, String> pacePickerRule = new ThreePickerRule<NumberAndLetter, NumberAndLetter, String>() {
    @Override
    public boolean passesThreePickerRule(NumberAndLetter first, NumberAndLetter second,
        String third) {
      if (third == null) {
        // No string designator selected yet, so we can't enforce the rules
        return true;
      }
      if (third.equalsIgnoreCase(distanceUnits[0])) { // min/mi
        // Per mile the minimum is 4:00. Per km 3 minutes or more always passes, 2 minutes needs at
        // least 30 seconds, so 2:15 fails and 2:30 passes.
        return first.number >= 4;
      } else { // min/km
        return first.number >= 2 && (first.number >= 3 || second.number >= 30);
      }
    }
  };

  private ScrollTo<NumberAndLetter, NumberAndLetter, String> paceMinuteScrollTo = new ScrollTo<NumberAndLetter, NumberAndLetter, String>() {

    @Override
    public int scrollTo(NumberAndLetter first, NumberAndLetter second, String third) {
      if (third == null) {
        return -1;
      }
      // Returns the minute index to snap to when the wheel is at or below the unit's floor (4 per
      // mile, 2 per km), otherwise -1.
      if (third.equalsIgnoreCase(distanceUnits[0]) && first.number <= 4) {
        return 4;
      } else if (third.equalsIgnoreCase(distanceUnits[1]) && first.number <= 2) {
        return 2;
      } else {
        return -1;
      }
    }
  };

  private ScrollTo<NumberAndLetter, NumberAndLetter, String> paceSecondScrollTo = new ScrollTo<NumberAndLetter, NumberAndLetter, String>() {

    @Override
    public int scrollTo(NumberAndLetter first, NumberAndLetter second, String third) {
      // Pairs with the per-km 2:30 floor: below 3 minutes with under 30 seconds, the seconds wheel
      // is moved to 30.
      if (third != null && third.equalsIgnoreCase(distanceUnits[1]) && first.number < 3
          && second.number < 30) {
        return 30;
      }
      return -1;
    }
  };

  public ManualEntryPaceLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  void init() {
    // The pattern comes from resources and is only used by setRunPace, so init must run before
    // setRunPace.
    paceFormat = new SimpleDateFormat(mContext.getString(R.string.manual_entry_pace_time));

    TextView leftTextView = (TextView) findViewById(R.id.manual_entry_left_text);
    leftTextView.setText(mContext.getString(R.string.manual_entry_pace_header));
  }

  public void setup(FragmentManager fm, OnChangeListener<UnitValue> onChangeListener) {
    this.fm = fm;
    this.onChangeListener = onChangeListener;
  }

  @Override
  public void onClick(View view) {
    NikePlusThreePickerFormFragment formFragment = new NikePlusThreePickerFormFragment();
    // Both wheels hold 0..59, so wheel positions equal minute and second values, which the
    // starting positions rely on.
    NumberAndLetter[] firstArray = generateNumberAndLetterArray(0, 59,
        R.string.minutes_short);
    NumberAndLetter[] secondArray = generateNumberAndLetterArray(0, 59,
        R.string.seconds_short);

    NikePlusThreePickerFormFragment.FormHelper formHelper = formFragment.new FormHelper<NumberAndLetter, NumberAndLetter, String, UnitValue>(
        firstArray, null, paceMinuteScrollTo, NumberAndLetter.class, secondArray,
        null, paceSecondScrollTo,
        NumberAndLetter.class, distanceUnits, null, null, String.class,
        paceParseSelectedItem, paceStartingValues, pacePickerRule, null, ":", "/", null);

    formFragment
        .setup(mContext, formHelper, mContext.getString(R.string.manual_entry_pace_dialog_header));
    // "pace" is the fragment tag under which the dialog is added to fm.
    formFragment.show(fm, "pace");
  }

  public void setRunPace(UnitValue runPace) {
    this.runPace = runPace;

    // Splits the fractional minutes the same way as the starting values, so the text and the
    // picker agree.
    int minutes = (int) runPace.value;
    int seconds = (int) (runPace.value % 1 * 60);
    // The Calendar only carries the minute and second; its other fields keep the current time, and
    // only the format pattern decides what is shown.
    Calendar c = Calendar.getInstance();
    c.set(Calendar.MINUTE, minutes);
    c.set(Calendar.SECOND, seconds);

    setRightSideText(paceFormat.format(c.getTime()));
  }
}
