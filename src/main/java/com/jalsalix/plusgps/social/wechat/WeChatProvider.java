/*
 * Process-wide WeChat share provider that posts nothing over the network itself. share passes the
 * message to SocialProvider's notifyShareMessage and reports start, completion or failure to the
 * listener given to the four-argument share. It always reports itself authenticated, and its
 * connect, disconnect and deletePost methods do nothing.
 */
package com.jalsalix.plusgps.social.wechat;

import android.app.Activity;
import android.content.Context;

import com.jalsalix.plusgps.dao.TwitterDao;
import com.jalsalix.plusgps.dataprovider.ISocialNetworkProvider;
import com.jalsalix.plusgps.dataprovider.SocialProvider;
import com.jalsalix.plusgps.model.social.ShareMessage;
import com.jalsalix.plusgps.model.social.SocialUser;

public class WeChatProvider
    implements ISocialNetworkProvider
{
    /**
     * Volatile so the unlocked check in getInstance sees a fully constructed instance.
     */
    private static volatile WeChatProvider sInstance;

    private static final String TAG = WeChatProvider.class.getSimpleName();

    private static final Object sLock = new Object();

    private SocialProvider.OnShareStatusChangeListener onResultListener;

    private Context mContext;

    private final TwitterDao twitterDao;

    private SocialUser user;

    public static WeChatProvider getInstance(Context context)
    {
        if (sInstance != null)
        {
            return sInstance;
        }

        synchronized (sLock)
        {
            if (sInstance == null)
            {
                // The application context is stored so the singleton keeps no Activity alive.
                sInstance = new WeChatProvider(context.getApplicationContext());
            }

            return sInstance;
        }
    }

    private WeChatProvider(Context context)
    {
        this.mContext = context;

        // Read only for its pace-inclusion flag in share; no credentials are kept here.
        this.twitterDao = TwitterDao.getInstance(context);
    }

    @Override
    public boolean isAuthenticated()
    {
        // Always true.
        return true;
    }

    public void share(Context context, ShareMessage message)
    {
        // Called without a null check, so the four-argument share must have set the listener
        // before this runs.
        onResultListener.onShareStarted(message);

        try
        {
            SocialProvider.getInstance(mContext).notifyShareMessage(message, this.twitterDao.includePace());
            onResultListener.onShareCompleted(message);
        }
        catch (Exception ex)
        {
            onResultListener.onShareFailed(message);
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
    }

    @Override
    public void connect(String userId, String userScreenName, long expirationTime)
    {

    }

    @Override
    public void connect()
    {

    }

    @Override
    public void connect(SocialProvider.OnLoggedInListener listener)
    {

    }

    @Override
    public void disconnect(SocialProvider.OnShareStatusChangeListener disconnectResultListener)
    {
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
        // Held in memory only and not written to any dao, so it does not survive a new process.
        this.user = user;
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
