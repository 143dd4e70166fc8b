/*
 * Drives a social login or account-link flow inside a WebView. start or startLink resets cookies
 * and cache, enables JavaScript and installs a SocialLoginWebClient, then loads a login or link
 * URL on the login host with client config values as query parameters. The web client parses the
 * uihint query parameter of each page into a screen and turns complete, error and cancel hints
 * into delegate callbacks; the delegate decides whether other screens load. A complete screen
 * carrying tokens and a upmid creates a user through the context's user service and stores it on
 * the context.
 */
package com.jalsalix.oneplussdk.impl;

import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalsalix.oneplussdk.ILog;
import com.jalsalix.oneplussdk.app.SocialLogInController;
import com.jalsalix.oneplussdk.app.SocialLogInDelegate;
import com.jalsalix.oneplussdk.app.SocialLogInNavigator;
import com.jalsalix.oneplussdk.app.SocialLogInScreen;
import com.jalsalix.oneplussdk.net.AuthenticationTicket;
import com.jalsalix.oneplussdk.net.ClientConfig;
import com.jalsalix.oneplussdk.user.User;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.apache.http.HttpHost;
import org.apache.http.NameValuePair;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

class DefaultSocialLogInController implements SocialLogInController, SocialLogInNavigator {

	private static final String TAG = DefaultSocialLogInController.class.getName();
	/**
	 * Passed as the fragment so built URLs carry no fragment part.
	 */
	private static final String NO_FRAGMENT = null;

	private final OnePlusContextMutable onePlusContext;
	private final SocialLogInDelegate listener;
	/**
	 * Read once when the controller is built; used only to answer basic-auth challenges from the
	 * login host.
	 */
	private final UsernamePasswordCredentials credentials;

	/**
	 * Set by initializeWebView or setWebView; gotoScreen, goBack and cancel use it, so one of
	 * those must run first.
	 */
	private WebView webView;

	public DefaultSocialLogInController(OnePlusContextMutable onePlusContext,
	                                    SocialLogInDelegate listener) {
		Validate.notNull(onePlusContext, "onePlusContext cannot be null");
		this.onePlusContext = onePlusContext;
		this.credentials = onePlusContext.getClientConfig().getSocialLoginCredentials();
		this.listener = listener;
		this.log = onePlusContext.getLog();
	}

	@Override
	public void start(WebView webView) {
		Validate.notNull(webView, "webView cannot be null");
		initializeWebView(webView);
		webView.loadUrl(constructUrl(URL_LOGIN, getLoginUrlParameters()));
	}

	@Override
	public void startLink(WebView webView) {
		Validate.notNull(webView, "webView cannot be null");
		// A null network adds no network parameter to the link URL.
		startLink(webView, null);
	}

	@Override
	public void startLink(WebView webView, String network) {
		Validate.notNull(webView, "webView cannot be null");
		initializeWebView(webView);
		// Building the link parameters reads the current user's access token, so the context must
		// already hold an authenticated user.
		webView.loadUrl(constructUrl(URL_LINK, getLinkUrlParameters(network)));
	}
	
	@Override
	public String getStyle() {
		return onePlusContext.getClientConfig().getStyle();
	}
	
	private final ILog log;

	/**
	 * Removing all cookies and the in-memory cache means every flow starts without an earlier
	 * login session in the view.
	 */
	void initializeWebView(WebView webView) {

		setWebView(webView);

		// The cookie sync manager is created only when the view has a context.
		if (webView.getContext() != null) {
			CookieSyncManager.createInstance(webView.getContext().getApplicationContext());
		}

		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeAllCookie();

		webView.clearCache(false);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.getSettings().setJavaScriptEnabled(true);

		webView.setWebViewClient(new SocialLoginWebClient(this));
	}

