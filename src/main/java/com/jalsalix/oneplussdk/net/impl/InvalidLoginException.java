package com.jalsalix.oneplussdk.net.impl;

import com.jalsalix.oneplussdk.net.spi.ClientServiceException;
import com.jalsalix.oneplussdk.net.spi.NslError;

/**
 * Exception that will be thrown when the user has attempted to login with invalid credentials.
 */
public class InvalidLoginException extends ClientServiceException {


	private static final long serialVersionUID = 1950406185913823701L;

	/**
	 * Package-private so that LoginRequest raises it, wrapping the matched NslError.
	 */
	InvalidLoginException(NslError nslError) {
		super(nslError);
	}
}
