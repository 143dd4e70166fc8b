/*
 * Tests that the four-column widget shows the profile's run count and lifetime distance in miles,
 * and invites the user to start in the last-run slot. The test sets the stats on the shared
 * profile, has the widget provider fill RemoteViews, and inflates them into real views to read
 * their text.
 */
package com.jalsalix.plusgps.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dataprovider.ProfileProvider;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.run.Profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The four column widget shows the profile's run count and lifetime distance in the user's unit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WidgetTextTest {

    @Test
    public void fourColumnWidgetShowsRunsAndDistanceInMiles() {
        Context app = RuntimeEnvironment.getApplication();
        Profile profile = ProfileProvider.getInstance(app).getProfile();
        profile.getProfileStats().setRuns(12);
        // Sets 16.09344 km, exactly 10 miles at 1.609344 km per mile, so the widget should read
        // 10.00.
        profile.getProfileStats().setDistance(16.09344f);

        RemoteViews views = new RemoteViews(app.getPackageName(), R.layout.appwidget_4_col);
        new NikePlusGPSAppWidgetFourColumnProvider().updateView(app, views, profile, false, 0, Unit.mi);
        // Applying the RemoteViews builds real views, whose text can then be read back.
        View widget = views.apply(app, new FrameLayout(app));

        assertEquals("12", text(widget, R.id.app_widget_4_col_tv_runs));
        assertEquals("10.00", text(widget, R.id.app_widget_4_col_tv_distance));
        assertEquals(app.getString(R.string.units_mi_short), text(widget, R.id.app_widget_4_col_tv_dist_pref));
        // no runs yet: the last run slot invites to start
        assertEquals(app.getString(R.string.loggedout_getstarted_buttonlabel),
                text(widget, R.id.app_widget_4_col_last_run_value));
    }

    /**
     * Reads the text of a TextView found by id in the applied widget.
     */
    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }
}
