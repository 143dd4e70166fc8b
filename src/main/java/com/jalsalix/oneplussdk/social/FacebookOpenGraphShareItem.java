package com.jalsalix.oneplussdk.social;

import com.jalsalix.oneplussdk.KeyedParameters;

import java.net.URL;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

/**
 * Only the no-argument ShareableItem constructor runs here, so this item carries "platform" but no
 * "networkName" parameter, unlike the other share items.
 */
public class FacebookOpenGraphShareItem extends ShareableItem {
    private final String sessionId;
    /**
     * Optional values live in their own parameter set, apart from this item's own; the getter
     * hands out this live instance.
     */
    private KeyedParameters optionalParameters = new KeyedParameters();

    /**
     * This share definition creates the necessary defaults that a Facebook Open Graph share
     * operation is expecting.
     *
     * @param appNamespace     The namespace of the Facebook application
     * @param action           The action being done
     * @param noun             The noun being acted upon for the action
     * @param linkUrl          The link of the target object
     * @param sessionId        This identifies the server-side session associated with the user
     * @param externalUserId The end users Facebook id
     */
    public FacebookOpenGraphShareItem(String appNamespace, String action, String noun, URL linkUrl, String sessionId, String externalUserId) {
        Validate.notBlank(appNamespace, "Facebook application name (appNamespace) must not be blank");
        Validate.notBlank(action, "action must not be blank");
        Validate.notBlank(noun, "noun must not be blank");
        Validate.notNull(linkUrl, "linkUrl must not be null");
        Validate.notBlank(externalUserId, "externalUserId must not be blank");
        Validate.notBlank(sessionId, "sessionId must not be blank");

        addParameter("appNamespace", appNamespace);
        addParameter("action", action);
        addParameter("noun", noun);
        addParameter("url", linkUrl.toString());
        addParameter("externalUserId", externalUserId);
        // The session id is kept as a field and never added to the parameter set.
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public KeyedParameters getOptionalParameters() {
        return optionalParameters;
    }

    public FacebookOpenGraphShareItem addOptionalParameter(String key, String value) {
        optionalParameters.addParameter(key, value);
        return this;
    }

    /**
     * Ids are joined with commas, so ("a", "b") gives "a,b"; calling with no ids stores an empty
     * string.
     */
    public void tagFriends(String... friendIds) {
        addParameter("tags", StringUtils.join(friendIds, ","));
    }
}
