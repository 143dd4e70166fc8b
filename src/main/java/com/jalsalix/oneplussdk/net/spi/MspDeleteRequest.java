package com.jalsalix.oneplussdk.net.spi;

/**
 * A marker interface that identifies this {@link OnePlusRequest} as using DELETE for http method.
 * @param <Response> - The type that {@link #handleResponse(int, JSONObject, ILog)} should return.
 */
public interface MspDeleteRequest<Response> extends OnePlusRequest<Response> {
  // marker interface
}
