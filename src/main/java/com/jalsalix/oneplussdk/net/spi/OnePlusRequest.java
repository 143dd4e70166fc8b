package com.jalsalix.oneplussdk.net.spi;

import com.jalsalix.oneplussdk.ILog;
import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.ClientAuthentication;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Service provider interface (for OnePlus SDK clients) to be implemented by request calls.
 * @param <Response> - The type that {@link #handleResponse(int, JSONObject, ILog)} should return.
 */
public interface OnePlusRequest<Response> {

  String getPath();

  List<NameValuePair> getQueryParams();

  /**
   * Credentials the request needs. Both abstract bases return only NSL_APPLICATION_ID.
   */
  ClientAuthentication[] getClientAuthentications();

  /**
   * Null when no user access token is to be used.
   */
  AbstractUserIdentity getUserIdentity();

  Header[] getHeaders();

  /**
   * Returns true if the http request is localizable.  Meaning that if true, the locale should be included in the end user's request.
   * @return true if the request is localizable
   */
  boolean isLocaleAware();

  /**
   * Turns the status and parsed body into the result. Both abstract bases throw
   * ClientServiceException on service errors.
   */
  Response handleResponse(int statusCode, JSONObject body, ILog log);

}
