package com.jalsalix.plusgps.manual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.achievement.AchievementsActivity;
import com.jalsalix.plusgps.achievement.LevelAchievementItem;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dataprovider.ChallengeProvider;
import com.jalsalix.plusgps.dataprovider.ProfileProvider;
import com.jalsalix.plusgps.dataprovider.RunProvider;
import com.jalsalix.plusgps.database.DatabaseHelper;
import com.jalsalix.plusgps.levels.LevelType;
import com.jalsalix.plusgps.model.Achievement;
import com.jalsalix.plusgps.model.AchievementTypes;
import com.jalsalix.plusgps.model.Details;
import com.jalsalix.plusgps.model.Interval;
import com.jalsalix.plusgps.model.RunningAchievements;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.plusgps.start.AppStart;
import com.jalsalix.plusgps.summary.ActivitySummary;
import com.jalsalix.plusgps.summary.Summary;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A manual run entered, edited and deleted through its screens, and the summary after a run, on
 * the app's own database; the profile is a 70 kg runner in miles.
 */
@RunWith(RobolectricTestRunner.class)
public class ManualRunTest {

    // as on a device, the services the app binds are the ones its manifest declares
    @Rule
    public final TestRule realServices = AppStart.realServices();

    private Application app;
    private RunProvider runProvider;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        runProvider = RunProvider.getInstance(app);
        ProfileDao.getInstance(app).setDistanceUnit(Unit.mi);
        ProfileDao.getInstance(app).setWeight(new UnitValue(Unit.kg, 70));
        // the profile the app keeps (an anonymous one, signed out), and a history of its own,
        // whatever other tests stored
        ProfileProvider.getInstance(app).getProfile();
        DatabaseHelper.getInstance(app).clearTables(new Class<?>[] {Run.class});
    }


    /** Taps a field of the form and, in the picker it opens, scrolls each column to the given row. */
    private static void pick(Activity entry, int fieldId, int... rows) {
        entry.findViewById(fieldId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        int[] columns = {R.id.nike_plus_picker_first_column, R.id.nike_plus_picker_second_column, R.id.nike_plus_picker_third_column};
        for (int i = 0; i < rows.length; i++) {
            ((ListView) picker.findViewById(columns[i]).findViewById(R.id.manual_run_picker_list)).setSelection(rows[i]);
            shadowOf(Looper.getMainLooper()).idle();
        }
        picker.findViewById(R.id.accept).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A manual run of 4.12 mi in 38:10 (470 cal, 1722 fuel), stored the given days ago. */
    private Run savedRun(int daysAgo) {
        Run run = new Run();
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DATE, -daysAgo);
        run.setDate(date.getTime());
        run.setDistance(UnitValue.convert(Unit.mi, 4.12f, Unit.km));
        run.setDuration(2290000);
        run.setPace(UnitValue.convert(Unit.mnpmi, 38f / 4.12f + 10f / 60f / 4.12f, Unit.mspkm));
        run.setCalories(470);
        run.setFuel(1722);
        run.setManualRun(true);
        run.setHowItFelt("AMPED");
        run.setWeather("AMPED");
        run.setTerrain("AMPED");
        runProvider.saveRunSync(run);
        return run;
    }

    /** The run's summary, opened as the history list opens it. */
    private Activity summaryOf(Run run) throws Exception {
        Activity summary = AppStart.launch(new Intent(app, ActivitySummary.class).putExtra("run_id", run.getId()));
        shadowOf(Looper.getMainLooper()).idle();
        return summary;
    }

    /**
     * Done stays off while the distance is 0.00; 4.12 mi in 38:10 is saved with that distance,
     * time and a pace of 9'15'' a mile, and its summary opens.
     */
    @Test
    public void enteredRunIsSavedAndItsSummaryOpens() throws Exception {
        Activity entry = AppStart.launch(new Intent(app, ManualEntryActivity.class));
        shadowOf(Looper.getMainLooper()).idle();
        View done = entry.findViewById(R.id.manual_entry_done_button);
        pick(entry, R.id.manual_entry_duration, 0, 38, 10);
        pick(entry, R.id.manual_entry_distance, 0, 0);
        assertFalse(done.isClickable());

        pick(entry, R.id.manual_entry_distance, 4, 12);
        pick(entry, R.id.manual_entry_duration, 0, 38, 10);
        assertTrue(done.isClickable());
        done.performClick();
        Intent summary = AppStart.handOver();

        assertEquals(Summary.class.getName(), summary.getComponent().getClassName());
        Run saved = runProvider.getRunById(((Run) summary.getSerializableExtra("run")).getId());
        assertEquals(4.12f, saved.getDistanceValue(Unit.mi), 0.005f);
        assertEquals(2290000L, saved.getDuration());
        assertEquals(9.26f, saved.getPaceValue(Unit.mnpmi), 0.01f);
    }

    /** A pace that makes the run longer than a day, 40 mi at 59'00'' a mile, sets the time to 23:59:59. */
    @Test
    public void paceMakingTheRunLongerThanADaySetsTheLongestTime() throws Exception {
        Activity entry = AppStart.launch(new Intent(app, ManualEntryActivity.class));
        shadowOf(Looper.getMainLooper()).idle();
        pick(entry, R.id.manual_entry_distance, 40, 0);
        pick(entry, R.id.manual_entry_pace, 59, 0, 0);

        TextView time = (TextView) entry.findViewById(R.id.manual_entry_duration).findViewById(R.id.manual_entry_right_text);
        assertEquals("23:59:59", time.getText().toString());
    }

    /** Turning the phone while the distance picker is open brings the form back as it was. */
    @Test
    public void formComesBackWhenThePhoneTurnsWithAPickerOpen() throws Exception {
        ActivityController<? extends Activity> screen = AppStart.start(new Intent(app, ManualEntryActivity.class));
        shadowOf(Looper.getMainLooper()).idle();
        TextView distance = (TextView) screen.get().findViewById(R.id.manual_entry_distance).findViewById(R.id.manual_entry_right_text);
        String before = distance.getText().toString();
        screen.get().findViewById(R.id.manual_entry_distance).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        distance = (TextView) screen.get().findViewById(R.id.manual_entry_distance).findViewById(R.id.manual_entry_right_text);
        assertEquals(before, distance.getText().toString());
    }

    /**
     * A date picked with the phone turned while the date picker and then the time picker are open
     * is the date the form shows.
     */
    @Test
    public void datePickedWhileThePhoneTurnsIsShown() throws Exception {
        ActivityController<? extends Activity> screen = AppStart.start(new Intent(app, ManualEntryActivity.class));
        shadowOf(Looper.getMainLooper()).idle();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        screen.get().findViewById(R.id.manual_entry_date).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        datePicker.getDatePicker().updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DATE));
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(7, 0);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        TextView date = (TextView) screen.get().findViewById(R.id.manual_entry_date).findViewById(R.id.manual_entry_right_text);
        assertEquals(new SimpleDateFormat(app.getString(R.string.manual_entry_date_not_today_sdf)).format(yesterday.getTime()), date.getText().toString());
    }

    /**
     * A run entered over the time of a stored run is refused with the date error, and the
     * profile's total distance stays as it was.
     */
    @Test
    public void overlappingRunIsRefusedAndLeavesTheTotalDistance() throws Exception {
        savedRun(0);
        final ProfileProvider profiles = ProfileProvider.getInstance(app);
        float total = profiles.getProfileStats().getDistance();
        Activity entry = AppStart.launch(new Intent(app, ManualEntryActivity.class));
        shadowOf(Looper.getMainLooper()).idle();
        pick(entry, R.id.manual_entry_distance, 4, 12);
        pick(entry, R.id.manual_entry_duration, 0, 38, 10);
        entry.findViewById(R.id.manual_entry_done_button).performClick();
        final String dateError = app.getString(R.string.manual_entry_date_error);
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() { return dateError.equals(ShadowToast.getTextOfLatestToast()); }
        });

        assertEquals(total, profiles.getProfileStats().getDistance(), 0.001f);
    }

    /** A saved run's summary shows its distance, pace and time; delete, confirmed, removes it. */
    @Test
    public void summaryShowsTheRunAndDeleteRemovesIt() throws Exception {
        Run run = savedRun(8);
        Activity summary = summaryOf(run);
        assertEquals("4.12", text(summary, R.id.gradient_text).trim());
        assertEquals("9'15''/mi", text(summary, R.id.pace_value));
        assertEquals("38:10", text(summary, R.id.duration_value));

        shadowOf(summary).clickMenuItem(R.id.delete_run);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(summary.isFinishing());
        for (Run left : runProvider.getLatestRuns(10).getRuns()) {
            assertFalse(left.getId() == run.getId());
        }
    }

    /**
     * Edit, from the summary, changes the run to 4.80 mi in 19:12: it gets the calories and fuel a
     * new run of 4.80 mi in 19:12 gets.
     */
    @Test
    public void editedRunGetsCaloriesAndFuelOfItsNewDistanceAndTime() throws Exception {
        Activity summary = summaryOf(savedRun(7));
        shadowOf(summary).clickMenuItem(R.id.edit_run);
        final Activity entry = AppStart.launch(AppStart.handOver());
        // the form fills in once the run is read on the loader's thread
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() { return entry.getActionBar().getTitle().equals(entry.getString(R.string.manual_entry_edit_run)); }
        });

        pick(entry, R.id.manual_entry_distance, 4, 80);
        pick(entry, R.id.manual_entry_duration, 0, 19, 12);
        entry.findViewById(R.id.manual_entry_done_button).performClick();
        Run edited = (Run) AppStart.handOver().getSerializableExtra("run");

        assertEquals(4.80f, edited.getDistanceValue(Unit.mi), 0.005f);
        assertEquals(528L, edited.getCalories());
        assertEquals(1934L, edited.getFuel());
    }

    /**
     * After a run that sets a record and reaches the green level, the summary opens the
     * achievements screen with the record's page and the level's.
     */
    @Test
    public void runReachingANewLevelShowsTheLevelPage() throws Exception {
        // the run as the run service ends it: the provider's current run, with what it earned
        Run run = runProvider.createNewRun(ChallengeProvider.getBasicChallenge(), false, false);
        run.setDistance(5.2f);
        run.setDuration(1800000);
        run.setAchievements(Arrays.asList(
                new Achievement(run.getDate(), RunningAchievements.RUNNING_AGG_FURTHEST.code, 5.2f, AchievementTypes.METRIC_TYPE_DISTANCE.code),
                new Achievement(run.getDate(), RunningAchievements.RUNNING_GOAL_LEVEL_ACHIEVED.code, LevelType.GREEN.id, AchievementTypes.METRIC_TYPE_DISTANCE.code)));
        Activity summary = AppStart.launch(new Intent(app, Summary.class).putExtra("after_run", true));
        Intent achievements = AppStart.handOver();
        assertEquals(AchievementsActivity.class.getName(), achievements.getComponent().getClassName());

        Activity pages = AppStart.launch(achievements);
        ViewPager pager = (ViewPager) pages.findViewById(R.id.achievements_pager);
        assertEquals(2, pager.getAdapter().getCount());
        boolean levelPage = false;
        for (int i = 0; i < pager.getChildCount(); i++) {
            levelPage |= pager.getChildAt(i) instanceof LevelAchievementItem;
        }
        assertTrue(levelPage);
        // Done on the summary leaves no current run behind
        summary.getActionBar().getCustomView().findViewById(R.id.actionbar_done).performClick();
    }

    /** After a run whose recorded samples hold its heart rate but no distance, the summary opens. */
    @Test
    public void runWithoutDistanceSamplesOpensItsSummary() throws Exception {
        Run run = runProvider.createNewRun(ChallengeProvider.getBasicChallenge(), false, false);
        run.setDistance(5f);
        run.setDuration(1800000);
        Interval heartRate = new Interval(Interval.UNIT_SECOND, 10, "HEARTRATE");
        for (int i = 0; i < 180; i++) {
            heartRate.addValue(150);
        }
        Details details = new Details();
        details.setIntervals(Arrays.asList(heartRate));
        run.setDetails(details);
        Activity summary = AppStart.launch(new Intent(app, Summary.class).putExtra("after_run", true));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, summary.findViewById(R.id.run_curve).getVisibility());
        summary.getActionBar().getCustomView().findViewById(R.id.actionbar_done).performClick();
    }
}
