/*
 * Stand-in for com.facebook.Response of the Facebook Android SDK 3.x (sign-in service): the
 * answer to a Graph request, either a raw body or an error.
 */
package com.facebook;

public class Response {

    private final String rawResponse;
    private final FacebookRequestError error;

    Response(String rawResponse, FacebookRequestError error) {
        this.rawResponse = rawResponse;
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }

    public String getRawResponse() {
        return rawResponse;
    }
}
