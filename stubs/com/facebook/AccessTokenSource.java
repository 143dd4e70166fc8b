/*
 * Stand-in for com.facebook.AccessTokenSource of the Facebook Android SDK 3.x (sign-in service):
 * where an access token came from.
 */
package com.facebook;

public enum AccessTokenSource {
    NONE
}
