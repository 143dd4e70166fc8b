/*
 * Collects a program name and an optional race date, then forwards them to
 * StartCoachProgramActivity with the plan settings from the incoming intent. onCreate reads the
 * extras, builds the screen in code and runs calcProgramDates last. That run fills both the start
 * text and the shared CalcProgramDatesCommand, whose start, raceDate, numberOfWeeks, startsToday
 * and programStart fields the picker and startProgram read later. Each race date pick replaces the
 * raceDate field and reruns the command, so those fields come from the latest pick.
 */
package com.jalsalix.plusgps.coach;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.CalendarPickerDialog;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.util.CalendarHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Last step of choosing a program: its name and, if the user has a race, the race date. The dates
 * come from CalcProgramDatesCommand; without a race date the program starts on the next Monday (or
 * today on a Monday). Get started hands everything to StartCoachProgramActivity, which creates the
 * program.
 */
public class CreateCoachProgramActivity extends CoachSelectionActivity {

    /**
     * Extra keys the caller sets. Difficulty and distance are read back as Serializable and
     * dereferenced in onCreate, so both must be present; a missing duration reads as 0.
     */
    public static final String INTENT_PARAM_DIFFICULTY = "INTENT_PARAM_DIFFICULTY";
    public static final String INTENT_PARAM_DISTANCE = "INTENT_PARAM_DISTANCE";
    public static final String INTENT_PARAM_DURATION_DAYS = "INTENT_PARAM_DURATION_DAYS";
    public static final String INTENT_PARAM_WEEKLY_DISTANCE = "INTENT_PARAM_WEEKLY_DISTANCE";

    /**
     * The race date can be picked up to a year ahead.
     */
    private static final int RACE_DATE_DAYS = 365;

    private CoachDifficulty coachDifficulty;
    private CoachDistance coachDistance;
    private int durationDays;
    private ArrayList<Integer> weeklyTotals;

    /**
     * One command instance is reused for every recalculation, and the rest of the class reads its
     * public result fields rather than keeping copies.
     */
    private final CalcProgramDatesCommand calcProgramDatesCommand = new CalcProgramDatesCommand();
    /**
     * Null until the user picks a race date.
     */
    private Calendar raceDate;

    private SimpleDateFormat dateFormat;
    private EditText nameField;
    private TextView startDateText;
    private String defaultName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        coachDifficulty = (CoachDifficulty) getIntent().getSerializableExtra(INTENT_PARAM_DIFFICULTY);
        coachDistance = (CoachDistance) getIntent().getSerializableExtra(INTENT_PARAM_DISTANCE);
        durationDays = getIntent().getIntExtra(INTENT_PARAM_DURATION_DAYS, 0);
        weeklyTotals = getIntent().getIntegerArrayListExtra(INTENT_PARAM_WEEKLY_DISTANCE);

