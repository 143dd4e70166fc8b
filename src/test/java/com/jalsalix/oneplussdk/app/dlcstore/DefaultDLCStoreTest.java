/*
 * Drives DefaultDLCStore the way a content screen does. Packages go into
 * SQLiteContentPackageStorage, updates start through startOrResumePackageUpdate, and Robolectric's
 * DownloadManager shadow is made to finish a request by hand. Both tests first initialize the SDK
 * through OneNikeApplication.initialize, with download settings under the app's files folder. Each
 * caller delegate writes into the shared events list, so the final contents of that list show
 * which caller heard which outcome.
 */
package com.jalsalix.oneplussdk.app.dlcstore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import com.jalsalix.oneplussdk.app.resourcedownloader.DownloadSettings;
import com.jalsalix.oneplussdk.impl.OneNikeApplication;
import com.jalsalix.oneplussdk.net.ClientConfig;
import com.jalsalix.oneplussdk.net.ServerConfig;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * Package updates started through the store, as a content screen starts and follows them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DefaultDLCStoreTest {

    /**
     * The delegates may run on another thread while the polling loop reads the list, and
     * CopyOnWriteArrayList allows that without locking.
     */
    private final List<String> events = new CopyOnWriteArrayList<String>();

    /** Records each finished download as "caller contentId", each failed one as "caller error contentId". */
    private InstallProgressDelegate caller(final String name) {
        // Only download completion and download errors are recorded; the installation callbacks
        // are left empty, so these tests never observe installation.
        return new InstallProgressDelegate() {
            @Override
            public void onDownloadComplete(Object sender, DownloadCompleteEventArgs args) {
                events.add(name + " " + args.getContentPackage().getContentId());
            }

            @Override
            public void onInstallationComplete(Object sender, InstallationCompleteEventArgs args) {
            }

            @Override
            public void onDownloadError(Object sender, DownloadErrorEventArgs args) {
                events.add(name + " error " + args.getContentPackage().getContentId());
            }

            @Override
            public void onInstallationError(Object sender, InstallErrorEventArgs args) {
            }
        };
    }

    /** Starts the SDK as the app does, with downloads kept in the app's files folder. */
    private static DownloadSettings initialize(Context context) {
        // The files folder serves as the first two settings paths, and installed packages go to
        // its installed subfolder.
        String dir = context.getFilesDir().getPath();
        DownloadSettings settings = new DownloadSettings(dir, dir, dir + "/installed");
        ClientConfig clientConfig = new ClientConfig("app1", "client1", "secret1", "en_US");
        clientConfig.setDownloadSettings(settings);
        // The API host is loopback port 1, and these tests start no server.
        OneNikeApplication.initialize(context.getSharedPreferences("oneplus", Context.MODE_PRIVATE),
                new ServerConfig(new HttpHost("127.0.0.1", 1, "http"), new HttpHost("login.local", 0, "https"), "fb1"),
                clientConfig);
        return settings;
    }

    private static ContentPackageInfo pack(String contentId) {
        return new ContentPackageInfo.ContentPackageInfoBuilder().withContentId(contentId).withLatestVersion("1")
                .withMinimumSDKVersion("1").withMinimumAppVersion("1").withFileChecksum("")
                .withUrl(Uri.parse("http://127.0.0.1/dlc/" + contentId + ".zip")).withLocale("en_US").build();
    }

    @Test
    public void secondPackageUpdateReportsToItsOwnCaller() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DownloadSettings settings = initialize(context);
        SQLiteContentPackageStorage packages = new SQLiteContentPackageStorage(new SQLiteDLCStoreStorageHelper(context));
        packages.insert(pack("route1"));
        packages.insert(pack("route2"));
        DefaultDLCStore store = new DefaultDLCStore(context, settings, null, null);
        ContentPackage route2 = new ContentPackage("route2", PackageStatus.NOT_INSTALLED, "1", "en_US", null);
        // route1 starts first with caller first, then route2 with caller second; the test checks
        // that route2's progress reaches second and never first.
        store.startOrResumePackageUpdate(new ContentPackage("route1", PackageStatus.NOT_INSTALLED, "1", "en_US", null),
                caller("first"));
        store.startOrResumePackageUpdate(route2, caller("second"));

        // The platform finishes the second download; its caller follows the progress.
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The request with id 1 is taken to be route2's, the second download enqueued; the final
        // assertion depends on that mapping.
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadowOf(downloadManager).getRequest(1));
        // Writes a 3-byte file at the destination the store chose and sets total and bytes so far
        // to 3, so the download looks fully transferred before it is marked successful.
        FileUtils.writeStringToFile(new File(request.getDestination().getPath()), "zip", "UTF-8");
        request.setTotalSize(3);
        request.setBytesSoFar(3);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Polls getProgress for route2 every 100 ms, at most 50 times (about 5 s), until some
        // delegate records an event; each poll passes a fresh caller named second.
        for (int i = 0; i < 50 && events.isEmpty(); i++) {
            store.getProgress(route2, caller("second"));
            Thread.sleep(100);
        }
        // Exactly one event is expected, from second for route2: first hears nothing about route2,
        // and no error is reported.
        assertEquals("[second route2]", events.toString());
    }

    /** A package started again while its first download is still on record tells its caller it cannot download. */
    @Test
    public void packageStartedAgainReportsWhyItCannotDownload() {
        Context context = RuntimeEnvironment.getApplication();
        DownloadSettings settings = initialize(context);
        new SQLiteContentPackageStorage(new SQLiteDLCStoreStorageHelper(context)).insert(pack("route3"));
        DefaultDLCStore store = new DefaultDLCStore(context, settings, null, null);
        ContentPackage route3 = new ContentPackage("route3", PackageStatus.NOT_INSTALLED, "1", "en_US", null);
        // The first start leaves a download on record for route3, so the second call is expected
        // to send a download error to the new caller only, and nothing to first.
        store.startOrResumePackageUpdate(route3, caller("first"));
        store.startOrResumePackageUpdate(route3, caller("again"));
        assertEquals("[again error route3]", events.toString());
    }
}
