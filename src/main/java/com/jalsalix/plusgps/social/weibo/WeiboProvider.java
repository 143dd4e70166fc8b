/*
 * Process-wide Sina Weibo provider that shares through the SDK social service of the application's
 * current user and also receives that SDK's login callbacks. connect(Activity, listener) saves the
 * listener and a weak reference to the activity, then opens ConnectToExternalNetworksActivity for
 * SINA. The SDK then drives onLoadingChanged, onError and onComplete, which show or dismiss a
 * progress dialog and finally mark WeiboDao connected and notify the saved listener. Connection
 * and auto-share state live in WeiboDao. disconnect also unlinks the network from the SDK service.
 */
package com.jalsalix.plusgps.social.weibo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.jalsalix.oneplussdk.app.SocialLogInScreen;
import com.jalsalix.oneplussdk.app.spi.SocialLoginListener;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dao.WeiboDao;
import com.jalsalix.plusgps.dataprovider.ISocialNetworkProvider;
import com.jalsalix.plusgps.dataprovider.OnePlusNikePlusApplication;
import com.jalsalix.plusgps.dataprovider.SocialProvider;
import com.jalsalix.plusgps.model.social.ShareItem;
import com.jalsalix.plusgps.model.social.ShareMessage;
import com.jalsalix.plusgps.model.social.SocialNetwork;
import com.jalsalix.plusgps.model.social.SocialUser;
import com.jalsalix.plusgps.social.ConnectToExternalNetworksActivity;
import com.jalsalix.temp.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.lang.ref.WeakReference;

