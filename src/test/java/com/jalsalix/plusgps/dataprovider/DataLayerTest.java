/*
 * Before each test, an HTTP server starts on loopback at a free port. It answers every request
 * with the same two-waypoint run details and records each request's method and path. A host
 * pointing at it is added to the catalog and selected, and the application is configured with it.
 * After each test, the server stops, that host is removed and the previous selection comes back.
 * The tests check a table for every entity, run storage with its details fetched once, and two
 * profile round trips.
 */
package com.jalsalix.plusgps.dataprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.jalsalix.plusgps.common.net.hosts.NikeServiceHost;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.database.DatabaseHelper;
import com.jalsalix.plusgps.model.ActivityStats;
import com.jalsalix.plusgps.model.Trophy;
import com.jalsalix.plusgps.model.WayPoint;
import com.jalsalix.plusgps.model.run.ProfileStats;
import com.jalsalix.plusgps.model.run.Run;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The database and the providers over it, with the server on 127.0.0.1 for the run details.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DataLayerTest {

    private static final String DETAILS = "{\"activity\":{\"geo\":{\"coordinate\":\"31.2,121.4\",\"waypoints\":["
            + "{\"lat\":31.2,\"lon\":121.4,\"ele\":4,\"time\":1400000000},"
            + "{\"lat\":31.201,\"lon\":121.402,\"ele\":5,\"time\":1400000010}]}}}";

    /**
     * Copy-on-write because the server's handler adds from its own thread while the test reads the
     * list.
     */
    private final List<String> requests = new CopyOnWriteArrayList<String>();
    private HttpServer server;
    private Application app;
    private NikeServiceHostConfiguration hosts;
    private String previousHost;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            byte[] bytes = DETAILS.getBytes(StandardCharsets.UTF_8);
            // The exact body length is sent as the content length before the body is written.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        app = RuntimeEnvironment.getApplication();
        int port = server.getAddress().getPort();
        hosts = NikeServiceHostConfiguration.getInstance(app);
        // Remembered so stopServer can select it again.
        previousHost = hosts.get().getName();
        // Naming the host with the port makes each test's entry distinct; the API and the social
        // login both go to this server over http.
        hosts.available().add(new NikeServiceHost("local" + port, "app1", "127.0.0.1", port, "http", "127.0.0.1", port,
                "http", "fb1", "ns", "client-app1", "client1", "secret1", "user", "pw", "crit", "false", "wx", "tk", "ts"));
        hosts.set("local" + port);
        ProfileDao.getInstance(app).setHashCode("upm1");
        // The application is configured with the host just selected, so its requests reach this
        // server.
        OnePlusNikePlusApplication.getInstance(app).configure(hosts.get());
    }

    @After
    public void stopServer() {
        server.stop(0);
        // The removed host is hosts.get(), so this relies on the test leaving its own host
        // selected.
        hosts.available().remove(hosts.get());
        hosts.set(previousHost);
    }

    @Test
    public void everyEntityHasItsTable() throws Exception {
        DatabaseHelper helper = DatabaseHelper.getInstance(app);
        // For each class in ENTITIES, querying its DAO must succeed; on failure the message names
        // the class.
        for (Class<?> entity : DatabaseHelper.ENTITIES) {
            assertNotNull(entity.getSimpleName(), helper.getDao(entity).queryForAll());
        }
    }

    @Test
    public void runIsStoredAndItsWaypointsAreKeptAfterTheFirstFetch() {
        RunProvider runs = RunProvider.getInstance(app);
        // The nanoTime suffix gives an id that no earlier stored run has.
        String runId = "run" + System.nanoTime();
        Run run = runs.createNewRun(null, false, false);
        run.setRunId(runId);
        run.setDistance(5.2f);
        runs.saveRunSync(run);
        Run stored = runs.getRunByRunId(runId);
        assertEquals(5.2f, stored.getDistance(), 0);

        for (int fetch = 0; fetch < 2; fetch++) {
            final Run[] loaded = new Run[1];
            runs.getDetailsForRun(runs.getRunByRunId(runId), new ResultListener<Run>() {
                @Override
                public void onResponse(Run data) {
                    loaded[0] = data;
                }

                @Override
                public void onFailure(int reason) {
                }
            });
            List<WayPoint> waypoints = loaded[0].getGeo().getWaypoints();
            assertEquals(2, waypoints.size());
            assertEquals(121.402f, waypoints.get(1).getLon(), 1e-4);
        }
        assertEquals(Arrays.asList("GET /v2.0/me/activities/id/" + runId), requests);
    }

    @Test
    public void profileIsStoredWithItsStatsTrophiesAndRecords() {
        ProfileProvider provider = ProfileProvider.getInstance(app);
        ProfileStats stats = provider.getProfileStats();
        ChallengeProvider challenges = ChallengeProvider.getInstance(app);
        challenges.loadChallenges(stats);
        // getNext(null) supplies a challenge, so this profile is stored with one, unlike the next
        // test.
        provider.getProfile().setCurrentChallenge(challenges.getNext(null));
        stats.setRuns(3);
        stats.getFurthestRecord().setValue(21.1f);
        stats.setTrophies(Arrays.asList(new Trophy("EARLY_BIRD", 1, 2, new Date(1400000000000L), 0, 0)));
        stats.setActivityStats(Arrays.asList(new ActivityStats("running", 900)));
        provider.saveCompleteProfile();
        provider.saveProfileServiceChanges(stats);

        // Clearing the current profile makes the reads below come from what was stored, not from
        // the stats object changed above.
        provider.setCurrentProfile(null);
        ProfileStats loaded = provider.getProfileStats();
        assertEquals(3, loaded.getRunCount());
        assertEquals(21.1f, loaded.getFurthestRecord().getValue(), 0);
        // The Trophy was built with count 2 and time 1400000000000 ms; both must survive the round
        // trip.
        assertEquals(2, loaded.getTrophies().get(0).getCount());
        assertEquals(1400000000000L, loaded.getTrophies().get(0).getDate().getTime());
        assertEquals(900, loaded.getRunningActivityStats().getValue());
    }

    /** A profile stored without a current challenge, as a first start stores it, is read back with the runs. */
    @Test
    public void profileWithoutAChallengeIsReadBackWithTheRuns() {
        ProfileProvider provider = ProfileProvider.getInstance(app);
        provider.getProfileStats().setRuns(4);
        provider.getProfile().setCurrentChallenge(null);
        provider.saveCompleteProfile();
        RunProvider runs = RunProvider.getInstance(app);
        String runId = "run" + System.nanoTime();
        Run run = runs.createNewRun(null, false, false);
        run.setRunId(runId);
        runs.saveRunSync(run);

        provider.setCurrentProfile(null);
        assertEquals(4, provider.getProfileStats().getRunCount());
        assertNotNull(runs.getRunByRunId(runId));
    }
}
