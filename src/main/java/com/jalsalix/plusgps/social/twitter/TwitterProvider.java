/*
 * Keeps one process-wide Twitter sharing provider that posts status updates with stored OAuth
 * credentials and reports progress to a listener. Callers get it through getInstance and then call
 * the four-argument share, which stores the listener. The two-argument share checks for a saved
 * token pair and either tweets at once or opens PrepareRequestTokenActivity to obtain one.
 * sendTweet builds a new twitter4j client on each call from the host's consumer key and the saved
 * token, then notifies SocialProvider and the listener. Credentials, the connected and auto-share
 * flags and the user all live in TwitterDao, which connect and disconnect write.
 */
package com.jalsalix.plusgps.social.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.jalsalix.plusgps.common.net.hosts.NikeServiceHost;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;
import com.jalsalix.plusgps.dao.TwitterDao;
import com.jalsalix.plusgps.dataprovider.ISocialNetworkProvider;
import com.jalsalix.plusgps.dataprovider.SocialProvider;
import com.jalsalix.plusgps.model.social.ShareMessage;
import com.jalsalix.plusgps.model.social.SocialNetwork;
import com.jalsalix.plusgps.model.social.SocialUser;
import com.jalsalix.temp.Log;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

public class TwitterProvider
    implements ISocialNetworkProvider
{
    /**
     * Volatile so that the unsynchronized fast path in getInstance sees a fully built instance
     * once another thread has published it.
     */
    private static volatile TwitterProvider sInstance;

    private static final String TAG = TwitterProvider.class.getSimpleName();

    private static final Object sLock = new Object();

    /**
     * Last listener passed to share or connect. sendTweet calls it without a null check, so one of
     * those must have set it first.
     */
    private SocialProvider.OnShareStatusChangeListener onResultListener;

    final Context mContext;

    private final TwitterDao twitterDao;

    /**
     * Loaded from TwitterDao when the singleton is built, and kept in step with it by setUser.
     */
    private SocialUser user;

    public static TwitterProvider getInstance(Context context)
    {
        if (sInstance != null)
        {
            return sInstance;
        }

        synchronized (sLock)
        {
            if (sInstance == null)
            {
                // Holds the application context, so an Activity passed in is not kept alive by the
                // singleton.
                sInstance = new TwitterProvider(context.getApplicationContext());
            }

            return sInstance;
        }
    }

    private TwitterProvider(Context context)
    {
        this.mContext = context;

        this.twitterDao = TwitterDao.getInstance(context);
        this.user = this.twitterDao.getUser();
    }

    @Override
    public boolean isAuthenticated()
    {
        // Both the token and its secret must be non-empty. disconnect writes empty strings to
        // both, which makes this false.
        return !"".equals(this.twitterDao.getAccessToken()) && !"".equals(this.twitterDao.getAccessTokenSecret());
    }

    public void sendTweet(Context context, ShareMessage message)
        throws TwitterException
    {
        onResultListener.onShareStarted(message);

        // The consumer key and secret come from the current host configuration, which is read
        // before the request is built.
        NikeServiceHost host = NikeServiceHostConfiguration.getInstance(context).get();
        try
        {
            AccessToken accessToken = new AccessToken(twitterDao.getAccessToken(), twitterDao.getAccessTokenSecret());
            // Set before the factory and client below are created.
            System.setProperty("twitter4j.http.useSSL", "true");

            TwitterFactory factory = new TwitterFactory();
            Twitter twitter = factory.getInstance();

            twitter.setOAuthConsumer(host.getTwitterKey(), host.getTwitterSecret());
            twitter.setOAuthAccessToken(accessToken);
            // If updateStatus throws, the message is not marked sent and the catch path runs
            // instead.
            twitter.updateStatus(message.getMessage());
            message.setSent(true);
            SocialProvider.getInstance(mContext).notifyShareMessage(message, twitterDao.includePace());
            onResultListener.onShareCompleted(message);
        }
        catch (TwitterException ex)
        {
            onResultListener.onShareFailed(message);
            // Rethrown after the listener is told, so the caller (share) can log it.
            throw ex;
        }
    }

    public void share(Context context, ShareMessage message)
    {
        if (isAuthenticated())
        {
            try
            {
                sendTweet(context, message);
            }
            catch (TwitterException e)
            {
                // The failure is only logged here, because the listener has already received
                // onShareFailed.
                Log.e(TAG, e.getMessage());
            }
        }
        else
        {
            // Without a token pair, the message travels as the "tweet_msg" extra to the
            // request-token activity. The intent is built on the application context but started
            // from the caller's context.
            final Intent intent = new Intent(mContext,
                PrepareRequestTokenActivity.class);
            intent.putExtra("tweet_msg", message);
            context.startActivity(intent);
        }
    }

    @Override
    public void share(Context context, ShareMessage message,
                      SocialProvider.OnShareStatusChangeListener shareListener, boolean isManual)
    {
        onResultListener = shareListener;
        share(context, message);
    }

    @Override
    public void connect(Activity activity, SocialProvider.OnShareStatusChangeListener connectResultListener)
    {
        this.onResultListener = connectResultListener;
        Intent intent = new Intent(activity, PrepareRequestTokenWebViewActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void connect(final SocialProvider.OnLoggedInListener listener)
    {
        // A main-looper Handler makes onLoggedIn run on the UI thread, while the token fetch from
        // SocialProvider runs on the background thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread()
        {
            public void run()
            {
                SocialProvider.getInstance(mContext).getTokensFromNSL();
                handler.post(new Runnable()
                {
                    public void run()
                    {
                        listener.onLoggedIn(SocialNetwork.TWITTER);
                    }
                });
            }
        }.start();
    }

    @Override
    public void connect(String userId, String userScreenName, long expirationTime)
    {
        // Stores the first two arguments as the token and secret pair and ignores expirationTime.
        this.twitterDao.setAccessToken(userId);
        this.twitterDao.setAccessTokenSecret(userScreenName);
        this.twitterDao.setIsConnected(true);
    }

    @Override
    public void connect()
    {
    }

    @Override
    public void disconnect(SocialProvider.OnShareStatusChangeListener disconnectResultListener)
    {
        // Clearing the pair makes isAuthenticated false. Auto-share is switched off along with the
        // connection.
        this.twitterDao.setAccessToken("");
        this.twitterDao.setAccessTokenSecret("");
        this.twitterDao.setIsConnected(false);
        this.twitterDao.setAutoShareEnabled(false);
        if (disconnectResultListener != null)
        {
            disconnectResultListener.onLoggedOut(SocialNetwork.TWITTER);
        }
    }

    public SocialProvider.OnShareStatusChangeListener getOnResultListener()
    {
        return onResultListener;
    }

    /**
     * Set the current user.
     *
     * @param user The user.
     */
    public void setUser(SocialUser user)
    {
        this.user = user;
        this.twitterDao.setUser(user);
    }

    /**
     * Get the current user if there is one. or null if there isn't one.
     *
     * @return A SocialUser object or null.
     */
    @Override
    public SocialUser getUser()
    {
        return user;
    }

    @Override
    public void deletePost(Context context, ShareMessage message)
    {

    }
}
