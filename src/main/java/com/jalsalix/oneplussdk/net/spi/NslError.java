package com.jalsalix.oneplussdk.net.spi;

import org.json.JSONObject;

/**
 * One entry of an NSL reply's header.errorCodes array: {"code", "message", "cause"}. A missing
 * field reads as "".
 */
public class NslError {

  private static final String JSON_CODE = "code";

  private static final String JSON_MESSAGE = "message";

  private static final String JSON_CAUSE = "cause";

  private final String code;

  private final String message;

  private final String cause;

  public NslError(JSONObject error) {
    this.code = error.optString(JSON_CODE);
    this.message = error.optString(JSON_MESSAGE);
    this.cause = error.optString(JSON_CAUSE);
  }

  public String getCode() {
    return code;
  }

  public String getMessage() {
    return message;
  }

  public String getCause() {
    return cause;
  }

}
