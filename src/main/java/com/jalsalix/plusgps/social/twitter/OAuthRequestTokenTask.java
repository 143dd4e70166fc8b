package com.jalsalix.plusgps.social.twitter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.jalsalix.temp.Log;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;

/**
 * First step of the browser OAuth flow: fetches a request token and opens Twitter's authorize page
 * in the browser. Twitter then calls back OAUTH_CALLBACK_URL, which PrepareRequestTokenActivity
 * receives in onNewIntent. The request token stays in the consumer for the access-token step.
 */
public class OAuthRequestTokenTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = OAuthRequestTokenTask.class.getSimpleName();

    private final Context context;
    private final OAuthConsumer consumer;
    private final OAuthProvider provider;

    public OAuthRequestTokenTask(Context context, OAuthConsumer consumer, OAuthProvider provider) {
        this.context = context;
        this.consumer = consumer;
        this.provider = provider;
    }

    /**
     * A failure is only logged, and no page is opened.
     */
    @Override
    protected Void doInBackground(Void... params) {
        try {
            Log.d(TAG, "Retrieving request token");
            final String url = provider.retrieveRequestToken(consumer, TwitterConstants.OAUTH_CALLBACK_URL);
            Log.d(TAG, "Opening authorize page " + url);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Without history, the authorize page does not stay on the back stack after the callback.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_FROM_BACKGROUND);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "Error retrieving the request token", e);
        }
        return null;
    }
}
