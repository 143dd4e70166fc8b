package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalsalix.networking.factory.URIFactory;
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
import com.jalsalix.oneplussdk.user.Notification;
import com.jalsalix.oneplussdk.user.User;
import com.jalsalix.oneplussdk.user.UserService;
import com.jalsalix.plusgps.common.net.NikeHostFacade;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHost;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.dataprovider.OnePlusNikePlusApplication;
import com.jalsalix.plusgps.model.json.ActivityDetail;
import com.jalsalix.plusgps.nsl.ActivitiesServiceImpl;
import com.jalsalix.plusgps.nsl.ProfileServiceImpl;

import java.io.File;
import java.util.ArrayList;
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

    private static final String PACER = "pacer@plus.example";
    private static final long DAY = 24L * 60L * 60L * 1000L;

    private ApiServer server;
    private NikeServiceHostConfiguration hosts;
    private NslDao nslDao;

    @Before
    public void startServerAndSignIn() throws Exception {
        server = ApiServer.start(0);
        File catalog = File.createTempFile("environments", ".xml");
        FileUtils.writeStringToFile(catalog, "<environments/>", "UTF-8");
        hosts = new NikeServiceHostConfiguration(catalog.getPath());
        hosts.available().add(new NikeServiceHost("local", "app1", "127.0.0.1", server.getPort(), "http",
                "127.0.0.1", server.getPort(), "http", "fb1", "ns", "app1", "client1", "secret1",
                "user", "pw", "crit", "false", "wx", "tk", "ts"));
        hosts.set("local");
        OnePlusNikePlusApplication.getInstance(RuntimeEnvironment.getApplication()).configure(hosts.get());
        OneNikeApplication.getInstance().logIn(ApiServer.SIGN_IN_EMAIL, ApiServer.SIGN_IN_PASSWORD);
        nslDao = NslDao.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static UserService users() {
        return OneNikeContext.getInstance().getUserService();
    }

    private static String token(User user) {
        return user.getUserIdentity().getAuthenticationTicket().getAccessToken();
    }

    /** Syncs a run the way the app's sync service posts one: the run JSON as the multipart "run". */
    private String sync(String accessToken, long startTime, double km) throws Exception {
        NikeServiceRequest request = new NikeServiceRequest(
                URIFactory.getResourceForActivitySync(NikeHostFacade.getApiHostString(hosts)),
                NikeServiceRequest.ServiceRequestMethod.POST, NikeServiceRequest.ServiceRequestMode.SYNCHRONOUS);
        request.addQueryParameter("access_token", accessToken);
        request.addHeader("appid", "app1");
        String run = "{\"type\":\"run\",\"sourceType\":\"DEVICE\",\"startTime\":" + startTime + ",\"distance\":" + km
                + ",\"duration\":" + (long) (km * 360000) + ",\"calories\":" + (long) (km * 60)
                + ",\"tags\":[{\"ActivityTag\":{\"tagType\":\"LOCATION\",\"tagTypeDetail\":\"OUTDOORS\"}}],"
                + "\"summary\":{\"snapShots\":[{\"name\":\"kmSplit\",\"dataSeries\":[{\"metrics\":{\"duration\":360000,"
                + "\"distance\":1.0,\"pace\":360000,\"heartRate\":150}}]}]}}";
        request.addMultipart(run.getBytes("UTF-8"), "run", "gps_android.txt", "application/json");
        request.addMultipart("<gpx><trk><trkseg><trkpt lat=\"52.1\" lon=\"4.3\"><ele>2.0</ele></trkpt>\n"
                + "<trkpt lat=\"52.2\" lon=\"4.3\"><ele>5.0</ele></trkpt></trkseg></trk></gpx>", "gpxXML", "application/xml");
        ServiceResult result = request.execute(false);
        assertTrue(result.toString(), result.isOk());
        return result.getJsonResult().getJSONArray("activities").getJSONObject(0).getString("activityId");
    }

    @Test
    public void signInTokensAreCheckedAndRefreshedOnce() throws Exception {
        User user = OneNikeContext.getInstance().getUser();
        String upmId = user.getUserIdentity().getUserId();
        assertEquals("Robin Runner", user.getProfileService().getProfile().getDisplayName());

        String refreshToken = user.getUserIdentity().getAuthenticationTicket().getRefreshToken();
        User stale = users().create(upmId, "expired-token", refreshToken);
        assertEquals(upmId, stale.getProfileService().getProfile().getUpmId());
        assertNotEquals(refreshToken, stale.getUserIdentity().getAuthenticationTicket().getRefreshToken());
        try {
            users().create(upmId, "expired-token", refreshToken).getProfileService().getProfile();
            fail();
        } catch (AuthenticationRevokedException expected) {
        }
        try {
            users().authenticate(ApiServer.SIGN_IN_EMAIL, "wrong");
            fail();
        } catch (AuthenticationFailedException expected) {
        }
    }

    @Test
    public void twoSyncedRunsMakeTheSummaryAndTheirDetails() throws Exception {
        long now = System.currentTimeMillis();
        String first = sync(nslDao.getAccessToken(), now - 2 * DAY, 5.0);
        String second = sync(nslDao.getAccessToken(), now - DAY, 10.0);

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
        ActivityDetail detail = ActivityDetail.parse(new JSONObject(
                org.apache.commons.io.IOUtils.toString(details.getInputStreamResult(), "UTF-8")));
        assertEquals(2, detail.activity.geo.getWaypoints().size());
        assertEquals(360000, detail.activity.snapshots.kmSplits.datasets.get(0).duration);
    }

    @Test
    public void acceptedFriendJoinsTheLeaderboardOfThisMonthsRuns() throws Exception {
        User robin = OneNikeContext.getInstance().getUser();
        User pat = users().authenticate(PACER, ApiServer.SIGN_IN_PASSWORD);
        long now = System.currentTimeMillis();
        sync(token(robin), now - 1000, 5.0);
        sync(token(pat), now - 1000, 8.0);
        sync(token(pat), now - 40 * DAY, 20.0);

        try {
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

        LeaderboardRequestInfo request = new LeaderboardRequestInfo(LeaderboardMetric.TOP_QUICKNESS, "RUN",
                LeaderboardFrequency.CURRENTWEEK);
        request.metricName("TOTAL_DISTANCE");
        request.frequency("MONTH");
        request.addParameter("requestTime", String.valueOf(now));
        Leaderboard leaderboard = robin.getFriendsService().getFriendLeaderboard(request);
        List<LeaderboardUser> ranked = new ArrayList<LeaderboardUser>(leaderboard.getUsers());
        assertEquals(pat.getUserIdentity().getUserId(), ranked.get(0).getUserId());
        assertEquals(8.0, ranked.get(0).getDoubleProperty("score"), 0.001);
        assertTrue(ranked.get(1).isMe());
        assertEquals(2, ranked.get(1).getRank());
    }

    @Test
    public void notificationsAreListedAndMarkedRead() throws Exception {
        User robin = OneNikeContext.getInstance().getUser();
        User pat = users().authenticate(PACER, ApiServer.SIGN_IN_PASSWORD);
        robin.getFriendsService().sendNikeInvitation(robin.getFriendsService().search("pacer").loadMore().get(0));

        Notification invite = pat.getNotificationService().getNotifications(true).get(0);
        assertEquals("FRIEND.INVITE", invite.getEventType());
        assertEquals("Robin Runner", invite.getTemplateParams().get("userDisplayName"));
        assertTrue(pat.getNotificationService().markNotificationAsRead(invite.getId()));
        assertTrue(pat.getNotificationService().getNotifications(true).isEmpty());
        assertEquals("READ", pat.getNotificationService().getNotifications(false).get(0).getStatus());
        assertTrue(robin.getNotificationService().getNotifications(false).isEmpty());
    }

    @Test
    public void coachProgramIsBackedUpAndRestoredForItsUserOnly() throws Exception {
        CoachServerProgramSchema program = CoachServerProgramSchema.parse(new JSONObject("{\"program\":{\"programID\":\"p1\","
                + "\"status\":\"ACTIVE\",\"phases\":[{\"index\":0,\"workouts\":[{\"index\":1,\"day\":1,\"status\":\"DONE\","
                + "\"segments\":[\"run\"]}]}]}}"));
        assertTrue(new CoachBackupRequest(config(new CoachBackupConfig(program), nslDao.getAccessToken())).loadDataFromNetwork() != null);

        List<CoachServerProgramSchema> restored =
                new CoachRestoreRequest(config(new CoachRestoreConfig(), nslDao.getAccessToken())).loadDataFromNetwork();
        assertEquals("p1", restored.get(0).program.getProgramID());
        assertEquals("run", restored.get(0).program.phases.get(0).workouts.get(0).segments.get(0));

        String other = token(users().authenticate(PACER, ApiServer.SIGN_IN_PASSWORD));
        assertTrue(new CoachRestoreRequest(config(new CoachRestoreConfig(), other)).loadDataFromNetwork().isEmpty());
        assertNull(new CoachRestoreRequest(config(new CoachRestoreConfig(), "unknown")).loadDataFromNetwork());
    }

    private <T extends NetworkRequestConfig> T config(T config, String accessToken) {
        config.setHost(NikeHostFacade.getApiHostString(hosts));
        config.setAppId("app1");
        config.setAccessToken(accessToken);
        config.setLocale("en_US");
        return config;
    }
}
