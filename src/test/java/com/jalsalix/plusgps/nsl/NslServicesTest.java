/*
 * Runs the app's NSL service implementations in synchronous mode against a local HttpServer. The
 * server records each request as one string of method, URI, appid header and body. It answers
 * every request, sign-in included, with the same JSON, so each service call carries token1. Setup
 * points a host configuration at the server, configures the application with it and logs in. It
 * then clears the record, so each test finds its own request at index 0.
 */
package com.jalsalix.plusgps.nsl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.jalsalix.networking.service.NikeServiceRequest;
import com.jalsalix.oneplussdk.impl.OneNikeApplication;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHost;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.dataprovider.OnePlusNikePlusApplication;
import com.jalsalix.plusgps.model.Gender;
import com.jalsalix.plusgps.model.NikeProfileStats;
import com.jalsalix.plusgps.model.WayPoint;
import com.jalsalix.plusgps.model.json.Run;
import com.jalsalix.plusgps.model.social.ShareMessage;
import com.jalsalix.plusgps.model.social.SocialNetwork;
import com.jalsalix.plusgps.util.GPXFileWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's NSL services, signed in through the SDK as the app does, against a server on 127.0.0.1
 * that records "METHOD uri appid body" of each request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NslServicesTest {

    /**
     * The handler adds from the server's threads while the test thread reads; the copy-on-write
     * list lets both proceed without locking.
     */
    private final List<String> requests = new CopyOnWriteArrayList<String>();
    private HttpServer server;
    private NikeServiceHostConfiguration hosts;
    private NslDao nslDao;

    @Before
    public void signIn() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through
        // getAddress().getPort() below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", (HttpExchange exchange) -> {
            // A missing appid header is concatenated as "null", and an empty body leaves a
            // trailing space; the delete and weather assertions depend on both.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("appid") + " "
                    + IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8));
            byte[] bytes = "{\"access_token\":\"token1\",\"refresh_token\":\"r1\",\"User\":{\"id\":\"upm1\"}}"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();

        // The catalog file holds no environments; the host added next is then chosen by its name
        // "local".
        File catalog = File.createTempFile("environments", ".xml");
        FileUtils.writeStringToFile(catalog, "<environments/>", "UTF-8");
        hosts = new NikeServiceHostConfiguration(catalog.getPath());
        // Both address groups point at the same server, so either address a service uses reaches
        // it. Sync requests expect appid "app1", while delete and profile requests expect
        // "client-app1".
        hosts.available().add(new NikeServiceHost("local", "app1", "127.0.0.1", server.getAddress().getPort(), "http",
                "127.0.0.1", server.getAddress().getPort(), "http", "fb1", "ns", "client-app1", "client1", "secret1",
                "user", "pw", "crit", "false", "wx", "tk", "ts"));
        hosts.set("local");

        OnePlusNikePlusApplication app = OnePlusNikePlusApplication.getInstance(RuntimeEnvironment.getApplication());
        app.configure(hosts.get());
        // Logging in sends a request to the server and stores token1 from its reply; the clear
        // below drops that request.
        OneNikeApplication.getInstance().logIn("ann@example.com", "pw");
        nslDao = NslDao.getInstance(RuntimeEnvironment.getApplication());
        requests.clear();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void deleteActivitySendsTheRunIdWithTheSessionToken() {
        // The handler records a request before sending its response, so once this synchronous call
        // returns the entry is already in the list.
        new ActivitiesServiceImpl(hosts, NikeServiceRequest.ServiceRequestMode.SYNCHRONOUS, nslDao).delete("run7", null);
        assertEquals("DELETE /v1.0/me/activities/run7?access_token=token1 client-app1 ", requests.get(0));
    }

    @Test
    public void updateProfilePutsTheStatsAsJson() throws Exception {
        new ProfileServiceImpl(hosts, NikeServiceRequest.ServiceRequestMode.SYNCHRONOUS, nslDao)
                .updateProfile(new NikeProfileStats(180, 70, Gender.MALE, "MILES", "IMPERIAL", "gps"), null);
        String request = requests.get(0);
        assertTrue(request.startsWith("PUT /v1.0/me/profile?access_token=token1 client-app1 {"));
        // The body is taken from the first '{' onward; the method, URI and appid parts before it
        // contain no brace.
        JSONObject body = new JSONObject(request.substring(request.indexOf('{')));
        assertEquals("m", body.getString("gender"));
        assertEquals(180, body.getDouble("height"), 0);
    }

    @Test
    public void syncPostsTheRunWithItsGpxTrack() {
        Run run = new Run();
        run.distance = 5.2f;
        WayPoint waypoint = new WayPoint();
        waypoint.setLat(31.25f);
        waypoint.setLon(121.5f);
        waypoint.setTime(1400000000);
        // The GPX file is written under id 42 and then read back for the sync through getGPXFile
        // with the same id.
        new GPXFileWriter().writeFile(RuntimeEnvironment.getApplication(), 42, Arrays.asList(waypoint));
        new SyncServiceImpl(hosts, NikeServiceRequest.ServiceRequestMode.SYNCHRONOUS, nslDao)
                .sync(run, GPXFileWriter.getGPXFile(RuntimeEnvironment.getApplication(), 42), null);
        String request = requests.get(0);
        assertTrue(request.startsWith("POST /v2.0/me/sync?access_token=token1 app1 "));
        assertTrue(request.contains("name=\"run\"; filename=\"gps_android.txt\""));
        assertTrue(request.contains("\"distance\":5.2,"));
        assertTrue(request.contains("name=\"gpxXML\"; filename=\"android_gpx.xml\""));
        // Coordinates are written with six decimals and an elevation of 0.0.
        assertTrue(request.contains("<trkpt lat=\"31.250000\" lon=\"121.500000\"><ele>0.0</ele><time>2014-05-13T16:53:20Z</time></trkpt>"));
    }

    @Test
    public void openGraphShareKeepsTheMessageText() throws Exception {
        ShareMessage message = new ShareMessage(SocialNetwork.FACEBOOK, "Run", "5+ km & 100% done", null,
                "http://run/1", null, null, false, false, "ext1", "run1");
        new SocialServiceImpl(hosts, NikeServiceRequest.ServiceRequestMode.SYNCHRONOUS, nslDao)
                .publishOpenGraph("fb9", message, null);
        // A split limit of 4 keeps the body whole even though it may hold spaces. The body is then
        // split on '&' into form fields. The message's own '&' is URL-encoded, so it stays inside
        // the first field until decoded.
        String[] form = requests.get(0).split(" ", 4)[3].split("&");
        JSONObject object = new JSONObject(URLDecoder.decode(form[0].substring("object=".length()), "UTF-8"));
        assertEquals("5+ km & 100% done",
                object.getJSONObject("OpenGraphBroadcast").getJSONObject("parameters").getString("message"));
        assertEquals("sessionId=fb9", form[1]);
    }

    @Test
    public void localWeatherAsksForThePosition() {
        Location location = new Location("gps");
        location.setLatitude(31.25);
        location.setLongitude(121.5);
        new WeatherServiceImpl(hosts, NikeServiceRequest.ServiceRequestMode.SYNCHRONOUS, nslDao).getLocalWeather(location, null);
        // The weather request sends no appid header and no body, so the record ends in "null" and
        // a space.
        assertEquals("GET /nsl/weather/get?app=app1&format=json&querytype=LATLONG&lat=31.25&lon=121.5&access_token=token1 null ",
                requests.get(0));
    }
}
