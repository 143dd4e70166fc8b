/*
 * Runs the games, notifications, friends and social sign-in providers end to end against
 * ApiServer, with the SignedIn rule's user as robin and a second account, pat, signed in through
 * the SDK. Every request a provider hands to InlineSpiceManager completes on the test thread
 * before the call returns, so most answers can be asserted straight away. Answers a provider posts
 * to the main looper are collected with await, which idles that looper. Four of the five tests
 * first have pat send an invite or start a game, so the server holds the state the providers then
 * read. Callback results land in one-element Object arrays, which anonymous listeners can write
 * to.
 */
package com.jalsalix.plusgps.running;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.jalsalix.networking.factory.URIFactory;
import com.jalsalix.networking.service.NikeServiceRequest;
import com.jalsalix.oneplussdk.friend.FriendInvitation;
import com.jalsalix.oneplussdk.impl.OneNikeContext;
import com.jalsalix.oneplussdk.user.User;
import com.jalsalix.plusgps.common.net.NikeHostFacade;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.dataprovider.SocialProvider;
import com.jalsalix.plusgps.friends.UserFriendsProvider;
import com.jalsalix.plusgps.model.friend.UserContact;
import com.jalsalix.plusgps.model.social.ShareMessage;
import com.jalsalix.plusgps.model.social.SocialNetwork;
import com.jalsalix.plusgps.nsl.NikeServiceFactory;
import com.jalsalix.plusgps.running.database.HitType;
import com.jalsalix.plusgps.running.database.ResultListener;
import com.jalsalix.plusgps.running.games.model.Game;
import com.jalsalix.plusgps.running.games.model.GameStatus;
import com.jalsalix.plusgps.running.games.model.GameUser;
import com.jalsalix.plusgps.running.games.model.GameUserStatus;
import com.jalsalix.plusgps.running.games.provider.GamesProvider;
import com.jalsalix.plusgps.running.games.spice.RunningSpiceManager;
import com.jalsalix.plusgps.running.games.spice.RunningSpiceRequest;
import com.jalsalix.plusgps.running.notifications.provider.NotificationsProvider;
import com.jalsalix.plusgps.social.ConnectToExternalNetworksActivity;
import com.jalsalix.plusgps.social.facebook.FacebookProvider;
import com.jalsalix.plusgps.start.SignedIn;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.ApiServer;

