/*
 * Base for requests whose replies may come wrapped in a serviceResponse envelope. handleResponse
 * is the single entry point: it either hands the raw JSON to the subclass's handleSuccess or
 * unwraps the envelope through handleServiceResponse. That method checks header.success, turns
 * header.errorCodes into NslError objects for handleResponseErrors, and only then passes body to
 * handleSuccess. The path, user identity and query parameters are fixed at construction and
 * returned unchanged; every request declares the same single client authentication, no extra
 * headers and no locale.
 */
package com.jalsalix.oneplussdk.net.spi;

import com.jalsalix.oneplussdk.ILog;
import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.ClientAuthentication;

import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for {@link OnePlusRequest}s that will use {@link ClientAuthentication#NSL_APPLICATION_ID}.
 * @param <Response> - The type to use when constructing a response via {@link #handleSuccess(JSONObject)}.
 */
public abstract class AbstractNslRequest<Response> implements OnePlusRequest<Response> {

  private static final String TAG = AbstractNslRequest.class.getName();

  private static final String JSON_SERVICE_RESPONSE = "serviceResponse";

  private static final String JSON_HEADER = "header";

  private static final String JSON_SUCCESS = "success";

  private static final String JSON_BODY = "body";

  private static final String JSON_ERROR_CODES = "errorCodes";

  private final String uriPath;

  private final AbstractUserIdentity userIdentity;

  /**
   * Null when either shorter constructor is used, and getQueryParams then returns null rather than
   * an empty list.
   */
  private final List<NameValuePair> queryParams;

  /**
   * No user access token will be used, no query parameters will be included, and {@link ClientAuthentication#NSL_APPLICATION_ID} is required.
   */
  protected AbstractNslRequest(String uriPath) {
    this(uriPath, null, null);
  }

  /**
   * No query parameters will be included, and {@link ClientAuthentication#NSL_APPLICATION_ID} is required.
   */
  protected AbstractNslRequest(String uriPath, AbstractUserIdentity userIdentity) {
    this(uriPath, userIdentity, null);
  }

  /**
   * {@link ClientAuthentication#NSL_APPLICATION_ID} is required.
   */
  protected AbstractNslRequest(String uriPath, AbstractUserIdentity userIdentity, List<NameValuePair> queryParams) {
    this.uriPath = uriPath;
    this.userIdentity = userIdentity;
    this.queryParams = queryParams;
  }

  @Override
  public String getPath() {
    return uriPath;
  }

  @Override
  public List<NameValuePair> getQueryParams() {
    return queryParams;
  }

  @Override
  public ClientAuthentication[] getClientAuthentications() {
    // A new one-element array is made per call, so a caller changing it cannot affect later calls.
    return new ClientAuthentication[] {ClientAuthentication.NSL_APPLICATION_ID};
  }

  @Override
  public AbstractUserIdentity getUserIdentity() {
    return userIdentity;
  }

  @Override
  public Header[] getHeaders() {
    return new Header[0];
  }

  @Override
  public final Response handleResponse(int statusCode, JSONObject responseJson, ILog log) {

    // optJSONObject yields null when the key is absent or is not an object, so such replies skip
    // the envelope and the whole JSON goes to handleSuccess; the status code plays no part in this
    // choice.
    JSONObject serviceResponse = responseJson.optJSONObject(JSON_SERVICE_RESPONSE);
    try {
      return (serviceResponse == null)
          ? handleSuccess(responseJson)
          : handleServiceResponse(serviceResponse, log);
    } catch (JSONException e) {
      log.e(TAG, String.format("JSONException while parsing response %s with status %s for user %s.", responseJson, statusCode, userIdentity));
      // Only JSONException is caught here. The ClientServiceException thrown by
      // handleResponseErrors is unchecked and passes through unwrapped, while a missing header,
      // body, success or errorCodes key ends up wrapped by this line.
      throw new ClientServiceException("Error deserialising JSON service response", e);
    }

  }

  /**
   * Reports only the first error, so three errors yield an exception built from errors[0]; a null
   * or empty array gives the generic message. Both branches throw, and an override that returns
   * instead lets handleServiceResponse go on to parse the body.
   */
  protected void handleResponseErrors(ILog log, NslError... errors) {
    if (errors != null && errors.length > 0) {
      log.w(TAG, String.format("NSL service error: [%s] %s %s", errors[0].getCode(), errors[0].getMessage(), errors[0].getCause()));
      throw new ClientServiceException(errors[0]);
    } else {
      log.w(TAG, "Unknown NSL service error (did not contain any error codes)");
      throw new ClientServiceException("Unknown service error (did not contain any error codes)");
    }
  }

  /**
   * Handler for successful service calls.
   * @param body of the server response
   * @return a specific response object based on the server response
   * @throws JSONException if parsing server response failed
   */
  protected abstract Response handleSuccess(JSONObject body) throws JSONException;

  private Response handleServiceResponse(JSONObject serviceResponse,ILog log) throws JSONException {
    JSONObject header = serviceResponse.getJSONObject(JSON_HEADER);
    if (isUnsuccessfulServiceCall(header)) {
      handleResponseErrors(log, toErrorCodes(header.getJSONArray(JSON_ERROR_CODES)));
    }
    JSONObject body = serviceResponse.getJSONObject(JSON_BODY);
    return handleSuccess(body);
  }

  private static boolean isUnsuccessfulServiceCall(JSONObject header) throws JSONException {
    // Boolean.parseBoolean accepts only "true" ignoring case, so "TRUE" counts as success while
    // "false", "yes" or "1" count as failure.
    return !Boolean.parseBoolean(header.getString(JSON_SUCCESS));
  }

  private static NslError[] toErrorCodes(JSONArray jsonErrors) throws JSONException {
    // An empty errorCodes array gives a zero-length result, which handleResponseErrors treats as
    // an unknown error.
    NslError[] errorCodes = new NslError[jsonErrors.length()];
    for (int i = 0; i < jsonErrors.length(); i++) {
      errorCodes[i] = new NslError(jsonErrors.getJSONObject(i));
    }
    return errorCodes;
  }

  @Override
  public String toString() {
    return ToStringBuilder.reflectionToString(this);
  }

  @Override
  public boolean isLocaleAware() {
    return false;
  }

}
