/*
 * Runs a WebView login or account-link flow against the configured social login host. start and
 * startLink reset the WebView, attach SocialLoginWebClient and load a URL carrying the client
 * credentials. Each later URL on that host with a uihint parameter is parsed into a
 * SocialLogInScreen and handled as complete, error, cancel or external login, and the listener is
 * told about progress and results. A Facebook external login can be sent once to native single
 * sign-on, whose result returns through onActivityResult and is loaded into the same stored
 * WebView, so webView must be set before that callback runs.
 */
package com.jalsalix.oneplussdk.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.android.Facebook;
import com.jalsalix.oneplussdk.ILog;
import com.jalsalix.oneplussdk.OnePlusContext;
import com.jalsalix.oneplussdk.app.spi.OnePlusApplication;
import com.jalsalix.oneplussdk.app.spi.SocialLoginListener;
import com.jalsalix.oneplussdk.impl.OneNikeContext;
import com.jalsalix.oneplussdk.net.AuthenticationTicket;
import com.jalsalix.oneplussdk.net.ClientConfig;
import com.jalsalix.oneplussdk.user.User;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpHost;
import org.apache.http.NameValuePair;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

@Deprecated
public class DefaultSocialLoginController implements SocialLogInController {
    private static final String TAG = DefaultSocialLoginController.class.getName();

    protected static final String PARAM_APP_ID = "app";
    protected static final String PARAM_LOCALE = "locale";

    protected static final String URL_LOGIN = "login/login.do";
    protected static final String URL_LINK = "login/link.do";

    protected static final String PARAM_NETWORK = "network";
    protected static final String URL_NETWORK_LOGIN = "login/useNetwork.do";
    /**
     * Permissions requested from Facebook when an external login screen is sent to single sign-on.
     */
    private static final String[] REQUIRED_FACEBOOK_PERMS = {"publish_stream", "email", "user_location", "user_birthday"};
    private static final String STYLE_KEY = "style";
    private static final String COMPLETE_UIHINT = "complete";
    private static final String CANCEL_UIHINT = "cancel";
    private static final String ERROR_UIHINT = "error";
    private static final String EXTERNAL_LOGIN_UIHINT = "externallogin";
    private static final String COMPLETE_UPM_ID = "upmid";
    private static final String FACEBOOK_NETWORK = "facebook";

    protected static final String PARAM_CLIENT_ID = "client_id";
    protected static final String PARAM_CLIENT_SECRET = "client_secret";
    protected static final String PARAM_ACCESS_TOKEN = "access_token";

    private static final String X_PROVIDER_TOKEN = "x_providerToken";
    private static final String COMPLETE_ACCESS_TOKEN = "access_token";
    private static final String COMPLETE_REFRESH_TOKEN = "refresh_token";

    protected static final String URL_SOCIAL_LOGIN = "login/loginViaSocialWithAccessToken.do";

    /**
     * Kept null so constructUrl builds URLs with no fragment part.
     */
    private static final String NO_FRAGMENT = null;
    /**
     * Basic-auth credentials that the web client gives only to the social login host when it
     * issues a challenge.
     */
    private final UsernamePasswordCredentials credentials;
    private final SocialLoginListener listener;
    private final OnePlusContext oneContext;

    /**
     * Final and null, so getStyle always returns null and the style parameter is never added.
     */
    private final String style = null;
    private WebView webView;

    /**
     * Limits Facebook single sign-on to one attempt per controller; later Facebook external-login
     * screens go to the listener instead.
     */
    private boolean alreadyAttemptedFacebookSSO = false;
    private final ILog log;
    private Facebook facebook;

    /**
     * Credentials, listener and log are captured once here, while the login host is read from the
     * server config again at each use.
     */
    public DefaultSocialLoginController(final OnePlusApplication app, final SocialLoginListener listener) {
        this.oneContext = app.getOnePlusContext();
        this.credentials = oneContext.getClientConfig().getSocialLoginCredentials();
        this.listener = listener;
        this.log = oneContext.getLog();
        // The Facebook client is built from the server config's app id and reused for authorize
        // and for the callback in onActivityResult.
        this.facebook = new Facebook(oneContext.getServerConfig().getFacebookAppId());
    }

    @Override
    public void start(final WebView webView) {
        // The WebView is prepared before loading so the interception client and the emptied cookie
        // store apply to the very first page.
        initializeWebView(webView);

        webView.loadUrl(constructUrl(URL_LOGIN, getLoginUrlParameters()));
    }

