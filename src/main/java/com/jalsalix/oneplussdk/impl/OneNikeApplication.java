/*
 * Sets up the SDK and hands out one process-wide application object. initialize builds a shared
 * HTTP client, a Facebook SDK object and the context singleton, then stores the application that
 * getInstance returns; getInstance throws until then. Password log-in authenticates through the
 * context's user service and stores the user in the context. Social log-in and linking build a
 * delegate and controller from the factory, start the controller on the WebView and return it as a
 * navigator. The five deprecated overrides all throw.
 */
package com.jalsalix.oneplussdk.impl;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.http.AndroidHttpClient;
import android.webkit.WebView;

import com.facebook.android.Facebook;
import com.jalsalix.oneplussdk.OnePlusContext;
import com.jalsalix.oneplussdk.app.AndroidLog;
import com.jalsalix.oneplussdk.app.SocialLogInController;
import com.jalsalix.oneplussdk.app.SocialLogInDelegate;
import com.jalsalix.oneplussdk.app.SocialLogInNavigator;
import com.jalsalix.oneplussdk.app.spi.NotImplementedException;
import com.jalsalix.oneplussdk.app.spi.OnePlusApplication;
import com.jalsalix.oneplussdk.app.spi.SocialLoginListener;
import com.jalsalix.oneplussdk.net.AuthenticationFailedException;
import com.jalsalix.oneplussdk.net.ClientConfig;
import com.jalsalix.oneplussdk.net.ServerConfig;
import com.jalsalix.oneplussdk.user.User;

