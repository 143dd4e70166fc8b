/*
 * Holds the parts of one outgoing request: an integer method code, a Uri, a mutable header map and
 * an optional legacy body wrapper string. Both constructors preset Accept to application/json and
 * Accept-Charset to utf-8, and the one-argument form also adds an appId header. Builders such as
 * CheerContract create it, then fill it through the setters and addHeader.
 */
package com.jalsalix.shared.net.core;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class RequestSpec {

    /**
     * Each header name holds one value, so putting a name again replaces the old value. getHeaders
     * returns this same map, so a caller's edits change the request.
     */
    private Map<String, String> headers = new HashMap<>();

    private String legacyBodyWrapper;

    private int method;

    private Uri uri;

    public RequestSpec() {
        setAccept("application/json");
        setAcceptCharset("utf-8");
    }

    public RequestSpec(String appId) {
        // Runs the default constructor first, so the Accept headers exist before appId is added.
        this();
        headers.put("appId", appId);
    }

    public void setAccept(String accept) {
        headers.put("Accept", accept);
    }

    public String getAccept() {
        return headers.get("Accept");
    }

    public void setAcceptCharset(String acceptCharset) {
        headers.put("Accept-Charset", acceptCharset);
    }

    public String getAcceptCharset() {
        return headers.get("Accept-Charset");
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri)   {
        this.uri = uri;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Copies every given entry, overwriting any header already set under the same name.
     */
    public void putAllHeaders(Map<String, String> headers) {
        this.headers.putAll(headers);
    }

    /**
     * Add additional header fields.
     */
    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    public String getLegacyBodyWrapper() {
        return legacyBodyWrapper;
    }

    public void setLegacyBodyWrapper(String legacyBodyWrapper) {
        this.legacyBodyWrapper = legacyBodyWrapper;
    }
}
