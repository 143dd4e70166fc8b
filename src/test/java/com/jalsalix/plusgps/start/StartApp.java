package com.jalsalix.plusgps.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalsalix.plusgps.MainFragmentActivity;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.res.LayoutsInflateTest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import server.ApiServer;

/**
 * The start command (README), not a test: starts the server stand-in on port 18080 (the LOCAL
 * entry of assets/environments.xml, selected by the stored active host), runs the app from its
 * launcher activity, waits for the splash to hand over and prints what the screen then shows.
 * With -Dstart.signin=true it first signs in through the app's own sign-in screen: the welcome
 * screen's button, then the sign-in page in the login web view, filled in as a browser would.
 *
 *     mvn -B test -Dtest=StartApp [-Dstart.signin=true]
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LayoutsInflateTest.FontMetricsPaint.class)
public class StartApp {

    @Rule
    public final TestRule realServices = AppStart.realServices();

    static final int PORT = 18080;

    @Test
    public void start() throws Exception {
        ApiServer server = startServer();
        try {
            Application app = RuntimeEnvironment.getApplication();
            NslDao.getInstance(app).setActiveHost("LOCAL");
            if (Boolean.getBoolean("start.signin")) {
                signIn();
            }
            System.out.println("Starting the app from its launcher activity");
            AppStart.launcher();
            Activity screen = AppStart.launch(AppStart.handOver());
            AppStart.settle(3000);
            AppStart.print(screen, System.out);
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }

    private static ApiServer startServer() throws IOException {
        try {
            ApiServer server = ApiServer.start(PORT);
            System.out.println("Server stand-in listening on http://127.0.0.1:" + PORT);
            return server;
        } catch (BindException e) {
            System.out.println("Port " + PORT + " is taken: using the server stand-in already running there");
            return null;
        }
    }

    /** Welcome screen, its get-started button, the sign-in page; ends when the main screen starts. */
    private static void signIn() throws Exception {
        System.out.println("Signing in as " + ApiServer.SIGN_IN_EMAIL);
        AppStart.launcher();
        Activity welcome = AppStart.launch(AppStart.handOver());
        welcome.findViewById(R.id.home_loggedout_getstarted_button).performClick();
        Activity login = AppStart.launch(AppStart.handOver());
        fillInSignInPage((WebView) login.findViewById(R.id.webview));
        Intent home = AppStart.handOver();
        assertEquals("signed in", MainFragmentActivity.class.getName(), home.getComponent().getClassName());
        System.out.println("Signed in");
    }

    /**
     * Does what the web view would: loads the page the app asked for, submits its sign-in form and
     * follows the answer's redirect, telling the app's web view client about each page.
     */
    private static void fillInSignInPage(WebView webView) throws IOException {
        ShadowWebView shadow = shadowOf(webView);
        WebViewClient client = shadow.getWebViewClient();
        String page = shadow.getLastLoadedUrl();
        client.onPageStarted(webView, page, null);
        HttpURLConnection get = open(page);
        String html = read(get);
        client.onPageFinished(webView, page);
        Matcher form = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\"").matcher(html);
        if (get.getResponseCode() != 200 || !form.find()) {
            throw new AssertionError("No sign-in form at " + page + ": " + get.getResponseCode() + " " + html);
        }
        HttpURLConnection post = open(URI.create(page).resolve(form.group(1)).toString());
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream body = post.getOutputStream();
        body.write(("email=" + URLEncoder.encode(ApiServer.SIGN_IN_EMAIL, "UTF-8") + "&password="
                + URLEncoder.encode(ApiServer.SIGN_IN_PASSWORD, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        body.close();
        String next = post.getHeaderField("Location");
        if (next == null) {
            throw new AssertionError("Sign-in refused: " + post.getResponseCode() + " " + read(post));
        }
        client.onPageStarted(webView, URI.create(page).resolve(next).toString(), null);
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        return connection;
    }

    private static String read(HttpURLConnection connection) throws IOException {
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; in != null && (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
