/*
 * Checked exception that only wraps a cause, taking its message from the cause's toString.
 */
package com.jalsalix.oneplussdk.net;

public class AuthenticationFailedException extends Exception {

	private static final long serialVersionUID = -7130843054630282304L;

	public AuthenticationFailedException(Throwable e) {
		super(e);
	}

}
