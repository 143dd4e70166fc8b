/*
 * Fills a number picker with the user's fastest-distance and marathon records taken from the
 * profile stats, one row per record, showing its title and time. When the user confirms, it passes
 * the host activity a short label and the matching record. setDisplayValues builds three lists in
 * step (full row text, short label, source record), so one picker index selects the same entry in
 * each. If no record is usable, the picker is hidden and the empty flag is set, so Done only
 * dismisses. The host activity becomes the listener in onAttach and is released in onDetach.
 */
package com.jalsalix.plusgps.runsetup;

import android.app.Activity;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dataprovider.ProfileProvider;
import com.jalsalix.plusgps.model.RunningAchievements;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.model.run.Record;
import com.jalsalix.plusgps.util.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class SpeedPickerDialog extends RunSetupNumberPickerBase {

    private static final String TAG = SpeedPickerDialog.class.getSimpleName();

    private OnSpeedPickerDoneListener mListener;
    /**
     * Substrings matched against the lower-cased record name to pick which profile records become
     * rows; they decide which records get in, not how a row is labelled.
     */
    private static final String FASTEST = "fastest";
    private static final String MARATHON = "marathon";
    /**
     * Source records for the rows, in row order; index i here matches picker row i and
     * mAbbreviatedList entry i.
     */
    private ArrayList<Record> mRecords;
    private ArrayList<String> mAbbreviatedList;

    public static SpeedPickerDialog newInstance() {
        return new SpeedPickerDialog();
    }

    @Override
    protected void setDisplayValues() {
        mTopSectionText.setText(getString(R.string.run_setup_select_speed));

        ProfileProvider profileProvider = ProfileProvider.getInstance(getActivity());
        Collection<Record> aggRecords =
                profileProvider.getProfileStats().getOrderedRecords();

        // A null collection is treated the same as having no matching records.
        if (aggRecords == null) {
            displayNoRecordsText();
        } else {
            /* Keep only the fastest and marathon records from profileStats.getOrderedRecords() */
            List<Record> fastestRecords = new ArrayList<Record>();
            for (Record record : aggRecords) {
                // Lower-casing with a fixed locale keeps the substring match the same on every
                // device language.
                String recordName = record.getName().toLowerCase(Locale.US);
                if (recordName.contains(FASTEST) || recordName.contains(MARATHON)) {
                    fastestRecords.add(record);
                }
            }

            /** check to see if the users has any records that we want to display */
            if (fastestRecords.isEmpty()) {
                displayNoRecordsText();
            } else {
                /** populate array with records that we want to display */
                ArrayList<String> valuesToDisplay = new ArrayList<String>();
                mAbbreviatedList = new ArrayList<String>();
                mRecords = new ArrayList<Record>();

                final Resources res = getResources();
                // A record that passed the substring filter but matches none of the six codes
                // below keeps a null title and abbreviation, so the check further down drops it.
                for (int i = 0; i < fastestRecords.size(); i++) {
                    Record aggRecord = fastestRecords.get(i);
                    // This holder type shares the simple name Record with the imported model
                    // class, so it is written out in full; it only carries the title, value and
                    // names while the row is built.
                    com.jalsalix.plusgps.activity.Record record = new com.jalsalix.plusgps.activity.Record();

                    String separateTimeText = null, timeText;
                    String recName = aggRecord.getName();
                    if (recName.equals(RunningAchievements.RUNNING_AGG_FASTEST_1K.code)) {
                        record.setTitle(Utils.getFirstLetterUpperCase(res.getString(R.string.challengeme_fastest_1k)));
                        separateTimeText = getString(R.string.run_setup_1k);
                    } else if (recName.equals(RunningAchievements.RUNNING_AGG_FASTEST_5K.code)) {
                        record.setTitle(Utils.getFirstLetterUpperCase(res.getString(R.string.challengeme_fastest_5k)));
                        separateTimeText = getString(R.string.run_setup_5k);
                    } else if (recName.equals(RunningAchievements.RUNNING_AGG_FASTEST_10K.code)) {
                        record.setTitle(Utils.getFirstLetterUpperCase(res.getString(R.string.challengeme_fastest_10k)));
                        separateTimeText = getString(R.string.run_setup_10k);
                    } else if (recName.equals(RunningAchievements.RUNNING_AGG_FASTEST_MILE.code)) {
                        record.setTitle(Utils.getFirstLetterUpperCase(res.getString(R.string.challengeme_fastest_mile)));
                        separateTimeText = getString(R.string.run_setup_1_mi);
                    } else if (recName.equals(RunningAchievements.PR_HALF_MARATHON.code)) {
                        record.setTitle(Utils.getFirstLetterUpperCase(res.getString(R.string.run_setup_half_marathon)));
                        separateTimeText = getString(R.string.run_setup_half_marathon_abbrev);
                    } else if (recName.equals(RunningAchievements.PR_FIRST_MARATHON.code)) {
                        record.setTitle(Utils.getFirstLetterUpperCase(res.getString(R.string.run_setup_marathon)));
                        separateTimeText = getString(R.string.run_setup_full_marathon_abbrev);
                    }

                    record.setValue(new UnitValue(aggRecord.getUnit(), aggRecord.getValue()));
                    record.setName(aggRecord.getSimpleName());
                    record.setFullName(aggRecord.getName());

                    // Starts at -1 so that a unit that cannot be converted to milliseconds fails
                    // the positive-time check and the record is skipped.
                    float time = -1;
                    try {
                        time = record.getValue().convertTo(Unit.ms);
                    } catch (UnsupportedOperationException ue) {
                        Log.e(TAG, "couldn't get a time value for the record", ue);
                    }
                    // All three lists are appended together, and only here, which keeps their
                    // indexes aligned with the picker rows.
                    if (time > 0 && record.getTitle() != null && separateTimeText != null) {
                        timeText = Utils.formatMiliSecondsToHour(time);
                        valuesToDisplay.add(String.format(getString(R.string.run_setup_speed_run_template),
                                                  record.getTitle().toUpperCase(), timeText)
                        );
                        mRecords.add(aggRecord);
                        // Same template as the displayed row, but with the short distance label
                        // instead of the upper-cased title, e.g. the 5k label rather than the
                        // fastest-5k title.
                        String abbreviatedValueToDisplay = String.format(getString(R.string.run_setup_speed_run_template),
                                separateTimeText, timeText
                        );
                        mAbbreviatedList.add(abbreviatedValueToDisplay);
                    }
                }

                /** check to see if any records survived the filtering above */
                if (valuesToDisplay.isEmpty()) {
                    // Reached when every matched record was dropped for lacking a positive time or
                    // a known code.
                    displayNoRecordsText();
                } else {
                    String[] valuesToDisplayArray = valuesToDisplay.toArray(new String[valuesToDisplay.size()]);
                    mNumberPicker.setMinValue(0);
                    // Rows are indexed from zero, so three rows give a range of 0 to 2.
                    mNumberPicker.setMaxValue(valuesToDisplayArray.length - 1);
                    mNumberPicker.setDisplayedValues(valuesToDisplayArray);
                }
            }
        }
    }

    private void displayNoRecordsText() {
        mNumberPicker.setVisibility(View.GONE);
        mNoRecordsText.setVisibility(View.VISIBLE);
        mRecordsEmpty = true;
    }

    @Override
    protected void onPickerDoneSelected(int filteredIndex, String displayValue) {

        // filteredIndex is the chosen picker row, which indexes both parallel lists built in
        // setDisplayValues.
        if (!mRecordsEmpty) {
            mListener.onSpeedPickerDone(mAbbreviatedList.get(filteredIndex), mRecords.get(filteredIndex));
        } else {
            dismiss();
        }
    }

    // Container Activity must implement this interface
    public interface OnSpeedPickerDoneListener {
        void onSpeedPickerDone(final String displayValue, final Record record);
    }

    @Override
    public void onAttach(Activity activity) {
        // The host activity must implement the listener interface; a host that does not fails here
        // when the dialog is attached.
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Keep the listener so we can send events to the host
            mListener = (OnSpeedPickerDoneListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement OnSpeedPickerDoneListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the dialog from holding on to an activity it is no longer
        // attached to.
        mListener = null;
    }

}
