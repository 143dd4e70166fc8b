/*
 * Holds the key/value pairs for a Facebook share. Each fluent setter writes one fixed key through
 * addParameter and returns this item for chaining, while the constructors fix the network name.
 */
package com.jalsalix.oneplussdk.social;

import java.net.URL;

public class FacebookShareItem extends ShareableItem {
    private static final String NETWORK_NAME_FACEBOOK = "facebook";
    private static final String SHARE_TYPE = "shareType";
    private static final String TITLE = "title";
    private static final String SUBTITLE = "subtitle";
    private static final String DESCRIPTION = "description";
    private static final String ICON_URL = "icon";

    public FacebookShareItem() {
        this(NETWORK_NAME_FACEBOOK);
    }

    /**
     * Protected so subclasses can keep these setters but name a different network.
     */
    protected FacebookShareItem(String networkName) {
        super(networkName);
    }

    public FacebookShareItem title(String title) {
        return addParameter(TITLE, title);
    }

    public FacebookShareItem subtitle(String subtitle) {
        return addParameter(SUBTITLE, subtitle);
    }

    public FacebookShareItem description(String description) {
        return addParameter(DESCRIPTION, description);
    }

    public FacebookShareItem iconUrl(URL url) {
        return addParameter(ICON_URL, url.toString());
    }

    public FacebookShareItem shareType(String shareType) {
        return addParameter(SHARE_TYPE, shareType);
    }

    @Override
    public FacebookShareItem addParameter(String key, String value) {
        return (FacebookShareItem) super.addParameter(key, value);
    }
}
