package com.jalsalix.plusgps.coach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsalix.networking.request.config.CoachRestoreConfig;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dataaccess.entity.coach.PhaseEntity;
import com.jalsalix.plusgps.dataaccess.entity.coach.ProgramEntity;
import com.jalsalix.plusgps.dataaccess.entity.coach.WorkoutEntity;
import com.jalsalix.plusgps.dataprovider.CoachProvider;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.plusgps.running.database.HitType;
import com.jalsalix.plusgps.running.database.ResultListener;
import com.jalsalix.plusgps.running.games.spice.RunningSpiceManager;
import com.jalsalix.plusgps.start.AppStart;
import com.jalsalix.plusgps.start.SignedIn;
import com.jalsalix.plusgps.util.CalendarHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The coach screens on the app's own database, its segment templates loaded as the main screen
 * loads them.
 */
@RunWith(RobolectricTestRunner.class)
public class CoachProgramTest {

    // as on a device, the services the app binds are the ones its manifest declares
    @Rule
    public final TestRule realServices = AppStart.realServices();

    // a runner who coaches is signed in, against the server stand-in
    @Rule
    public final SignedIn signedIn = new SignedIn();

    private Application app;
    private CoachProvider coachProvider;

    @Before
    public void loadSegmentTemplates() throws Exception {
        app = RuntimeEnvironment.getApplication();
        coachProvider = CoachProvider.getInstance(app);
        final boolean[] done = new boolean[1];
        coachProvider.createSegmentTemplates(app, new ResultListener<Boolean>() {
            @Override public void onResponse(Boolean loaded, HitType hitType) { done[0] = true; }
            @Override public void onFailure(Exception e) { done[0] = true; }
        });
        AppStart.waitFor(new Callable<Boolean>() { public Boolean call() { return done[0]; } });
    }


    private static String text(Activity activity, int rowId) {
        return ((TextView) activity.findViewById(rowId).findViewById(R.id.coach_program_selection_detail_text)).getText().toString();
    }

