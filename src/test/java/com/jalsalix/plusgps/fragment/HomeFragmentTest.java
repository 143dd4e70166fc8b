package com.jalsalix.plusgps.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.jalsalix.networking.service.NikeServiceRequest;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dialog.WhatIsNewActivity;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.gui.RollingNumbersView;
import com.jalsalix.plusgps.model.json.Run;
import com.jalsalix.plusgps.nsl.SyncServiceImpl;
import com.jalsalix.plusgps.preference.SharedPreferencesWrapper;
import com.jalsalix.plusgps.res.LayoutsInflateTest;
import com.jalsalix.plusgps.running.version.provider.VersionProvider;
import com.jalsalix.plusgps.start.AppStart;
import com.jalsalix.plusgps.start.SignedIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The home screen of a signed-in runner, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LayoutsInflateTest.FontMetricsPaint.class)
public class HomeFragmentTest {

    @Rule
    public final TestRule realServices = AppStart.realServices();

    @Rule
    public final SignedIn signedIn = new SignedIn();

    /**
     * A runner whose two runs (5 and 3.25 km) were synced from another phone opens the app: the
     * home totals show 2 runs and 5.13 mi (8.25 km, in the default unit).
     */
    @Test
    public void totalsShowTheRunCountAndDistance() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SyncServiceImpl sync = new SyncServiceImpl(NikeServiceHostConfiguration.getInstance(app),
                NikeServiceRequest.ServiceRequestMode.SYNCHRONOUS, NslDao.getInstance(app));
        for (float km : new float[] { 5f, 3.25f }) {
            Run run = new Run();
            run.startTime = System.currentTimeMillis() - 86400000L;
            run.distance = km;
            run.duration = (long) (km * 360000);
            assertTrue(sync.sync(run, null, null).isOk());
        }

        // the app was last opened long ago (its stores outlive the tests), so it asks for fresh stats
        SharedPreferencesWrapper.getInstance(app).setLeaderboardFetchTimestamp(0);
        AppStart.launcher();
        Activity main = AppStart.launch(AppStart.handOver());
        // the totals come with the sync service's stats update, from another thread
        TextView runs = (TextView) main.findViewById(R.id.home_stats_runs).findViewById(R.id.home_stats_value);
        for (int wait = 0; wait < 40 && !"2".equals(runs.getText().toString()); wait++) {
            AppStart.settle(250);
        }
        assertEquals("2", runs.getText().toString());
        assertEquals(513, ((RollingNumbersView) main.findViewById(R.id.home_totaldistance_value)).getValue());
    }

    /**
     * A runner updates from the build before this one (its version code above 1.5.3's) and opens
     * the app: the upgrade is seen, so the home screen shows what is new.
     */
    @Test
    public void anUpgradeShowsWhatIsNew() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(VersionProvider.APPLICATION_INFO, 0).edit().putInt("application_version", 1505150000).commit();
        VersionProvider.getInstance(app).setVersionSent(true);
        AppStart.launcher();
        AppStart.launch(AppStart.handOver());
        Intent next = AppStart.handOver();
        assertEquals(WhatIsNewActivity.class.getName(), next.getComponent().getClassName());
    }
}
