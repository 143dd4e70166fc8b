/*
 * Share item fixed to the "twitter" network that requires a non-blank user message and, in the
 * deprecated form, a link-back URL.
 */
package com.jalsalix.oneplussdk.social;

import java.net.URL;

import org.apache.commons.lang3.Validate;

public class TwitterShareItem extends ShareableItem {
    private static final String NETWORK_NAME_TWITTER = "twitter";

    @Deprecated
    public TwitterShareItem(URL linkBackUrl, String userMessage) {
        super(NETWORK_NAME_TWITTER);
        // Both checks run before the link or message is stored, so a bad argument throws without
        // adding either entry.
        Validate.notNull(linkBackUrl, "Twitter share item's linkBackUrl cannot be null");
        Validate.notBlank(userMessage, "Twitter share item's userMessage cannot be null");

        linkBackUrl(linkBackUrl);
        userMessage(userMessage);
    }

    public TwitterShareItem(String userMessage) {
        super(NETWORK_NAME_TWITTER);
        Validate.notBlank(userMessage, "Twitter share item's userMessage cannot be null");

        userMessage(userMessage);
    }
}
