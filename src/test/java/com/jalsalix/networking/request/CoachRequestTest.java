/*
 * Checks that a coach program backed up through CoachBackupRequest comes back through
 * CoachRestoreRequest, and that both requests return null when the server fails. A JDK HttpServer
 * on a free loopback port plays the coach resource. Each test points its requests at that server
 * through init. The handler records the last call in request, so the test can check method, query
 * and appid header after each load. The handler and the tests share status and stored, which
 * decide what the next reply holds.
 */
package com.jalsalix.networking.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.jalsalix.networking.request.config.CoachBackupConfig;
import com.jalsalix.networking.request.config.CoachRestoreConfig;
import com.jalsalix.networking.request.config.NetworkRequestConfig;
import com.jalsalix.networking.schema.coach.CoachServerProgramSchema;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CoachRequestTest {

    private static final String PROGRAM = "{\"program\":{\"programID\":\"p1\",\"status\":\"ACTIVE\","
            + "\"phases\":[{\"index\":0,\"workouts\":[{\"index\":1,\"day\":1,\"status\":\"DONE\",\"segments\":[\"run\"]}]}]}}";

    private HttpServer server;
    private String host;
    /**
     * The server's handler thread reads status and stored and writes request, while the test
     * thread sets and reads them, so volatile makes each write visible across threads.
     */
    private volatile int status = 200;
    /**
     * Starts as an empty program list, so a GET before any POST returns no programs.
     */
    private volatile String stored = "{\"programList\":[]}";
    private volatile String request;

    @Before
    public void startServer() throws Exception {
        // The coach resource: POST keeps the program, GET returns the kept ones.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1.0/me/coach/backup", exchange -> {
            // Builds a one-line summary of the call, e.g. "GET
            // access_token=tok&app=app1&locale=en_US appid=app1"; getRawQuery keeps the query
            // undecoded, so the assertions see the exact encoding sent.
            request = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery()
                    + " appid=" + exchange.getRequestHeaders().getFirst("appid");
            if ("POST".equals(exchange.getRequestMethod())) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = exchange.getRequestBody()) {
                    in.transferTo(body);
                }
                // The POST body becomes the only element of programList, so a later GET returns
                // exactly the program last backed up and replaces any earlier one.
                stored = "{\"programList\":[" + body.toString("UTF-8") + "]}";
            }
            // Only a GET under status 200 gets the stored list; a POST, or any call while status
            // is not 200, gets an empty object.
            byte[] bytes = (status == 200 && "GET".equals(exchange.getRequestMethod()) ? stored : "{}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        host = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Gives any request config the local host and the app id, token and locale whose values the
     * query assertions expect, then returns the same config so it can be built inline.
     */
    private <T extends NetworkRequestConfig> T init(T config) {
        config.setHost(host);
        config.setAppId("app1");
        config.setAccessToken("tok");
        config.setLocale("en_US");
        return config;
    }

    @Test
    public void backedUpProgramIsRestored() throws Exception {
        CoachServerProgramSchema program = CoachServerProgramSchema.parse(new JSONObject(PROGRAM));
        assertNotNull(new CoachBackupRequest(init(new CoachBackupConfig(program))).loadDataFromNetwork());
        // The backup must be a POST with token, app and locale as query parameters plus the appid
        // header.
        assertEquals("POST access_token=tok&app=app1&locale=en_US appid=app1", request);

        List<CoachServerProgramSchema> restored = new CoachRestoreRequest(init(new CoachRestoreConfig())).loadDataFromNetwork();
        assertEquals("GET access_token=tok&app=app1&locale=en_US appid=app1", request);
        // Exactly one program comes back because the handler keeps only the last POST body; the
        // checks then walk phase 0, workout 0 down to the segment run.
        assertEquals(1, restored.size());
        assertEquals("p1", restored.get(0).program.getProgramID());
        assertEquals("run", restored.get(0).program.phases.get(0).workouts.get(0).segments.get(0));
    }

    @Test
    public void failedCallsGiveNull() throws Exception {
        // Every later reply is a 500 with body {}, and both requests are expected to give null
        // rather than throw.
        status = 500;
        CoachServerProgramSchema program = CoachServerProgramSchema.parse(new JSONObject(PROGRAM));
        assertNull(new CoachBackupRequest(init(new CoachBackupConfig(program))).loadDataFromNetwork());
        assertNull(new CoachRestoreRequest(init(new CoachRestoreConfig())).loadDataFromNetwork());
    }
}
