/*
 * Helpers that submit requests to a caller-owned SpiceManager. One helper joins a request already
 * running under the same cache key, and the other starts a fresh request on every call.
 */
package com.jalsalix.networking.provider;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.PendingRequestListener;
import com.octo.android.robospice.request.listener.RequestListener;

public abstract class AbstractNetworkProvider {
	static<SCHEMA_CLASS> void makeCachedNetworkRequest(final SpiceManager httpManager, final String cacheKey, final SpiceRequest<SCHEMA_CLASS>  spiceRequest, Class<SCHEMA_CLASS> responseClass, final RequestListener<SCHEMA_CLASS> responseListener) {
		// The lookup matches on both the response class and cacheKey. If a matching request is in
		// flight, its failure or success is forwarded to responseListener, so no duplicate request
		// is sent.
		httpManager.addListenerIfPending(responseClass, cacheKey, new PendingRequestListener<SCHEMA_CLASS>() {
			@Override
			// no pending request for cacheKey
			public void onRequestNotFound() {								
				// Reached only when nothing is pending: runs the request under cacheKey, passing
				// -1L as the cache expiry.
				httpManager.execute(spiceRequest, cacheKey, -1L, responseListener);								
			}

			@Override
			public void onRequestFailure(SpiceException spiceException) {
				responseListener.onRequestFailure(spiceException);
			}

			@Override
			public void onRequestSuccess(SCHEMA_CLASS result) {
				responseListener.onRequestSuccess(result);
			}
		});
	}

	static<SCHEMA_CLASS> void makeNetworkRequest(final SpiceManager httpManager, final SpiceRequest<SCHEMA_CLASS>  spiceRequest, final RequestListener<SCHEMA_CLASS> responseListener) {
		// There is no cache key here, so identical concurrent calls each run on their own.
		httpManager.execute(spiceRequest, responseListener);		
	}	
}
