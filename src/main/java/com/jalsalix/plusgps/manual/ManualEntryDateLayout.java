package com.jalsalix.plusgps.manual;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jalsalix.plusgps.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A layout view associated with the DATE block of the ManualRun screen.
 */
public class ManualEntryDateLayout extends ManualEntryBaseLayout implements View.OnClickListener {

    private static final String LAYOUT_ID = "layoutId";
    private static final String SUPER_STATE = "superState";
    private static final String NOW = "now";
    private static final String SELECTED_DATE = "selectedDate";

    private SimpleDateFormat calendarListFormat;
    private Calendar now;
    private FragmentManager fm;
    private OnChangeListener<Calendar> dateInputListener;
    private Calendar selectedDate;

    public ManualEntryDateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        TextView t = (TextView) findViewById(R.id.manual_entry_left_text);
        t.setText(mContext.getString(R.string.manual_entry_date_header));
        calendarListFormat = new SimpleDateFormat(mContext.getString(R.string.manual_entry_date_not_today_sdf));
    }

    /**
     * Configures the FragmentManager and OnChangeListener that can be used to
     * interact with the greater ManualRun screen.
     */
    public void setup(FragmentManager fm, OnChangeListener<Calendar> dateInputListener) {
        this.fm = fm;
        this.dateInputListener = dateInputListener;
    }

    /**
     * The onClickListener associated with this date picker for the ManualEntry layout.
     */
    public void onClick(View v) {
        // Captured when the date dialog opens; the time picker uses it as the latest allowed time.
        now = Calendar.getInstance();
        DatePickerFragment dialog = new DatePickerFragment();
        // The pickers find this layout again by its id when they are restored with the activity.
        Bundle arguments = new Bundle();
        arguments.putInt(LAYOUT_ID, getId());
        dialog.setArguments(arguments);
        // setup() must have run first, since fm comes from there.
        dialog.show(fm, "calendar");
    }

    /**
     * Keeps the picked date and the time the date dialog opened, which a picker restored with the
     * activity goes on using.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable(SUPER_STATE, super.onSaveInstanceState());
        state.putSerializable(NOW, now);
        state.putSerializable(SELECTED_DATE, selectedDate);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable(SUPER_STATE));
        now = (Calendar) bundle.getSerializable(NOW);
        selectedDate = (Calendar) bundle.getSerializable(SELECTED_DATE);
    }

    /**
     * Takes in a Calendar object and updates layout to say either 'Today' or the manual_entry_date_not_today_sdf format.
     */
    public void setSelectedDate(Calendar date) {
        selectedDate = date;
        // Comparing year and day-of-year fields matches two times on the same local calendar day.
        Calendar today = Calendar.getInstance();
        if (today.get(Calendar.YEAR) == date.get(Calendar.YEAR)
                && today.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR)) {
            SimpleDateFormat todayFormat = new SimpleDateFormat(mContext.getString(R.string.manual_entry_date_today_sdf));
            setRightSideText(mContext.getString(R.string.manual_entry_date_today, todayFormat.format(date.getTime())));
        } else {
            setRightSideText(calendarListFormat.format(date.getTime()));
        }
    }

    /**
     * A DatePicker dialog, limited to 1 year back through today.
     */
    private class ManualEntryDatePicker extends DatePickerDialog   {

        public ManualEntryDatePicker(Context context, OnDateSetListener listener, int year, int month, int day) {
            super(context, listener, year, month, day);
        }

        @Override
        public void onDateChanged(DatePicker view, int year, int month, int day) {
            super.onDateChanged(view, year, month, day);

            // Set the proper max and min date for the dialog.
            Calendar currentDate = Calendar.getInstance();
            Calendar minDate = Calendar.getInstance();
            minDate.add(Calendar.YEAR, -1);
            // Midnight local time of the picked day, with a 0-based month as DatePicker reports
            // it. Today's midnight is never after the current time, so today stays selectable.
            GregorianCalendar returnedDate = new GregorianCalendar(year, month, day);

            if (returnedDate.after(currentDate))   {
                // Re-initialising with this as the listener keeps the clamping active for later
                // changes.
                view.init(currentDate.get(Calendar.YEAR),
                        currentDate.get(Calendar.MONTH),
                        currentDate.get(Calendar.DATE), this);
            } else if (returnedDate.before(minDate))  {
                view.init(minDate.get(Calendar.YEAR),
                        minDate.get(Calendar.MONTH),
                        minDate.get(Calendar.DATE), this);
            }
        }
    }

    /**
     * Keeps the chosen time on selectedDate from going past the moment the date dialog was opened.
     */
    private class ManualEntryTimePicker extends TimePickerDialog   {

        public ManualEntryTimePicker(Context context, OnTimeSetListener listener, int hourOfDay, int minute,
                boolean is24HourView) {
            super(context, listener, hourOfDay, minute, is24HourView);
        }

        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
            super.onTimeChanged(view, hourOfDay, minute);

            // Set proper max time for the dialog.
            Calendar maxTime = (Calendar) selectedDate.clone();
            maxTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
            maxTime.set(Calendar.MINUTE, minute);

            if (now.before(maxTime))    {
                // Falls back to selectedDate's hour and minute, which onDateSet() took from the
                // current time.
                view.setCurrentHour(selectedDate.get(Calendar.HOUR_OF_DAY));
                view.setCurrentMinute(selectedDate.get(Calendar.MINUTE));
            }
        }
    }

    /**
     * A TimePicker fragment that sets the time of the selected date.
     */
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        private ManualEntryTimePicker manualEntryTimePicker;
        private ManualEntryDateLayout layout;
        /**
         * canceled and doneCalled together make onTimeSet() act at most once per dialog, and not
         * at all after Cancel.
         */
        boolean canceled;
        private boolean doneCalled;

        public TimePickerFragment() {}

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            doneCalled = false;
            layout = (ManualEntryDateLayout) getActivity().findViewById(getArguments().getInt(LAYOUT_ID));

            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog and return it
            manualEntryTimePicker = layout.new ManualEntryTimePicker(getActivity(), this, hour, minute, false);
            manualEntryTimePicker.setInverseBackgroundForced(true);
            // The cancel button marks the dialog as canceled so the selection is ignored.
            manualEntryTimePicker.setButton2(getString(R.string.activity_item_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(which == DialogInterface.BUTTON_NEGATIVE) {
                        canceled = true;
                    }
                }
            });
            return manualEntryTimePicker;
        }

        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            if (!doneCalled && !canceled) {
                doneCalled = true;
                layout.selectedDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                layout.selectedDate.set(Calendar.MINUTE, minute);
                layout.setSelectedDate(layout.selectedDate);
                // dateInputListener is used without a null check, so setup() must have been
                // called.
                layout.dateInputListener.onChange(layout.selectedDate);
            }
        }
    }

    /**
     * A DatePicker fragment, responsible for 1 year back, today.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        private ManualEntryDatePicker dialog;
        private ManualEntryDateLayout layout;
        boolean canceled;
        private boolean doneCalled;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            doneCalled = false;
            layout = (ManualEntryDateLayout) getActivity().findViewById(getArguments().getInt(LAYOUT_ID));

            // The first opening defaults to today.
            if (layout.selectedDate == null) {
                layout.selectedDate = Calendar.getInstance();
            }
            // Use the selected date as the default date in the picker
            int year = layout.selectedDate.get(Calendar.YEAR);
            int month = layout.selectedDate.get(Calendar.MONTH);
            int day = layout.selectedDate.get(Calendar.DATE);

            // Create a new instance of DatePickerDialog and return it
            dialog = layout.new ManualEntryDatePicker(getActivity(), this, year, month, day);
            dialog.setInverseBackgroundForced(true);
            // The cancel button marks the dialog as canceled so the selection is ignored.
            dialog.setButton2(getString(R.string.activity_item_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(which == DialogInterface.BUTTON_NEGATIVE) {
                        canceled = true;
                    }
                }
            });
            return dialog;
        }

        /**
         * The picked date is stored with the current hour and minute before the time dialog opens.
         * The display and listener are updated only when a time is set, so cancelling the time
         * dialog changes selectedDate alone.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            if (!doneCalled && !canceled) {
                doneCalled = true;
                Calendar now = Calendar.getInstance();
                int hourOfDay = now.get(Calendar.HOUR_OF_DAY);
                int minute = now.get(Calendar.MINUTE);
                layout.selectedDate = new GregorianCalendar(year, month, day, hourOfDay, minute);
                TimePickerFragment newFragment = new TimePickerFragment();
                newFragment.setArguments(getArguments());
                newFragment.show(layout.fm, "time");
            }
        }
    }
}
