/*
 * Creates the delegate and the controller for each social log-in or link flow; OneNikeApplication
 * passes the delegate from createSocialLogInDelegate into createSocialLogInController.
 */
package com.jalsalix.oneplussdk.impl;

import android.webkit.WebView;

import com.facebook.android.Facebook;
import com.jalsalix.oneplussdk.app.SocialLogInController;
import com.jalsalix.oneplussdk.app.SocialLogInDelegate;

interface OnePlusSocialLogInFactory {

	SocialLogInController createSocialLogInController(SocialLogInDelegate socialLoginDelegate, OnePlusContextMutable onePlusContext);

	SocialLogInDelegate createSocialLogInDelegate(SocialLogInDelegate callback, OnePlusContextMutable onePlusContext,
	        WebView webView, Facebook facebookSDK);
}
