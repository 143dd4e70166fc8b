/*
 * Extends the context view with setting or clearing the current user.
 */
package com.jalsalix.oneplussdk.impl;

import com.jalsalix.oneplussdk.OnePlusContext;
import com.jalsalix.oneplussdk.user.User;

interface OnePlusContextMutable extends OnePlusContext{
	void setUser(User user);
}
