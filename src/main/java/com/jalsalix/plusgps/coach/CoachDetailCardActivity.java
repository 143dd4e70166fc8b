/*
 * Shows one day of a coaching program as a detail card: the week and day, the total distance, a
 * list of segment descriptions, and one bottom action chosen from the program flags and the
 * workout date. The static showWorkoutDayFor flattens a program's workout for a date into intent
 * extras. onCreate then reads those extras back through retrieveBundleObjects, under the
 * INTENT_PARAM_* keys, into fields. The fields are used by the view setup, the segment adapter and
 * the click handlers. A workout that is not a run can be marked or unmarked as done; onPause saves
 * the status and backs up the program only when the status differs from what was stored.
 */
package com.jalsalix.plusgps.coach;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalsalix.plusgps.CoachShieldLayout;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.RunSetupActivity;
import com.jalsalix.plusgps.TextViewGothic;
import com.jalsalix.plusgps.TextViewRobotoBold;
import com.jalsalix.plusgps.TextViewRobotoRegular;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dataaccess.entity.coach.GoalEntity;
import com.jalsalix.plusgps.dataaccess.entity.coach.PhaseEntity;
import com.jalsalix.plusgps.dataaccess.entity.coach.ProgramEntity;
import com.jalsalix.plusgps.dataaccess.entity.coach.SegmentEntity;
import com.jalsalix.plusgps.dataaccess.entity.coach.WorkoutEntity;
import com.jalsalix.plusgps.dataprovider.CoachProvider;
import com.jalsalix.plusgps.dataprovider.ProfileProvider;
import com.jalsalix.plusgps.dataprovider.RunProvider;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.model.challenge.DistanceChallenge;
import com.jalsalix.plusgps.model.run.RunDifficulty;
import com.jalsalix.plusgps.model.template.ChallengeRunTemplate;
import com.jalsalix.plusgps.model.template.ProfileRunTemplate;
import com.jalsalix.plusgps.util.CalendarHelper;
import com.jalsalix.plusgps.util.Utils;
import com.jalsalix.temp.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class CoachDetailCardActivity extends CoachSelectionActivity {

    public static final String TAG = CoachDetailCardActivity.class.getSimpleName();

    /**
     * Extra keys written by showWorkoutDayFor and read back by retrieveBundleObjects; a caller
     * that builds its own intent must supply every one of them, or the card logs an error.
     */
    public static final String INTENT_PARAM_COACH_DISTANCE = "coach_distance_enum";
    public static final String INTENT_PARAM_WEEK_NUMBER = "coach_week_number";
    public static final String INTENT_PARAM_DAY_NUMBER = "coach_day_number";
    public static final String INTENT_PARAM_SEGMENT_DISTANCE_IN_METERS = "coach_segment_distance";
    public static final String INTENT_PARAM_COMPLETED_SEGMENT_DISTANCE_IN_METERS = "coach_completed_segment_distance";
    public static final String INTENT_PARAM_SEGMENT_DETAILS = "coach_segment_details";
    public static final String INTENT_PARAM_WORKOUT_DETAILS = "coach_workout_details";
    public static final String INTENT_PARAM_PROGRAM_ID = "coach_program_id";
    public static final String INTENT_PARAM_DATE_OF_WORKOUT_IN_MILLIS = "coach_date_of_workout_in_millis";
    public static final String INTENT_PARAM_WORKOUT_IS_RUN = "coach_workout_is_run";
    public static final String INTENT_PARAM_WORKOUT_ID = "coach_workout_id";
    public static final String INTENT_PARAM_PROGRAM_PENDING = "coach_program_pending";
    public static final String INTENT_PARAM_PROGRAM_EDITABLE = "coach_program_can_edit";
    /**
     * Used only to format the day of the run in the debug log of showWorkoutDayFor.
     */
    private static final SimpleDateFormat loggingSimpleDateFormat = new SimpleDateFormat("dd HH:mm:ss");
    private CoachProvider coachProvider;
    private ProfileProvider profileProvider;
    private RunProvider runProvider;
    /**
     * False until the first showCorrectMarkAsDoneText call, which only sets the label; every later
     * call flips the workout status.
     */
    private boolean canChangeStatus = false;
    private TextViewGothic weekText;
    private TextViewRobotoRegular totalRunDistanceText;
    private TextViewRobotoBold listHeader;
    private CoachShieldLayout coachShieldLayout;
    private CoachDistance coachDistance;
    private Button markAsDone;
    private ListView listView;
    private boolean workoutIsRun;
    private long workoutTimestamp;
    /**
     * Parallel per-segment arrays from the intent, indexed the same way as segmentDetails: planned
     * goal target and completed goal amount, in meters.
     */
    private float[] segmentDistanceMeters;
    private float[] completedDistanceMeters;
    private String[] segmentDetails;
    private String workoutDetails;
    private String programId;
    /**
     * Sums of the two arrays above, truncated to whole meters; the run button compares them to
     * choose between a free run and a challenge for the remaining distance.
     */
    private int totalDistanceMeters;
    private int actualDistanceMeters;
    private Unit unit;
    private boolean pendingProgram;
    private int day;
    private int week;

    private int workoutId;
    private WorkoutEntity workoutEntity;
    private ProfileDao profileDao;
    private boolean editProgram;
    /**
     * Flips between -1 and 1 on each mark-as-done click. It is 1 only after an odd number of
     * clicks since the last save, meaning the status differs from what was stored, so onPause
     * saves only then.
     */
    private int markedButtonTracker = -1;

    /**
     * Starts CoachDetailCardActivity with the data of the program's workout on the given day.
     * Does nothing if there is no workout with segments on that day, and shows an error toast
     * if the program or the day is missing.
     *
     * @param activity the context from which to start the new activity
     * @param coachProvider used to check whether the workout is a run
     * @param fullProgram the full program the workout belongs to
     * @param dayOfRun the day of the workout
     */
    public static void showWorkoutDayFor(final Context activity, CoachProvider coachProvider, ProgramEntity fullProgram, Calendar dayOfRun) {
        // The day is formatted only when non-null, so a null date is logged instead of throwing.
        Log.d("CoachReminderReceiver", String.format("Day of Run = %s", dayOfRun != null ? loggingSimpleDateFormat.format(dayOfRun.getTime()) : null));
        if (fullProgram == null || dayOfRun == null) {
            // Posting to the main looper shows the toast on the UI thread, whatever thread calls
            // this method.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() { // Do this on the UI thread.
                @Override
                public void run() {
                    Toast.makeText(activity, R.string.coach_error, Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }

        // Zero-based offset from the program start, so the start date itself gives 0; the extra
        // adds 1 to make it a 1-based day number.
        int day = CalendarHelper.daysDifference(fullProgram.getStartDate(), dayOfRun);
        WorkoutEntity workout = fullProgram.getWorkoutByDate(dayOfRun);
        int week = 1;
        int phaseNumber = 1;
        boolean foundWeek = false;

        // Find the week (phase) number of the workout
        for (PhaseEntity phase : fullProgram.getPhases()) {
            for (WorkoutEntity phaseWorkout : phase.getWorkouts()) {
                if (!foundWeek && phaseWorkout.equals(workout)) {
                    week = phaseNumber;
                    foundWeek = true;
                }
            }
            phaseNumber++;
        }

        int segmentCount = 0;
        // With no workout or no segment list, no activity starts and no toast is shown, unlike the
        // missing program or date case above.
        if (workout != null && workout.getSegments() != null) {
            // allSegments only holds each segment briefly so its name can be looked up;
            // segmentCount and arraySpot always advance together, so both index the same slot.
            SegmentEntity[] allSegments = new SegmentEntity[workout.getSegments().size()];

            String[] segmentDetailsFromWorkout = new String[workout.getSegments().size()];
            float[] segmentDistanceMeters = new float[workout.getSegments().size()];
            float[] completedDistanceMeters = new float[workout.getSegments().size()];
            int arraySpot = 0;

            for (SegmentEntity segment : workout.getSegments()) {
                //Get the segment details
                allSegments[segmentCount] = segment;
                segmentDetailsFromWorkout[arraySpot] = CoachProvider.getCoachString(activity, allSegments[segmentCount].getName());

                //Get Goal which is nested one layer further down
                for (GoalEntity goalEntity : segment.getGoals()) {
                    segmentDistanceMeters[arraySpot] = goalEntity.getTarget();
                    completedDistanceMeters[arraySpot] = goalEntity.getActual();
                }
                arraySpot++;
                segmentCount++;
            }

            long workoutTimestamp = dayOfRun.getTimeInMillis();
            Intent i = new Intent(activity, CoachDetailCardActivity.class);
            i.putExtra(INTENT_PARAM_SEGMENT_DETAILS, segmentDetailsFromWorkout);
            i.putExtra(INTENT_PARAM_PROGRAM_ID, fullProgram.getProgramId());
            // Stored as a serializable extra and read back with getSerializableExtra into
            // coachDistance.
            i.putExtra(INTENT_PARAM_COACH_DISTANCE, CoachDistance.fromCategoryId(fullProgram.getCategoryId()));

            // Day 0 from daysDifference becomes day 1 on the card.
            i.putExtra(INTENT_PARAM_DAY_NUMBER, day + 1);
            i.putExtra(INTENT_PARAM_WORKOUT_ID, workout.getId());
            i.putExtra(INTENT_PARAM_WEEK_NUMBER, week);
            i.putExtra(INTENT_PARAM_SEGMENT_DISTANCE_IN_METERS, segmentDistanceMeters);
            i.putExtra(INTENT_PARAM_COMPLETED_SEGMENT_DISTANCE_IN_METERS, completedDistanceMeters);
            i.putExtra(INTENT_PARAM_WORKOUT_DETAILS, CoachProvider.getCoachString(activity, workout.getDetails()));
            i.putExtra(INTENT_PARAM_WORKOUT_IS_RUN, coachProvider.isARunWorkout(activity, workout));
            i.putExtra(INTENT_PARAM_DATE_OF_WORKOUT_IN_MILLIS, workoutTimestamp);
            // Always true from this path, so the card treats the program as pending; combined with
            // the editable flag below, this decides which bottom view is shown.
            i.putExtra(INTENT_PARAM_PROGRAM_PENDING, true);
            i.putExtra(INTENT_PARAM_PROGRAM_EDITABLE, fullProgram.canEditCompletedProgram());
            activity.startActivity(i);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The providers and the DAO must be set before initialize, which reads the workout from
        // the cache and needs the profile unit.
        super.onCreate(savedInstanceState);
        coachProvider = CoachProvider.getInstance(this);
        profileProvider = ProfileProvider.getInstance(this);
        runProvider = RunProvider.getInstance(this);
        profileDao = ProfileDao.getInstance(this);
        setContentView(R.layout.coach_activity_detail_card);
        initialize();
    }

    private void initialize() {
        //Set up the back button and title of the action bar
        setupActionBar(getString(R.string.coach_details));

        // Unit for the singular or plural unit words and the short unit labels. Number formatting
        // calls isImperial directly instead.
        unit = isImperial() ? Unit.mi : Unit.km;

        //Make sure the bundle passed all of the data
        if (!retrieveBundleObjects()) {
            Log.e(TAG, "failed in retrieving objects from bundle");
        }

        weekText = (TextViewGothic) findViewById(R.id.week_number);

        totalRunDistanceText = (TextViewRobotoRegular) findViewById(R.id.total_miles);

        coachShieldLayout = (CoachShieldLayout) findViewById(R.id.coach_shield_placeholder);

        markAsDone = (Button) findViewById(R.id.mark_as_done_button);

        // Needs the distance arrays filled by retrieveBundleObjects above; setRunLengths and
        // clickedRunButton read these sums.
        totalDistanceMeters = getTotalRunDistance();
        actualDistanceMeters = getActualRunDistance();
        coachShieldLayout.setupShield(coachDistance, isImperial(), true, pendingProgram ? 1 : 3);

        listView = (ListView) findViewById(R.id.segments_list);

        // Inflate the header with the list as parent (not attached) so it keeps its layout params
        RelativeLayout dummyRootView = (RelativeLayout) getLayoutInflater().inflate(
                R.layout.coach_activity_list_header, listView, false);
        listHeader = (TextViewRobotoBold) dummyRootView.findViewById(R.id.list_header);
        // Passing false for isSelectable keeps the header from being clicked or focused as a list
        // row.
        listView.addHeaderView(dummyRootView, null, false);

        listView.setDivider(null);
        listView.setAdapter(new SegmentsAdapter());
        // Loaded after the list is set up but before showProperBottomView, because
        // showCorrectMarkAsDoneText reads this entity's status.
        workoutEntity = coachProvider.getWorkoutFromCacheByIdSync(workoutId);

        // Display the data read from the bundle
        setRunLengths();
        setDayAndWeekText();
        showProperBottomView();
    }

    private void showProperBottomView() {
        // Midnight today plus one day gives the start of tomorrow. A workout dated any time today
        // or earlier counts as due now; anything from tomorrow on counts as a later date.
        Calendar today = new GregorianCalendar();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        today.add(Calendar.DATE, 1);
        // When the pending and editable flags are equal, no bottom action is shown; from
        // showWorkoutDayFor, pending is always true, so this happens for programs that can edit
        // completed workouts.
        if (pendingProgram == editProgram) {
            // Hide all bottom views
            renderViewUseless(findViewById(R.id.run_button));
            renderViewUseless(findViewById(R.id.later_date_text));
            renderViewUseless(findViewById(R.id.mark_as_done_button));
        } else if (today.getTimeInMillis() <= workoutTimestamp) {
            Calendar day = Calendar.getInstance();
            day.setTimeInMillis(workoutTimestamp);
            final String date = DateFormat
                    .getDateInstance(DateFormat.LONG, Locale.getDefault())
                    .format(day.getTime());
            final TextViewRobotoRegular dateView = (TextViewRobotoRegular) findViewById(R.id.later_date_text);
            dateView.setText(getString(R.string.coach_workout_details_date, date));
            renderViewUseless(findViewById(R.id.run_button));
            renderViewUseless(findViewById(R.id.mark_as_done_button));
        } else {
            // A due run offers the run button; any other due workout gets the mark-as-done button,
            // labelled by its current status.
            if (workoutIsRun) {
                renderViewUseless(findViewById(R.id.mark_as_done_button));
                renderViewUseless(findViewById(R.id.later_date_text));
            } else {
                showCorrectMarkAsDoneText();
                renderViewUseless(findViewById(R.id.run_button));
                renderViewUseless(findViewById(R.id.later_date_text));
            }
        }
    }

    /**
     * Called once from setup and again on each button click. The first call only picks the label
     * from the stored status, for example manual gives the undo label. Each later call flips the
     * status: manual becomes incomplete and the label reverts, while any other status becomes
     * manual and the label changes to undo. The status change stays in memory until onPause saves
     * it.
     */
    protected void showCorrectMarkAsDoneText() {
        final boolean isWorkoutManual = workoutEntity.getStatus().equalsIgnoreCase(WorkoutEntity.STATUS_MANUAL);
        boolean displayUndoText;
        if (canChangeStatus) {
            changeWorkoutStatus(isWorkoutManual);
            displayUndoText = !isWorkoutManual;
        } else {
            canChangeStatus = true;
            displayUndoText = isWorkoutManual;
        }

        if (displayUndoText) {
            markAsDone.setText(R.string.coach_unmark_as_done);
        } else {
            markAsDone.setText(R.string.coach_mark_as_done);
        }
    }

    /**
     * Any status other than manual, not only incomplete, becomes manual.
     */
    private void changeWorkoutStatus(final boolean isWorkoutManual) {
        if (isWorkoutManual) {
            workoutEntity.setStatus(WorkoutEntity.STATUS_INCOMPLETE);
        } else {
            workoutEntity.setStatus(WorkoutEntity.STATUS_MANUAL);
        }
    }

    /**
     * Invisible rather than gone, so the view still takes its space in the layout, and it is also
     * made unclickable and disabled.
     */
    private void renderViewUseless(View view) {
        view.setVisibility(View.INVISIBLE);
        view.setClickable(false);
        view.setEnabled(false);
    }

    /**
     * Both parts are formatted first, then combined by a third resource string that sets their
     * order.
     */
    private void setDayAndWeekText() {
        String dayBase = getString(R.string.coach_day_number, day);
        String weekBase = getString(R.string.coach_week_number, week);
        weekText.setText(getString(R.string.coach_week_day_string, weekBase, dayBase));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onBackPressed();
        //Kill the activity
        this.finish();
        return true;
    }

    /**
     * Adds up all of the distances in the segments array for total distance of run
     *
     * @return total distance
     */
    private int getTotalRunDistance() {
        int sum = 0;
        // The float is added into an int by compound assignment, so it truncates at each step; for
        // example targets 400.5 and 400.5 give 400, then 800, not 801.
        for (int i = segmentDistanceMeters.length - 1; i >= 0; --i) {
            sum += segmentDistanceMeters[i];
        }
        return sum;
    }

    /**
     * Adds up all of the completed distances of the segments for the distance already run
     *
     * @return completed distance
     */
    private int getActualRunDistance() {
        int sum = 0;
        // Loops over the length of the target array and reads the completed array at the same
        // index.
        for (int i = segmentDistanceMeters.length - 1; i >= 0; --i) {
            sum += completedDistanceMeters[i];
        }
        return sum;
    }

    private void setRunLengths() {
        // The total in meters is converted and formatted for the user's unit system; the same
        // amount fills both the total label and the header.
        final String amount = Utils.formatNumberUnit(totalDistanceMeters, Unit.m, isImperial());

        totalRunDistanceText.setText(getString(R.string.coach_distance, amount,
                Utils.capitalizeString(displayDistanceUnitWord(totalDistanceMeters))));
        // workoutDetails is a format string from the intent that takes the formatted amount and
        // then the short unit label.
        listHeader.setText(String.format(workoutDetails, amount, displayDistanceUnitShorthand()));
    }

    /**
     * Presence of most keys is checked first, then each value is read in order into its field.
     * Because -1 marks a missing int or long, a real week, day, workout id or timestamp of -1 is
     * also rejected. Returns false at the first problem, leaving later fields unset.
     */
    private boolean retrieveBundleObjects() {
        if (!getIntent().hasExtra(INTENT_PARAM_COACH_DISTANCE)) {
            Log.e(TAG, "Bundle did not include CoachDistance object");
            return false;
        } else if (!getIntent().hasExtra(INTENT_PARAM_PROGRAM_EDITABLE)) {
            Log.e(TAG, "Bundle did not include Program Editable boolean");
            return false;
        } else if (!getIntent().hasExtra(INTENT_PARAM_WEEK_NUMBER)) {
            Log.e(TAG, "Bundle did not include week number object");
            return false;
        } else if (!getIntent().hasExtra(INTENT_PARAM_PROGRAM_ID)) {
            Log.e(TAG, "Bundle did not include program id string");
            return false;
        } else if (!getIntent().hasExtra(INTENT_PARAM_DAY_NUMBER)) {
            Log.e(TAG, "Bundle did not include day number object");
            return false;
        } else if (!getIntent().hasExtra(INTENT_PARAM_SEGMENT_DISTANCE_IN_METERS)) {
            Log.e(TAG, "Bundle did not include float[] object");
            return false;
        } else if (!getIntent().hasExtra(INTENT_PARAM_SEGMENT_DETAILS)) {
            Log.e(TAG, "Bundle did not include int[] object");
            return false;
        } else if (!getIntent().hasExtra(INTENT_PARAM_WORKOUT_DETAILS)) {
            Log.e(TAG, "Bundle did not include int object");
            return false;
        } else if (!getIntent().hasExtra(INTENT_PARAM_WORKOUT_IS_RUN)) {
            Log.e(TAG, "Bundle did not include boolean object");
            return false;
        } else if (!getIntent().hasExtra(INTENT_PARAM_DATE_OF_WORKOUT_IN_MILLIS)) {
            Log.e(TAG, "Bundle did not include long object");
            return false;
        } else if (!getIntent().hasExtra(INTENT_PARAM_PROGRAM_PENDING)) {
            Log.e(TAG, String.format("Bundle did not include boolean object %s", INTENT_PARAM_PROGRAM_PENDING));
            return false;
        } else if ((coachDistance = (CoachDistance) getIntent().getSerializableExtra(INTENT_PARAM_COACH_DISTANCE)) == null) {
            Log.e(TAG, "CoachDistance object is null");
            return false;
        } else if ((week = getIntent().getIntExtra(INTENT_PARAM_WEEK_NUMBER, -1)) == -1) {
            Log.e(TAG, "week number not integer");
            return false;
        } else if ((day = getIntent().getIntExtra(INTENT_PARAM_DAY_NUMBER, -1)) == -1) {
            Log.e(TAG, "day number not integer");
            return false;
        } else if ((segmentDistanceMeters = getIntent().getFloatArrayExtra(INTENT_PARAM_SEGMENT_DISTANCE_IN_METERS)) == null) {
            Log.e(TAG, "segmentDistanceInMeters not a float[]");
            return false;
        } else if ((completedDistanceMeters = getIntent().getFloatArrayExtra(INTENT_PARAM_COMPLETED_SEGMENT_DISTANCE_IN_METERS)) == null) {
            Log.e(TAG, "completedDistanceMeters not a float[]");
            return false;
        } else if ((segmentDetails = getIntent().getStringArrayExtra(INTENT_PARAM_SEGMENT_DETAILS)) == null) {
            Log.e(TAG, "segmentDetails not a int[]");
            return false;
        } else if ((workoutDetails = getIntent().getStringExtra(INTENT_PARAM_WORKOUT_DETAILS)) == null) {
            Log.e(TAG, "workoutDetails not String[]");
            return false;
        } else if ((programId = getIntent().getStringExtra(INTENT_PARAM_PROGRAM_ID)) == null) {
            Log.e(TAG, "Program Id not a String");
            return false;
        } else if ((workoutId = getIntent().getIntExtra(INTENT_PARAM_WORKOUT_ID, -1)) == -1) {
            Log.e(TAG, "Workout Id was not an integer");
            return false;
        } else {
            // The three booleans default to false, but their presence was checked above.
            workoutIsRun = getIntent().getBooleanExtra(INTENT_PARAM_WORKOUT_IS_RUN, false);
            pendingProgram = getIntent().getBooleanExtra(INTENT_PARAM_PROGRAM_PENDING, false);
            editProgram = getIntent().getBooleanExtra(INTENT_PARAM_PROGRAM_EDITABLE, false);
            // Read last, so a -1 timestamp returns false after every other field has been set.
            if ((workoutTimestamp = getIntent().getLongExtra(INTENT_PARAM_DATE_OF_WORKOUT_IN_MILLIS, -1)) == -1) {
                Log.e(TAG, "timestamp not a long");
                return false;
            }
        }

        return true;
    }

    /**
     * Flips the tracker before changing the status, so an even number of clicks since the last
     * save leaves it at -1 and onPause skips saving.
     */
    public void clickedMarkDoneButton(View v) {
        markedButtonTracker *= -1;
        showCorrectMarkAsDoneText();
    }

    /**
     * Starts a run setup. Once the completed total reaches the target, it is a plain profile run;
     * otherwise it is a distance challenge for what is left.
     */
    public void clickedRunButton(View v) {

        if (actualDistanceMeters >= totalDistanceMeters) {
            Intent runIntent = new Intent(this, RunSetupActivity.class);
            ProfileRunTemplate runTemplate = new ProfileRunTemplate(profileProvider.getProfileStats(), runProvider.getLastRun(), profileDao.getDistanceUnit(), Unit.min);
            runIntent.putExtra("runTemplate", runTemplate);
            startActivity(runIntent);

        } else {
            Unit preferredUnit;
            if (isImperial()) {
                preferredUnit = Unit.mi;
            } else {
                preferredUnit = Unit.km;
            }
            // Example: a 5000 m target with 2000 m done leaves 3000 m, which is rounded into km or
            // mi by coachRounding for the challenge distance.
            int difference = totalDistanceMeters - actualDistanceMeters;
            float displayDistance = Utils.coachRounding(difference, Unit.m, preferredUnit);
            DistanceChallenge distanceChallenge = new DistanceChallenge(preferredUnit, displayDistance,
                    RunDifficulty.SET_YOUR_OWN, "Unknown", true, false, 0);

            ChallengeRunTemplate challengeRunTemplate = new ChallengeRunTemplate(profileProvider.getProfileStats(),
                    runProvider.getLastRun(), distanceChallenge, preferredUnit, Unit.min, true);
            Intent runIntent = new Intent(this, RunSetupActivity.class);
            runIntent.putExtra("runTemplate", challengeRunTemplate);
            startActivity(runIntent);
        }
    }

    /**
     * Saves the changed workout status and backs up the program when the activity is paused
     **/
    @Override
    protected void onPause() {
        // Saves the in-memory status to storage, then reloads the program from the cache and backs
        // it up through the inherited spiceManager.
        if (markedButtonTracker == 1) {
            coachProvider.update(workoutEntity);
            ProgramEntity oldProgram = coachProvider.getProgramFromCacheByIdSync(programId);
            coachProvider.backupProgram(oldProgram, spiceManager);
            // Reset so a later pause without new clicks does not save again.
            markedButtonTracker = -1;
        }
        // The save runs before the superclass pause.
        super.onPause();
    }

    /**
     * Singular only when the converted value is within 0.001 of one unit; for example 1000 m in km
     * gives 1.0 and the singular word, while 1500 m gives 1.5 and the plural.
     */
    private String displayDistanceUnitWord(float meters) {
        float val = UnitValue.convert(Unit.m, meters, unit);
        float left = val - 1.0f;
        if (left <= 0.001 && left >= -0.001) {
            // singular form
            return getString(unit == Unit.km
                            ? R.string.units_km_singular
                            : R.string.units_mi_singular
            ).toLowerCase(Locale.getDefault());

        } else {
            // plural form
            return getString(
                    unit == Unit.km
                            ? R.string.units_km
                            : R.string.units_mi
            ).toLowerCase(Locale.getDefault());
        }
    }

    /**
     * Short unit label, lowercased in the default locale, passed as the second argument to the
     * header and segment format strings.
     */
    private String displayDistanceUnitShorthand() {
        return getString(unit == Unit.km
                ? R.string.units_km_short
                : R.string.units_mi_short
        ).toLowerCase(Locale.getDefault());
    }

    /**
     * One row per entry in segmentDetails; getItem and getItemId are not used, so they return
     * placeholders. Rows are reused through a ViewHolder stored in the view's tag.
     */
    private class SegmentsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The count follows the description array; getView also reads the target array at the
            // same position, so both must be the same length.
            return segmentDetails.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.coach_segment_descriptions_list, parent, false);
                viewHolder.number = (TextViewRobotoBold) convertView.findViewById(R.id.segment_number);
                viewHolder.description = (TextViewRobotoRegular) convertView.findViewById(R.id.segment_details);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Rows are numbered from 1 using the adapter position, so the list header does not
            // shift the numbering.
            viewHolder.number.setText(String.valueOf(position + 1) + ".");
            String displayedDistance = Utils.formatNumberUnit(segmentDistanceMeters[position], Unit.m, isImperial());
            // Each description is a format string that takes the formatted segment target and the
            // short unit label.
            viewHolder.description.setText(String.format(segmentDetails[position], displayedDistance, displayDistanceUnitShorthand()));
            return convertView;
        }

        private class ViewHolder {
            private TextViewRobotoBold number;
            private TextViewRobotoRegular description;
        }
    }

    /**
     * Protected accessors let subclasses and code in the same package read or replace state that
     * the setup code otherwise fills from the intent and views.
     */
    protected boolean isCanChangeStatus() {
        return canChangeStatus;
    }

    protected WorkoutEntity getWorkoutEntity() {
        return workoutEntity;
    }

    protected void setWorkoutEntity(WorkoutEntity workoutEntity) {
        this.workoutEntity = workoutEntity;
    }

    protected void setMarkAsDone(Button markAsDone) {
        this.markAsDone = markAsDone;
    }

    protected void setWeek(int week) {
        this.week = week;
    }

    protected void setDay(int day) {
        this.day = day;
    }
}