public class WeiboProvider
    implements SocialLoginListener, ISocialNetworkProvider
{
    private static volatile WeiboProvider sInstance;

    private static final String TAG = WeiboProvider.class.getSimpleName();

    private static final Object sLock = new Object();

    private OnePlusNikePlusApplication onePlusApplication;

    /**
     * Set by connect(Activity, ...) and read by onComplete, which dereferences it, so that connect
     * must come first.
     */
    private SocialProvider.OnShareStatusChangeListener connectResultListener;

    /**
     * Created by showLoadingDialog and dismissed when loading ends, on an error, or after a failed
     * share.
     */
    private ProgressDialog loadingDialog;

    /**
     * Weak so the singleton never keeps the connecting Activity alive.
     */
    private WeakReference<Activity> connectActivity;

    private Context mContext;

    private WeiboDao weiboDao;

    /**
     * Double-checked creation under sLock. Only the application context is held strongly.
     */
    public static WeiboProvider getInstance(Context context)
    {
        if (sInstance != null)
        {
            return sInstance;
        }

        synchronized (sLock)
        {
            if (sInstance == null)
            {
                sInstance = new WeiboProvider(context.getApplicationContext());
            }

            return sInstance;
        }
    }

    private WeiboProvider(Context context)
    {
        mContext = context;
        onePlusApplication = OnePlusNikePlusApplication.getInstance(context);
        weiboDao = WeiboDao.getInstance(context);
    }

    @Override
    public void share(Context context, ShareMessage message,
                      SocialProvider.OnShareStatusChangeListener shareListener, boolean isManual)
    {
        // The notification goes out before the share is attempted, so it happens even if the share
        // later fails.
        SocialProvider.getInstance(mContext).notifyShareMessage(message, weiboDao.includePace());

        final ShareItem shareItem = new ShareItem(message);

        // The body text leaves out the link, which is sent separately as the link-back URL.
        shareItem.userMessage(message.getMessageWithoutLink());

        try
        {
            shareItem.linkBackUrl(new URL(message.getLinkUrl()));
        }
        catch (MalformedURLException e)
        {
            // A bad or missing link leaves the link-back URL unset, and sharing still goes ahead.
            e.printStackTrace();
        }

        shareItem.shareType("run");

        shareListener.onShareStarted(message);

        try
        {
            onePlusApplication.getUser().getSocialService().share(shareItem);
            message.setSent(true);
            shareListener.onShareCompleted(message);
        }
        catch (Exception e)
        {
            Log.e(TAG, "Share", e);

            // An expired session is recognised only by the exception text containing all of
            // "user", "session" and "expired", as in "user session expired". disconnect then
            // unlinks the network and calls onLoggedOut on this same share listener.
            if ((e.getMessage() != null)
                && e.getMessage().contains("user")
                && e.getMessage().contains("session")
                && e.getMessage().contains("expired"))
            {
                Log.d(TAG, "sina weibo token expired  so disconnect it");
                disconnect(shareListener);
            }

            // Null if no dialog has ever been shown.
            if (loadingDialog != null)
            {
                loadingDialog.dismiss();
            }

            shareListener.onShareFailed(message);
        }
    }

    @Override
    public boolean shouldInterceptScreen(SocialLogInScreen screen)
    {
        return false;
    }

    @Override
    public void onComplete()
    {
        // Login succeeded in the SDK flow. The flag is saved before the listener is told, so
        // isAuthenticated is already true inside onLoggedIn.
        weiboDao.setIsConnected(true);
        connectResultListener.onLoggedIn(SocialNetwork.SINA);
    }

    @Override
    public void onCancel()
    {
    }

    @Override
    public void onError(String errorCode, String errorMessage)
    {
        Log.w(TAG, "WEIBO - ON ERROR " + errorMessage);
        loadingDialog.dismiss();
    }

    @Override
    public void onLoadingChanged(boolean isLoading)
    {
        // True opens a new dialog; false dismisses the one made last.
        if (isLoading)
        {
            showLoadingDialog();
        }
        else
        {
            loadingDialog.dismiss();
        }
    }

    protected void showLoadingDialog()
    {
        Activity activity = (connectActivity != null) ? connectActivity.get() : null;
        // Uses the connecting Activity while it is still alive, and otherwise the application
        // context.
        Context dialogContext = (activity != null) ? activity : mContext;
        // Indeterminate and not cancelable by the user, and the cancel listener does nothing.
        loadingDialog = ProgressDialog.show(dialogContext, "",
            mContext.getString(R.string.activity_loading_runs_dialog1), true, false,
            new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                }
            });
    }

    @Override
    public void connect(Activity activity, SocialProvider.OnShareStatusChangeListener connectResultListener)
    {
        this.connectResultListener = connectResultListener;
        this.connectActivity = new WeakReference<Activity>(activity);
        Intent intent = new Intent(activity, ConnectToExternalNetworksActivity.class);
        // The network is passed as its enum name. The result returns to the calling activity under
        // CONNECT_DIALOG_CODE.
        intent.putExtra("SOCIAL_NETWORK", SocialNetwork.SINA.name());
        activity.startActivityForResult(intent, ConnectToExternalNetworksActivity.CONNECT_DIALOG_CODE);
    }

    @Override
    public void connect(String userId, String userScreenName, long expirationTime)
    {
    }

    @Override
    public void connect()
    {
        weiboDao.setIsConnected(true);
    }

    @Override
    public void connect(SocialProvider.OnLoggedInListener listener)
    {
        // Only sets the flag, then notifies synchronously on the calling thread.
        weiboDao.setIsConnected(true);
        listener.onLoggedIn(SocialNetwork.SINA);
    }

    @Override
    public boolean isAuthenticated()
    {
        return this.weiboDao.isConnected();
    }

    @Override
    public void disconnect(SocialProvider.OnShareStatusChangeListener disconnectResultListener)
    {
        // Unlinks with the lowercase enum name ("sina") before clearing the local flags. The
        // listener is called without a null check.
        onePlusApplication.getUser().getSocialService()
            .unlink(SocialNetwork.SINA.name().toLowerCase());
        this.weiboDao.setIsConnected(false);
        weiboDao.setAutoShareEnabled(false);
        disconnectResultListener.onLoggedOut(SocialNetwork.SINA);
    }

    @Override
    public SocialUser getUser()
    {
        // Always null, because no Weibo user is stored.
        return null;
    }

    @Override
    public void deletePost(Context context, ShareMessage message)
    {

    }
}
