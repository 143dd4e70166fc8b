/*
 * Loads key/value settings from an asset a single time and serves lookups through static getters.
 * The asset's stream is passed through b.a with a key from d.a, and the output is parsed as
 * java.util.Properties text. getInstance creates one instance with double-checked locking, and its
 * constructor fills the shared static table. Until getInstance has run and loading has succeeded,
 * getProperty returns only the caller's defaults.
 */
package com.jalsalix.plusgps.util;

import android.content.Context;
import android.content.res.Resources;

import com.jalsalix.plusgps.common.util.metrics.PerformanceTimer;
import com.jalsalix.plusgps.util.a.b;
import com.jalsalix.plusgps.util.a.d;
import com.jalsalix.temp.Log;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;

/**
 * Read encrypted properties from the nike.properties file.
 */
public class NikeProperties
{
    /**
     * Key names for use with getProperty and getBooleanProperty.
     */
    public class Properties
    {
        public static final String BUILDDATE = "builddatetime";
        public static final String WECHATAPPID = "wechatappid";
        public static final String WECHATDEBUGAPPID = "wechatdebugappid";
        public static final String PERFORMANCE = "performance";
    }

    private static final String TAG = PerformanceTimer.class.getSimpleName();

    private static java.util.Properties properties = new java.util.Properties();
    private static boolean loaded = false;

    /**
     * volatile so that the unlocked read in getInstance sees a fully constructed instance.
     */
    private static volatile NikeProperties sInstance;
    private static final Object sLock = new Object();

    /**
     * The fast path reads the field once into a local without locking. The second null check
     * inside the lock keeps two racing threads from both constructing. The application context is
     * passed so the singleton keeps no reference to an activity.
     */
    public static NikeProperties getInstance(Context context) {
        NikeProperties properties = sInstance;
        if (properties != null) {
            return properties;
        } else {
            synchronized(sLock) {
                return (sInstance != null) ? sInstance : (sInstance = new NikeProperties(context.getApplicationContext()));
            }
        }
    }


    private NikeProperties(Context context) {
        Resources resources = context.getResources();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

            /*
             * decrypt the properties file.
             */
        if (!loaded) {
            // Any failure while opening, transforming or parsing is logged and swallowed, and the
            // table keeps whatever entries it had, possibly none.
            try {
                b.a(resources.getAssets().open("nike.properties" + ".des"), bytes, d.a("MmVySGY1MWQ="));
                String s = bytes.toString();
                properties.load(new StringReader(s));
            } catch (Exception e) {
                Log.e(TAG, "Error loading " + "nike.properties", e);
            }

            // An empty result leaves loaded false, so loading counts as done only when at least
            // one entry was read.
            if (properties.size() > 0) {
                Log.d(TAG, "nike.properties loaded!");
                loaded = true;
            }
        }
    }

    public static String getProperty(String key, String defaulValue) {
        return properties.getProperty(key, defaulValue);
    }

    /**
     * Any value other than "true" (ignoring case) gives false, e.g. "yes" returns false. An absent
     * key falls back to the default.
     */
    public static boolean getBooleanProperty(String key, boolean defaulValue) {
        return Boolean.parseBoolean(getProperty(key, String.valueOf(defaulValue)));
    }
}
