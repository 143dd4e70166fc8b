package com.jalsalix.oneplussdk.impl;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;

import com.facebook.android.Facebook;
import com.jalsalix.oneplussdk.ILog;
import com.jalsalix.oneplussdk.OnePlusContext;
import com.jalsalix.oneplussdk.app.SocialLogInDelegate;
import com.jalsalix.oneplussdk.app.SocialLogInNavigator;
import com.jalsalix.oneplussdk.app.SocialLogInScreen;
import com.jalsalix.oneplussdk.user.User;

import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.http.HttpHost;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * The social login overrides the login completely. We want to return to the application after the user has logged in
 * to our mobile webview, or to the {@code Activity} used to trigger the login (if they have the facebook app).
 */
class DefaultSocialLogInDelegate implements SocialLogInDelegate {

    /**
     * Tag for the SDK log; the "user pressed back button" message below goes to the Android log
     * under a fixed tag instead.
     */
    private static final String TAG = DefaultSocialLogInDelegate.class.getName();

    private final OnePlusContext onePlusContext;
    private final SocialLogInDelegate socialLoginDelegate;
    private final WebView webView;
    private final Activity loginActivity;
    private final ILog log;
    private final Facebook facebook;

    /**
     * Passed as the fragment to URIUtils.createURI, so built URLs never carry a "#" part.
     */
    private static final String NO_FRAGMENT = null;
    private static final String PARAM_NETWORK = "network";
    private static final String FACEBOOK_NETWORK = "facebook";

    private static final String EXTERNAL_LOGIN_UIHINT = "externallogin";

    private static final String URL_SOCIAL_LINK = "login/link/loginViaSocialWithAccessToken.do";
    private static final String URL_SOCIAL_LOGIN = "login/loginViaSocialWithAccessToken.do";
    private static final String URL_NETWORK_LOGIN = "login/useNetwork.do";
    private static final String X_PROVIDER_TOKEN = "x_providerToken";

    /**
     * Permissions requested from Facebook on every app-based authorize call made in
     * navigatorShouldStartLoad.
     */
    protected static final String[] REQUIRED_FACEBOOK_PERMS = new String[] {
        "publish_stream", 
        "email", 
        "user_location", 
        "user_birthday"
    };

    /**
     * The context, webView and facebook must be non-null, but socialLoginDelegate may be null;
     * every callback then falls back to a default. The WebView's context must be an Activity or
     * the cast throws ClassCastException.
     */
    public DefaultSocialLogInDelegate(OnePlusContext context, WebView webView, SocialLogInDelegate socialLoginDelegate, Facebook facebook) {
        Validate.notNull(context, "context cannot be null");
        Validate.notNull(webView, "webView cannot be null");
        Validate.notNull(facebook, "facebook cannot be null");

        this.onePlusContext = context;
        this.loginActivity = (Activity) webView.getContext();
        this.socialLoginDelegate = socialLoginDelegate;
        this.webView = webView;
        this.log = this.onePlusContext.getLog();
        this.facebook = facebook;
    }

    @Override
    public boolean navigatorShouldStartLoad(SocialLogInNavigator navigator, SocialLogInScreen screen) {
        Validate.notNull(navigator, "navigator cannot be null");
        Validate.notNull(screen, "screen cannot be null");

        // Check to see whether we want to deal with this or we want to override it into our operating mobile web view
        if (EXTERNAL_LOGIN_UIHINT.equalsIgnoreCase(screen.getUiHint())
                && FACEBOOK_NETWORK.equalsIgnoreCase(screen.getParameters().get(PARAM_NETWORK))
                && !navigatorShouldDisableFastAppSwitchingForNetwork(FACEBOOK_NETWORK)) {
            /**
             * Attempt to authorize facebook using their app. We do this only when FastAppSwitching is not disabled for Facebook. 
             * Note that if authorize returns true, it successfully launched the Facebook application or activity, so the
             * screen should not be loaded. The call is not forwarded to our Social Login Delegate.
             */
            return !this.facebook.authorize(this.loginActivity, REQUIRED_FACEBOOK_PERMS);
        }

        // Call the delegate that we've been sent at creation; without one the screen is loaded
        return socialLoginDelegate == null || socialLoginDelegate.navigatorShouldStartLoad(navigator, screen);
    }

