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
        Object[] running = restart();
        try {
            NslDao.getInstance(app).setActiveHost("local");
            ProfileDao.getInstance(app).setGlobalPrivacy(PrivacyLevel.SOCIAL);

            restart();
            assertEquals("local", NslDao.getInstance(app).getActiveHost());
            assertEquals(PrivacyLevel.SOCIAL, ProfileDao.getInstance(app).getGlobalPrivacy());
        } finally {
            // later tests go on without these settings, with the DAOs the app's other singletons hold
            put(running);
        }
    }

    /**
     * What a new process starts without: the DAO singletons and the preferences loaded from disk.
     * Returns what they held.
     */
    private static Object[] restart() throws Exception {
        return put(new Object[3]);
    }

    /** Sets the DAO singletons and the loaded preferences; returns what they held. */
    private static Object[] put(Object[] values) throws Exception {
        Field[] fields = { NslDao.class.getDeclaredField("sInstance"), ProfileDao.class.getDeclaredField("sInstance"),
                Class.forName("android.app.ContextImpl").getDeclaredField("sSharedPrefsCache") };
        Object[] held = new Object[fields.length];
        for (int i = 0; i < fields.length; i++) {
            fields[i].setAccessible(true);
            held[i] = fields[i].get(null);
            fields[i].set(null, values[i]);
        }
        return held;
    }
}
