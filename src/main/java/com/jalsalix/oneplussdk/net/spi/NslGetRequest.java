package com.jalsalix.oneplussdk.net.spi;

/**
 * A marker interface that identifies this {@link OnePlusRequest} as using GET for http method.
 * @param <Response> - The type that {@link #handleResponse(int, JSONObject, ILog)} should return.
 */
public interface NslGetRequest<Response> extends OnePlusRequest<Response> {
    // marker interface
}
