package com.jalsalix.oneplussdk.net;

import com.jalsalix.oneplussdk.net.spi.ClientServiceException;

/**
 * An exception indicating the tokens provided to an authenticated service are 
 * no longer valid.
 */
public class AuthenticationRevokedException extends ClientServiceException {

	private final static String MESSAGE =  "Authentication revoked/ticket refresh failed";

	private static final long serialVersionUID = 8101924467962544966L;

	/**
	 * @param cause the exception that triggered this exception
	 */
	public AuthenticationRevokedException(Throwable cause) {
		// Every instance carries the same fixed message; details come from the cause.
		super(MESSAGE, cause);
	}
}
