/*
 * Client-side error with a fixed code and message for creating a goal while an unexpired,
 * uncompleted goal is still active.
 */
package com.jalsalix.oneplussdk.net.impl;

import com.jalsalix.oneplussdk.net.spi.ClientServiceException;

public class InvalidGoalInfoCreationException extends ClientServiceException {

	private static final long serialVersionUID = 2684044956139368125L;

	InvalidGoalInfoCreationException() {
		super("0x00302150", "You currently already have an active goal that hasn't expired or been completed");
	}
}
