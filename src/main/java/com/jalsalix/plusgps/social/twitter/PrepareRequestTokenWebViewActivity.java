/*
 * Links a Twitter account through OAuth 1.0a inside an embedded WebView, so the user never leaves
 * the app. onCreate builds the signpost consumer and provider and sets a JavaScript-enabled
 * WebView as the content. Each onResume fetches a request token on a background thread. The
 * handler then installs TwitterWebViewClient on the main thread and loads the authorize URL, or
 * finishes the activity on failure. The client watches navigation for the callback URL. When the
 * callback carries a verifier, another thread exchanges it for an access token, stores the token,
 * secret and connected flag in TwitterDao, and posts the result to TwitterProvider's listener on
 * the main thread.
 */
package com.jalsalix.plusgps.social.twitter;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalsalix.plusgps.NikeUrbanAirshipAnalyticsHelper;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHost;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;
import com.jalsalix.plusgps.dao.TwitterDao;
import com.jalsalix.plusgps.model.social.SocialNetwork;
import com.jalsalix.plusgps.model.social.SocialUser;
import com.jalsalix.temp.Log;

import java.util.SortedSet;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

public class PrepareRequestTokenWebViewActivity extends Activity {

    static final String TAG = PrepareRequestTokenWebViewActivity.class.getSimpleName();

    OAuthProvider provider;
    OAuthConsumer consumer;
    TwitterProvider twitterProvider;
    TwitterDao twitterDao;

    WebView webview;
    /**
     * Bound to the main looper, so the background threads can touch the WebView, finish the
     * activity and call the listener on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.twitterProvider = TwitterProvider.getInstance(this);
        this.twitterDao = TwitterDao.getInstance(this);

        NikeServiceHost host = NikeServiceHostConfiguration.getInstance(this).get();
        try {
            consumer = new CommonsHttpOAuthConsumer(host.getTwitterKey(),
                    host.getTwitterSecret());
            provider = new CommonsHttpOAuthProvider(TwitterConstants.REQUEST_URL,
                    TwitterConstants.ACCESS_URL, TwitterConstants.AUTHORIZE_URL);
        } catch (Exception e) {
            Log.e(TAG, "Error creating consumer / provider {}", e);
        }

        // Create webView
        webview = new WebView(this);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webview.setVisibility(View.VISIBLE);

        setContentView(webview);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d(TAG, "Retrieving request token from Google servers");
        // Runs on every resume, so coming back to this activity fetches a fresh request token and
        // reloads the page.
        new Thread() {

            @Override
            public void run() {
                try {
                    // A blocking network call, which is why it runs on its own thread. It returns
                    // the authorize URL for the new request token, with the callback set to
                    // OAUTH_CALLBACK_URL.
                    final String url = provider.retrieveRequestToken(consumer,
                            TwitterConstants.OAUTH_CALLBACK_URL);
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // The client is installed only once the URL is known, so interception
                            // starts with the authorize page.
                            webview.setWebViewClient(new TwitterWebViewClient());
                            webview.loadUrl(url);
                        }

                    });
                } catch (Exception e) {
                    Log.e(TAG, "Error retrieving request token {}", e);
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            PrepareRequestTokenWebViewActivity.this.finish();
                        }

                    });
                }


            }


        }.start();

    }

    @Override
    public void onStart() {
        super.onStart();
        NikeUrbanAirshipAnalyticsHelper.activityStarted(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        NikeUrbanAirshipAnalyticsHelper.activityStopped(this);
    }

    class TwitterWebViewClient extends WebViewClient {

        /**
         * Markup loaded into the WebView on dismissal to blank what the user sees.
         */
        private final String NULL_PAGE = "<body style='background-color:#ddeeff'>";

        /**
         * Once set, navigation is no longer intercepted and the WebView loads URLs by itself.
         */
        boolean closed = false;

        /*
         * (non-Javadoc)
         * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView,
         * java.lang.String)
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // There are three outcomes. If closed, it returns false and the WebView loads
            // normally. If the URL is a matched callback, it blanks the view, finishes the
            // activity and returns true. Otherwise it loads the URL in this same view and returns
            // true, so pages never open in an outside browser.
            boolean r;
            if (closed) {
                r = false;
            } else if (getAccessToken("OVERRIDE", url)) {
                dismiss(view, "override");
                PrepareRequestTokenWebViewActivity.this.finish();
                r = true;
            } else {
                view.loadUrl(url);
                r = true;
            }

            return r;
        }

        /*
         * (non-Javadoc)
         * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView, int,
         * java.lang.String, java.lang.String)
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // A load error also sets closed, so later navigation is left to the WebView.
            dismiss(view, "onError " + description);
        }

        private void dismiss(WebView sender, String why) {
            closed = true;
            Log.d(TAG, "Dismissed at " + why);
            sender.loadData(NULL_PAGE, "text/html", "utf-8");
        }

        private boolean getAccessToken(final String why, String url) {

            boolean r = true;
            Uri uri = Uri.parse(url);
            final String oauthVerifier = uri
                    .getQueryParameter(oauth.signpost.OAuth.OAUTH_VERIFIER);
            if (url.startsWith(TwitterConstants.OAUTH_CALLBACK_URL)
                    && oauthVerifier != null) {
                new Thread() {

                    @Override
                    public void run() {
                        try {
                            // Swaps the verifier for an access token; the consumer then holds the
                            // new token and secret.
                            provider.retrieveAccessToken(consumer, oauthVerifier);
                            final String token = consumer.getToken();
                            final String secret = consumer.getTokenSecret();
                            Log.i(TAG, "Ret got new token");

                            twitterDao.setAccessToken(token);
                            twitterDao.setAccessTokenSecret(secret);
                            twitterDao.setIsConnected(true);

                            SortedSet<String> result = provider.getResponseParameters().get(
                                    "screen_name");
                            // The user is set only when the response included a screen_name value.
                            if (result.size() > 0) {
                                twitterProvider.setUser(new SocialUser(result.first()));
                            }

                            consumer.setTokenWithSecret(token, secret);
                            // The listener is called on the main thread. On any exception it is
                            // told onLoggedOut instead.
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    PrepareRequestTokenWebViewActivity.this.twitterProvider.getOnResultListener().onLoggedIn(SocialNetwork.TWITTER);
                                }

                            });

                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    PrepareRequestTokenWebViewActivity.this.twitterProvider.getOnResultListener().onLoggedOut(SocialNetwork.TWITTER);
                                }

                            });
                        }

                    }


                }.start();
            } else if (url.startsWith(TwitterConstants.OAUTH_CALLBACK_URL)
                    && uri.getQueryParameter(TwitterConstants.OAUTH_CALLBACK_DENIED) != null) {
                // the access has been denied
            } else {
                // Not a callback URL, so the caller loads it in the WebView.
                r = false;
            }

            return r;
        }

    }


}
