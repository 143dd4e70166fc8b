package com.jalsalix.plusgps.util;

import android.app.Service;
import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * This class is used as an IBinder between client and service and holds a weak reference
 * to the service that instantiated it
 */
public final class LocalBinder<T extends Service> extends Binder
{
    /**
     * The binder does not keep the service alive, so getService may return null.
     */
    private WeakReference<T> mService;

    public LocalBinder(T service)
    {
        mService = new WeakReference<T>(service);
    }

    public T getService()
    {
        return mService.get();
    }
}
