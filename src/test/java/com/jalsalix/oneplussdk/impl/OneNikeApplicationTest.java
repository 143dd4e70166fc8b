/*
 * Exercises the SDK from OneNikeApplication.initialize through login, friend search, friends,
 * notifications and token refresh, against a loopback HttpServer. Before each call that hits the
 * server, a test queues the reply with reply. The handler answers in queue order and appends
 * "METHOD uri body" to requests, so requests.get(n) is the n-th call since setUp. startSdk
 * initializes again with the same preferences, which is how the tests check what a later start
 * restores; its argument sets the social login host.
 */
package com.jalsalix.oneplussdk.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalsalix.oneplussdk.friend.Friend;
import com.jalsalix.oneplussdk.net.AuthenticationFailedException;
import com.jalsalix.oneplussdk.net.AuthenticationRevokedException;
import com.jalsalix.oneplussdk.net.ClientConfig;
import com.jalsalix.oneplussdk.net.ServerConfig;
import com.jalsalix.oneplussdk.net.spi.ClientServiceException;
import com.jalsalix.oneplussdk.user.Notification;
import com.jalsalix.oneplussdk.user.User;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpHost;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The SDK as the app starts and calls it, against a server on 127.0.0.1 that answers each request
 * with the next queued reply and records "METHOD uri body".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OneNikeApplicationTest {

    /**
     * A minimal password-login reply: tokens access1 and refresh1, and the user id upm1 that the
     * tests check.
     */
    private static final String LOGIN = "{\"access_token\":\"access1\",\"refresh_token\":\"refresh1\",\"User\":{\"id\":\"upm1\"}}";
    /**
     * Bob lists RUN twice, and the parsed activities are expected to form the set of RUN and WALK.
     */
    private static final String FRIENDS = "{\"friends\":[{\"upmId\":\"f1\",\"name\":\"Bob B\",\"firstName\":\"Bob\","
            + "\"location\":null,\"sportActivity\":[\"RUN\",\"RUN\",\"WALK\"]}]}";

    /**
     * Each element is {Integer status, String body}; remove() throws on an empty queue, so an
     * extra call finds no reply and the handler throws instead of answering.
     */
    private final Queue<Object[]> replies = new ConcurrentLinkedQueue<Object[]>();
    private final List<String> requests = new CopyOnWriteArrayList<String>();
    private HttpServer server;
    private SharedPreferences preferences;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", (HttpExchange exchange) -> {
            // Records the full URI with its query and the body read as UTF-8, separated by spaces;
            // a GET has an empty body, hence the trailing space in some expected strings.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8));
            // Replies are consumed strictly in the order they were queued, one per request.
            Object[] reply = replies.remove();
            byte[] bytes = ((String) reply[1]).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders((Integer) reply[0], bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // Every startSdk gets this same preferences object, so whatever one start stores is
        // visible to the next.
        preferences = RuntimeEnvironment.getApplication().getSharedPreferences("oneplus", Context.MODE_PRIVATE);
        startSdk("login.local");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * The API host is this server's port over http; only the social login host differs between
     * calls, built with port 0 and https.
     */
    private void startSdk(String socialLoginHost) {
        HttpHost apiHost = new HttpHost("127.0.0.1", server.getAddress().getPort(), "http");
        OneNikeApplication.initialize(preferences, new ServerConfig(apiHost, new HttpHost(socialLoginHost, 0, "https"), "fb1"),
                new ClientConfig("app1", "client1", "secret1", "en_US"));
    }

    private void reply(int status, String body) {
        replies.add(new Object[] {status, body});
    }

    private User logIn() throws Exception {
        reply(200, LOGIN);
        // Queues the login reply, then signs in; the user is read from OneNikeContext, not from
        // logIn's return.
        OneNikeApplication.getInstance().logIn("ann@example.com", "pw");
        return OneNikeContext.getInstance().getUser();
    }

    /**
     * Builds the error envelope: header.success is "false", errorCodes holds one entry with the
     * given code and message and the cause index down, and the body is empty.
     */
    private static String nslError(String code, String message) {
        return "{\"serviceResponse\":{\"header\":{\"success\":\"false\",\"errorCodes\":[{\"code\":\"" + code
                + "\",\"message\":\"" + message + "\",\"cause\":\"index down\"}]},\"body\":{}}}";
    }

    @Test
    public void passwordSignInStoresTheSessionAndALaterStartLoadsIt() throws Exception {
        assertEquals("upm1", logIn().getUserIdentity().getUserId());
        // Password login is a form POST: the @ is percent-encoded as %40, and client id, secret
        // and app travel in the query.
        assertEquals("POST /nsl/v2.0/user/login?format=json&client_id=client1&client_secret=secret1&app=app1"
                + " email=ann%40example.com&password=pw&grant_type=password", requests.get(0));
        // The access token must not appear in the stored preferences' text, while a later start
        // still restores the user and the refresh token.
        assertFalse(preferences.getAll().toString().contains("access1"));

        startSdk("login.local");
        User loaded = OneNikeContext.getInstance().getUser();
        assertEquals("upm1", loaded.getUserIdentity().getUserId());
        assertEquals("refresh1", loaded.getUserIdentity().getAuthenticationTicket().getRefreshToken());

        // Starting again with a different social login host is expected to leave the SDK
        // unauthenticated.
        startSdk("login.elsewhere");
        assertFalse(OneNikeContext.getInstance().isAuthenticated());
    }

    @Test
    public void nslErrorReplyBecomesClientServiceException() throws Exception {
        User user = logIn();
        reply(200, nslError("searchFailed", "No search"));
        try {
            user.getFriendsService().search("bob").loadMore();
            fail();
        } catch (ClientServiceException e) {
            // Traced from nslError: "NslError[" + code + "] - " + message, a newline, then "Cause:
            // " and the cause.
            assertEquals("NslError[searchFailed] - No search\nCause: index down", e.getMessage());
        }
        assertTrue(requests.get(1).startsWith("GET /nsl/user/search?format=json&app=app1&access_token=access1&"));

        // The same envelope on login, with code invalidLogin, must surface as
        // AuthenticationFailedException rather than ClientServiceException.
        reply(200, nslError("invalidLogin", "Wrong password"));
        try {
            OneNikeApplication.getInstance().logIn("ann@example.com", "wrong");
            fail();
        } catch (AuthenticationFailedException expected) {
        }
    }

    @Test
    public void friendSearchSendsANameOutsideLatin1InUtf8() throws Exception {
        User user = logIn();
        reply(200, "{\"PaginatedCollection\":{}}");
        // Ł is U+0141, outside Latin-1; in UTF-8 it is the bytes C5 81, so the query must carry
        // %C5%81; an empty PaginatedCollection gives an empty list.
        assertTrue(user.getFriendsService().search("\u0141ukasz").loadMore().isEmpty());
        assertTrue(requests.get(1), requests.get(1).contains("searchstring=%C5%81ukasz&"));
    }

    @Test
    public void mspInvalidTokenRefreshesOnceAndInvalidGrantRevokes() throws Exception {
        User user = logIn();
        // Three replies serve one loadMore: the first call gets invalid_token, a refresh with
        // refresh1 follows, then the call is retried.
        reply(401, "{\"error\":\"invalid_token\"}");
        reply(200, "{\"access_token\":\"access2\",\"refresh_token\":\"refresh2\"}");
        reply(200, FRIENDS);
        assertEquals(1, user.getFriendsService().getFriends().loadMore().size());
        assertTrue(requests.get(1).contains("access_token=access1"));
        // The refresh is a JSON-body POST to the login path with only client id and secret in the
        // query, unlike the form-encoded password login.
        assertEquals("POST /nsl/v2.0/user/login?client_id=client1&client_secret=secret1"
                + " {\"refresh_token\":\"refresh1\",\"grant_type\":\"refresh_token\"}", requests.get(2));
        assertTrue(requests.get(3).contains("access_token=access2"));
        // A later start reads access2, so the refreshed ticket was written to preferences.
        startSdk("login.local");
        assertEquals("access2", OneNikeContext.getInstance().getUser().getUserIdentity().getAuthenticationTicket().getAccessToken());

        reply(401, "{\"error\":\"invalid_token\"}");
        // When the refresh itself gets invalid_grant, loadMore is expected to throw
        // AuthenticationRevokedException.
        reply(401, "{\"error\":\"invalid_grant\"}");
        try {
            user.getFriendsService().getFriends().loadMore();
            fail();
        } catch (AuthenticationRevokedException expected) {
        }
    }

    @Test
    public void friendsAndNotificationsRepliesParse() throws Exception {
        User user = logIn();
        reply(200, FRIENDS);
        Friend bob = user.getFriendsService().getFriends().loadMore().get(0);
        assertEquals("f1", bob.getFriendId());
        assertEquals("Bob B", bob.getDisplayName());
        assertNull(bob.getLocation());
        // The duplicate RUN collapses in the activities set.
        assertEquals(new HashSet<String>(Arrays.asList("RUN", "WALK")), bob.getActivities());
        // Friend paging starts at startIndex=1.
        assertTrue(requests.get(1).startsWith("GET /v1.0/me/friends/all?access_token=access1&startIndex=1&count="));

        reply(200, "{\"notificationList\":[{\"id\":\"n1\",\"created\":1400000000000,\"eventType\":\"FRIEND.INVITE\","
                + "\"fromUpmId\":\"f1\",\"status\":\"UNREAD\",\"templateParams\":{\"name\":\"Bob\",\"count\":2}}]}");
        Notification invite = user.getNotificationService().getNotifications("FRIEND.INVITE", false).get(0);
        assertEquals("n1", invite.getId());
        // created is read as epoch milliseconds and must come out unchanged from the calendar.
        assertEquals(1400000000000L, invite.getCreated().getTimeInMillis());
        assertEquals("f1", invite.getFromUpmId());
        assertEquals("Bob", invite.getTemplateParams().get("name"));
        // Template params keep their JSON types: count comes back as the integer 2, not as a
        // string.
        assertEquals(2, invite.getTemplateParams().get("count"));
        // The event-type filter goes into the query, and the line ends with a space because the
        // GET body is empty.
        assertEquals("GET /v2.0/me/notifications?access_token=access1&eventType=FRIEND.INVITE ", requests.get(2));
    }
}
