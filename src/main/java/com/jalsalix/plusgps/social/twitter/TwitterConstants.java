/*
 * Holds the fixed endpoints, callback address and keys used by the Twitter OAuth flow.
 */
package com.jalsalix.plusgps.social.twitter;

public class TwitterConstants {

    public static final String TWITTER4J_HTTP_USE_SSL = "twitter4j.http.useSSL";
    public static final String OAUTH_CALLBACK_SCHEME = "x-oauthflow-twitter";
    public static final String OAUTH_CALLBACK_HOST = "callback";
    public static final String OAUTH_CALLBACK_URL = OAUTH_CALLBACK_SCHEME + "://"
            + OAUTH_CALLBACK_HOST;
    public static final String REQUEST_URL = "https://api.twitter.com/oauth/request_token";
    public static final String ACCESS_URL = "https://api.twitter.com/oauth/access_token";
    public static final String AUTHORIZE_URL = "https://api.twitter.com/oauth/authorize";

    /**
     * Intent extra key for a pending ShareMessage to tweet once the account is linked.
     */
    public static final String TWEET_MSG = "tweet_msg";

    /**
     * Query parameter on the callback URL that marks a refused authorization.
     */
    public static final String OAUTH_CALLBACK_DENIED = "denied";

    private TwitterConstants() {
    }

}
