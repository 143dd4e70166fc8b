/*
 * Base parameter set for share items. Construction records the platform and, when given, a
 * validated network name, and later setters add user message and link-back entries.
 */
package com.jalsalix.oneplussdk.social;

import com.jalsalix.oneplussdk.KeyedParameters;

import java.net.URL;

import org.apache.commons.lang3.Validate;

public abstract class ShareableItem extends KeyedParameters {
    private static final String PLATFORM = "platform";
    private static final String USER_MESSAGE = "userMessage";
    private static final String LINK_BACK_URL = "linkBack";
    private static final String NETWORK_NAME = "networkName";

    protected ShareableItem() {
        // Set fixed values.
        addParameter(PLATFORM, "MOBILE");
    }

    protected ShareableItem(String networkName) {
        // Runs the no-argument constructor first so the platform entry is always present;
        // Validate.notBlank then rejects a null, empty or whitespace-only name with an exception.
        this();
        Validate.notBlank(networkName, "networkName cannot be blank");
        addParameter(NETWORK_NAME, networkName);
    }

    public ShareableItem userMessage(String userMessage) {
        return addParameter(USER_MESSAGE, userMessage);
    }

    public ShareableItem linkBackUrl(URL linkBackUrl) {
        return addParameter(LINK_BACK_URL, linkBackUrl.toString());
    }

    @Override
    public ShareableItem addParameter(String key, String value) {
        return (ShareableItem) super.addParameter(key, value);
    }
}
