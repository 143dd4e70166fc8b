package com.jalsalix.oneplussdk.impl;

import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.OnePlusClient;

import org.apache.commons.lang3.Validate;

/**
 * Base class for service classes that rely on userIdentity and onePlusClient
 * as member variables. It validates that neither is null.
 */
public abstract class BaseService {

	/**
	 * Final and set once after validation, so subclasses can rely on both fields being non-null.
	 */
	protected final AbstractUserIdentity userIdentity;
	protected final OnePlusClient onePlusClient;

	/**
	 * BaseService constructor
	 * @param userIdentity UserIdentity cannot be null
	 * @param onePlusClient OnePlusClient cannot be null
	 */
	BaseService(AbstractUserIdentity userIdentity, OnePlusClient onePlusClient) {
		// Only subclasses in this package can call this constructor. Each check throws
		// NullPointerException with the given message.
		Validate.notNull(userIdentity,"userIdentity cannot be null");
		Validate.notNull(onePlusClient,"onePlusClient cannot be null");
		this.userIdentity = userIdentity; 
		this.onePlusClient = onePlusClient;
	}
}
