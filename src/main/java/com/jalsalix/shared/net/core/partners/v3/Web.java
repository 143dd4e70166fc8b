/*
 * Holds a partner app's web connect URL and plain URL in final fields.
 */
package com.jalsalix.shared.net.core.partners.v3;

public class Web {

    public final String connectUrl;
    public final String url;

    public Web(final String connectUrl, final String url) {
        this.connectUrl = connectUrl;
        this.url = url;
    }
}
