/*
 * Checks that the run screen still routes its cancel dialog to the live activity after a
 * configuration change. The activity is set up, recreated, and then sent back. The dialog's
 * context is unwrapped down to an Activity and compared by identity with the recreated one.
 */
package com.jalsalix.plusgps.run2;

import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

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
import org.robolectric.shadows.ShadowDialog;

/** The run screen's fragment, which is kept across rotation. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LayoutsInflateTest.FontMetricsPaint.class)
public class RunFragmentTest {

    @Rule
    public final TestRule realServices = AppStart.realServices();

    /** After a rotation, back asks to cancel the run in a dialog of the screen now shown. */
    @Test
    public void cancelDialogAfterRotationBelongsToTheNewScreen() {
        ActivityController<RunActivity2> screen = Robolectric.buildActivity(RunActivity2.class).setup();
        // recreate destroys the activity and builds a new one, as a rotation does, and get() then
        // returns the new instance.
        screen.recreate();
        RunActivity2 rotated = screen.get();

        rotated.onBackPressed();

        Context context = ShadowDialog.getLatestDialog().getContext();
        // A dialog's context is often a ContextWrapper around the activity, so base contexts are
        // followed until an Activity is reached.
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // Compared by identity: the dialog has to belong to the recreated activity and not to the
        // destroyed one.
        assertSame(rotated, context);
    }
}
