/*
 * Drives the profile flows of the app under Robolectric against the server that the SignedIn rule
 * provides. Runs are posted through the sync service, the profile and friends sign-in tasks of
 * LoginProcess fill the profile and friend data, and the screens are then opened through the
 * AppStart helpers. The run helper turns each sign-in task's asynchronous report into a blocking
 * wait, so the test methods can read from the profile provider straight after it returns. The
 * photo tests walk the profile settings' photo row to a gallery result and then wait for the
 * stored photo or a toast to change.
 */
package com.jalsalix.plusgps.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ListFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsalix.networking.service.NikeServiceRequest;
import com.jalsalix.oneplussdk.impl.OneNikeContext;
import com.jalsalix.oneplussdk.user.User;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.UserProfileActivity;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dataprovider.ProfileProvider;
import com.jalsalix.plusgps.dataprovider.helper.GsonProvider;
import com.jalsalix.plusgps.levels.LevelDetailsActivity;
import com.jalsalix.plusgps.levels.LevelType;
import com.jalsalix.plusgps.model.json.Run;
import com.jalsalix.plusgps.nsl.SyncServiceImpl;
import com.jalsalix.plusgps.oneplus.activity.LoginProcess;
import com.jalsalix.plusgps.preference.ProfilePreferencesActivity;
import com.jalsalix.plusgps.res.LayoutsInflateTest;
import com.jalsalix.plusgps.start.AppStart;
import com.jalsalix.plusgps.start.SignedIn;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

