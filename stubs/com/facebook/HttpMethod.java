/*
 * Stand-in for com.facebook.HttpMethod of the Facebook Android SDK 3.x (sign-in service): the
 * method of a Graph request.
 */
package com.facebook;

public enum HttpMethod {
    GET,
    POST,
    DELETE
}
