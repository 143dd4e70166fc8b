/*
 * Base class for RoboSpice requests. It takes its retry count from a NetworkRequestConfig and
 * installs a DefaultRetryPolicy with zero delay between retries and zero backoff multiplier.
 */
package com.jalsalix.networking.request;

import com.jalsalix.networking.request.config.NetworkRequestConfig;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.retry.DefaultRetryPolicy;

public abstract class AbstractNetworkRequest<RESULT> extends SpiceRequest<RESULT> {

    public AbstractNetworkRequest(Class clazz, NetworkRequestConfig config) {
        super(clazz);

        DefaultRetryPolicy policy = new DefaultRetryPolicy(config.getRetries(), 0, 0);
        setRetryPolicy(policy);
    }

}
