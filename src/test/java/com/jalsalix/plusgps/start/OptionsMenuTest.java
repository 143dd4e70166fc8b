package com.jalsalix.plusgps.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.view.Window;
import android.widget.ListView;

import com.jalsalix.plusgps.MainFragmentActivity;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.WelcomeActivity;
import com.jalsalix.plusgps.preference.PreferencesActivity;
import com.jalsalix.plusgps.res.LayoutsInflateTest;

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

/**
 * The main screen's options menu, used through its window, signed in against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LayoutsInflateTest.FontMetricsPaint.class)
public class OptionsMenuTest {

    @Rule
    public final TestRule realServices = AppStart.realServices();

    @Rule
    public final SignedIn signedIn = new SignedIn();

    private ActivityController<? extends Activity> main;

    /** Starts the main screen the launcher screen hands over to. */
    @Before
    public void startSignedIn() throws Exception {
        AppStart.launcher();
        main = AppStart.start(AppStart.handOver());
    }

    /**
     * Selects the settings item of the main screen's options menu as a tap does; the main screen
     * then goes to the background. Returns the screen the item starts.
     */
    private Intent openSettings() throws InterruptedException {
        AppStart.settle(500);
        assertNotNull(shadowOf(main.get()).getOptionsMenu().findItem(R.id.settings_menu_button));
        // the main screen may start the what's-new screen on its own first
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.get().getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.settings_menu_button, 0);
        Intent settings = AppStart.handOver();
        main.pause().stop();
        return settings;
    }

    @Test
    public void settingsItemOpensSettings() throws Exception {
        assertEquals(PreferencesActivity.class.getName(), openSettings().getComponent().getClassName());
    }

    /** Settings, its profile row, then sign out at the end of the profile settings. */
    @Test
    public void signOutFromSettingsLeavesTheAppSignedOut() throws Exception {
        ListView settings = rows(AppStart.launch(openSettings()));
        // the profile row, under the account header
        settings.performItemClick(settings.getChildAt(1), 1, settings.getItemIdAtPosition(1));
        ListView profile = rows(AppStart.launch(AppStart.handOver()));
        profile.setSelection(profile.getCount() - 1);
        AppStart.settle(500);
        profile.findViewById(R.id.login_pref_signout_button).performClick();

        // the main screen asked to show the welcome screen finishes in onCreate, as on a device
        Robolectric.buildActivity(MainFragmentActivity.class, AppStart.handOver()).create();
        assertEquals(WelcomeActivity.class.getName(), AppStart.handOver().getComponent().getClassName());
        AppStart.launcher();
        assertEquals(WelcomeActivity.class.getName(), AppStart.handOver().getComponent().getClassName());
    }

    private static ListView rows(Activity settings) {
        return (ListView) ((PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content_frame))
                .getView().findViewById(android.R.id.list);
    }
}
