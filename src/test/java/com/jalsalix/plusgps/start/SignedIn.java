package com.jalsalix.plusgps.start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.jalsalix.oneplussdk.impl.OneNikeApplication;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHost;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.dataprovider.OnePlusNikePlusApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.ApiServer;

/**
 * The server stand-in on a free port, the app pointed at it by its stored active host (the splash
 * reads it), and the runner signed in through the SDK; afterwards signed out and both hosts put back.
 */
public final class SignedIn extends ExternalResource {

    private ApiServer server;
    private NikeServiceHostConfiguration hosts;
    private String previousHost;
    private String previousActiveHost;
    private NslDao nslDao;
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<ActivityController<? extends Activity>>();

    @Override
    protected void before() throws Exception {
        server = ApiServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        hosts = NikeServiceHostConfiguration.getInstance(app);
        previousHost = hosts.get().getName();
        String name = "local" + server.getPort();
        hosts.available().add(new NikeServiceHost(name, "app1", "127.0.0.1", server.getPort(), "http", "127.0.0.1",
                server.getPort(), "http", "fb1", "ns", "app1", "client1", "secret1", "user", "pw", "crit", "false",
                "wx", "tk", "ts"));
        hosts.set(name);
        nslDao = NslDao.getInstance(app);
        previousActiveHost = nslDao.getActiveHost();
        nslDao.setActiveHost(name);
        OnePlusNikePlusApplication.getInstance(app).configure(hosts.get());
        OneNikeApplication.getInstance().logIn(ApiServer.SIGN_IN_EMAIL, ApiServer.SIGN_IN_PASSWORD);
    }

    /**
     * Starts the screen of an intent the app sent, as AppStart.launch does; after the test it is
     * paused and stopped, as a device does when the user leaves, so the next main screen can start.
     */
    public Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
        opened.add(0, screen);
        return screen.get();
    }

    @Override
    protected void after() {
        for (ActivityController<? extends Activity> screen : opened) {
            screen.pause().stop();
        }
        OneNikeApplication.getInstance().logOut();
        server.stop();
        hosts.available().remove(hosts.get());
        hosts.set(previousHost);
        nslDao.setActiveHost(previousActiveHost);
    }
}
