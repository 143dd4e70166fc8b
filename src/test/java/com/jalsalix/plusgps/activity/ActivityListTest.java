package com.jalsalix.plusgps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsalix.plusgps.ActivityListActivity;
import com.jalsalix.plusgps.MainFragmentActivity;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.database.DatabaseHelper;
import com.jalsalix.plusgps.menu.MenuSection;
import com.jalsalix.plusgps.preference.SharedPreferencesWrapper;
import com.jalsalix.plusgps.dataprovider.ProfileProvider;
import com.jalsalix.plusgps.dataprovider.RunProvider;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.plusgps.model.template.ProfileRunTemplate;
import com.jalsalix.plusgps.res.LayoutsInflateTest;
import com.jalsalix.plusgps.start.AppStart;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The run history (activity/ActivityList) over the app's own database, in miles.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LayoutsInflateTest.FontMetricsPaint.class)
public class ActivityListTest {

    // as on a device, the services the app binds are the ones its manifest declares
    @Rule
    public final TestRule realServices = AppStart.realServices();

    private Application app;
    private RunProvider runProvider;
    private ActivityController<MainFragmentActivity> main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        runProvider = RunProvider.getInstance(app);
        ProfileDao.getInstance(app).setDistanceUnit(Unit.mi);
        // the profile the app keeps (an anonymous one, signed out), and a history of its own,
        // whatever other tests stored
        ProfileProvider.getInstance(app).getProfile();
        DatabaseHelper.getInstance(app).clearTables(new Class<?>[] {Run.class});
    }

    /**
     * Leaves the main screen started here by hand as a device does, so that the next one can start
     * its checks.
     */
    @After
    public void leaveMainScreen() {
        if (main != null) {
            main.pause().stop();
        }
    }

    /**
     * Stores a manual run of the given kilometres in 30 minutes, on the given day of March 2015,
     * not yet synced, as the manual entry saves it.
     */
    private Run savedRun(float km, int day) {
        Run run = new Run();
        Calendar date = Calendar.getInstance();
        date.set(2015, Calendar.MARCH, day, 7, 0);
        run.setDate(date.getTime());
        run.setDistance(km);
        run.setDuration(1800000);
        run.setPace(1800000 / run.getDistance());
        run.setManualRun(true);
        run.setSynced(false);
        run.setReadyForSync(true);
        run.setHowItFelt("AMPED");
        run.setWeather("AMPED");
        run.setTerrain("AMPED");
        runProvider.saveRunSync(run);
        return run;
    }


    /** The texts the list shows in views with the given id, top to bottom. */
    private static List<String> shown(View view, int id) {
        List<String> texts = new ArrayList<String>();
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view.getId() == id && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(shown(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return texts;
    }

    /** The history's list: the one beside its month header, apart from the section menu's. */
    private static ListView rows(Activity activity) {
        View header = activity.findViewById(R.id.activitylist_fix_header);
        return header == null ? null : (ListView) ((View) header.getParent()).findViewById(android.R.id.list);
    }

    /**
     * The activity section lists the saved runs under their month with its total; Delete on a
     * run's row removes it from the list, the total and the stored history.
     */
    @Test
    public void listShowsTheRunsWithTheMonthsTotalAndDeleteRemovesOne() throws Exception {
        savedRun(5f, 10);
        savedRun(10f, 12);
        final Activity screen = AppStart.launch(new Intent(app, MainFragmentActivity.class));
        ListView sections = (ListView) screen.findViewById(R.id.menu_frame).findViewById(android.R.id.list);
        sections.performItemClick(sections.getChildAt(2), 2, 2);
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() { return shown(rows(screen), R.id.activitylist_miles_text).size() == 2; }
        });
        assertEquals("[6.21 mi, 3.11 mi]", shown(rows(screen), R.id.activitylist_miles_text).toString());
        assertEquals("9.32 mi", shown(rows(screen), R.id.activitylist_header_item_distance_text).get(0));

        ListView list = rows(screen);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shown(list.getChildAt(i), R.id.activitylist_miles_text).contains("6.21 mi")) {
                // Delete, behind the row once it is swiped aside
                list.getChildAt(i).findViewById(R.id.activity_list_delete).performClick();
            }
        }
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() { return shown(rows(screen), R.id.activitylist_miles_text).size() == 1; }
        });
        assertEquals("[3.11 mi]", shown(rows(screen), R.id.activitylist_miles_text).toString());
        // the month's total is cut, not rounded, to two decimals
        assertEquals("3.10 mi", shown(rows(screen), R.id.activitylist_header_item_distance_text).get(0));
        assertEquals(1, runProvider.getLatestRuns(10).getRuns().size());
    }

    /**
     * A runner whose runs are all still on the server (the profile counts 3, none stored here) sees
     * the load-all-runs row in the activity section.
     */
    @Test
    public void runsOnlyOnTheServerShowTheLoadAllRow() throws Exception {
        int runs = ProfileProvider.getInstance(app).getProfile().getProfileStats().getRunCount();
        ProfileProvider.getInstance(app).getProfile().getProfileStats().setRuns(3);
        try {
            final Activity screen = AppStart.launch(new Intent(app, MainFragmentActivity.class));
            ListView sections = (ListView) screen.findViewById(R.id.menu_frame).findViewById(android.R.id.list);
            sections.performItemClick(sections.getChildAt(2), 2, 2);
            AppStart.waitFor(new Callable<Boolean>() {
                public Boolean call() { return rows(screen) != null && rows(screen).getChildCount() == 1; }
            });
            assertEquals("Load all runs", ((TextView) rows(screen).getChildAt(0)).getText().toString());
        } finally {
            ProfileProvider.getInstance(app).getProfile().getProfileStats().setRuns(runs);
        }
    }

    /**
     * The main screen reopened on the activity section, where the user left off, reads the runs
     * before its first frame, when the list has no view yet: they are drawn once the screen is up.
     */
    @Test
    public void runsReadBeforeTheFirstFrameAreDrawn() throws Exception {
        savedRun(5f, 10);
        SharedPreferencesWrapper.getInstance(app).setLastMenuSection(MenuSection.ACTIVITY);
        main = Robolectric.buildActivity(MainFragmentActivity.class).create().start().postCreate(null).resume();
        final Activity screen = main.get();
        // the sync bar counts the unsynced runs as soon as they are read
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() { return shown(screen.getWindow().getDecorView(), R.id.sync_number_runs_text).size() == 1; }
        });
        assertNull(rows(screen));

        main.visible();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[3.11 mi]", shown(rows(screen), R.id.activitylist_miles_text).toString());
    }

    /** Delete on the last run's row leaves an empty history: no row stays beside the no-runs panel. */
    @Test
    public void deletingTheLastRunEmptiesTheList() throws Exception {
        savedRun(5f, 10);
        SharedPreferencesWrapper.getInstance(app).setLastMenuSection(MenuSection.ACTIVITY);
        main = Robolectric.buildActivity(MainFragmentActivity.class).create().start().postCreate(null).resume().visible();
        final Activity screen = main.get();
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() { return shown(rows(screen), R.id.activitylist_miles_text).size() == 1; }
        });
        ListView list = rows(screen);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (!shown(list.getChildAt(i), R.id.activitylist_miles_text).isEmpty()) {
                list.getChildAt(i).findViewById(R.id.activity_list_delete).performClick();
            }
        }
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() { return runProvider.getLatestRuns(10).getRuns().isEmpty(); }
        });
        AppStart.settle(500);
        assertEquals("[]", shown(rows(screen), R.id.activitylist_miles_text).toString());
    }

    /**
     * The coach's list of a day (ActivityListActivity) gets the day's runs after its list has a
     * view but before its first frame: they are drawn once the screen is up.
     */
    @Test
    public void runsReadBeforeTheDaysListIsShownAreDrawn() throws Exception {
        Run run = savedRun(5f, 10);
        Intent day = new Intent(app, ActivityListActivity.class).putExtra(ActivityListActivity.RUN_DATE, run.getDate().getTime());
        ActivityController<ActivityListActivity> controller = Robolectric.buildActivity(ActivityListActivity.class, day)
                .create().start().postCreate(null).resume();
        // the loading dialog closes when the day's runs have reached the list
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() { return !ShadowDialog.getLatestDialog().isShowing(); }
        });

        controller.visible();
        shadowOf(Looper.getMainLooper()).idle();
        View list = controller.get().getFragmentManager().findFragmentByTag("content").getView();
        assertEquals("[3.11 mi]", shown(list, R.id.activitylist_miles_text).toString());
    }

    /** Run, chosen from the history's menu by a runner who counts in km, sets up the run in km. */
    @Test
    public void runFromTheHistoryMenuIsSetUpInTheProfilesUnit() throws Exception {
        ProfileDao.getInstance(app).setDistanceUnit(Unit.km);
        try {
            Activity screen = AppStart.launch(new Intent(app, MainFragmentActivity.class));
            ListView sections = (ListView) screen.findViewById(R.id.menu_frame).findViewById(android.R.id.list);
            sections.performItemClick(sections.getChildAt(2), 2, 2);
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(screen).clickMenuItem(R.id.menu_run);
            Intent setup = shadowOf(screen).getNextStartedActivity();
            assertEquals("km", ((ProfileRunTemplate) setup.getSerializableExtra("runTemplate")).getDistanceUnitName());
        } finally {
            ProfileDao.getInstance(app).setDistanceUnit(Unit.mi);
        }
    }
}
