/*
 * Keeps one process-wide MusicDeviceWithSpeechSupport, created lazily. getInstance builds the
 * provider once; the provider's constructor starts a ThreadedService whose factory creates the
 * device. get() returns that service's device. shutdown() delegates to the service, but
 * getInstance keeps returning the same provider afterwards.
 */
package com.jalsalix.plusgps.audio;

import android.content.Context;

import com.jalsalix.plusgps.util.ThreadedService;
import com.jalsalix.plusgps.util.ThreadedServiceFactory;

public class MusicDeviceProvider {
    /**
     * volatile so a thread that sees a non-null value without the lock also sees a fully built
     * provider.
     */
    private static volatile MusicDeviceProvider sInstance;
    private static final Object sLock = new Object();

    public static MusicDeviceProvider getInstance(Context context) {
        if (sInstance != null) // only use lock when setting sInstance in order to reduce contention
            return sInstance;

        synchronized (sLock) {
            // Checked again under the lock because another thread may have created the instance
            // between the first check and acquiring the lock.
            if (sInstance != null)
                return sInstance;

            // Uses the application context, so the singleton does not keep the caller's context
            // alive.
            sInstance = new MusicDeviceProvider(context.getApplicationContext());
            return sInstance;
        }
    }

    private final ThreadedService<MusicDeviceWithSpeechSupport> threadedService;

    private MusicDeviceProvider(final Context context) {
        threadedService = new ThreadedService<>(new ThreadedServiceFactory<MusicDeviceWithSpeechSupport>() {
            @Override
            public MusicDeviceWithSpeechSupport createInstance() {
                return new MusicDeviceWithSpeechSupport(context);
            }
        }).start();
    }

    /**
     * Returns the music device that is running on its own thread.
     */
    public MusicDeviceWithSpeechSupport get() {
        return threadedService.getService();
    }

    public void shutdown() {
        threadedService.shutdown();
    }
}
