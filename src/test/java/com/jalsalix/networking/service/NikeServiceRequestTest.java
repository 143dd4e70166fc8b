/*
 * Checks how NikeServiceRequest turns HTTP replies into a ServiceResult, encodes query parameters
 * and delivers results asynchronously, against a loopback HttpServer. Most contexts answer with a
 * fixed status and body through reply and record the raw query in lastQuery. /basic instead sends
 * a Basic challenge without a body and records any Authorization header. Synchronous calls go
 * through get, which adds an access_token containing a space; the asynchronous test builds its own
 * request and waits on a latch for the handler.
 */
package com.jalsalix.networking.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NikeServiceRequestTest {

    private HttpServer server;
    private String base;
    /**
     * Written by the server's handler thread and read by the test thread, so volatile makes the
     * latest value visible.
     */
    private volatile String lastQuery;
    private volatile String lastAuthorization;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // HttpServer matches contexts by path prefix, so this context also answers
        // /object/run%201.
        reply("/object", 200, "{\"id\":\"run1\",\"distance\":5.2}");
        reply("/array", 200, "[{\"id\":\"a\"},{\"id\":\"b\"}]");
        reply("/denied", 401, "{\"error\":\"invalid_token\"}");
        reply("/text", 200, "not json");
        server.createContext("/basic", (HttpExchange exchange) -> {
            lastAuthorization = exchange.getRequestHeaders().getFirst("Authorization");
            exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"files\"");
            // A length of -1 sends no body, so the client gets a bare 401 with a challenge it
            // could answer with credentials.
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Registers a context that always answers with this status and body and stores the raw query
     * first, so each test can check what was sent.
     */
    private void reply(String path, final int status, final String body) {
        server.createContext(path, (HttpExchange exchange) -> {
            lastQuery = exchange.getRequestURI().getRawQuery();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    /**
     * Builds a SYNCHRONOUS GET with 5000 as its timeout argument, adds access_token set to "tok
     * en" and runs it at once; the embedded space shows how query values are encoded.
     */
    private ServiceResult get(String path) {
        NikeServiceRequest request = new NikeServiceRequest(base + path,
                NikeServiceRequest.ServiceRequestMethod.GET, NikeServiceRequest.ServiceRequestMode.SYNCHRONOUS, 5000);
        request.addQueryParameter("access_token", "tok en");
        return request.execute(false);
    }

    @Test
    public void objectReplyIsTheJsonResult() throws Exception {
        ServiceResult result = get("/object");
        assertTrue(result.isOk());
        assertEquals("run1", result.getJsonResult().getString("id"));
        assertEquals(5.2, result.getJsonResult().getDouble("distance"), 0);
        // The space arrives as +, the form-style encoding, seen through getRawQuery, which does
        // not decode.
        assertEquals("access_token=tok+en", lastQuery);
    }

    @Test
    public void escapedPathKeepsItsQuery() throws Exception {
        // The %20 in the path stays escaped, and the query is still appended after it rather than
        // lost or merged into the path.
        assertTrue(get("/object/run%201").isOk());
        assertEquals("access_token=tok+en", lastQuery);
    }

    @Test
    public void arrayReplyIsWrappedUnderResponse() throws Exception {
        ServiceResult result = get("/array");
        assertTrue(result.isOk());
        // A top-level JSON array is not a JSONObject, so the result wraps it under
        // JSON_ELEMENT_RESPONSE; index 1 is the second element, whose id is b.
        assertEquals("b", result.getJsonResult().getJSONArray(NikeServiceConstants.JSON_ELEMENT_RESPONSE)
                .getJSONObject(1).getString("id"));
    }

    @Test
    public void errorRepliesAreNotOk() throws Exception {
        ServiceResult denied = get("/denied");
        assertFalse(denied.isOk());
        assertEquals(401, denied.getStatusCode());
        // A well-formed error reply is not ok and has no error object, yet its status is exposed
        // and its body is still parsed.
        assertNull(denied.getError());
        assertEquals("invalid_token", denied.getJsonResult().getString("error"));

        ServiceResult text = get("/text");
        // A 200 whose body is not JSON also counts as not ok: the parse failure becomes the error
        // and there is no JSON result.
        assertFalse(text.isOk());
        assertNotNull(text.getError());
        assertNull(text.getJsonResult());
    }

    @Test
    public void basicChallengeOfAnotherHostGetsNoCredentials() throws Exception {
        // The 401 goes back to the caller unanswered, and lastAuthorization staying null shows
        // that no request carried an Authorization header.
        assertEquals(401, get("/basic").getStatusCode());
        assertNull(lastAuthorization);
    }

    @Test
    public void asynchronousRequestHandsTheResultToTheHandler() throws Exception {
        // The handler runs on another thread, so the latch holds the test for up to 10 seconds and
        // the AtomicReference carries the result across threads.
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<ServiceResult> handled = new AtomicReference<>();
        NikeServiceRequest request = new NikeServiceRequest(base + "/object",
                NikeServiceRequest.ServiceRequestMethod.GET);
        request.execute(new ServiceResultHandler() {
            @Override
            public void handleServiceResult(ServiceResult result) {
                handled.set(result);
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertTrue(handled.get().isOk());
        // The handler must receive the very object the request keeps in its result field.
        assertSame(handled.get(), request.result);
    }
}
