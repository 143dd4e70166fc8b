package com.jalsalix.oneplussdk.net.spi;

/**
 * Identifies this {@link OnePlusRequest} as using PUT json for http method.
 * @param <Response> - The type that {@link #handleResponse(int, JSONObject, ILog)} should return.
 */
public interface MspPutJsonRequest<Response> extends OnePlusRequest<Response> {

  /**
   * The data to send with the PUT request.
   */
  String getPutData();

}
