package com.jalsalix.plusgps.util;

import android.content.Context;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.regex.Pattern;

public class JarURLMonitor {

    /**
     * Creates a monitor thread to cleanup any cached package jar files.
     * This monitor:
     *  - checks the cache every minute
     *  - closes JarFiles that are for this package
     *  - removes the JarFiles from the cache
     */
    private static JarURLMonitor instance;
    /**
     * Only the first call creates the monitor. Later calls do nothing, even after stop().
     */
    public synchronized static void start(Context context) {
        if (instance == null) {
            instance = new JarURLMonitor(context);
        }
    }

    /**
     * The thread sees the flag only after its current sleep, so it can run for up to a minute
     * more.
     */
    public synchronized static void stop() {
        if (instance != null) {
            instance.stop = true;
        }
    }

    private static final long CHECK_INTERVAL = 60 * 1000;

    private Pattern pat;
    private Field jarCacheField;

    public volatile boolean stop;

    /**
     * jarCache is read by reflection as a private static field. If the class or field is missing,
     * no thread is started.
     */
    private JarURLMonitor(Context context) {
        try {
            String implClass = "org.apache.harmony.luni.internal.net.www.protocol.jar.JarURLConnectionImpl";
            Class cls = Class.forName(implClass);
            jarCacheField = cls.getDeclaredField("jarCache");
            jarCacheField.setAccessible(true);
        } catch (Exception e) {
            // give up quietly if there are any problems
        }
        if (jarCacheField != null) {
            // Matches jar paths ending in "/<package name>-<anything>.apk".
            pat = Pattern.compile("^.*/" + context.getPackageName() + "-.*\\.apk$");
            new Thread("JarURLMonitor") {
                @Override
                public void run() {
                    try {
                        while (!stop) {
                            checkJarCache();
                            Thread.sleep(CHECK_INTERVAL);
                        }
                    } catch (Exception e) {
                        // unexpected problem
                        // rather than exiting, just give up quietly
                    }
                }
            }.start();
        }
    }

    /**
     * Entries are removed through the iterator while the cache's lock is held. An
     * entry whose close throws is kept.
     */
    final void checkJarCache() throws IllegalAccessException {
        @SuppressWarnings("unchecked")
        HashMap<URL, JarFile> jarCache = (HashMap<URL, JarFile>) jarCacheField.get(null);
        // iterate and remove safely
        synchronized (jarCache) {
            for (Iterator<Map.Entry<URL, JarFile>> it = jarCache.entrySet().iterator(); it.hasNext(); ) {
                JarFile jarFile = it.next().getValue();
                String name = jarFile.getName();
                if (pat.matcher(name).matches()) {
                    try {
                        jarFile.close();
                        it.remove();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        }
    }
}
