package com.jalsalix.plusgps.start;

import android.app.Application;

import com.jalsalix.oneplussdk.impl.OneNikeApplication;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHost;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.dataprovider.OnePlusNikePlusApplication;
import com.jalsalix.plusgps.dataprovider.ProfileProvider;
import com.jalsalix.plusgps.running.notifications.provider.NotificationsProvider;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/**
 * The server stand-in on a free port, the app pointed at it by its stored active host (the splash
 * reads it), and the runner signed in through the SDK; afterwards signed out, the runner's data
 * dropped and both hosts put back.
 * A test that signs in for one of its methods only calls before and after itself.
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
    public void before() throws Exception {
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

    @Override
    public void after() {
        OneNikeApplication.getInstance().logOut();
        // the runner's data goes, as the app's sign-out drops it, with the unread notifications cached from it
        Application app = RuntimeEnvironment.getApplication();
        ProfileProvider.getInstance(app).createAnonymousProfile();
        NotificationsProvider.getInstance(app).clearUnreadNotifications();
        server.stop();
        hosts.available().remove(hosts.get());
        hosts.set(previousHost);
        nslDao.setActiveHost(previousActiveHost);
    }
}
