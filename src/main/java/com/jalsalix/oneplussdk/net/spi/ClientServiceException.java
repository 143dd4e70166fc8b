package com.jalsalix.oneplussdk.net.spi;

/**
 * Generic runtime exception thrown when a service call fails.
 *
 */
public class ClientServiceException extends RuntimeException {

  static private final long serialVersionUID = -4117152633389176003L;

  private static final String MSP_ERROR_FORMAT = "MspError[%s] - %s";

  private static final String NSL_ERROR_FORMAT = "NslError[%s] - %s\nCause: %s";

  /**
   * @param msg The error message.
   */
  public ClientServiceException(String msg) {
    super(msg);
  }

  /**
   * @param msg The error message.
   * @param t the cause of this exception
   */
  public ClientServiceException(String msg, Throwable t) {
    super(msg, t);
  }

  /**
   * For MSP errors, code "E1" with message "bad" gives "MspError[E1] - bad".
   */
  public ClientServiceException(String code, String message) {
    super(String.format(MSP_ERROR_FORMAT, code, message));
  }

  /**
   * For NSL errors, the message puts code and message first, then the cause on a second line after
   * "Cause: ".
   */
  public ClientServiceException(NslError nslError) {
    super(String.format(NSL_ERROR_FORMAT, nslError.getCode(), nslError.getMessage(), nslError.getCause()));
  }

}
