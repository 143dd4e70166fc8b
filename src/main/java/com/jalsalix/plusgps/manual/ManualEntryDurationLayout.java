/*
 * Shows the run-duration row and lets the user pick hours (0–23), minutes (0–59) and seconds
 * (0–59) in a three-column dialog. A click builds labelled NumberAndLetter columns and shows the
 * picker through the FragmentManager from setup(). The picker starts from runDuration split into
 * hours, minutes and seconds. The picked columns are summed into milliseconds, stored in
 * runDuration and passed to the change listener. setRunDuration() stores a duration and formats
 * it, turning the text red when it is under one second.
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * A layout view associated with the DURATION block of the manual entry screen.
 */
public class ManualEntryDurationLayout extends ManualEntryBaseLayout implements View.OnClickListener  {

    private SimpleDateFormat hourMinuteSecondFormat;
    private SimpleDateFormat minuteSecondFormat;
    private FragmentManager fm;
    /**
     * Milliseconds, shared by the starting positions, the parser and setRunDuration().
     */
    long runDuration;

    OnChangeListener<Long> onChangeListener;

    private NikePlusThreePickerFormFragment.StartingValues durationStartingValues = new NikePlusThreePickerFormFragment.StartingValues() {
        public int firstColumnStartingPosition() {
           // A runDuration of 5,025,000 ms gives 1 hour; 24 hours or more, or a negative value,
           // starts at 0.
           int hours = (int) TimeUnit.MILLISECONDS.toHours(runDuration);
           return hours < 24 && hours > -1 ? hours : 0;
        }
        public int secondColumnStartingPosition() {
           // 5,025,000 ms is 83 whole minutes, and 83 % 60 gives 23.
           int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(runDuration) % 60;
           return minutes < 60 && minutes > -1 ? minutes : 0;
        }
        public int thirdColumnStartingPosition() {
           // 5,025,000 ms is 5,025 whole seconds, and 5,025 % 60 gives 45.
           int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(runDuration) % 60;
           return seconds < 60 && seconds > -1 ? seconds : 0;
           }
    };

    private NikePlusThreePickerFormFragment.ParseSelectedItem<NumberAndLetter, NumberAndLetter, NumberAndLetter, Long> durationParseSelectedItem = new NikePlusThreePickerFormFragment.ParseSelectedItem<NumberAndLetter, NumberAndLetter, NumberAndLetter, Long>() {
        public Long parse(NumberAndLetter hour, NumberAndLetter minute, NumberAndLetter second)   {
            // 1 h 23 min 45 s gives 3,600,000 + 1,380,000 + 45,000 = 5,025,000; each int times a
            // long constant is computed as a long.
            return hour.number * HOUR + minute.number * MINUTE + second.number * SECOND;
        }
        public void displayObject(Long object) {
            // Stored before notifying, so reopening the picker starts from the value just chosen.
            runDuration = object;
            onChangeListener.onChange(object);
        }
    };

    public ManualEntryDurationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    void init() {
        TextView t = (TextView) findViewById(R.id.manual_entry_left_text);
        t.setText(mContext.getString(R.string.manual_entry_duration_header));
        hourMinuteSecondFormat = new SimpleDateFormat(mContext.getString(R.string.manual_entry_duration_time_sdf));
        minuteSecondFormat = new SimpleDateFormat(mContext.getString(R.string.manual_entry_duration_time_sdf_minutes));
    }

    /**
     * Configures the FragmentManager and OnChangeListener that can be used to
     * interact with the greater ManualRun screen.
     */
    public void setup(FragmentManager fm, OnChangeListener<Long> onChangeListener) {
        this.fm = fm;
        this.onChangeListener = onChangeListener;
    }

    /**
     * The onClickListener associated with this duration picker for the ManualEntry layout.
     */
    public void onClick(View v) {
        NikePlusThreePickerFormFragment picker = new NikePlusThreePickerFormFragment();
        // Each item is formatted with its short unit resource, so the columns show a number with a
        // unit label.
        NumberAndLetter[] hoursNumberAndLetter = generateNumberAndLetterArray(0, 23, R.string.hours_short);
        NumberAndLetter[] minutesNumberAndLetter = generateNumberAndLetterArray(0, 59, R.string.minutes_short);
        NumberAndLetter[] secondsNumberAndLetter = generateNumberAndLetterArray(0, 59, R.string.seconds_short);
        NikePlusThreePickerFormFragment.FormHelper formHelper = picker.new FormHelper<NumberAndLetter, NumberAndLetter, NumberAndLetter, Long>(hoursNumberAndLetter, null, null, NumberAndLetter.class,
                                                                                                       minutesNumberAndLetter, null, null, NumberAndLetter.class,
                                                                                                       secondsNumberAndLetter, null, null, NumberAndLetter.class, durationParseSelectedItem, durationStartingValues,
                                                                                                       null, null, ":", ":", null);

        picker.setup(mContext, formHelper, mContext.getString(R.string.manual_entry_duration_dialog_header));
        picker.show(fm, "duration");
    }

    /**
     * Takes in a long value for duration and updates layout to reflect it.
     */
    public void setRunDuration(long duration) {
        runDuration = duration;
        // A Calendar is used only as a holder for the split hour, minute and second, so the
        // SimpleDateFormat patterns can print them.
        Calendar durationTime = Calendar.getInstance();
        // For 5,025,000 ms this sets hour 1, minute (1,425,000 / 60,000) = 23 and second (45,000 /
        // 1,000) = 45.
        durationTime.set(Calendar.HOUR_OF_DAY, (int) (duration / HOUR));
        durationTime.set(Calendar.MINUTE, (int) ((duration % HOUR) / MINUTE));
        durationTime.set(Calendar.SECOND, (int) (((duration % HOUR) % MINUTE) / SECOND));
        // When the hour part is zero, the shorter minute-second pattern is used.
        setRightSideText((durationTime.get(Calendar.HOUR_OF_DAY) == 0 ? minuteSecondFormat : hourMinuteSecondFormat).format(durationTime.getTime()));
        // Any duration under 1,000 ms, which shows as zero seconds, is drawn in red and all others
        // in the row's grey.
        if (runDuration < 1000L) {
            TextView rightView = (TextView) findViewById(R.id.manual_entry_right_text);
            rightView.setTextColor(Color.RED);
        } else {
            TextView rightView = (TextView) findViewById(R.id.manual_entry_right_text);
            rightView.setTextColor(getResources().getColor(R.color.manual_entry_grey_text));
        }
    }
}
