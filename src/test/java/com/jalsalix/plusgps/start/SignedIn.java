package com.jalsalix.plusgps.start;

import android.app.Application;

import com.jalsalix.oneplussdk.impl.OneNikeApplication;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHost;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.database.DatabaseHelper;
import com.jalsalix.plusgps.dataprovider.OnePlusNikePlusApplication;
import com.jalsalix.plusgps.running.notifications.provider.NotificationsProvider;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/**
 * The server stand-in on a free port, the app pointed at it by its stored active host (the splash
 * reads it), and the runner signed in through the SDK on an empty database; afterwards signed out
 * and both hosts put back.
 */
public final class SignedIn extends ExternalResource {

    private ApiServer server;
    private NikeServiceHostConfiguration hosts;
    private String previousHost;
    private String previousActiveHost;
    private NslDao nslDao;

    /** The stand-in's port. */
    public int port() {
        return server.getPort();
    }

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
        // a new sign-in starts from an empty database, and no unread notifications counted from it
        DatabaseHelper.getInstance(app).clearTables(DatabaseHelper.ENTITIES);
        NotificationsProvider.getInstance(app).clearUnreadNotifications();
    }

    @Override
    protected void after() {
        OneNikeApplication.getInstance().logOut();
        server.stop();
        hosts.available().remove(hosts.get());
        hosts.set(previousHost);
        nslDao.setActiveHost(previousActiveHost);
    }
}
