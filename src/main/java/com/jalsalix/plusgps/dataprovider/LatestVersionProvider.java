/*
 * Supplies the latest-version record to callers through ResultListener, as a process-wide
 * singleton. When the device is online, getLatestVersion asks the async service, and
 * ListenerAdapter parses the JSON reply with Gson, stores it in latestVersion and reports it. When
 * the device is offline, the last stored value is handed back instead. The cached field is shared
 * between the request path and the offline path, and only a completed online request fills it.
 */
package com.jalsalix.plusgps.dataprovider;

import android.content.Context;

import com.google.gson.Gson;
import com.jalsalix.networking.service.ServiceResult;
import com.jalsalix.networking.service.ServiceResultHandler;
import com.jalsalix.plusgps.dataprovider.helper.GsonProvider;
import com.jalsalix.plusgps.model.LatestVersion;
import com.jalsalix.plusgps.nsl.NikeServiceFactory;
import com.jalsalix.plusgps.util.Connectivity;
import com.jalsalix.temp.Log;

public class LatestVersionProvider {
    private final NikeServiceFactory serviceFactory;
    private final Gson gson;
    private static volatile LatestVersionProvider sInstance;
    private static final String TAG = LatestVersionProvider.class.getSimpleName();
    private static final Object sLock = new Object();
    private Context mContext;

    /**
     * Failure codes handed to ResultListener.onFailure: 1 when offline with nothing stored, 2 when
     * the reply parsed to null, 3 when the service result was not ok.
     */
    public static final int ERROR_NOT_CACHED            = 1;
    public static final int ERROR_JSON_WAS_NULL         = 2;
    public static final int ERROR_COULD_NOT_GET_VERSION = 3;

    /**
     * Double-checked locking on the volatile sInstance: the unsynchronized read serves later
     * calls, and the second check inside the lock keeps two racing first calls from building two
     * instances. Only the application context is kept, so the singleton holds no Activity.
     */
    public static LatestVersionProvider getInstance(Context context) {
        if (sInstance != null) {
            return sInstance;
        }

        synchronized(sLock) {
            if (sInstance != null) {
                return sInstance;
            }
            sInstance = new LatestVersionProvider(context.getApplicationContext());
            return sInstance;
        }
    }

    private LatestVersionProvider(Context context) {
        mContext = context;

        serviceFactory = NikeServiceFactory.getInstance(context);

        gson = GsonProvider.instance().getGson();
    }

    /**
     * Written by ListenerAdapter on every ok reply, even when the parse gives null. Such a reply
     * therefore empties the cache, and a later offline call fails with ERROR_NOT_CACHED.
     */
    private LatestVersion latestVersion;

    public void getLatestVersion(final ResultListener<LatestVersion> listener, boolean isForced) {
        if (Connectivity.isConnected(mContext)) {
            // request version from server
            serviceFactory.getLatestVersionServiceAsync().getLatestVersion(
                new ListenerAdapter(listener),
                isForced
            );
        } else {
            // Using cache since device is not connected
            if (latestVersion != null) {
                listener.onResponse(latestVersion);
            } else {
                listener.onFailure(ERROR_NOT_CACHED);
            }
        }
    }

    private class ListenerAdapter implements ServiceResultHandler {
        private ResultListener<LatestVersion> resultListener;

        public ListenerAdapter(ResultListener<LatestVersion> resultListener) {
            this.resultListener = resultListener;
        }

        @Override
        public void handleServiceResult(ServiceResult result) {
            if (result.isOk()) {

                latestVersion = gson.fromJson(result.getJsonResult().toString(), LatestVersion.class);
                if (latestVersion != null) {
                    resultListener.onResponse(latestVersion);
                } else {
                    resultListener.onFailure(ERROR_JSON_WAS_NULL);
                }

            } else {

                Log.e(TAG, "Could not retrieve latest version information.");
                resultListener.onFailure(ERROR_COULD_NOT_GET_VERSION);
            }
        }
    }
}
