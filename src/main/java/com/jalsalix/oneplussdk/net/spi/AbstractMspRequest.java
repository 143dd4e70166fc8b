package com.jalsalix.oneplussdk.net.spi;

import com.jalsalix.oneplussdk.ILog;
import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.ClientAuthentication;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for {@link OnePlusRequest}s that will use {@link ClientAuthentication#NSL_APPLICATION_ID}.
 * @param <Response> - The type to use when constructing a response via {@link #handleSuccess(JSONObject)}.
 */
public abstract class AbstractMspRequest<Response> implements OnePlusRequest<Response> {

  private static final String TAG = AbstractMspRequest.class.getName();

  private static final String JSON_ERROR_CODE = "code";

  private static final String JSON_ERROR_MESSAGE = "message";

  // fallback keys used when the response has no code or message element.
  private static final String JSON_ERROR_CODE_ALT = "errorCode";

  private static final String JSON_ERROR_MESSAGE_ALT = "errorMessage";

  private final String uriPath;

  private final AbstractUserIdentity userIdentity;

  private final List<NameValuePair> queryParams;

  /**
   * No user access token will be used, no query parameters will be included, and {@link ClientAuthentication#NSL_APPLICATION_ID} is required.
   */
  protected AbstractMspRequest(String uriPath) {
    // With this constructor, getUserIdentity and getQueryParams both return null.
    this(uriPath, null, null);
  }

  /**
   * No query parameters will be included, and {@link ClientAuthentication#NSL_APPLICATION_ID} is required.
   */
  protected AbstractMspRequest(String uriPath, AbstractUserIdentity userIdentity) {
    this(uriPath, userIdentity, null);
  }

  /**
   * {@link ClientAuthentication#NSL_APPLICATION_ID} is required.
   */
  protected AbstractMspRequest(String uriPath, AbstractUserIdentity userIdentity, List<NameValuePair> queryParams) {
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

  /**
   * Each call returns a new array, so a caller that changes the result cannot affect other
   * requests.
   */
  @Override
  public ClientAuthentication[] getClientAuthentications() {
    return new ClientAuthentication[] {ClientAuthentication.NSL_APPLICATION_ID};
  }

  @Override
  public AbstractUserIdentity getUserIdentity() {
    return userIdentity;
  }

  @Override
  public Header[] getHeaders() {
    // No extra headers are added. The result is a zero-length array and never null.
    return new Header[0];
  }

  /**
   * Only a 200 status (see isSuccess) reaches handleSuccess. Any other status goes to
   * handleResponseError, which throws ClientServiceException, so null comes back only if a
   * subclass overrides it without throwing.
   */
  @Override
  public final Response handleResponse(int statusCode, JSONObject responseJson, ILog log) {
    try {
      Response rval = null;
      if (isSuccess(statusCode)) {
        rval = handleSuccess(responseJson);
      } else {
        handleResponseError(getErrorCode(responseJson), getErrorMessage(responseJson), log);
      }
      return rval;
    } catch (JSONException e) {
      log.e(TAG, String.format("JSONException while parsing response %s with status %s.", responseJson, statusCode));
      throw new ClientServiceException("Error deserialising JSON service response", e);
    }
  }

  /**
   * Checks if the status code indicates a successful operation.<p>
   * This implementation checks only for status code 200. You may want to override this method to check for different success cases.
   * @param statusCode to check for success
   * @return true if the status code indicates success, false if not
   */
  protected boolean isSuccess(int statusCode) {
    return HttpStatus.SC_OK == statusCode;
  }

  /**
   * Logs and then always throws. The code and message are empty strings when the body has neither
   * key form, because optString returns "" for absent keys.
   */
  protected void handleResponseError(String code, String message, ILog log) {
    log.w(TAG, String.format("MSP service error: [%s] %s", code, message));
    throw new ClientServiceException(code, message);
  }

  /**
   * Handler for successful service calls.
   * @param body of the server response
   * @return a specific response object based on the server body
   * @throws JSONException if parsing server response failed
   */
  protected abstract Response handleSuccess(JSONObject body) throws JSONException;

  /**
   * Prefers "code" and falls back to "errorCode" when the first is missing, empty or
   * whitespace-only. When both are absent the result is "".
   */
  private static String getErrorCode(JSONObject responseJson) {
    String errorCode = responseJson.optString(JSON_ERROR_CODE);
    if (StringUtils.isBlank(errorCode)) {
      errorCode = responseJson.optString(JSON_ERROR_CODE_ALT);
    }
    return errorCode;
  }

  /**
   * Prefers "message" and falls back to "errorMessage" under the same blank rule as getErrorCode.
   */
  private static String getErrorMessage(JSONObject responseJson) {
    String errorMessage = responseJson.optString(JSON_ERROR_MESSAGE);
    if (StringUtils.isBlank(errorMessage)) {
      errorMessage = responseJson.optString(JSON_ERROR_MESSAGE_ALT);
    }
    return errorMessage;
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
