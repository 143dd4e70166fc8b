/*
 * Runs the app's and the SDK's request classes against an ApiServer started on a free local port,
 * signing in before each test. Setup writes an empty environments catalog, adds one local host
 * entry that points both API hosts at the server over http, selects it, configures the app with it
 * and logs in. Teardown stops the server and logs out. The tests cover token checks and refresh,
 * syncing runs and reading the summary and details, friend invitations and the leaderboard,
 * notifications, games and coach program backup. A second account signs in with the same password
 * to check what each user sees.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalsalix.networking.request.CoachBackupRequest;
import com.jalsalix.networking.request.CoachRestoreRequest;
import com.jalsalix.networking.request.config.CoachBackupConfig;
import com.jalsalix.networking.request.config.CoachRestoreConfig;
import com.jalsalix.networking.request.config.NetworkRequestConfig;
import com.jalsalix.networking.schema.coach.CoachServerProgramSchema;
import com.jalsalix.networking.service.NikeServiceRequest;
import com.jalsalix.networking.service.ServiceResult;
import com.jalsalix.oneplussdk.friend.FriendInvitation;
import com.jalsalix.oneplussdk.friend.Leaderboard;
import com.jalsalix.oneplussdk.friend.LeaderboardFrequency;
import com.jalsalix.oneplussdk.friend.LeaderboardMetric;
import com.jalsalix.oneplussdk.friend.LeaderboardRequestInfo;
import com.jalsalix.oneplussdk.friend.LeaderboardUser;
import com.jalsalix.oneplussdk.impl.OneNikeApplication;
import com.jalsalix.oneplussdk.impl.OneNikeContext;
import com.jalsalix.oneplussdk.net.AuthenticationFailedException;
import com.jalsalix.oneplussdk.net.AuthenticationRevokedException;
import com.jalsalix.oneplussdk.net.spi.ClientServiceException;
import com.jalsalix.oneplussdk.user.User;
import com.jalsalix.oneplussdk.user.UserService;
import com.jalsalix.plusgps.common.net.NikeHostFacade;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHost;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.dataprovider.OnePlusNikePlusApplication;
import com.jalsalix.plusgps.dataprovider.helper.GsonProvider;
import com.jalsalix.plusgps.model.json.ActivityDetail;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.friend.UserContact;
import com.jalsalix.plusgps.model.json.Run;
import com.jalsalix.plusgps.model.notification.Notification;
import com.jalsalix.plusgps.nsl.ActivitiesServiceImpl;
import com.jalsalix.plusgps.nsl.ProfileServiceImpl;
import com.jalsalix.plusgps.nsl.SyncServiceImpl;
import com.jalsalix.plusgps.running.games.CreateGameRequest;
import com.jalsalix.plusgps.running.games.GamesInviteAcceptRequest;
import com.jalsalix.plusgps.running.games.GamesListRequest;
import com.jalsalix.plusgps.running.games.model.Game;
import com.jalsalix.plusgps.running.games.model.GameStatus;
import com.jalsalix.plusgps.running.games.model.GameType;
import com.jalsalix.plusgps.running.games.model.GameUser;
import com.jalsalix.plusgps.running.games.model.GameUserStatus;
import com.jalsalix.plusgps.running.games.model.json.GamesListResponse;
import com.jalsalix.plusgps.running.games.provider.GamesDatabaseProvider;
import com.jalsalix.plusgps.running.notifications.NotificationsListRequest;
import com.jalsalix.plusgps.running.notifications.NotificationsMarkAsReadRequest;
import com.jalsalix.plusgps.running.notifications.model.json.NotificationListResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The server stand-in, started on a free port, called through the app's and the SDK's own request
 * code, signed in as the app does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ApiServerTest {

    /**
     * The second account's sign-in email. It uses the same password as the main account.
     */
    private static final String PACER = "pacer@plus.example";
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60L * 60L * 1000L;

    private ApiServer server;
    private NikeServiceHostConfiguration hosts;
    private NslDao nslDao;

    @Before
    public void startServerAndSignIn() throws Exception {
        // Port 0 lets the server take any free port, which is read back through getPort.
        server = ApiServer.start(0);
        File catalog = File.createTempFile("environments", ".xml");
        // The host configuration reads a catalog file. An empty one is written so that the local
        // host added below is the one selected.
        FileUtils.writeStringToFile(catalog, "<environments/>", "UTF-8");
        hosts = new NikeServiceHostConfiguration(catalog.getPath());
        // Both host and port pairs point at the local server over plain http. The app id app1 is
        // the same one config() sets on the coach requests.
        hosts.available().add(new NikeServiceHost("local", "app1", "127.0.0.1", server.getPort(), "http",
                "127.0.0.1", server.getPort(), "http", "fb1", "ns", "app1", "client1", "secret1",
                "user", "pw", "crit", "false", "wx", "tk", "ts"));
        hosts.set("local");
        // The app is configured with the selected host before signing in.
        OnePlusNikePlusApplication.getInstance(RuntimeEnvironment.getApplication()).configure(hosts.get());
        OneNikeApplication.getInstance().logIn(ApiServer.SIGN_IN_EMAIL, ApiServer.SIGN_IN_PASSWORD);
        nslDao = NslDao.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop();
        // the tests that follow start signed out
        OneNikeApplication.getInstance().logOut();
    }

    private static UserService users() {
        return OneNikeContext.getInstance().getUserService();
    }

    /**
     * The access token from the user's current ticket; it lets the coach requests be made as that
     * user.
     */
    private static String token(User user) {
        return user.getUserIdentity().getAuthenticationTicket().getAccessToken();
    }

    /** Syncs a run of the signed-in runner through the app's sync service: the run and its GPX file. */
    private String sync(long startTime, double km) throws Exception {
        // Duration and calories are derived from the distance: 360000 ms (6 minutes) and 60
        // calories per km, so 5.0 km gives 1,800,000 ms and 300 calories. The run also carries a
        // single km split of 360000 ms.
        Run run = GsonProvider.instance().getGson().fromJson("{\"sourceType\":\"DEVICE\",\"startTime\":" + startTime
                + ",\"distance\":" + km + ",\"duration\":" + (long) (km * 360000) + ",\"calories\":" + (long) (km * 60)
                + ",\"tags\":[{\"ActivityTag\":{\"tagType\":\"LOCATION\",\"tagTypeDetail\":\"OUTDOORS\"}}],"
                + "\"summary\":{\"snapShots\":[{\"name\":\"kmSplit\",\"dataSeries\":[{\"metrics\":{\"duration\":360000,"
                + "\"distance\":1.0,\"pace\":360000,\"heartRate\":150}}]}]}}", Run.class);
        File gpx = File.createTempFile("android_gpx", ".xml");
        // Two track points 0.1 degrees of latitude apart; the details test expects both back as
        // waypoints.
        FileUtils.writeStringToFile(gpx, "<gpx><trk><trkseg><trkpt lat=\"52.1\" lon=\"4.3\"><ele>2.0</ele></trkpt>\n"
                + "<trkpt lat=\"52.2\" lon=\"4.3\"><ele>5.0</ele></trkpt></trkseg></trk></gpx>", "UTF-8");
        ServiceResult result = new SyncServiceImpl(hosts, NikeServiceRequest.ServiceRequestMode.SYNCHRONOUS, nslDao)
                .sync(run, gpx, null);
        // The result's text is given as the failure message, so a failed sync shows what came
        // back.
        assertTrue(result.toString(), result.isOk());
        // The id the server gave the stored run, so callers can find the run in later responses.
        return result.getJsonResult().getJSONArray("activities").getJSONObject(0).getString("activityId");
    }

    @Test
    public void signInTokensAreCheckedAndRefreshedOnce() throws Exception {
        User user = OneNikeContext.getInstance().getUser();
        String upmId = user.getUserIdentity().getUserId();
        assertEquals("Robin Runner", user.getProfileService().getProfile().getDisplayName());

        String refreshToken = user.getUserIdentity().getAuthenticationTicket().getRefreshToken();
        // Builds a user from the stored ids with an expired access token. Its first request must
        // succeed by refreshing, which hands out a new refresh token.
        User stale = users().create(upmId, "expired-token", refreshToken);
        assertEquals(upmId, stale.getProfileService().getProfile().getUpmId());
        assertNotEquals(refreshToken, stale.getUserIdentity().getAuthenticationTicket().getRefreshToken());
        try {
            // Reusing the old refresh token a second time must be refused as revoked.
            users().create(upmId, "expired-token", refreshToken).getProfileService().getProfile();
            fail();
        } catch (AuthenticationRevokedException expected) {
        }
        try {
            // A wrong password must fail sign-in with its own exception type.
            users().authenticate(ApiServer.SIGN_IN_EMAIL, "wrong");
            fail();
        } catch (AuthenticationFailedException expected) {
        }
    }

    @Test
    public void twoSyncedRunsMakeTheSummaryAndTheirDetails() throws Exception {
        long now = System.currentTimeMillis();
        // Runs 2 days ago and 1 day ago. The summary must list the newest first, the totals sum to
        // 15 km, and the farthest run is 10 km. fastest5K is 1,800,000 ms, the 6 min/km pace over
        // 5 km.
        String first = sync(now - 2 * DAY, 5.0);
        String second = sync(now - DAY, 10.0);

        ServiceResult summary = new ProfileServiceImpl(hosts, NikeServiceRequest.ServiceRequestMode.SYNCHRONOUS, nslDao)
                .getProfileSummary(null);
        JSONArray activities = summary.getJsonResult().getJSONArray("activities");
        assertEquals(second, activities.getJSONObject(0).getJSONObject("activity").getString("activityId"));
        assertEquals(first, activities.getJSONObject(1).getJSONObject("activity").getString("activityId"));
        JSONObject totals = summary.getJsonResult().getJSONObject("lifetimeTotals");
        assertEquals(2, totals.getInt("run"));
        assertEquals(15.0, totals.getDouble("distance"), 0.001);
        assertEquals(10.0, totals.getDouble("runFarthest"), 0.001);
        assertEquals(1800000, totals.getLong("fastest5K"));

        ServiceResult details = new ActivitiesServiceImpl(hosts, NikeServiceRequest.ServiceRequestMode.SYNCHRONOUS, nslDao)
                .getDetails(second, null);
        // Details arrive as a stream, which is read into a string and parsed with the app's
        // ActivityDetail parser.
        ActivityDetail detail = ActivityDetail.parse(new JSONObject(
                org.apache.commons.io.IOUtils.toString(details.getInputStreamResult(), "UTF-8")));
        // Both points of the synced GPX file must come back as waypoints.
        assertEquals(2, detail.activity.geo.getWaypoints().size());
        assertEquals(360000, detail.activity.snapshots.kmSplits.datasets.get(0).duration);
    }

    @Test
    public void acceptedFriendJoinsTheLeaderboardOfThisMonthsRuns() throws Exception {
        User robin = OneNikeContext.getInstance().getUser();
        long now = System.currentTimeMillis();
        // robin runs 5 km now. pat runs 8 km now and 20 km 40 days ago; that older run lies
        // outside the current month, so pat's expected score is 8.0, not 28.
        sync(now - 1000, 5.0);
        // logIn switches the current user, but the robin object stays usable for its own requests.
        OneNikeApplication.getInstance().logIn(PACER, ApiServer.SIGN_IN_PASSWORD);
        User pat = OneNikeContext.getInstance().getUser();
        sync(now - 1000, 8.0);
        sync(now - 40 * DAY, 20.0);

        try {
            // Accepting an invitation that was never sent must be rejected with a client error.
            pat.getFriendsService().acceptInvitation(new FriendInvitation(
                    pat.getFriendsService().search("robin").loadMore().get(0), null, "none"));
            fail();
        } catch (ClientServiceException expected) {
        }
        assertTrue(robin.getFriendsService().sendNikeInvitation(robin.getFriendsService().search("pacer").loadMore().get(0)));
        FriendInvitation invitation = pat.getFriendsService().getInvitations().get(0);
        assertEquals(robin.getUserIdentity().getUserId(), invitation.getInviter().getUpmId());
        assertTrue(pat.getFriendsService().acceptInvitation(invitation));
        assertEquals(pat.getUserIdentity().getUserId(), robin.getFriendsService().getFriends().loadMore().get(0).getFriendId());

        // The metric and frequency given to the constructor are overridden: the request asks for
        // total distance over the month, and requestTime fixes which month.
        LeaderboardRequestInfo request = new LeaderboardRequestInfo(LeaderboardMetric.TOP_QUICKNESS, "RUN",
                LeaderboardFrequency.CURRENTWEEK);
        request.metricName("TOTAL_DISTANCE");
        request.frequency("MONTH");
        request.addParameter("requestTime", String.valueOf(now));
        Leaderboard leaderboard = robin.getFriendsService().getFriendLeaderboard(request);
        List<LeaderboardUser> ranked = new ArrayList<LeaderboardUser>(leaderboard.getUsers());
        // pat ranks first with a score of 8.0. robin's 5 km comes second, marked as the current
        // user.
        assertEquals(pat.getUserIdentity().getUserId(), ranked.get(0).getUserId());
        assertEquals(8.0, ranked.get(0).getDoubleProperty("score"), 0.001);
        assertTrue(ranked.get(1).isMe());
        assertEquals(2, ranked.get(1).getRank());
    }

    @Test
    public void notificationsAreListedAndMarkedRead() throws Exception {
        User robin = OneNikeContext.getInstance().getUser();
        // pat gets its own User from authenticate, while robin, taken from the context, keeps
        // making requests.
        User pat = users().authenticate(PACER, ApiServer.SIGN_IN_PASSWORD);
        robin.getFriendsService().sendNikeInvitation(robin.getFriendsService().search("pacer").loadMore().get(0));

        com.jalsalix.oneplussdk.user.Notification invite = pat.getNotificationService().getNotifications(true).get(0);
        assertEquals("FRIEND.INVITE", invite.getEventType());
        assertEquals("Robin Runner", invite.getTemplateParams().get("userDisplayName"));
        assertTrue(pat.getNotificationService().markNotificationAsRead(invite.getId()));
        // true asks for unread notifications only, so after marking, that list is empty while the
        // full list shows the invite as READ. robin, the sender, has no notification at all.
        assertTrue(pat.getNotificationService().getNotifications(true).isEmpty());
        assertEquals("READ", pat.getNotificationService().getNotifications(false).get(0).getStatus());
        assertTrue(robin.getNotificationService().getNotifications(false).isEmpty());
    }

    @Test
    public void createdGameIsAcceptedByTheInvitedFriend() throws Exception {
        User robin = OneNikeContext.getInstance().getUser();
        User pat = users().authenticate(PACER, ApiServer.SIGN_IN_PASSWORD);
        robin.getFriendsService().sendNikeInvitation(robin.getFriendsService().search("pacer").loadMore().get(0));
        pat.getFriendsService().acceptInvitation(pat.getFriendsService().getInvitations().get(0));

        long now = System.currentTimeMillis();
        // The game runs from one day ago to one day ahead with a 10 km target. pat joins as an
        // unconfirmed player and robin as the confirmed creator.
        Game game = new Game(null, "Spring race", new Date(now - DAY), new Date(now + DAY), 10f, Unit.km,
                GameType.RUNNING_RACE, GameStatus.INITIAL);
        game.addPlayer(new GameUser(contact(pat)));
        GameUser creator = new GameUser(contact(robin), GameUserStatus.CONFIRMED, null, null);
        game.addPlayer(creator);
        game.setCreator(creator);
        GamesDatabaseProvider database = GamesDatabaseProvider.getInstance(RuntimeEnvironment.getApplication());
        // Besides creating the game on the server, the request stores it in the local games
        // database under the returned challenge id.
        String gameId = new CreateGameRequest(game, hosts, nslDao, "en_US", database).loadDataFromNetwork().challengeId;
        assertEquals("Spring race", database.findGame(gameId).getName());

        // The game is listed and accepted as pat, the invited player.
        OneNikeApplication.getInstance().logIn(PACER, ApiServer.SIGN_IN_PASSWORD);
        GamesListRequest list = new GamesListRequest(hosts, nslDao, "en_US");
        // Before accepting, the listed game shows pat's membership as pending confirmation.
        assertEquals("CONFIRMATION_PENDING", list.loadDataFromNetwork().data.get(0).members.requester.status);
        GamesInviteAcceptRequest accept = new GamesInviteAcceptRequest(hosts, nslDao, "en_US", game);
        assertEquals("success", accept.loadDataFromNetwork().result);
        // Accepting the same game again gives a null result.
        assertNull(accept.loadDataFromNetwork().result);

        GamesListResponse.ChallengeData listed = list.loadDataFromNetwork().data.get(0);
        assertEquals(gameId, listed.id);
        assertEquals("ACTIVE", listed.status);
        assertEquals(robin.getUserIdentity().getUserId(), listed.creator);
        assertEquals(10f, listed.targetValue, 0.001f);
        assertEquals("CONFIRMED", listed.members.requester.status);
        assertEquals(2, listed.members.data.size());
    }

    private static UserContact contact(User user) {
        // Wraps a user's id as a contact, leaving all the other fields null.
        return new UserContact(user.getUserIdentity().getUserId(), null, null, null, null, null, null, null, null);
    }

    @Test
    public void appNotificationRequestsListAndMarkRead() throws Exception {
        User robin = OneNikeContext.getInstance().getUser();
        // The invite gives pat a notification to list after signing in.
        robin.getFriendsService().sendNikeInvitation(robin.getFriendsService().search("pacer").loadMore().get(0));

        OneNikeApplication.getInstance().logIn(PACER, ApiServer.SIGN_IN_PASSWORD);
        NotificationsListRequest list = new NotificationsListRequest(hosts, nslDao, "en_US");
        NotificationListResponse.NotificationResponse invite = list.loadDataFromNetwork().notificationList.get(0);
        assertEquals("FRIEND.INVITE", invite.eventType);
        assertEquals("UNREAD", invite.status);
        assertEquals(robin.getUserIdentity().getUserId(), invite.fromUpmId);
        assertEquals("Robin Runner", invite.templateParams.get("userDisplayName"));

        List<Notification> read = new ArrayList<Notification>();
        // The mark-read request takes the app's Notification models, so the listed entry is copied
        // field by field, with its created time turned into a Date.
        read.add(new Notification(invite.id, new Date(invite.created), invite.eventType, invite.fromUpmId,
                invite.localizedBody, invite.localizedTitle, invite.status, invite.templateParams));
        assertEquals("success", new NotificationsMarkAsReadRequest(hosts, nslDao, read).loadDataFromNetwork().result);
        assertEquals("READ", list.loadDataFromNetwork().notificationList.get(0).status);
    }

    @Test
    public void coachProgramIsBackedUpAndRestoredForItsUserOnly() throws Exception {
        // A program with a single phase and a single workout, whose segments list holds only
        // "run".
        CoachServerProgramSchema program = CoachServerProgramSchema.parse(new JSONObject("{\"program\":{\"programID\":\"p1\","
                + "\"status\":\"ACTIVE\",\"phases\":[{\"index\":0,\"workouts\":[{\"index\":1,\"day\":1,\"status\":\"DONE\","
                + "\"segments\":[\"run\"]}]}]}}"));
        // Only a non-null reply is required from the backup.
        assertTrue(new CoachBackupRequest(config(new CoachBackupConfig(program), nslDao.getAccessToken())).loadDataFromNetwork() != null);

        List<CoachServerProgramSchema> restored =
                new CoachRestoreRequest(config(new CoachRestoreConfig(), nslDao.getAccessToken())).loadDataFromNetwork();
        assertEquals("p1", restored.get(0).program.getProgramID());
        assertEquals("run", restored.get(0).program.phases.get(0).workouts.get(0).segments.get(0));

        // Backups are kept per user: a second account's token restores an empty list, and an
        // unknown token gives null rather than throwing.
        String other = token(users().authenticate(PACER, ApiServer.SIGN_IN_PASSWORD));
        assertTrue(new CoachRestoreRequest(config(new CoachRestoreConfig(), other)).loadDataFromNetwork().isEmpty());
        assertNull(new CoachRestoreRequest(config(new CoachRestoreConfig(), "unknown")).loadDataFromNetwork());
    }

    private <T extends NetworkRequestConfig> T config(T config, String accessToken) {
        // Sets the local host, app id, locale and the given token, so the same request can be made
        // as different users.
        config.setHost(NikeHostFacade.getApiHostString(hosts));
        config.setAppId("app1");
        config.setAccessToken(accessToken);
        config.setLocale("en_US");
        return config;
    }
}
