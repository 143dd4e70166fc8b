package com.jalsalix.oneplussdk.net.spi;

/**
 * Identifies this {@link OnePlusRequest} as using POST json for http method.
 * @param <Response> - The type that {@link #handleResponse(int, JSONObject, ILog)} should return.
 */
public interface MspPostJsonRequest<Response> extends OnePlusRequest<Response> {

  /**
   * The JSON text to send with the POST request.
   */
  String getPostData();

}