    /**
     * A cancel with no data loads nothing. A cancel that carries data still falls through to one
     * of the two login branches below.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Runs before the token check below, which reads the facebook access token after this
        // callback.
        this.facebook.authorizeCallback(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_CANCELED && data == null) {
            // 'Cancel' or 'Back' was pressed, do nothing..
            Log.d("Oneplussdk", "user pressed back button");
        } else if (authenticationViaFacebookAppSucceeded()) {
            // Authenticated via the Facebook application, complete the login with our endpoints
            String url = constructUrl(getLinkOrLoginViaSocialEndpoint(), getUseNetworkParameters(FACEBOOK_NETWORK, facebook.getAccessToken()));
            // The URL carries the Facebook access token, so only the endpoint is logged
            log.i(TAG, String.format("Overriding %s into webview", getLinkOrLoginViaSocialEndpoint()));
            // An empty or null token never reaches this branch; it takes the web login branch
            // instead.
            webView.loadUrl(url);
        } else {
            // Attempt to authenticate with the mobile web version of facebook and complete the login with our endpoints
            String url = constructUrl(URL_NETWORK_LOGIN, getUseNetworkParameters(FACEBOOK_NETWORK));
            log.i(TAG, String.format("Overriding %s into webview", URL_NETWORK_LOGIN));
            webView.loadUrl(url);
        }
    }

    /**
     * An already authenticated context links the social account through the link endpoint;
     * otherwise the social login endpoint is used.
     */
    private String getLinkOrLoginViaSocialEndpoint(){
        return onePlusContext.isAuthenticated() ? URL_SOCIAL_LINK : URL_SOCIAL_LOGIN;
    }

    private List<BasicNameValuePair> getUseNetworkParameters(final String networkType){
        return Arrays.asList(new BasicNameValuePair(PARAM_NETWORK, networkType));
    }

    private List<BasicNameValuePair> getUseNetworkParameters(final String networkType, final String facebookAccessToken){
        return Arrays.asList(new BasicNameValuePair(PARAM_NETWORK, networkType), new BasicNameValuePair(X_PROVIDER_TOKEN, facebookAccessToken));
    }


    @SuppressWarnings("deprecation")
    private String constructUrl(final String endpoint, final List<BasicNameValuePair> params){
        HttpHost host = onePlusContext.getServerConfig().getSocialLoginHost();

        // Append the User + Pw from the Social Login Credentials if needed
        try {
            String socialLoginHost = host.getHostName();
            UsernamePasswordCredentials socialLoginCredentials = onePlusContext.getClientConfig().getSocialLoginCredentials();
            if (!socialLoginHost.contains("@") && socialLoginCredentials != null && socialLoginCredentials.getUserName() != null) {
                socialLoginHost = socialLoginCredentials.getUserName() + ":" + socialLoginCredentials.getPassword() + "@" + socialLoginHost;
            }
            return URIUtils.createURI(host.getSchemeName(), socialLoginHost, host.getPort(), endpoint, URLEncodedUtils.format(params, HTTP.ISO_8859_1), NO_FRAGMENT).toString();
        }catch (URISyntaxException e){
            // Rethrown unchecked, so callers such as onActivityResult do not declare
            // URISyntaxException.
            throw new IllegalArgumentException(e);
        }
    }

    private boolean authenticationViaFacebookAppSucceeded(){
        // Null and "" both count as a failed app login.
        return !StringUtils.isEmpty(this.facebook.getAccessToken());
    }

    @Override
    public void navigatorDidComplete(SocialLogInNavigator navigator) {
        if (socialLoginDelegate != null){
            socialLoginDelegate.navigatorDidComplete(navigator);
        }

    }

    @Override
    public void navigatorDidCancel(SocialLogInNavigator navigator) {
        if (socialLoginDelegate != null){
            socialLoginDelegate.navigatorDidCancel(navigator);
        }
    }

    @Override
    public void navigatorDidFailWithError(SocialLogInNavigator navigator, String errorDomain, String errorKey) {
        if (socialLoginDelegate != null){
            socialLoginDelegate.navigatorDidFailWithError(navigator, errorDomain, errorKey);
        }
    }

    @Override
    public void navigatorDidStartLoad(SocialLogInNavigator navigator, SocialLogInScreen screen) {
        if (socialLoginDelegate != null){
            socialLoginDelegate.navigatorDidStartLoad(navigator, screen);
        }
    }

    @Override
    public void navigatorDidFinishLoad(SocialLogInNavigator navigator, SocialLogInScreen screen) {
        if (socialLoginDelegate != null){
            socialLoginDelegate.navigatorDidFinishLoad(navigator, screen);
        }
    }

    @Override
    public void navigatorDidAuthenticateUser(SocialLogInNavigator navigator, User user) {
        if (socialLoginDelegate != null){
            socialLoginDelegate.navigatorDidAuthenticateUser(navigator, user);
        }
    }

    @Override
    public boolean navigatorShouldDisableFastAppSwitchingForNetwork(String network) {
        return socialLoginDelegate != null && socialLoginDelegate.navigatorShouldDisableFastAppSwitchingForNetwork(network);
    }
}
