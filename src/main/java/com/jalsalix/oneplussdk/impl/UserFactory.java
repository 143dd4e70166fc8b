/*
 * Builds a User, together with its services, from a user identity.
 */
package com.jalsalix.oneplussdk.impl;

import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.user.User;

interface UserFactory {
	
	User newUser(AbstractUserIdentity identity);
}
