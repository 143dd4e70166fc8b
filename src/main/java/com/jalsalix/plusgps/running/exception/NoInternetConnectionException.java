/*
 * Unchecked exception signalling that no network connection is available.
 */
package com.jalsalix.plusgps.running.exception;

public class NoInternetConnectionException extends RuntimeException {
	private static final long serialVersionUID = -5662875235756239071L;
}
