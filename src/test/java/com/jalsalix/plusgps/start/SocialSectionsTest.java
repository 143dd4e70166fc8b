package com.jalsalix.plusgps.start;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsalix.networking.factory.URIFactory;
import com.jalsalix.networking.service.NikeServiceRequest;
import com.jalsalix.oneplussdk.impl.OneNikeContext;
import com.jalsalix.oneplussdk.user.User;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.common.net.NikeHostFacade;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;
import com.jalsalix.plusgps.menu.MenuSection;
import com.jalsalix.plusgps.res.LayoutsInflateTest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import server.ApiServer;

/**
 * The Friends and Games sections of the main screen, opened from its section menu, against the
 * server stand-in; Pat and Sam act from their own phones through the stand-in's API.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LayoutsInflateTest.FontMetricsPaint.class)
public class SocialSectionsTest {

    @Rule
    public final TestRule realServices = AppStart.realServices();

    @Rule
    public final SignedIn signedIn = new SignedIn();

    /**
     * The signed-in account that the app shows, taken from the context after SignedIn has logged
     * in.
     */
    private User runner;
    private User pacer;

    @Before
    public void friends() throws Exception {
        runner = OneNikeContext.getInstance().getUser();
        // A second account with the same password, acting as if from its own phone. It does not
        // become the user the app shows.
        pacer = OneNikeContext.getInstance().getUserService().authenticate("pacer@plus.example", ApiServer.SIGN_IN_PASSWORD);
        // Pat and the runner are friends
        assertTrue(pacer.getFriendsService().sendNikeInvitation(pacer.getFriendsService().search("robin").loadMore().get(0)));
        assertTrue(runner.getFriendsService().acceptInvitation(runner.getFriendsService().getInvitations().get(0)));
    }

    /** The main screen, started from the launcher; AppStart pauses and stops it after the test. */
    private Activity main() throws Exception {
        // Puts the app through its launcher, whose splash hands over to the main screen because
        // the runner is signed in.
        AppStart.launcher();
        return AppStart.launch(AppStart.handOver());
    }

    /** Taps the section's row in the section menu. */
    private static void open(Activity main, MenuSection section) throws InterruptedException {
        // The section menu is the list fragment in menu_frame.
        ListView menu = ((ListFragment) main.getFragmentManager().findFragmentById(R.id.menu_frame)).getListView();
        // The row index is taken as the section's enum ordinal, so the menu's rows must follow
        // MenuSection's order. getChildAt only returns rows that are laid out, so the row must
        // also be on screen.
        int row = section.ordinal();
        menu.performItemClick(menu.getChildAt(row), row, row);
        AppStart.settle(3000);
    }

    /** Whether a shown view with the given id reads the text. */
    private static boolean shows(View view, int id, String text) {
        // A view that is not VISIBLE fails together with its whole subtree, so rows hidden inside
        // a shown list never count as shown.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // A match needs all three together: the id, a TextView, and exactly the same text.
        if (view.getId() == id && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // Searches the children depth first and stops at the first match.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), id, text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Friends, with Pat a friend and a request from Sam: the month leaderboard shows, and the A–Z
     * tab lists Pat and Sam's request with its accept button.
     */
    @Test
    public void friendsTabListsTheFriendAndThePendingRequest() throws Exception {
        // A third account (sprinter) sends the runner an invitation, so the runner now has one
        // friend and one pending request.
        User sprinter = OneNikeContext.getInstance().getUserService().authenticate("sprinter@plus.example", ApiServer.SIGN_IN_PASSWORD);
        assertTrue(sprinter.getFriendsService().sendNikeInvitation(sprinter.getFriendsService().search("robin").loadMore().get(0)));
        Activity main = main();
        open(main, MenuSection.FRIENDS);
        View content = main.findViewById(R.id.content_frame);
        // The month leaderboard counts as shown once a friend_name row reads the app's own label
        // for the runner.
        assertTrue("month leaderboard", shows(content, R.id.friend_name, main.getString(R.string.leaderboard_you)));

        ((ViewGroup) main.findViewById(R.id.fixed_icon_tabs)).getChildAt(2).performClick();
        // Waits after the tab at index 2 is clicked, which the test's comment calls A–Z, so its
        // list can load.
        AppStart.settle(1000);
        assertTrue("friend", shows(content, R.id.friend_name, "Pat Pacer"));
        assertTrue("request", shows(content, R.id.friend_name, "Sam Sprinter"));
        // The pending request's accept button must be on screen and not merely inflated.
        assertTrue("accept", main.findViewById(R.id.accept_invite_btn).isShown());
    }

    /** Sam's request, declined on the A–Z tab, stays gone when the user leaves and comes back. */
    @Test
    public void declinedRequestStaysGoneAfterComingBack() throws Exception {
        User sprinter = OneNikeContext.getInstance().getUserService().authenticate("sprinter@plus.example", ApiServer.SIGN_IN_PASSWORD);
        assertTrue(sprinter.getFriendsService().sendNikeInvitation(sprinter.getFriendsService().search("robin").loadMore().get(0)));
        AppStart.launcher();
        // Uses start rather than launch so that the controller stays available to drive the
        // activity's lifecycle below.
        ActivityController<? extends Activity> main = AppStart.start(AppStart.handOver());
        open(main.get(), MenuSection.FRIENDS);
        ((ViewGroup) main.get().findViewById(R.id.fixed_icon_tabs)).getChildAt(2).performClick();
        AppStart.settle(1000);
        main.get().findViewById(R.id.decline_invite_btn).performClick();
        AppStart.settle(1000);
        // Pausing and stopping, then restarting and resuming, stands in for leaving the screen and
        // coming back. The list is then rebuilt, and the declined request must not come back from
        // a stale state.
        main.pause().stop();
        main.restart().resume();
        AppStart.settle(3000);
        View content = main.get().findViewById(R.id.content_frame);
        assertTrue("friend", shows(content, R.id.friend_name, "Pat Pacer"));
        assertFalse("declined request", shows(content, R.id.friend_name, "Sam Sprinter"));
    }

    /** Games, Home, Games again: the current games list still shows the runner's game. */
    @Test
    public void gamesListShowsAgainOnASecondVisit() throws Exception {
        String host = NikeHostFacade.getApiHostString(NikeServiceHostConfiguration.getInstance(RuntimeEnvironment.getApplication()));
        // Start and end times are sent as UTC timestamps ending in a literal Z.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        // The pacer creates a game that started an hour ago (3600000 ms) and ends two days from
        // now (2 × 86400000 ms). The game therefore counts as current, and it lists the runner as
        // a member.
        JSONObject game = request(pacer, URIFactory.getResourceForCreateGame(host), NikeServiceRequest.ServiceRequestMethod.POST,
                "{\"type\":\"RUNNING_RACE\",\"name\":\"Spring race\",\"startTime\":\"" + iso.format(new Date(now - 3600000L))
                        + "\",\"endTime\":\"" + iso.format(new Date(now + 2 * 86400000L)) + "\",\"targetValue\":10,\"members\":[\""
                        + runner.getUserIdentity().getUserId() + "\"]}");
        // The runner accepts the game invitation, using the challengeId that the create call
        // returned.
        request(runner, URIFactory.getResourceForInviteAccept(host, game.getString("challengeId")),
                NikeServiceRequest.ServiceRequestMethod.PUT, null);

        Activity main = main();
        open(main, MenuSection.GAMES);
        open(main, MenuSection.HOME);
        // The second visit to Games after Home is the case under test: the list must still fill
        // when the section is shown again.
        open(main, MenuSection.GAMES);
        // The title is expected in upper case ("SPRING RACE") although the game was created as
        // "Spring race".
        assertTrue(shows(main.findViewById(R.id.pager), R.id.challenge_title, "SPRING RACE"));
    }

    /** A request of the user's phone to the stand-in, as the app sends it. */
    private static JSONObject request(User user, String url, NikeServiceRequest.ServiceRequestMethod method, String json) {
        NikeServiceRequest request = new NikeServiceRequest(url, method, NikeServiceRequest.ServiceRequestMode.SYNCHRONOUS);
        // Authenticates as the given user by passing that user's access token as a query
        // parameter, not as the app's signed-in user.
        request.addQueryParameter("access_token", user.getUserIdentity().getAuthenticationTicket().getAccessToken());
        request.addQueryParamsToRequest();
        // A null json sends no body, as in the invitation accept PUT.
        if (json != null) {
            request.setPostData(json, "application/json");
        }
        return request.execute(false).getJsonResult();
    }
}
