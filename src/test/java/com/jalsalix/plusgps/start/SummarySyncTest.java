package com.jalsalix.plusgps.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.jalsalix.oneplussdk.impl.OneNikeApplication;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHost;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.dataprovider.OnePlusNikePlusApplication;
import com.jalsalix.plusgps.dataprovider.RunProvider;
import com.jalsalix.plusgps.manual.ManualEntryActivity;
import com.jalsalix.plusgps.model.run.Run;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.ApiServer;

/**
 * A manual run's summary Sync, with the sync service the app starts and binds (flags 0) running
 * as on a device, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SummarySyncTest {

    @Rule
    public final TestRule realServices = AppStart.realServices();

    private ApiServer server;
    private NikeServiceHostConfiguration hosts;
    private String previousHost;
    private Application app;

    @Before
    public void signIn() throws Exception {
        server = ApiServer.start(0);
        app = RuntimeEnvironment.getApplication();
        hosts = NikeServiceHostConfiguration.getInstance(app);
        previousHost = hosts.get().getName();
        String name = "local" + server.getPort();
        hosts.available().add(new NikeServiceHost(name, "app1", "127.0.0.1", server.getPort(), "http", "127.0.0.1",
                server.getPort(), "http", "fb1", "ns", "app1", "client1", "secret1", "user", "pw", "crit", "false",
                "wx", "tk", "ts"));
        hosts.set(name);
        OnePlusNikePlusApplication.getInstance(app).configure(hosts.get());
        OneNikeApplication.getInstance().logIn(ApiServer.SIGN_IN_EMAIL, ApiServer.SIGN_IN_PASSWORD);
    }

    @After
    public void stopServer() {
        server.stop();
        hosts.available().remove(hosts.get());
        hosts.set(previousHost);
    }

    private void network(boolean connected) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI,
                0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** Opens the row's picker and accepts the value it starts with. */
    private static void accept(View row) {
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.accept).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Entered offline, the run stays unsynced until the summary's Sync sends it to the stand-in. */
    @Test
    public void summarySyncSendsTheManualRunAndStoresItsServerId() throws Exception {
        network(false);
        Activity entry = AppStart.launch(new Intent(app, ManualEntryActivity.class));
        accept(entry.findViewById(R.id.manual_entry_distance));
        accept(entry.findViewById(R.id.manual_entry_duration));
        entry.findViewById(R.id.manual_entry_done_button).performClick();
        Activity summary = AppStart.launch(AppStart.handOver());
        AppStart.settle(500);
        RunProvider runs = RunProvider.getInstance(app);
        assertEquals(null, runs.getLastRun().getRunId());

        network(true);
        shadowOf(summary).clickMenuItem(R.id.syncruns_menu_button);
        for (long end = System.currentTimeMillis() + 20000; !runs.getLastRun().isSynced() && System.currentTimeMillis() < end;) {
            AppStart.settle(200);
        }
        Run run = runs.getLastRun();
        assertTrue("synced", run.isSynced());
        HttpURLConnection details = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort()
                + "/v2.0/me/activities/id/" + run.getRunId() + "?access_token=" + NslDao.getInstance(app).getAccessToken())
                .openConnection();
        assertEquals(200, details.getResponseCode());
    }
}
