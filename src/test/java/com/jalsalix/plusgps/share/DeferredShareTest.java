/*
 * Runs two share checks under Robolectric. The first saves an unsynced manual run and connects
 * Facebook. It then opens the run's summary, taps share, confirms the share screen the summary
 * starts, and reads the run back. The second runs DoShareTask with a null message and waits for
 * its callback. Both poll the main looper through AppStart, because the screens and the task
 * answer from the app's own threads.
 */
package com.jalsalix.plusgps.share;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dataprovider.RunProvider;
import com.jalsalix.plusgps.dataprovider.SocialProvider;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.plusgps.model.social.ShareMessage;
import com.jalsalix.plusgps.model.social.SocialNetwork;
import com.jalsalix.plusgps.res.LayoutsInflateTest;
import com.jalsalix.plusgps.start.AppStart;
import com.jalsalix.plusgps.summary.Summary;

import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Sharing a run from its summary. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LayoutsInflateTest.FontMetricsPaint.class)
public class DeferredShareTest {

    /**
     * The manifest's services are created for real during the test, and the screens the test
     * started are paused and stopped when it ends.
     */
    @Rule
    public final TestRule realServices = AppStart.realServices();

    /**
     * A Facebook post of a manual run that is not yet synced waits on the run for the sync: it is
     * still linked to the run once the share screen has closed.
     */
    @Test
    public void postOfAnUnsyncedRunStaysOnTheRun() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Run run = new Run();
        // One hour (3,600,000 ms) before now.
        run.setDate(new Date(System.currentTimeMillis() - 3600000L));
        run.setDistance(5f);
        // 25 × 60 × 1000 = 1,500,000 ms, that is 25 minutes for 5 km.
        run.setDuration(25 * 60 * 1000L);
        // 300,000 ms, that is 5 minutes per km, which matches 5 km in 25 minutes.
        run.setPace(5 * 60 * 1000L);
        run.setHowItFelt("AMPED");
        run.setWeather("AMPED");
        run.setTerrain("AMPED");
        run.setManualRun(true);
        // These four flags leave the run not yet synced, so its post has to wait on the run rather
        // than go out.
        run.setSynced(false);
        run.setSyncConfirmed(false);
        run.setTagsSynced(false);
        run.setReadyForSync(true);
        // The run is stored before the summary opens, so getRunById can read it back by its id at
        // the end.
        RunProvider.getInstance(app).saveRunSync(run);
        // The token expires one hour after now.
        SocialProvider.getInstance(app).connect(SocialNetwork.FACEBOOK, "facebook-token", null, System.currentTimeMillis() + 3600000L);

        Activity summary = AppStart.launch(new Intent(app, Summary.class)
                .putExtra("run", run).putExtra("after_run", true).putExtra("manual_run", true));
        // Polls up to 100 times for 100 ms each, about 10 s of real time, until the summary has
        // inflated its share button.
        for (int i = 0; i < 100 && summary.findViewById(R.id.summary_notes_share_button) == null; i++) {
            AppStart.settle(100);
        }
        summary.findViewById(R.id.summary_notes_share_button).performClick();
        // handOver returns the intent the summary passed to startActivity; launch builds that
        // screen.
        Activity share = AppStart.launch(AppStart.handOver());
        // The done button sits in the action bar's custom view, not in the content layout.
        share.getActionBar().getCustomView().findViewById(R.id.actionbar_done).performClick();
        // Same bound as above, about 10 s, waiting for the share screen to finish itself.
        for (int i = 0; i < 100 && !share.isFinishing(); i++) {
            AppStart.settle(100);
        }

        // Asserted first, so a share screen that never closes fails here and not on the stored
        // run.
        assertTrue(share.isFinishing());
        Run stored = RunProvider.getInstance(app).getRunById(run.getId());
        assertNotNull(stored.getFacebookPost());
        // The post is kept on the run but not yet sent.
        assertFalse(stored.getFacebookPost().wasSent());
    }

    /** A post list with a network's message missing (null) is still reported done. */
    @Test
    public void postsWithAMissingMessageAreStillReportedDone() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous listener set a value the test can read.
        final boolean[] done = new boolean[1];
        new DoShareTask(screen, null, new DoShareTask.OnShareCompleteListener() {
            @Override
            public void onShareDone() {
                done[0] = true;
            }
        }, true, false, false).execute((ShareMessage) null);
        // waitFor idles the main looper every 20 ms and fails after 30 s if the callback never
        // runs.
        AppStart.waitFor(() -> done[0]);
    }
}
