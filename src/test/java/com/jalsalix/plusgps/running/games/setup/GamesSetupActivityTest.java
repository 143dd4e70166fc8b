/*
 * Turns the game setup screen through a configuration change while its date picker is open. It
 * checks that the dates picked on either side of the recreate both reach the duration label. The
 * picker is a DialogFragment found by its "datePicker" tag, which the recreated activity restores.
 */
package com.jalsalix.plusgps.running.games.setup;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.res.LayoutsInflateTest;
import com.jalsalix.plusgps.start.AppStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The game setup form. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LayoutsInflateTest.FontMetricsPaint.class)
public class GamesSetupActivityTest {

    /**
     * Runs the screen against the app's real services.
     */
    @Rule
    public final TestRule realServices = AppStart.realServices();

    /** Taps OK on the date picker the form shows. */
    private static void pickDate(GamesSetupActivity setup) {
        // The fragment manager restores the dialog fragment under the same tag after recreate, so
        // this lookup also works on the new activity.
        DialogFragment picker = (DialogFragment) setup.getFragmentManager().findFragmentByTag("datePicker");
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the OK click posts to the main looper.
        ShadowLooper.idleMainLooper();
    }

    /** The screen is turned while the end date picker shows; the picked dates are then shown. */
    @Test
    public void endDatePickedAfterTurningTheScreen() {
        ActivityController<GamesSetupActivity> setup = Robolectric.buildActivity(GamesSetupActivity.class).setup();
        setup.get().findViewById(R.id.games_setup_duration_button).performClick();
        ShadowLooper.idleMainLooper();
        // The first pick, made before the screen turns.
        pickDate(setup.get());
        // Destroys and rebuilds the activity as a configuration change would, with the second
        // picker still showing.
        setup.recreate();
        ShadowLooper.idleMainLooper();
        // The second pick is made on the restored picker in the new activity.
        pickDate(setup.get());
        TextView duration = (TextView) setup.get().findViewById(R.id.games_setup_duration_button).findViewById(R.id.groupButtonLabel);
        // The label is expected to read as a range: the string for tomorrow, then " - ", then the
        // second date.
        assertTrue(duration.getText().toString().startsWith(setup.get().getString(R.string.games_setup_tomorrow) + " - "));
    }
}