import org.apache.commons.lang3.Validate;
import org.apache.http.client.HttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class OneNikeApplication implements OnePlusApplication {

	/**
	 * Sixty seconds in milliseconds (60 * 1000 = 60000), used as both the connect and the socket
	 * read timeout of the default client.
	 */
	private static final int DEFAULT_NETWORK_TIMEOUT = 60 * 1000;

	/**
	 * Set by initialize and read by getInstance; each initialize call replaces it with a new
	 * instance.
	 */
	private static OnePlusApplication application;

	private OnePlusContextMutable onePlusContext;

	private final OnePlusSocialLogInFactory socialLogInFactory;

	private final Facebook facebookSDK;

	/**
	 * Static, so one client is shared by every context that initialize builds; it is created on
	 * the first call and kept afterwards.
	 */
	private static HttpClient httpClient;

	OneNikeApplication(OnePlusContextMutable onePlusContext, Facebook facebookSDK,
	        OnePlusSocialLogInFactory socialLogInFactory) {

		Validate.notNull(onePlusContext, "onePlusContext cannot be null");
		Validate.notNull(facebookSDK, "facebookSDK cannot be null");
		Validate.notNull(socialLogInFactory, "socialLogInFactory cannot be null");

		this.onePlusContext = onePlusContext;
		this.socialLogInFactory = socialLogInFactory;
		this.facebookSDK = facebookSDK;
	}

	public static OnePlusApplication getInstance() {

		if (application == null) {
			throw new IllegalStateException("Application not initialized, call OneNikeApplication.initialize");
		}

		return application;
	}

	public static void initialize(SharedPreferences preferences, ServerConfig serverConfig,
	        ClientConfig clientConfig) {
		Validate.notNull(preferences, "preferences cannot be null");
		Validate.notNull(serverConfig, "serverConfig cannot be null");
		Validate.notNull(clientConfig, "clientConfig cannot be null");

		// Later calls reuse the first client, so a different clientConfig passed later does not
		// change its client id or timeouts.
		if (httpClient == null) {
			httpClient = createDefaultHttpClient(clientConfig);
		}

		OnePlusSocialLogInFactory socialLoginFactory = new DefaultSocialLogInFactory();
		Facebook facebookSDK = new Facebook(serverConfig.getFacebookAppId());

		// The context is told it does not own the client, so its close leaves this shared client open.
		OnePlusContextMutable onePlusContext = OneNikeContext.initialize(preferences, serverConfig, clientConfig,
		        httpClient, false, new CryptUtils(), new AndroidLog(clientConfig.getDebugOn()));
		// The context singleton is replaced just before the application, so both getInstance
		// methods then point at the same new context.
		application = new OneNikeApplication(onePlusContext, facebookSDK, socialLoginFactory);
	}

	@Override
	public void logIn(String username, String password) throws AuthenticationFailedException {
		// Empty or whitespace-only strings are rejected with an exception before the user service
		// is called.
		Validate.notBlank(username, "username cannot be null");
		Validate.notBlank(password, "password cannot be null");

		// If authentication throws, setUser is not reached and the previously stored user stays in
		// place.
		User user = onePlusContext.getUserService().authenticate(username, password);
		onePlusContext.setUser(user);
	}

	@Override
	public SocialLogInNavigator startLogIn(WebView webView, SocialLogInDelegate callback) {
		Validate.notNull(webView, "webView cannot be null");

		// The callback is not checked here; the factory wraps it in a delegate, and the controller
		// is built around that delegate.
		SocialLogInDelegate delegate = this.socialLogInFactory.createSocialLogInDelegate(callback, onePlusContext,
		        webView, facebookSDK);
		SocialLogInController controller = this.socialLogInFactory.createSocialLogInController(delegate,
		        this.onePlusContext);
		controller.start(webView);

		// The factory's controller must also implement SocialLogInNavigator, or this cast throws
		// ClassCastException after the flow has already started.
		return (SocialLogInNavigator) controller;
	}

	@Override
	public SocialLogInNavigator startLinkForNetwork(String loginProvider, WebView webView, SocialLogInDelegate callback) {
		// Same flow as startLogIn, but the controller links the named provider instead of logging
		// in.
		Validate.notBlank(loginProvider, "network cannot be null");
		Validate.notNull(webView, "webView cannot be null");

		SocialLogInDelegate delegate = this.socialLogInFactory.createSocialLogInDelegate(callback, onePlusContext,
		        webView, facebookSDK);
		SocialLogInController controller = this.socialLogInFactory.createSocialLogInController(delegate,
		        this.onePlusContext);
		controller.startLink(webView, loginProvider);

		return (SocialLogInNavigator) controller;
	}

	@Override
	public SocialLogInNavigator startLink(WebView webView, SocialLogInDelegate callback) {
		Validate.notNull(webView, "webView cannot be null");

		SocialLogInDelegate delegate = this.socialLogInFactory.createSocialLogInDelegate(callback, onePlusContext,
		        webView, facebookSDK);
		SocialLogInController controller = this.socialLogInFactory.createSocialLogInController(delegate,
		        this.onePlusContext);
		// Same as startLinkForNetwork, but calls the startLink overload that takes no provider.
		controller.startLink(webView);

		return (SocialLogInNavigator) controller;
	}

	@Override
	public void logOut() {
		// Passing null makes the context clear the stored user through the user service as well as
		// the cached one.
		onePlusContext.setUser(null);
	}

	private static HttpClient createDefaultHttpClient(ClientConfig clientConfig) {
		// AndroidHttpClient.newInstance takes the user agent, so the client id is sent as the
		// User-Agent value.
		AndroidHttpClient httpClient = AndroidHttpClient.newInstance(clientConfig.getClientId());

		HttpParams params = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, DEFAULT_NETWORK_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, DEFAULT_NETWORK_TIMEOUT);

		return httpClient;
	}

	/**
	 * Each deprecated override from here on throws NotImplementedException at once; its message
	 * names the replacement.
	 */
	@Override
	@Deprecated
	public OnePlusContext getOnePlusContext() {
		throw new NotImplementedException("This method has been deprecated - use OneNikeContext.getInstance()");
	}

	@Override
	@Deprecated
	public User getUser_2() {
		throw new NotImplementedException(
		        "This method has been deprecated - use OneNikeContext.getInstance().getUser()");
	}

	@Override
	@Deprecated
	public void setUser(User user) {
		throw new NotImplementedException(
		        "This method has been deprecated - User is set during OneNikeApplication.start(). To reset the user use OneNikeApplication.logout()");
	}

	@Override
	@Deprecated
	public SocialLogInController createSocialLoginController(SocialLoginListener listener) {
		throw new NotImplementedException(
		        "This method has been deprecated - you no longer need to create a controller. Use startLogin(...) or startLink(...) optionally passing it a SocialLoginListener");
	}

	@Override
	@Deprecated
	public void onUserAuthenticationRevoked(Activity activity) {
		throw new NotImplementedException(
		        "This method has been deprecated - startLink() and startLogin() methods provide a LoginCallback object to be used instead.");
	}

	/**
	 * Unlike the deprecated overrides, this still returns the instance built in initialize, for
	 * same-package callers.
	 */
	@Deprecated
	Facebook getFacebookSDKForLegacy() {
		return this.facebookSDK;
	}
}
