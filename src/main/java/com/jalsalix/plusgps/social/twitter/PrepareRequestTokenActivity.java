/*
 * Links a Twitter account through OAuth 1.0a, with the authorization page handled outside this
 * activity. onCreate builds a signpost consumer and provider from the host's Twitter key and
 * secret, then starts OAuthRequestTokenTask with them. When the callback URI with the custom
 * scheme arrives in onNewIntent, RetrieveAccessTokenTask swaps the verifier for an access token in
 * the background. It stores the token in TwitterDao, sets the user, sends any pending tweet from
 * the launching intent, and reports the outcome to TwitterProvider's listener. The consumer and
 * provider fields are shared by both steps, because the consumer carries the request token between
 * them.
 */
package com.jalsalix.plusgps.social.twitter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.jalsalix.plusgps.NikeUrbanAirshipAnalyticsHelper;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHost;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;
import com.jalsalix.plusgps.dao.TwitterDao;
import com.jalsalix.plusgps.model.social.ShareMessage;
import com.jalsalix.plusgps.model.social.SocialNetwork;
import com.jalsalix.plusgps.model.social.SocialUser;
import com.jalsalix.temp.Log;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

public class PrepareRequestTokenActivity extends Activity {

    private static final String TAG = PrepareRequestTokenActivity.class.getSimpleName();

    private OAuthConsumer consumer;
    private OAuthProvider provider;
    private TwitterProvider twitterProvider;
    private TwitterDao twitterDao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.twitterProvider = TwitterProvider.getInstance(this);
        this.twitterDao = TwitterDao.getInstance(this);

        NikeServiceHost host = NikeServiceHostConfiguration.getInstance(this).get();
        try {
            // If construction throws, the error is logged and the fields stay null, but the task
            // below is still started with them.
            consumer = new CommonsHttpOAuthConsumer(host.getTwitterKey(), host.getTwitterSecret());
            provider = new CommonsHttpOAuthProvider(TwitterConstants.REQUEST_URL,
                    TwitterConstants.ACCESS_URL, TwitterConstants.AUTHORIZE_URL);
        } catch (Exception e) {
            Log.e(TAG, "Error creating consumer / provider", e);
        }

        Log.d(TAG, "Starting task to retrieve request token.");
        new OAuthRequestTokenTask(this, consumer, provider).execute();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onNewIntent(android.content.Intent)
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri uri = intent.getData();
        // Only intents whose data uses the OAuth callback scheme are handled; all others are
        // ignored.
        if (uri != null && uri.getScheme().equals(TwitterConstants.OAUTH_CALLBACK_SCHEME)) {
            Log.d(TAG, "Callback received : " + uri);
            Log.d(TAG, "Retrieving Access Token");
            // Reuses the same consumer and provider that fetched the request token, because the
            // access-token exchange relies on the request token held in the consumer.
            RetrieveAccessTokenTask task = new RetrieveAccessTokenTask(consumer, provider);
            task.execute(uri);
            // The activity finishes right after the task starts; the task keeps working through
            // its reference to the outer activity.
            finish();
        }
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

    class RetrieveAccessTokenTask extends AsyncTask<Uri, Void, Boolean> {
        private final OAuthProvider provider;
        private final OAuthConsumer consumer;

        public RetrieveAccessTokenTask(OAuthConsumer consumer, OAuthProvider provider) {
            this.consumer = consumer;
            this.provider = provider;
        }

        /*
         * (non-Javadoc)
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected Boolean doInBackground(Uri... params) {
            final Uri uri = params[0];
            // The verifier arrives as the oauth_verifier query parameter of the callback URI.
            final String oauth_verifier = uri.getQueryParameter(oauth.signpost.OAuth.OAUTH_VERIFIER);
            Boolean success;

            try {
                // OAuth 1.0a mode makes signpost send the verifier with the access-token request.
                provider.setOAuth10a(true);
                provider.retrieveAccessToken(consumer, oauth_verifier);

                twitterDao.setAccessToken(consumer.getToken());
                twitterDao.setAccessTokenSecret(consumer.getTokenSecret());
                consumer.setTokenWithSecret(consumer.getToken(), consumer.getTokenSecret());

                PrepareRequestTokenActivity.this.finish();

                // Any failure inside the follow-up step is caught there, so it cannot turn a
                // successful token exchange into a failure.
                executeAfterAccessTokenRetrieval();
                Log.d(TAG, "OAuth - Access Token Retrieved");
                success = true;
            } catch (Exception e) {
                Log.e(TAG, "OAuth - Access Token Retrieval Error {}", e);
                success = false;
            }
            return success;
        }

        private void executeAfterAccessTokenRetrieval() {
            try {
                // The access-token response carries the account name as screen_name; the first
                // value of its sorted set is used.
                String screenName = provider.getResponseParameters().get("screen_name").first();
                twitterProvider.setUser(new SocialUser(screenName));

                // A message passed in the launching intent under TWEET_MSG is tweeted once the
                // user is linked; without one, nothing is sent.
                ShareMessage tweet = (ShareMessage) getIntent().getExtras()
                        .getSerializable(TwitterConstants.TWEET_MSG);
                if (tweet != null) {
                    twitterProvider.sendTweet(PrepareRequestTokenActivity.this, tweet);
                }
            } catch (Exception e) {
                Log.e(TAG, "OAuth - Error sending to Twitter", e);
            }

        }

        /*
         * (non-Javadoc)
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(Boolean success) {
            // Runs on the main thread. A failure reaches the listener as onLoggedOut.
            if (success) {
                twitterProvider.getOnResultListener().onLoggedIn(SocialNetwork.TWITTER);
            } else {
                twitterProvider.getOnResultListener().onLoggedOut(SocialNetwork.TWITTER);
            }
        }
    }
}