/**
 * The profile of the signed-in runner (Robin) and of a friend (Pat) against the server stand-in,
 * loaded by the app's own sign-in steps (LoginProcess) and shown on the app's screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LayoutsInflateTest.FontMetricsPaint.class)
public class ProfileTest {

    @Rule
    public final TestRule realServices = AppStart.realServices();

    @Rule
    public final SignedIn signedIn = new SignedIn();

    private final Application app = RuntimeEnvironment.getApplication();
    private User robin;

    @Before
    public void robin() {
        // Taken from the context singleton's current user before each test, so it is the account
        // that signedIn has already signed in.
        robin = OneNikeContext.getInstance().getUser();
    }

    /** Runs one step of the app's sign-in and waits until it reports. */
    private static void run(LoginProcess.Task task) throws InterruptedException {
        // A one-element array lets the anonymous listener hand its result back: null means no
        // report yet, the string "complete" means success, and an exception means the task failed.
        final Object[] outcome = new Object[1];
        task.setCompleteListener(new LoginProcess.TaskCompleteListener() {
            @Override
            public void onComplete(LoginProcess.Task done) {
                outcome[0] = "complete";
            }

            @Override
            public void onError(LoginProcess.Task failed, Exception exception) {
                outcome[0] = exception;
            }
        });
        task.execute();
        // Waits at most 600 passes of 50 ms, about 30 seconds. Each pass idles the main looper so
        // that callbacks the task posts there can run and set outcome.
        for (int i = 0; i < 600 && outcome[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // On failure the assertion shows the exception as the actual value, and on a timeout it
        // shows null.
        assertEquals("complete", outcome[0]);
    }

    /** A run of km kilometres and its fuel, synced by the app's sync service. */
    private void sync(double km, long fuel) {
        // The duration is km × 360000, so 5.0 gives 1800000 and 10.0 gives 3600000, which keeps
        // the ratio of duration to distance the same for every synced run.
        Run run = GsonProvider.instance().getGson().fromJson("{\"sourceType\":\"DEVICE\",\"startTime\":"
                + System.currentTimeMillis() + ",\"distance\":" + km + ",\"duration\":" + (long) (km * 360000)
                + ",\"fuel\":" + fuel + "}", Run.class);
        // SYNCHRONOUS mode makes sync return its result directly, so the run is on the server
        // before the next step starts.
        assertTrue(new SyncServiceImpl(NikeServiceHostConfiguration.getInstance(app), NikeServiceRequest.ServiceRequestMode.SYNCHRONOUS, NslDao.getInstance(app))
                .sync(run, null, null).isOk());
    }

    /** The profile request brings the fuel total of the runs the server holds. */
    @Test
    public void profileRequestBringsTheFuelTotalOfTheSyncedRuns() throws Exception {
        sync(5.0, 1500);
        sync(10.0, 2900);
        ProfileProvider profiles = ProfileProvider.getInstance(app);
        profiles.getProfile();
        run(new LoginProcess(app, null).new ProfileTask());
        // The two synced runs carry fuel 1500 and 2900, which add up to the expected total of
        // 4400.
        assertEquals(4400, profiles.getProfileStats().getFuel());
    }

    /** The level details still list every level when the screen comes back after a screen lock. */
    @Test
    public void levelDetailsStillListTheLevelsAfterTheScreenComesBack() throws Exception {
        ActivityController<? extends Activity> screen = AppStart.start(new Intent(app, LevelDetailsActivity.class));
        // Walks the activity through pause, stop, restart, start and resume, as when the screen
        // turns off and on again; the idle afterwards runs any work that was posted during these
        // steps.
        screen.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup levels = (ViewGroup) screen.get().findViewById(R.id.levels_activity_level_list);
        // A missing list view counts as 0 children, so the failure reports a wrong count instead
        // of a NullPointerException.
        assertEquals(LevelType.values().length, levels == null ? 0 : levels.getChildCount());
    }

    /**
     * After sign-in the own profile (the menu's first row) shows the runner's name and the friend
     * count the server holds; in its friends list, a friend's row opens that friend's profile.
     */
    @Test
    public void ownProfileShowsNameAndFriendsAndAFriendsRowOpensTheirProfile() throws Exception {
        // Signs the friend in through the user service with the same sign-in password.
        User pat = OneNikeContext.getInstance().getUserService().authenticate("pacer@plus.example",
                ApiServer.SIGN_IN_PASSWORD);
        // The signed-in user searches for "pacer" and invites the first result; the friend then
        // accepts the first pending invitation, which leaves exactly one friendship on each side.
        robin.getFriendsService().sendNikeInvitation(robin.getFriendsService().search("pacer").loadMore().get(0));
        pat.getFriendsService().acceptInvitation(pat.getFriendsService().getInvitations().get(0));
        // One LoginProcess runs both tasks, profile first and then friends.
        LoginProcess login = new LoginProcess(app, null);
        ProfileProvider.getInstance(app).getProfile();
        run(login.new ProfileTask());
        run(login.new FriendsTask());

        AppStart.launcher();
        Activity main = AppStart.launch(AppStart.handOver());
        ListView menu = ((ListFragment) main.getFragmentManager().findFragmentById(R.id.menu_frame)).getListView();
        // Builds the menu's first row view directly from the adapter, without a layout pass, to
        // read its title.
        TextView ownRow = (TextView) menu.getAdapter().getView(0, null, menu).findViewById(R.id.row_title);
        assertEquals("Robin Runner", ownRow.getText().toString());
        menu.performItemClick(ownRow, 0, 0);
        AppStart.settle(3000);
        // The header string formatted with a count of 1 is expected both on the user's own profile
        // and, further down, on the friend's profile, since each has the other as their only
        // friend.
        String oneFriend = app.getString(R.string.profile_hdr_friends, 1);
        assertEquals(oneFriend, ((TextView) main.findViewById(R.id.pa_hdrtxvw_friends)).getText().toString());

        main.findViewById(R.id.pa_friends).performClick();
        Activity friends = AppStart.launch(AppStart.handOver());
        ListView list = (ListView) friends.findViewById(R.id.friends_list);
        // The friends list holds only the one accepted friend, so row 0 is that friend.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity friend = AppStart.launch(AppStart.handOver());
        assertTrue(friend instanceof UserProfileActivity);
        AppStart.settle(3000);
        assertEquals("Pat Pacer", friend.getActionBar().getTitle().toString());
        assertEquals(oneFriend, ((TextView) friend.findViewById(R.id.pa_hdrtxvw_friends)).getText().toString());
    }

    /** In the profile settings, the photo row's dialog opens the gallery, which hands back url. */
    private void pickPhotoFromTheGallery(String url) throws Exception {
        Activity settings = AppStart.launch(new Intent(app, ProfilePreferencesActivity.class));
        ListView rows = (ListView) settings.findViewById(android.R.id.list);
        // Row 0 of the profile settings list is the photo row, and entry 1 of the dialog it opens
        // starts the gallery for a result.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent gallery = shadowOf(settings).getNextStartedActivityForResult().intent;
        // Hands the gallery's request back as RESULT_OK with url as its data, as though the user
        // had picked that image.
        shadowOf(settings).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse(url)));
    }

    /** A photo on the web, picked in the gallery, is uploaded and becomes the runner's avatar. */
    @Test
    public void webPhotoPickedInTheGalleryBecomesTheAvatar() throws Exception {
        File photo = File.createTempFile("photo", ".jpg");
        // A plain 40×30 RGB image is written as a JPEG, so the upload has real image bytes.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        String url = "http://127.0.0.1:" + signedIn.port() + "/nsl/profileImage/"
                + robin.getProfileService().uploadProfileImage(photo).getFileName();
        final ProfileDao profileDao = ProfileDao.getInstance(app);
        // The stored photo is set to the picked URL first, so the wait below only ends once the
        // update writes some other value.
        profileDao.setUserPhoto(url);

        pickPhotoFromTheGallery(url);
        AppStart.waitFor(() -> !url.equals(profileDao.getUserPhoto()));
        // The stored photo has to equal the avatar URL that the server now reports for the
        // profile.
        assertEquals(robin.getProfileService().getProfile().getAvatarUrl(), profileDao.getUserPhoto());
    }

    /** A photo that can't be fetched from the web ends the update with the error message. */
    @Test
    public void webPhotoThatCannotBeFetchedShowsTheError() throws Exception {
        // This file name was never uploaded in this test, so fetching the image is expected to
        // fail.
        pickPhotoFromTheGallery("http://127.0.0.1:" + signedIn.port() + "/nsl/profileImage/gone.jpg");
        AppStart.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.photo_update_error), ShadowToast.getTextOfLatestToast());
    }
}
