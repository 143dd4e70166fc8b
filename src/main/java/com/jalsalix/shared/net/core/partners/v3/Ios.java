/*
 * Holds a partner app's iOS URL and app store id in final fields.
 */
package com.jalsalix.shared.net.core.partners.v3;

public class Ios {

    public final String url;
    public final String appStoreId;

    public Ios(final String url, final String appStoreId) {
        this.url = url;
        this.appStoreId = appStoreId;
    }
}
