/*
 * Lists the networks a share message can target; ShareMessage stores the value by name.
 */
package com.jalsalix.plusgps.model.social;

public enum SocialNetwork {
	FACEBOOK, TWITTER, QQ, SINA, WECHAT;
}