    /**
     * A 10K intermediate program picked on ProgramSelectionActivity, named on
     * CreateCoachProgramActivity and saved by StartCoachProgramActivity starts on the next Monday
     * (today on a Monday), ends on its race day, and has six weeks of seven workouts.
     */
    @Test
    public void chosenProgramIsStoredWithItsDatesWeeksAndWorkouts() throws Exception {
        Intent choice = new Intent(app, ProgramSelectionActivity.class)
                .putExtra(CoachDistance.KEY, CoachDistance.COACH_DISTANCE_10K.name())
                .putExtra(CoachDifficulty.KEY, CoachDifficulty.INTERMEDIATE.name());
        final Activity selection = Robolectric.buildActivity(ProgramSelectionActivity.class, choice).setup().get();
        // the weekly distances are summed from the segment templates on another thread
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() { return text(selection, R.id.coach_program_selection_weeks).length() > 0; }
        });
        selection.findViewById(R.id.coach_select_program_button).performClick();
        Intent create = shadowOf(selection).getNextStartedActivity();

        Activity naming = Robolectric.buildActivity(CreateCoachProgramActivity.class, create).setup().get();
        naming.findViewById(R.id.activity_coach_start_program).performClick();
        Intent start = shadowOf(naming).getNextStartedActivity();

        ProgramEntity program = save(start);
        assertEquals(CoachDistance.COACH_DISTANCE_10K, program.getCoachDistance());
        assertEquals(CoachDifficulty.INTERMEDIATE, program.getCoachDifficulty());
        Calendar monday = Calendar.getInstance();
        while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            monday.add(Calendar.DATE, 1);
        }
        assertEquals(0, CalendarHelper.daysDifference(monday, program.getStartDate()));
        assertEquals(41, CalendarHelper.daysDifference(program.getStartDate(), program.getEndDate()));
        assertEquals(6, program.getPhases().size());
        for (PhaseEntity phase : program.getPhases()) {
            assertEquals(7, phase.getWorkouts().size());
        }
        assertNotNull(program.getWorkoutByDate(program.getEndDate()));
    }

    /** Saves the program as StartCoachProgramActivity does when it opens; returns it. */
    private ProgramEntity save(Intent start) throws Exception {
        final Activity saving = Robolectric.buildActivity(StartCoachProgramActivity.class, start).setup().get();
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) saving.findViewById(R.id.done_loading_coach_program_start)).getText().length() > 0;
            }
        });
        return coachProvider.getPendingProgramFromCacheSync();
    }

    /** Saves a new 10K intermediate program, named as given, that began the day before yesterday. */
    private ProgramEntity saveProgramStartedTwoDaysAgo(String name) throws Exception {
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, -2);
        ArrayList<Integer> weeklyTotals = new ArrayList<>(Arrays.asList(29000, 32000, 36000, 39000, 42000, 25000));
        Intent intent = new Intent(app, StartCoachProgramActivity.class)
                .putExtra(StartCoachProgramActivity.INTENT_PARAM_START_DATE, start.getTimeInMillis())
                .putExtra(StartCoachProgramActivity.INTENT_PARAM_END_DATE, CalendarHelper.addDays(start, 41).getTimeInMillis())
                .putExtra(StartCoachProgramActivity.INTENT_PARAM_PROGRAM_NAME, name)
                .putExtra(StartCoachProgramActivity.INTENT_PARAM_WEEKS, 6)
                .putIntegerArrayListExtra(StartCoachProgramActivity.INTENT_PARAM_WEEKLY_TOTALS, weeklyTotals)
                .putExtra(StartCoachProgramActivity.INTENT_PARAM_DIFFICULTY, CoachDifficulty.INTERMEDIATE)
                .putExtra(StartCoachProgramActivity.INTENT_PARAM_DISTANCE, CoachDistance.COACH_DISTANCE_10K)
                .putExtra(StartCoachProgramActivity.INTENT_PARAM_IS_TODAY, false);
        return save(intent);
    }

    /** The in-progress screen of a new 10K intermediate program that began the day before yesterday. */
    private Activity programStartedTwoDaysAgo() throws Exception {
        ProgramEntity program = saveProgramStartedTwoDaysAgo("");
        Intent open = new Intent(app, CoachInProgressActivity.class).putExtra("programId", program.getProgramId());
        Activity inProgress = Robolectric.buildActivity(CoachInProgressActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return inProgress;
    }

    /** The first day's rest, opened from the week's list and marked done on its card, is stored as done. */
    @Test
    public void restDayMarkedDoneIsStored() throws Exception {
        Activity inProgress = programStartedTwoDaysAgo();
        ListView week = (ListView) inProgress.findViewById(R.id.coach_landing_list);
        week.performItemClick(week.getChildAt(0), 0, 0);
        Intent card = shadowOf(inProgress).getNextStartedActivity();

        ActivityController<CoachDetailCardActivity> controller = Robolectric.buildActivity(CoachDetailCardActivity.class, card).setup();
        Button markAsDone = (Button) controller.get().findViewById(R.id.mark_as_done_button);
        assertEquals(app.getString(R.string.coach_mark_as_done), markAsDone.getText().toString());
        markAsDone.performClick();
        assertEquals(app.getString(R.string.coach_unmark_as_done), markAsDone.getText().toString());
        controller.pause().stop().destroy();

        int workoutId = card.getIntExtra(CoachDetailCardActivity.INTENT_PARAM_WORKOUT_ID, -1);
        assertEquals(WorkoutEntity.STATUS_MANUAL, coachProvider.getWorkoutFromCacheByIdSync(workoutId).getStatus());
    }

    /** Marked done, paused and resumed, then unmarked and left: the rest day is stored as not done. */
    @Test
    public void restDayUnmarkedAfterReturningIsStored() throws Exception {
        Activity inProgress = programStartedTwoDaysAgo();
        ListView week = (ListView) inProgress.findViewById(R.id.coach_landing_list);
        week.performItemClick(week.getChildAt(0), 0, 0);
        Intent card = shadowOf(inProgress).getNextStartedActivity();

        ActivityController<CoachDetailCardActivity> controller = Robolectric.buildActivity(CoachDetailCardActivity.class, card).setup();
        Button markAsDone = (Button) controller.get().findViewById(R.id.mark_as_done_button);
        markAsDone.performClick();
        controller.pause().resume();
        markAsDone.performClick();
        assertEquals(app.getString(R.string.coach_mark_as_done), markAsDone.getText().toString());
        controller.pause().stop().destroy();

        int workoutId = card.getIntExtra(CoachDetailCardActivity.INTENT_PARAM_WORKOUT_ID, -1);
        assertEquals(WorkoutEntity.STATUS_INCOMPLETE, coachProvider.getWorkoutFromCacheByIdSync(workoutId).getStatus());
    }

    /**
     * The info button of the running week sums up what it plans: week 1 of 6, 29 km (18 mi, the
     * default unit) in five runs.
     */
    @Test
    public void weekSummaryShowsTheWeeksPlannedDistanceAndRuns() throws Exception {
        Activity inProgress = programStartedTwoDaysAgo();
        inProgress.findViewById(R.id.info_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.coach_week_current_vs_total, "1", "6"),
                ((TextView) inProgress.findViewById(R.id.coach_landing_summary_week_count)).getText().toString());
        assertEquals(app.getString(R.string.coach_distance, "18", app.getString(R.string.units_mi)),
                text(inProgress, R.id.coach_landing_summary_week));
        assertEquals(app.getString(R.string.coach_distance, "5", app.getString(R.string.home_goal_runs)),
                text(inProgress, R.id.coach_landing_summary_runner));
    }

    /** Runs of 3 km and 2 km on one run day of the program add 5 km to its distance, not 8. */
    @Test
    public void secondRunOfADayAddsOnlyItsOwnDistance() throws Exception {
        String programId = saveProgramStartedTwoDaysAgo("").getProgramId();
        ProgramEntity program = coachProvider.getProgramFromCacheByIdSync(programId);
        Calendar day = CalendarHelper.dup(program.getStartDate());
        while (program.getWorkoutByDate(day).getTargetDistance() == 0) {
            day.add(Calendar.DATE, 1);
        }
        day.set(Calendar.HOUR_OF_DAY, 8);
        float before = program.getActualMetres();
        for (float km : new float[]{3, 2}) {
            Run run = new Run();
            run.setDate(day.getTime());
            run.setDistance(km);
            run.generateNewRunUUID();
            coachProvider.updateProgramByDay(run, run.getRunCalendar(), true);
        }
        assertEquals(before + 5000, coachProvider.getProgramFromCacheByIdSync(programId).getActualMetres(), 1);
    }

    /**
     * Signed in against the server stand-in, a named program is backed up as it is saved; on an
     * install without coach data, CoachProvider restores it as the main screen's start does: with
     * its name, its six phases and their seven workouts each.
     */
    @Test
    public void backedUpProgramIsRestoredWithItsNamePhasesAndWorkouts() throws Exception {
        RunningSpiceManager spiceManager = new RunningSpiceManager();
        spiceManager.start(app);
        try {
            final String programId = saveProgramStartedTwoDaysAgo("Spring 10K").getProgramId();
            AppStart.waitFor(new Callable<Boolean>() {
                public Boolean call() { return coachProvider.getProgramFromCacheByIdSync(programId).isSynced(); }
            });
            coachProvider.deleteAllCoachDataSync();

            final Object[] restored = new Object[1];
            coachProvider.restorePrograms(app, new CoachRestoreConfig(), spiceManager, new ResultListener<ArrayList<ProgramEntity>>() {
                @Override public void onResponse(ArrayList<ProgramEntity> programs, HitType hitType) { restored[0] = programs; }
                @Override public void onFailure(Exception e) { restored[0] = e; }
            });
            AppStart.waitFor(new Callable<Boolean>() { public Boolean call() { return restored[0] != null; } });

            ProgramEntity program = coachProvider.getProgramFromCacheByIdSync(programId);
            assertEquals("Spring 10K", program.getName());
            assertEquals(6, program.getPhases().size());
            for (PhaseEntity phase : program.getPhases()) {
                assertEquals(7, phase.getWorkouts().size());
            }
        } finally {
            spiceManager.shouldStop();
        }
    }
}