    @Override
    public void startLink(final WebView webView) {
        // A null network leaves the network parameter out of the link URL.
        startLink(webView, null);
    }

    @Override
    public void startLink(final WebView webView, final String network) {
        initializeWebView(webView);

        webView.loadUrl(constructUrl(URL_LINK, getLinkUrlParameters(network)));
    }

    /**
     * Resets and configures the WebView for a new flow and stores it, so onActivityResult can
     * later load into the same view.
     */
    void initializeWebView(final WebView webView) {
        setWebView(webView);
        final Context context = webView.getContext();
        if (context != null) {
            CookieSyncManager.createInstance(context.getApplicationContext());
        }
        final CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Every flow starts with no cookies, so no earlier login session carries over into this
        // one.
        cookieManager.removeAllCookie();
        // Passing false clears the in-memory cache but keeps cached files on disk.
        webView.clearCache(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Installed last; from here each page load passes through SocialLoginWebClient, which
        // turns uihint URLs into screens.
        webView.setWebViewClient(new SocialLoginWebClient());
    }

    /**
     * Builds an absolute URL on the current social login host with form-encoded ISO-8859-1
     * parameters and no fragment; for example client_id=a b and app=x give the query
     * client_id=a+b&app=x.
     */
    private String constructUrl(final String path, final List<BasicNameValuePair> params) {
        final HttpHost socialLoginHost = oneContext.getServerConfig().getSocialLoginHost();
        try {
            return URIUtils.createURI(
                    socialLoginHost.getSchemeName(),
                    socialLoginHost.getHostName(),
                    socialLoginHost.getPort(),
                    path,
                    URLEncodedUtils.format(params, "ISO-8859-1"),
                    NO_FRAGMENT
                            ).toString();
        } catch (final URISyntaxException e) {
            // Wrapped as unchecked so start, startLink and onActivityResult need no checked
            // exception handling.
            throw new IllegalArgumentException(e);
        }
    }

    private List<BasicNameValuePair> getLinkUrlParameters(final String network) {
        // Copies the login parameters into an ArrayList so the extra entries below can be
        // appended.
        final List<BasicNameValuePair> linkParams = new ArrayList<BasicNameValuePair>(getLoginUrlParameters());
        // Assumes a logged-in user: the link URL carries that user's current access token.
        final AuthenticationTicket ticket = oneContext.getUser().getUserIdentity().getAuthenticationTicket();
        linkParams.add(new BasicNameValuePair(PARAM_ACCESS_TOKEN, ticket.getAccessToken()));
        if (network != null) {
            linkParams.add(new BasicNameValuePair(PARAM_NETWORK, network));
        }
        return linkParams;
    }

    /**
     * Client id, secret, app id and locale identify the calling app to the login server; link URLs
     * start from this same list.
     */
    private List<BasicNameValuePair> getLoginUrlParameters() {
        final ClientConfig config = oneContext.getClientConfig();
        final List<BasicNameValuePair> loginParams = Arrays.asList(
                new BasicNameValuePair(PARAM_CLIENT_ID, config.getClientId()),
                new BasicNameValuePair(PARAM_CLIENT_SECRET, config.getClientSecret()),
                new BasicNameValuePair(PARAM_APP_ID, config.getAppId()),
                new BasicNameValuePair(PARAM_LOCALE, config.getLocale()));
        if (style != null) {
            loginParams.add(new BasicNameValuePair(STYLE_KEY, config.getLocale()));
        }
        return loginParams;
    }

    /**
     * Query for the in-WebView network login, used when Facebook single sign-on yields no token.
     */
    private List<BasicNameValuePair> getUseNetworkParameters(final String network){
        return Arrays.asList(
                new BasicNameValuePair(PARAM_NETWORK, network));
    }

    /**
     * Query for social login with a provider token, used after Facebook single sign-on returns
     * one.
     */
    private List<BasicNameValuePair> getUseNetworkParameters(final String network, final String x_providerToken){
        return Arrays.asList(
                new BasicNameValuePair(PARAM_NETWORK, network),
                new BasicNameValuePair(X_PROVIDER_TOKEN, x_providerToken));
    }

    /**
     * Decides whether the WebView should skip loading a screen URL; true means the page is not
     * loaded.
     */
    private boolean shouldInterceptScreen(final SocialLogInScreen screen, final WebView view) {
        boolean shouldIntercept = true;

        // A complete screen is always intercepted, after the user is set up and onComplete or
        // onError has fired.
        if (COMPLETE_UIHINT.equals(screen.getUiHint())) {
            handleCompleteScreen(screen);

        } else {
            // Error and cancel screens notify the listener first but still let it decide
            // interception below.
            if (ERROR_UIHINT.equals(screen.getUiHint())) {
                handleError(screen);

            } else if (CANCEL_UIHINT.equals(screen.getUiHint())){
                listener.onCancel();

            } else if (EXTERNAL_LOGIN_UIHINT.equalsIgnoreCase(screen.getUiHint())){
                // Single sign-on is tried only for the facebook network, at most once per
                // controller, and only while LegacyApplication.isFacebookSSOEnabled is true.
                if (FACEBOOK_NETWORK.equalsIgnoreCase(screen.getParameters().get(PARAM_NETWORK))
                        && !alreadyAttemptedFacebookSSO
                        && LegacyApplication.isFacebookSSOEnabled)
                {
                    alreadyAttemptedFacebookSSO = true;
                    // The WebView's context must be an Activity for this cast; the authorize
                    // result is returned as is and the listener is not asked.
                    return facebook.authorize((Activity) view.getContext(), REQUIRED_FACEBOOK_PERMS);
                }
            }

            // For every other screen the listener decides whether loading stops.
            shouldIntercept = listener.shouldInterceptScreen(screen);
        }

        return shouldIntercept;
    }

    /**
     * Completes the Facebook round trip and resumes the flow in the stored WebView. With a token,
     * the social login URL passes it as x_providerToken; without one, the network login page lets
     * the user sign in inside the WebView.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        facebook.authorizeCallback(requestCode, resultCode, intent);

        if (authenticationViaFacebookAppSucceeded()) {
            String loadUrl = constructUrl(URL_SOCIAL_LOGIN, this.getUseNetworkParameters(FACEBOOK_NETWORK, facebook.getAccessToken()));
            log.i(TAG, String.format("Overriding %s into webview", loadUrl));
            webView.loadUrl(loadUrl);
        }
        else { // authentication should be covered through the WebView
            String loadUrl = constructUrl(URL_NETWORK_LOGIN, this.getUseNetworkParameters(FACEBOOK_NETWORK));
            log.i(TAG, String.format("Overriding %s into webview", loadUrl));
            webView.loadUrl(loadUrl);
        }
    }

    private boolean authenticationViaFacebookAppSucceeded() {
        // Any non-null, non-empty token counts as success; null or empty falls back to the WebView
        // flow.
        return !StringUtils.isEmpty(facebook.getAccessToken());
    }

    /**
     * A missing code becomes UNKNOWN_ERROR_CODE, so parameters {reason=x} are reported as code
     * unknown with reason x; reason is passed on even when null.
     */
    private void handleError(final SocialLogInScreen screen) {
        final Map<String, String> parameters = screen.getParameters();
        String code = parameters.get("code");
        final String reason = parameters.get("reason");
        if (code == null) {
            code = UNKNOWN_ERROR_CODE;
        }
        listener.onError(code, reason);
    }

    private void handleCompleteScreen(final SocialLogInScreen screen) {
        try {
            final User user = oneContext.getUser();
            // With no current user, as in a login flow, one is created from the tokens and upmid
            // in the complete screen; an existing user, as when linking, is kept.
            if (user == null) {
                final String accessToken = screen.getParameters().get(COMPLETE_ACCESS_TOKEN);
                final String refreshToken = screen.getParameters().get(COMPLETE_REFRESH_TOKEN);
                final String upmId = screen.getParameters().get(COMPLETE_UPM_ID);
                final User actual = oneContext.getUserService().create(upmId, accessToken, refreshToken);
                // The new user is stored only when the context is a OneNikeContext; otherwise it
                // is created but not attached here.
                if (oneContext instanceof OneNikeContext){
                    ((OneNikeContext)oneContext).setUser(actual);
                }
            }
            listener.onComplete();
        }
        catch (final IllegalArgumentException e) {
            log.d(TAG, "Insufficient information to create user: " + e.getMessage());
            listener.onError(SERVER_ERROR_CODE, "Insufficient information to create user");
        }
    }

    @Override
    public String getStyle() {
        return style;
    }

    @Override
    public void setWebView(final WebView webView) {
        this.webView = webView;
    }

    /**
     * Maps WebView callbacks onto the listener: loading state, screen interception, errors and
     * basic-auth challenges.
     */
    private class SocialLoginWebClient extends WebViewClient {
        private static final String UIHINT_KEY = "uihint";
        private static final String TAG = "com.jalsalix.oneplussdk.app.DefaultSocialLoginController.SocialLoginWebClient";
        /**
         * Keeps onLoadingChanged paired: true once when loading begins and false once when it
         * ends, even if several pages start in between.
         */
        private boolean isLoading = false;

        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            // Runs the screen check here too, so navigations that start without passing through
            // shouldOverrideUrlLoading are also stopped.
            if (shouldOverrideUrlLoading(view, url)) {
                view.stopLoading();
            } else {
                if (!isLoading) {
                    isLoading = true;
                    listener.onLoadingChanged(true);
                }
            }
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            if (isLoading) {
                isLoading = false;
                listener.onLoadingChanged(false);
            }

        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // Returns true to stop the WebView loading the URL; only a parsed screen that the
            // controller chooses to intercept is stopped.
            boolean shouldOverride = true;

            log.d(TAG, String.format("URL loaded url %s", url));

            final SocialLogInScreen screen = parseScreen(url);
            if(screen != null && shouldInterceptScreen(screen, view)) {
                log.i(TAG, String.format("Overriding screen %s", screen.getUiHint()));

            } else {
                shouldOverride = false;
            }

            return shouldOverride;
        }

        @Override
        public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
            log.e(TAG, String.format("Received web view error (url=%s, errorCode=%s, description=%s)", failingUrl, errorCode, description));
            // An HTTP authentication failure means the client basic-auth credentials were
            // rejected; every other error becomes a network error carrying the description, and
            // each call reports exactly one error.
            switch (errorCode) {
            case WebViewClient.ERROR_AUTHENTICATION:
                listener.onError(INVALID_CLIENT_ERROR_CODE, "Invalid client basic auth credentials");
                return;
            default:
                break;
            }
            listener.onError(NETWORK_ERROR_CODE, description);
        }

