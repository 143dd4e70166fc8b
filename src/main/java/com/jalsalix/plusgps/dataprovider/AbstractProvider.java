/*
 * Base class for providers that call a network service and may cache the results. The constructor
 * gets the host configuration and the DAO that holds the access token, and init copies host, app
 * id, token, locale and time-to-live into each request config. updateLastNetworkCall and
 * getShouldMakeNetworkCall share the lastNetworkCall and timeToLive fields to limit how often
 * calls are made. NetworkRequestListener sends a successful result either to a cache helper's
 * store task on the shared pool or straight to the result listener.
 */
package com.jalsalix.plusgps.dataprovider;

import android.content.Context;

import com.jalsalix.networking.request.config.NetworkRequestConfig;
import com.jalsalix.plusgps.common.net.NikeHostFacade;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.dataaccess.helper.CacheHelper;
import com.jalsalix.plusgps.running.database.HitType;
import com.jalsalix.plusgps.running.database.ResultListener;
import com.jalsalix.temp.Log;
import com.octo.android.robospice.exception.RequestCancelledException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AbstractProvider {
    private static final String TAG = AbstractProvider.class.getSimpleName();

    private NikeServiceHostConfiguration nikeServiceHostConfiguration;
    private NslDao nslDao;

    /**
     * The pool is static, so every provider instance shares it; a cached pool creates threads as
     * needed and reuses idle ones.
     */
    private static ExecutorService threadPool = Executors.newCachedThreadPool();
    /**
     * Starting at zero makes the first getShouldMakeNetworkCall return true, because current time
     * minus zero is far past any time-to-live.
     */
    private long lastNetworkCall = 0l;
    /**
     * Default in milliseconds, used until init replaces it with the config's own value.
     */
    private long timeToLive = 5000l;

    public AbstractProvider(Context context){
        nikeServiceHostConfiguration = NikeServiceHostConfiguration.getInstance(context);
        nslDao = NslDao.getInstance(context);
    }

    protected void init(NetworkRequestConfig config) {
        config.setHost(NikeHostFacade.getApiHostString(nikeServiceHostConfiguration));
        config.setAppId(nikeServiceHostConfiguration.get().getAppId());
        config.setAccessToken(nslDao.getAccessToken());
        config.setLocale(Locale.getDefault().toString());
        // init must run before the throttle check if the config's time-to-live should apply.
        timeToLive = config.getTimeToLive();
    }

    protected void updateLastNetworkCall() {
        lastNetworkCall = System.currentTimeMillis();
    }

    protected boolean getShouldMakeNetworkCall() {
        // With time-to-live 5000, last call at 10000 and now 14000, the gap is 4000, so this
        // returns false; at 15000 it returns true. Callers must call updateLastNetworkCall after a
        // call, or this keeps returning true.
        return (System.currentTimeMillis() - lastNetworkCall) >= timeToLive;
    }

    protected void requestCache(CacheHelper helper) {
        // The extract task runs off the calling thread; how its result reaches the caller is up to
        // the helper.
        threadPool.execute(helper.getExtractRunnable());
    }

    /**
     * Non-static inner class, so it uses the outer class's shared pool and log tag; the cache
     * helper may be null.
     */
    class NetworkRequestListener<RESULT> implements RequestListener<RESULT> {
        private CacheHelper cacheHelper;
        private ResultListener resultListener;

        NetworkRequestListener(CacheHelper cacheHelper, ResultListener resultListener) {
            this.cacheHelper = cacheHelper;
            this.resultListener = resultListener;
        }

        NetworkRequestListener(ResultListener resultListener) {
            this(null, resultListener);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.d(TAG, "Service Call Failed");
            resultListener.onFailure(spiceException);
        }

        @Override
        public void onRequestSuccess(RESULT result) {
            if (result != null) {
                if (cacheHelper != null) {
                    // With a cache helper, the result listener is not called here; only the store
                    // task is queued.
                    threadPool.execute(cacheHelper.getStoreRunnable(result));
                } else {
                    resultListener.onResponse(result, HitType.SERVER);
                }

                Log.d(TAG, "Service Call Success");
            } else {
                Log.d(TAG, "Service Call Failed");
                // A null result counts as a failure and reaches the listener as a
                // cancelled-request exception.
                resultListener.onFailure(new RequestCancelledException("Empty response"));
            }
        }

    }
}