/**
 * Games, notifications and friends of the signed-in runner (Robin) against the server stand-in,
 * with Pat, a second runner, acting through the SDK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SocialProvidersTest {

    /**
     * One hour in milliseconds, 60 × 60 × 1000 = 3,600,000. The long literals keep 48 * HOUR
     * (172,800,000) in long arithmetic.
     */
    private static final long HOUR = 60L * 60L * 1000L;

    /** Runs each request at once on the calling thread, where the spice service runs it on its own. */
    static class InlineSpiceManager extends RunningSpiceManager {
        /**
         * Calls loadDataFromNetwork synchronously, so the listener has been called by the time
         * execute returns. Any exception is wrapped in a SpiceException and passed to
         * onRequestFailure, and the early return keeps onRequestSuccess from also being called.
         */
        @Override
        public <T> void execute(SpiceRequest<T> request, RequestListener<T> listener) {
            T result;
            try {
                result = request.loadDataFromNetwork();
            } catch (Exception e) {
                listener.onRequestFailure(new SpiceException(e));
                return;
            }
            // The success callback sits outside the try. An exception thrown by the listener
            // itself therefore reaches the test, rather than being reported as a request failure.
            listener.onRequestSuccess(result);
        }

        /**
         * Casts the request to SpiceRequest, so this overload also goes through the inline execute
         * above instead of the superclass's version.
         */
        @Override
        public <T> void execute(RunningSpiceRequest<T> request, RequestListener<T> listener) {
            execute((SpiceRequest<T>) request, listener);
        }
    }

    @Rule
    public final SignedIn signedIn = new SignedIn();

    private final Context app = RuntimeEnvironment.getApplication();
    private final NikeServiceHostConfiguration hosts = NikeServiceHostConfiguration.getInstance(app);
    private User robin;
    private User pat;
    /**
     * One manager per test instance, shared by every provider call in that test.
     */
    private final InlineSpiceManager spice = new InlineSpiceManager();

    @Before
    public void myself() throws Exception {
        robin = OneNikeContext.getInstance().getUser();
        // The second runner. ApiServer.SIGN_IN_PASSWORD is used as the password for this account.
        pat = OneNikeContext.getInstance().getUserService().authenticate("pacer@plus.example", ApiServer.SIGN_IN_PASSWORD);
        // the runner stored as "myself"
        NslDao.getInstance(app).setUPMId(robin.getUserIdentity().getUserId());
        // Called after the id is stored, so the refresh works from robin's id.
        UserFriendsProvider.getInstance(app).updateMyself();
    }

    /**
     * Searches for "robin", takes the first hit of the first page and sends it an invitation. It
     * fails the test if the send reports false, and throws if the search returns nothing.
     */
    private void patInvitesRobin() {
        assertTrue(pat.getFriendsService().sendNikeInvitation(pat.getFriendsService().search("robin").loadMore().get(0)));
    }

    /** Pat starts a race of 10 km, running from an hour ago for two days, and invites Robin. */
    private void patStartsAGameWithRobin() throws Exception {
        patInvitesRobin();
        // Robin accepts the first pending invitation, which is pat's just-sent one, so the two are
        // friends before the game is created.
        assertTrue(robin.getFriendsService().acceptInvitation(robin.getFriendsService().getInvitations().get(0)));
        // Built directly rather than through a provider, so the game exists on the server before
        // any provider is asked about it.
        NikeServiceRequest request = new NikeServiceRequest(
                URIFactory.getResourceForCreateGame(NikeHostFacade.getApiHostString(hosts)),
                NikeServiceRequest.ServiceRequestMethod.POST, NikeServiceRequest.ServiceRequestMode.SYNCHRONOUS);
        // Pat's token makes pat the creator. Robin's only role is as a listed member.
        request.addQueryParameter("access_token", pat.getUserIdentity().getAuthenticationTicket().getAccessToken());
        // Applied after the token parameter is added, so the token is part of the request.
        request.addQueryParamsToRequest();
        long now = System.currentTimeMillis();
        // The start time is an hour ago, so the game is already running (ACTIVE in the first
        // test), and it ends 48 hours ahead. The target of 10 is what the later runs of 4.5 and 6
        // pass.
        request.setPostData("{\"type\":\"RUNNING_RACE\",\"name\":\"Spring race\",\"startTime\":\"" + iso(now - HOUR)
                + "\",\"endTime\":\"" + iso(now + 48 * HOUR) + "\",\"targetValue\":10,\"members\":[\""
                + robin.getUserIdentity().getUserId() + "\"]}", "application/json");
        assertTrue(request.execute(false).isOk());
    }

    /**
     * Formats a time in UTC with a literal Z, for example 0 → "1970-01-01T00:00:00Z".
     * Locale.ENGLISH keeps the digits ASCII whatever the default locale is.
     */
    private static String iso(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    /** Waits for the answer the provider posts to the main thread from its store thread. */
    private static <T> T await(final Object[] box) throws InterruptedException {
        for (int i = 0; i < 500 && box[0] == null; i++) {
            // Idling runs the runnables posted to the main looper on this thread. The sleep gives
            // the provider's own thread time to post.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        @SuppressWarnings("unchecked")
        T result = (T) box[0];
        return result;
    }

    /**
     * Fills the box only on a SERVER hit, so an earlier answer from the database is ignored and
     * the result reflects the server's list. A failure puts the exception in the box instead.
     */
    private List<Game> fetchGames(GamesProvider games) throws InterruptedException {
        final Object[] box = new Object[1];
        games.getGames(spice, new ResultListener<List<Game>>() {
            @Override
            public void onResponse(List<Game> response, HitType hitType) {
                if (hitType == HitType.SERVER) {
                    box[0] = response;
                }
            }

            @Override
            public void onFailure(Exception exception) {
                box[0] = exception;
            }
        });
        return await(box);
    }

    @Test
    public void invitedGameIsStoredAcceptedAndScoresTheNextRun() throws Exception {
        patStartsAGameWithRobin();
        GamesProvider games = GamesProvider.getInstance(app);

        List<Game> listed = fetchGames(games);
        assertEquals(1, listed.size());
        // Re-read from the database to check what the provider stored, not just what it returned.
        Game game = games.getGameFromDB(listed.get(0).getGameId());
        assertEquals(GameStatus.ACTIVE, game.getStatus());
        // Robin's membership stays pending until acceptInvite below.
        assertEquals(GameUserStatus.CONFIRMATION_PENDING, game.findMe().getGameUserStatus());

        final Object[] box = new Object[1];
        games.acceptInvite(game, game.findMe(), spice, new ResultListener<GameUser>() {
            @Override
            public void onResponse(GameUser response, HitType hitType) {
                box[0] = response;
            }

            @Override
            public void onFailure(Exception exception) {
                box[0] = exception;
            }
        });
        // Read without await, because with the inline manager the answer is already in the box.
        assertEquals(GameUserStatus.CONFIRMED, ((GameUser) box[0]).getGameUserStatus());

        // A first run of 4.5 leaves the game active with that score. The second, 4.5 + 6 = 10.5,
        // passes the target of 10, so the game completes.
        games.addRunToGames(4.5f);
        assertEquals(4.5f, games.getGameFromDB(game.getGameId()).findMe().getScore(), 0.001f);
        games.addRunToGames(6f);
        game = games.getGameFromDB(game.getGameId());
        assertEquals(GameStatus.COMPLETED, game.getStatus());
        assertEquals(1, games.getCompletedGames().size());

        // the server's list confirms the acceptance; a game gone from the list leaves the database
        assertEquals(GameUserStatus.CONFIRMED, fetchGames(games).get(0).findMe().getGameUserStatus());
        // Robin quits through a PUT to the challenge list path plus "/quit/" and the game id. The
        // next server fetch then returns nothing, and the provider drops the stored game.
        NikeServiceRequest quit = new NikeServiceRequest(URIFactory.getResourceForChallengeList(
                NikeHostFacade.getApiHostString(hosts)) + "/quit/" + game.getGameId(),
                NikeServiceRequest.ServiceRequestMethod.PUT, NikeServiceRequest.ServiceRequestMode.SYNCHRONOUS);
        quit.addQueryParameter("access_token", robin.getUserIdentity().getAuthenticationTicket().getAccessToken());
        assertTrue(quit.execute(false).isOk());
        assertEquals(0, fetchGames(games).size());
        assertEquals(0, games.getAllGamesFromDB().size());
    }

    @Test
    public void headToHeadOfAGameQuitMeanwhileReportsAFailure() throws Exception {
        patStartsAGameWithRobin();
        GamesProvider games = GamesProvider.getInstance(app);
        Game game = fetchGames(games).get(0);
        // Ignores both outcomes, because this test checks only the database and the later
        // head-to-head answer.
        ResultListener<GameUser> answered = new ResultListener<GameUser>() {
            @Override
            public void onResponse(GameUser response, HitType hitType) {
            }

            @Override
            public void onFailure(Exception exception) {
            }
        };
        games.acceptInvite(game, game.findMe(), spice, answered);
        games.quitGame(game, game.findMe(), spice, answered);
        // Quitting has already removed the game from the database before the head-to-head is
        // requested.
        assertEquals(0, games.getAllGamesFromDB().size());

        // the rank list still open on that game asks for the opponents
        final Object[] box = new Object[1];
        // The game is asked about after it has left both the server list and the database. A
        // HitType answer would be stored instead of the "failure" marker.
        games.getHeadToHead(game, spice, new ResultListener<List<GameUser>>() {
            @Override
            public void onResponse(List<GameUser> response, HitType hitType) {
                box[0] = hitType;
            }

            @Override
            public void onFailure(Exception exception) {
                box[0] = "failure";
            }
        });
        assertEquals("failure", box[0]);
    }

    @Test
    public void newNotificationsAreStoredAndMarkedReadHereAndOnTheServer() throws Exception {
        patStartsAGameWithRobin();
        NotificationsProvider notifications = NotificationsProvider.getInstance(app);
        // Fetches from the server through the inline manager. Pat's game invite yields one unread
        // invite notification.
        notifications.getNotifications(spice);
        assertTrue(notifications.hasNewNotificationsArrived());
        assertEquals(1, notifications.getUnreadGameInviteNotifications().size());
        long unread = notifications.getUnreadNotificationCount();
        // The in-memory count and the stored count must agree.
        assertEquals(unread, notifications.getUnreadNotificationCountFromDB());
        assertTrue(unread > 0);

        // Called with a null listener, its boolean result tells whether the marking was made.
        assertTrue(notifications.markAllAsRead(spice, null));
        assertEquals(0, notifications.getUnreadNotificationCount());
        assertEquals(0, notifications.getUnreadNotificationCountFromDB());
        final Object[] count = new Object[1];
        // Asks the server directly, to show the read state reached it too. A failure puts the
        // SpiceException in the box, so the equality with 0 fails.
        notifications.fetchNotificationCountFromServer(spice, new RequestListener<Integer>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                count[0] = spiceException;
            }

            @Override
            public void onRequestSuccess(Integer result) {
                count[0] = result;
            }
        });
        assertEquals(0, count[0]);
        // A fresh fetch from the server must not bring unread notifications back into the
        // database.
        notifications.getNotifications(spice);
        assertEquals(0, notifications.getUnreadNotificationCountFromDB());
    }

    @Test
    public void acceptedFriendInvitationTurnsTheInviterIntoAFriend() {
        patInvitesRobin();
        UserFriendsProvider friends = UserFriendsProvider.getInstance(app);
        // Called with null for both arguments; the inviters are then read back from the database.
        friends.fetchFriendInvites(null, null);
        List<UserContact> inviters = friends.getFriendInvitersFromDB();
        assertEquals(1, inviters.size());
        String patId = pat.getUserIdentity().getUserId();
        assertEquals(patId, inviters.get(0).getFriendId());

        FriendInvitation invitation = friends.getFriendInvitationFromUserContact(inviters.get(0));
        friends.acceptFriendInvite(invitation, null, null);
        // The test stores pat as a friend itself, after the accept call.
        friends.saveInviterWhenInviteAcceptedToDB(invitation.getInviter());

        // The inviter entry is gone and pat is listed as a friend, both locally and, in the last
        // assertion, on the server.
        assertEquals(0, friends.getFriendInvitersFromDB().size());
        List<UserContact> nikeFriends = friends.getNikeFriendsFromDB();
        assertEquals(1, nikeFriends.size());
        assertEquals(patId, nikeFriends.get(0).getFriendId());
        assertEquals(UserContact.FriendState.FRIEND, nikeFriends.get(0).getFriendState());
        assertEquals(patId, robin.getFriendsService().getFriends().loadMore().get(0).getFriendId());
    }

    /** Robin signs in to Facebook from a screen: when the sign-in screen is done, that screen is told. */
    @Test
    public void facebookSignInFromAScreenIsReportedToIt() throws Exception {
        // the Facebook account Robin signs in with is linked to Robin on the server
        assertTrue(NikeServiceFactory.getInstance(app).getSocialService().createToken("robin-facebook", null).isOk());
        // Only onLoggedIn writes to the box; the share callbacks are left empty.
        final Object[] box = new Object[1];
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        SocialProvider.getInstance(app).connect(screen, SocialNetwork.FACEBOOK, new SocialProvider.OnShareStatusChangeListener() {
            @Override
            public void onShareStarted(ShareMessage message) {
            }

            @Override
            public void onShareCompleted(ShareMessage message) {
            }

            @Override
            public void onShareFailed(ShareMessage message) {
            }

            @Override
            public void onLoggedIn(SocialNetwork network) {
                box[0] = network;
            }

            @Override
            public void onLoggedOut(SocialNetwork network) {
            }
        });
        // The sign-in activity is built from the intent the host screen started, which connect
        // caused.
        ConnectToExternalNetworksActivity signIn = Robolectric.buildActivity(ConnectToExternalNetworksActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        // Completes the sign-in flow. The host hears of it through onLoggedIn, posted to the main
        // looper, hence await below.
        signIn.navigatorDidComplete(null);

        assertEquals(SocialNetwork.FACEBOOK, await(box));
        // The provider comes from getInstance, so without this logout its signed-in state would
        // remain beyond this test.
        FacebookProvider.getInstance(app).logout(null);
    }
}