        @Override
        public void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler, final String host, final String realm) {
            final HttpHost socialLoginHost = oneContext.getServerConfig().getSocialLoginHost();
            // Credentials go only to the social login host, matched case-insensitively; any other
            // host or a missing value cancels the challenge.
            if (credentials != null && host != null && socialLoginHost != null && host.equalsIgnoreCase(socialLoginHost.getHostName())) {
                handler.proceed(credentials.getUserName(), credentials.getPassword());
            } else {
                handler.cancel();
            }
        }

        /**
         * Only URLs on the login host with a uihint parameter become screens: path /a with query
         * uihint=complete&upmid=42 gives path /a, hint complete and parameters {upmid=42}. Other
         * or malformed URLs give null and load normally.
         */
        private SocialLogInScreen parseScreen(final String url) {
            SocialLogInScreen screen = null;
            try {
                final URI uri = new URI(url);
                final Map<String, String> paramsMap = getQueryStringMap(uri);
                if (!isSocialLoginHost(uri) || !paramsMap.containsKey(UIHINT_KEY)) {
                    screen = null;
                } else {
                    final String uiHint = paramsMap.get(UIHINT_KEY);
                    // Removing the hint leaves only the remaining query values in the screen's
                    // parameters.
                    paramsMap.remove(UIHINT_KEY);
                    screen = new SocialLogInScreen(uri.getPath(), uiHint, paramsMap);
                }
            } catch (final URISyntaxException e) {
            }
            return screen;
        }

        private boolean isSocialLoginHost(final URI uri) {
            final HttpHost socialLoginHost = oneContext.getServerConfig().getSocialLoginHost();
            // Opaque or relative URLs have no host, so they never count as the login host.
            final String host = uri.getHost();
            return host != null && socialLoginHost != null
                    && host.equalsIgnoreCase(socialLoginHost.getHostName());
        }


        /**
         * Decodes the query as UTF-8; a repeated name keeps its last value.
         */
        private Map<String, String> getQueryStringMap(final URI uri) {
            final List<NameValuePair> params = URLEncodedUtils.parse(uri, "UTF-8");
            final Map<String, String> paramsMap = new HashMap<String, String>();
            for (final NameValuePair param : params) {
                paramsMap.put(param.getName(), param.getValue());
            }
            return paramsMap;
        }
    }
}
