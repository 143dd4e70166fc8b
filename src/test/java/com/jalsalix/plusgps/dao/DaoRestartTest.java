package com.jalsalix.plusgps.dao;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.jalsalix.plusgps.model.friend.PrivacyLevel;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DaoRestartTest {

    @Test
    public void settingsAreReadBackAfterARestart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        restart();
        NslDao.getInstance(app).setActiveHost("local");
        ProfileDao.getInstance(app).setGlobalPrivacy(PrivacyLevel.SOCIAL);

        restart();
        assertEquals("local", NslDao.getInstance(app).getActiveHost());
        assertEquals(PrivacyLevel.SOCIAL, ProfileDao.getInstance(app).getGlobalPrivacy());
        // later tests start without these settings, as a new process would
        restart();
    }

    /**
     * What a new process starts without: the DAO singletons and the preferences loaded from disk.
     */
    private static void restart() throws Exception {
        clear(NslDao.class, "sInstance");
        clear(ProfileDao.class, "sInstance");
        clear(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache");
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
