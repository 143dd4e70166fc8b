/*
 * Builds the default social-login controller and delegate, checking that each argument is non-null
 * before handing it to the matching constructor. The delegate made here wraps the caller's
 * delegate together with the web view and Facebook session, and it shares the same context with
 * the controller.
 */
package com.jalsalix.oneplussdk.impl;

import android.webkit.WebView;

import com.facebook.android.Facebook;
import com.jalsalix.oneplussdk.app.SocialLogInController;
import com.jalsalix.oneplussdk.app.SocialLogInDelegate;

import org.apache.commons.lang3.Validate;

class DefaultSocialLogInFactory implements OnePlusSocialLogInFactory {

    @Override
    public SocialLogInController createSocialLogInController(SocialLogInDelegate delegate, OnePlusContextMutable context) {
        Validate.notNull(delegate, "delegate cannot be null");
        Validate.notNull(context, "context cannot be null");
        // The constructor takes the context first and the delegate second, the reverse of this
        // method's parameters.
        return new DefaultSocialLogInController(context, delegate);
    }

    @Override
    public SocialLogInDelegate createSocialLogInDelegate(SocialLogInDelegate delegate, OnePlusContextMutable context,
            WebView webView, Facebook facebook) {
        Validate.notNull(delegate, "delegate cannot be null");
        Validate.notNull(context, "context cannot be null");
        Validate.notNull(webView, "webView cannot be null");
        Validate.notNull(facebook, "facebook cannot be null");
        // The caller's delegate becomes the wrapped one that receives the forwarded navigator
        // callbacks; it is required here even though the delegate constructor accepts null.
        return new DefaultSocialLogInDelegate(context, webView, delegate, facebook);
    }

}
