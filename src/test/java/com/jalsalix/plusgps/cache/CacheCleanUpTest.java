package com.jalsalix.plusgps.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalsalix.plusgps.start.AppStart;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cache clean-up that the application starts as it starts (ApplicationCacheManagementService). */
@RunWith(RobolectricTestRunner.class)
public class CacheCleanUpTest {

    // as on a device, the service the application starts in onCreate runs
    @Rule
    public final TestRule realServices = AppStart.realServices();

    /**
     * The legacy folder's run files (.gpx) move into the app's folder; its JSON files and folders
     * stay, other files go. The folders are the helper's, kept from the first start in this JVM.
     */
    @Test
    public void legacyRunFilesMoveIntoTheAppsFolder() throws Exception {
        ApplicationCacheHelper folders = ApplicationCacheHelper.getInstance(RuntimeEnvironment.getApplication());
        File legacy = folders.getLegacyCacheDir();
        new File(legacy, "maps").mkdirs();
        folders.getCacheDir().mkdirs();
        Files.write(new File(legacy, "12.gpx").toPath(), "<gpx/>".getBytes(StandardCharsets.UTF_8));
        new File(legacy, "runs.json").createNewFile();
        new File(legacy, "photo.jpg").createNewFile();

        // the start command is delivered on the main looper; the service works on its own thread
        for (long end = System.currentTimeMillis() + 10000; legacy.list().length > 2 && System.currentTimeMillis() < end;) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        String[] left = legacy.list();
        Arrays.sort(left);
        assertArrayEquals(new String[] {"maps", "runs.json"}, left);
        assertEquals("<gpx/>", new String(Files.readAllBytes(new File(folders.getCacheDir(), "12.gpx").toPath()),
                StandardCharsets.UTF_8));
    }
}