	/**
	 * Constructs the full URL for the specified path
	 */
	private String constructUrl(String path, List<BasicNameValuePair> parameters) {
		HttpHost host = onePlusContext.getServerConfig().getSocialLoginHost();
		try {
			// Query values are encoded as ISO-8859-1; a URISyntaxException is rethrown unchecked
			// as IllegalArgumentException.
			URI uri = URIUtils.createURI(host.getSchemeName(), host.getHostName(), host.getPort(), path, URLEncodedUtils.format(parameters, "ISO-8859-1"), NO_FRAGMENT);
			return uri.toString();
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private List<BasicNameValuePair> getLinkUrlParameters(String network) {
		// Copies the login parameters into a new list, so adding the access token and network
		// leaves the login list untouched.
		List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>(getLoginUrlParameters());
		AuthenticationTicket ticket = onePlusContext.getUser().getUserIdentity().getAuthenticationTicket();
		parameters.add(new BasicNameValuePair(PARAM_ACCESS_TOKEN, ticket.getAccessToken()));
		if(network != null) {
			parameters.add(new BasicNameValuePair(PARAM_NETWORK, network));
		}
		return parameters;
	}

	/**
	 * Client id, secret, app id and locale are always sent; style and membership id are added only
	 * when set.
	 */
	private List<BasicNameValuePair> getLoginUrlParameters() {
		ClientConfig clientConfig = onePlusContext.getClientConfig();
		List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
		parameters.add(new BasicNameValuePair(PARAM_CLIENT_ID, clientConfig.getClientId()));
		parameters.add(new BasicNameValuePair(PARAM_CLIENT_SECRET, clientConfig.getClientSecret()));
		parameters.add(new BasicNameValuePair(PARAM_APP_ID, clientConfig.getAppId()));
		parameters.add(new BasicNameValuePair(PARAM_LOCALE, clientConfig.getLocale()));
		String style = onePlusContext.getClientConfig().getStyle();
		if (style != null) {
			parameters.add(new BasicNameValuePair(STYLE_KEY, style));
		}
		String membershipId = onePlusContext.getClientConfig().getMembershipId();
		if (membershipId != null) {
			parameters.add(new BasicNameValuePair(MEMBERSHIP_KEY, membershipId));
		}
		return parameters;
	}

	/**
	 * True lets the WebView load the screen; false makes the web client stop or skip it.
	 */
	private boolean shouldLoadScreen(SocialLogInScreen screen, WebView view) {
		return listener.navigatorShouldStartLoad(this, screen);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a delegate of type DefaultSocialLogInDelegate receives activity results; other
		// delegates get none.
		if (listener instanceof DefaultSocialLogInDelegate) {
			((DefaultSocialLogInDelegate)listener).onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * A missing code is reported as "unknown", while a missing reason is passed on as null; for
	 * example, ?uihint=error&reason=x reports ("unknown", "x").
	 */
	private void handleError(SocialLogInScreen errorScreen) {
		Map<String, String> parameters = errorScreen.getParameters();
		String errorCode = parameters.get("code");
		String errorDescription = parameters.get("reason");

		errorCode = (errorCode == null) ? "unknown" : errorCode;

		listener.navigatorDidFailWithError(this, errorCode, errorDescription);
	}

	private static final String ERROR_UIHINT = "error";
	private static final String CANCEL_UIHINT = "cancel";
	private static final String COMPLETE_UIHINT = "complete";
	private static final String UIHINT_KEY = "uihint";
	private static final String COMPLETE_ACCESS_TOKEN = "access_token";
	private static final String COMPLETE_REFRESH_TOKEN = "refresh_token";
	private static final String COMPLETE_UPM_ID = "upmid";
	private static final String MEMBERSHIP_KEY = "membershipId";
	private static final String STYLE_KEY = "style";

	private void handleCompleteScreen(SocialLogInScreen screen) {
		// When already authenticated, no user is created, but completion is still reported.
		if (!onePlusContext.isAuthenticated()) {

			String accessToken = screen.getParameters().get(COMPLETE_ACCESS_TOKEN);
			String refreshToken = screen.getParameters().get(COMPLETE_REFRESH_TOKEN);
			String upmid = screen.getParameters().get(COMPLETE_UPM_ID);

			// If all three values are present, the user is created and stored, then authentication
			// and completion are reported. If any value is missing, the failure is reported as
			// server_error and completion is reported as well.
			if (accessToken != null && refreshToken != null && upmid != null) {
				User user = onePlusContext.getUserService().create(upmid, accessToken, refreshToken);
				onePlusContext.setUser(user);
				listener.navigatorDidAuthenticateUser(this, user);
			} else {
				// token values are not logged, only whether they are present
				log.d(TAG, "Insufficient information to create user: accessToken present:" + (accessToken != null) + " refreshToken present:" + (refreshToken != null) + " upmId:\"" + upmid + "\""); 
				listener.navigatorDidFailWithError(this, "server_error", "Insufficient information to create user");
			}
		}
		listener.navigatorDidComplete(this);
	}

	@Override
	public void gotoScreen(SocialLogInScreen screen) {
		Validate.notNull(screen, "screen cannot be null");

		// Stops the current load before the new URL replaces it.
		webView.stopLoading();

		Map<String, String> parameters = screen.getParameters();
		// A non-null map belongs to the screen and is changed in place by the put below.
		if (parameters == null) {
			parameters = new HashMap<String, String>();
		}

		// Puts the hint back into the query, since parseScreen removed it from the map, so the
		// target page receives the same hint.
		parameters.put(UIHINT_KEY, screen.getUiHint());
		List<BasicNameValuePair> params = convertParameters(parameters);

		webView.loadUrl(constructUrl(screen.getTargetUrlPath(), params));
	}

	/**
	 * The parameter order follows the map's iteration order, which a HashMap does not fix.
	 */
	private List<BasicNameValuePair> convertParameters(Map<String, String> parameters) {
		List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
		for (Map.Entry<String, String> entry : parameters.entrySet()) {
			nvps.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return nvps;
	}

	@Override
	public void goBack() {
		webView.goBack();
	}

	@Override
	public void cancel() {
		webView.stopLoading();
		// With no delegate, cancelling only stops the load.
		if (listener != null) {
			listener.navigatorDidCancel(this);
		}
	}

	@Override
	public void setWebView(WebView webView) {
		this.webView = webView;
	}

	public class SocialLoginWebClient extends WebViewClient {

		private final static String TAG = "com.jalsalix.oneplussdk.app.OneNikeSocialLoginController.SocialLoginWebClient";
		private final static String UIHINT_KEY = "uihint";
		private final SocialLogInNavigator navigator;

		/**
		 * True between a reported start and its finish, so the delegate sees at most one start
		 * before each finish.
		 */
		private boolean isLoading = false;

		public SocialLoginWebClient(SocialLogInNavigator navigator) {
			Validate.notNull(navigator, "navigator cannot be null");
			this.navigator = navigator;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
	 		// Terminal hints stop the load and call onPageFinished first, so any pending start
	 		// gets its finish before the outcome callback.
	 		SocialLogInScreen screen = parseScreen(url);
			if (screen != null && COMPLETE_UIHINT.equals(screen.getUiHint())) {
				view.stopLoading();
				onPageFinished(view, url);
				handleCompleteScreen(screen);
			} else if (screen != null && ERROR_UIHINT.equals(screen.getUiHint())) {
				view.stopLoading();
				onPageFinished(view, url);
				handleError(screen);
			} else if (screen != null && CANCEL_UIHINT.equals(screen.getUiHint())) {
				view.stopLoading();
				onPageFinished(view, url);
				listener.navigatorDidCancel(navigator);
			} else if (shouldOverrideUrlLoading(view, url)) {
				view.stopLoading();
			} else if (!isLoading) {
				isLoading = true;
				// The screen passed here is null when the URL has no uihint.
				listener.navigatorDidStartLoad(navigator, parseScreen(url));
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (isLoading) {
				isLoading = false;
				listener.navigatorDidFinishLoad(navigator, parseScreen(url));
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// the query string may carry the client secret or access token, so it is not logged
			String loggedUrl = (url != null && url.indexOf('?') >= 0) ? url.substring(0, url.indexOf('?')) : url;
			log.d(TAG, String.format("URL loaded url %s", loggedUrl));
			boolean shouldOverrideUrl = false;

			SocialLogInScreen screen = parseScreen(url);
			// URLs without a uihint, or that cannot be parsed, are never overridden.
			if (screen != null) {
				shouldOverrideUrl = !DefaultSocialLogInController.this.shouldLoadScreen(screen, view);
				if (shouldOverrideUrl) {
					log.i(TAG, String.format("Overriding screen %s", screen.getUiHint()));
				}
			}

			return shouldOverrideUrl;
		}

		@Override
		public void onReceivedError(WebView view,
				                    int errorCode, String description, String failingUrl) {
			log.e(TAG, String.format("Received web view error (url=%s, errorCode=%s, description=%s)", failingUrl, errorCode, description));
			// An authentication failure becomes invalid_client and returns, so only one callback
			// is made; every other error code is reported as network, with the platform's
			// description.
			switch (errorCode) {
				case WebViewClient.ERROR_AUTHENTICATION:
					listener.navigatorDidFailWithError(navigator, "invalid_client", "Invalid client basic auth credentials");
					return;
				default:
					break;
			}
			listener.navigatorDidFailWithError(navigator, "network", description);
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			HttpHost loginHost = onePlusContext.getServerConfig().getSocialLoginHost();
			// The host is compared case-insensitively. Any other host, or missing credentials or
			// login host, falls back to the default handling.
			if (credentials != null && loginHost != null && loginHost.getHostName().equalsIgnoreCase(host)) {
				handler.proceed(credentials.getUserName(), credentials.getPassword());
			} else {
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
			}
		}


		/**
		 * For /login/x?uihint=complete&a=1 the result is path /login/x, hint complete and
		 * parameters {a=1}; a URL without a uihint, or one that cannot be parsed, gives null.
		 */
		private SocialLogInScreen parseScreen(String url) {
			try {
				URI uri = new URI(url);
				Map<String, String> parameters = getQueryStringMap(uri);
				if (!parameters.containsKey(UIHINT_KEY)) {
					return null;
				}

				String uihint = parameters.get(UIHINT_KEY);
				parameters.remove(UIHINT_KEY);

				return new SocialLogInScreen(uri.getPath(), uihint, parameters);
			} catch (URISyntaxException e) {
				return null;
			}
		}

		private Map<String, String> getQueryStringMap(URI uri) {
			// Values are decoded as UTF-8; when a name repeats, the last value wins.
			List<NameValuePair> parameters = URLEncodedUtils.parse(uri, "UTF-8");

			Map<String, String> result = new HashMap<String, String>();
			for (NameValuePair pair : parameters) {
				result.put(pair.getName(), pair.getValue());
			}

			return result;
		}

	}

	/**
	 * Paths resolved against the social login host from the server config.
	 */
	protected static final String URL_LOGIN = "login/login.do";
	protected static final String URL_LINK = "login/link.do";

	protected static final String PARAM_ACCESS_TOKEN = "access_token";
	protected static final String PARAM_CLIENT_ID = "client_id";
	protected static final String PARAM_CLIENT_SECRET = "client_secret";
	protected static final String PARAM_APP_ID = "app";
	protected static final String PARAM_LOCALE = "locale";
	protected static final String PARAM_NETWORK = "network";
}
