/*
 * Client-side error with a fixed code and message for a goal update whose PUT data lacks the goal
 * info ID, or whose app id or name is invalid.
 */
package com.jalsalix.oneplussdk.net.impl;

import com.jalsalix.oneplussdk.net.spi.ClientServiceException;

public class InvalidGoalInfoUpdateException extends ClientServiceException {

	private static final long serialVersionUID = -3248473953077280351L;

	InvalidGoalInfoUpdateException() {
		super("0x00101D06", "Invalid App Id or Name. The updateRequest 'PUT' data object MUST contain the goalInfo ID");
	}
}
