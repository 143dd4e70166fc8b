package com.jalsalix.oneplussdk.app;

import android.app.Application;
import android.webkit.WebView;

import com.jalsalix.oneplussdk.app.spi.NotImplementedException;
import com.jalsalix.oneplussdk.app.spi.OnePlusApplication;

/**
 * Base application class for integrating with the OnePlus SDK. Its legacy log in and link
 * operations are no longer implemented and point to OneNikeApplication instead.
 */
public abstract class LegacyApplication extends Application implements OnePlusApplication{

    /**
     * The most recently constructed instance of this application.
     */
    @Deprecated
    public static LegacyApplication legacyApplicationInstance;

    /**
     * This field will switch off/on the facebook SSO.
     * Default is <code>true</code>.
     */
    @Deprecated
    public static boolean isFacebookSSOEnabled = true;
    
    public LegacyApplication() {
        legacyApplicationInstance = this;
    }

    @Override
    @Deprecated
    public void logIn(String username, String password) {
        throw new NotImplementedException("Use OneNikeApplication.getInstance().logIn(username, password)");
    }
    
    @Override
    @Deprecated
    public SocialLogInNavigator startLogIn(WebView webView, SocialLogInDelegate delegate) {
        throw new NotImplementedException("Use OneNikeApplication.getInstance().startLogin(wevView, delegate)");
    }

    @Override
    @Deprecated
    public SocialLogInNavigator startLinkForNetwork(final String network, final WebView webView, final SocialLogInDelegate delegate) {
        throw new NotImplementedException("Use OneNikeApplication.getInstance().startLinkForNetwork(wevView, delegate)");
    }

    @Override
    @Deprecated
    public SocialLogInNavigator startLink(WebView webView, SocialLogInDelegate delegate) {
        throw new NotImplementedException("Use OneNikeApplication.getInstance().startLink(wevView, delegate)");
    }

    @Override
    @Deprecated
    public void logOut() {
        throw new NotImplementedException("Use OneNikeApplication.getInstance().logOut()");
    }
}