        // The one date pattern, used both for the start text and, through its resource string, for
        // the picker.
        dateFormat = new SimpleDateFormat(getString(R.string.coach_start_program_date_sdf));
        // The same default as ProgramEntity.getDefaultName, used when the name is left empty.
        defaultName = getString(coachDistance.getDistanceValue(isImperial())) + " " + getString(coachDifficulty.nameId);

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        nameField = new EditText(this);
        nameField.setId(R.id.activity_coach_program_name);
        nameField.setHint(defaultName);
        content.addView(nameField);
        startDateText = new TextView(this);
        startDateText.setId(R.id.start_date);
        content.addView(startDateText);
        Button raceDateButton = new Button(this);
        raceDateButton.setId(R.id.activity_coach_select_time);
        raceDateButton.setText(R.string.coach_race);
        raceDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRaceDatePicker();
            }
        });
        content.addView(raceDateButton);
        Button startButton = new Button(this);
        startButton.setId(R.id.activity_coach_start_program);
        startButton.setText(R.string.get_started);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startProgram();
            }
        });
        content.addView(startButton);
        setContentView(content);

        // calcProgramDates comes after setContentView because it writes into startDateText. It
        // must run before any button press because both handlers read the command's results.
        setupActionBar(getString(coachDifficulty.programTitleId));
        calcProgramDates();
    }

    /**
     * Works the dates out again from today and the race date, if any, and shows the start.
     */
    final void calcProgramDates() {
        // Today is taken afresh on each run. With no race date picked the command gets null, so
        // its inputs are only today and durationDays.
        calcProgramDatesCommand.initialize(Calendar.getInstance(),
                raceDate != null ? CalendarHelper.dup(raceDate) : null, durationDays);
        calcProgramDatesCommand.execute();
        // The label of the chosen start case, then a space, then the start date in the resource
        // pattern.
        startDateText.setText(getString(calcProgramDatesCommand.programStart.dateTextId) + " "
                + dateFormat.format(calcProgramDatesCommand.start.getTime()));
    }

    private void showRaceDatePicker() {
        // Race dates run from tomorrow to 365 days ahead, so today can never be picked; opened on
        // day D, the picker spans D+1 to D+365.
        long tomorrow = CalendarHelper.addDays(Calendar.getInstance(), 1).getTimeInMillis();
        long lastDate = CalendarHelper.addDays(Calendar.getInstance(), RACE_DATE_DAYS).getTimeInMillis();
        CalendarPickerDialog picker = new CalendarPickerDialog();
        // Opens on the command's raceDate from the last run, not on this class's raceDate field,
        // which is still null before the first pick.
        picker.setup(this, tomorrow, lastDate, calcProgramDatesCommand.raceDate.getTimeInMillis(),
                getString(R.string.coach_start_program_date_sdf), new CalendarPickerDialog.OnSelectedDate() {
                    @Override
                    public void selectedDate(long time) {
                        raceDate = CalendarHelper.getCalendarFromMillis(time);
                        calcProgramDates();
                    }

                    @Override
                    public void canceled() {
                    }
                }, getString(R.string.coach_race), getString(R.string.coach_cancel), getString(android.R.string.ok));
        picker.show(getFragmentManager(), "race_date");
    }

    /**
     * StartCoachProgramActivity creates the program, so this screen closes and Back does not
     * create it twice.
     */
    final void startProgram() {
        // Trimming turns a blank or spaces-only name into an empty one, so it falls back to
        // defaultName, the same text shown as the hint.
        String name = nameField.getText().toString().trim();

        Intent intent = new Intent(this, StartCoachProgramActivity.class);
        // The command's start and raceDate become the program's start and end dates; the weekly
        // totals pass on unchanged from the incoming intent.
        intent.putExtra(StartCoachProgramActivity.INTENT_PARAM_START_DATE, calcProgramDatesCommand.start.getTimeInMillis());
        intent.putExtra(StartCoachProgramActivity.INTENT_PARAM_END_DATE, calcProgramDatesCommand.raceDate.getTimeInMillis());
        intent.putExtra(StartCoachProgramActivity.INTENT_PARAM_PROGRAM_NAME, name.isEmpty() ? defaultName : name);
        intent.putExtra(StartCoachProgramActivity.INTENT_PARAM_WEEKS, calcProgramDatesCommand.numberOfWeeks);
        intent.putIntegerArrayListExtra(StartCoachProgramActivity.INTENT_PARAM_WEEKLY_TOTALS, weeklyTotals);
        intent.putExtra(StartCoachProgramActivity.INTENT_PARAM_DIFFICULTY, coachDifficulty);
        intent.putExtra(StartCoachProgramActivity.INTENT_PARAM_DISTANCE, coachDistance);
        intent.putExtra(StartCoachProgramActivity.INTENT_PARAM_IS_TODAY, calcProgramDatesCommand.startsToday);
        startActivity(intent);
        finish();
    }
}
