/*
 * Connects and disconnects a QQ account and posts run shares to QQ, as one shared instance per
 * process. To connect, connect(Activity, listener) opens ConnectToExternalNetworksActivity for a
 * result. As a SocialLogInDelegate, this class then gets the log-in navigator's callbacks: it
 * shows and hides a progress dialog while pages load, and reports success to the stored listener.
 * QqDao holds the connected and auto-share flags that isAuthenticated, connect and disconnect read
 * or write. Sharing builds a ShareItem from the ShareMessage and sends it through the current
 * user's social service. The last Activity seen by getInstance or connect is held weakly in
 * sActivityRef, and it is the window the dialog uses.
 */
package com.jalsalix.plusgps.social.qq;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.jalsalix.oneplussdk.app.SocialLogInDelegate;
import com.jalsalix.oneplussdk.app.SocialLogInNavigator;
import com.jalsalix.oneplussdk.app.SocialLogInScreen;
import com.jalsalix.oneplussdk.user.User;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dao.QqDao;
import com.jalsalix.plusgps.dataprovider.ISocialNetworkProvider;
import com.jalsalix.plusgps.dataprovider.OnePlusNikePlusApplication;
import com.jalsalix.plusgps.dataprovider.SocialProvider;
import com.jalsalix.plusgps.model.social.ShareItem;
import com.jalsalix.plusgps.model.social.ShareMessage;
import com.jalsalix.plusgps.model.social.SocialNetwork;
import com.jalsalix.plusgps.model.social.SocialUser;
import com.jalsalix.plusgps.social.ConnectToExternalNetworksActivity;
import com.jalsalix.temp.Log;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;

public class QqProvider implements SocialLogInDelegate, ISocialNetworkProvider {

    private static final String TAG = QqProvider.class.getSimpleName();

    /**
     * Lock object for instantiation and access to {@code sInstance}.
     */
    private static final Object sLock = new Object();

    /**
     * Singleton instance.
     */
    private static volatile QqProvider sInstance;

    /**
     * Most recent Activity passed in, used as the window for the loading dialog.
     */
    private static volatile WeakReference<Activity> sActivityRef;

    private QqDao qqDao;
    private OnePlusNikePlusApplication onePlusApplication;
    private SocialProvider.OnShareStatusChangeListener connectResultListener;
    private Context mContext;
    private ProgressDialog loadingDialog;

    /**
     * Uses double-checked locking. The unlocked read of the volatile sInstance covers the common
     * case, and the recheck under sLock makes sure only one instance is ever built. An Activity
     * context is recorded on every call, even when the instance already exists, so later dialogs
     * attach to the newest screen.
     */
    public static QqProvider getInstance(Context context) {
        if (context instanceof Activity) {
            sActivityRef = new WeakReference<Activity>((Activity) context);
        }
        QqProvider result = sInstance;

        if (result != null) {
            return result;
        }
        else {
            synchronized (sLock) {
                if (sInstance != null) {
                    return sInstance;
                }

                // Only the application context is kept, so the long-lived singleton does not hold
                // on to an Activity.
                sInstance = new QqProvider(context.getApplicationContext());
                return sInstance;
            }
        }
    }

    private QqProvider(Context context) {
        mContext = context;
        this.qqDao = QqDao.getInstance(context);
        onePlusApplication = OnePlusNikePlusApplication.getInstance(context);
    }

    @Override
    public void deletePost(android.content.Context context, ShareMessage shareMessage) {
    }

    @Override
    public void share(final Context context, final ShareMessage shareMessage,
            final SocialProvider.OnShareStatusChangeListener listener,
            boolean authorized) {

        // SocialProvider is told about the message before the item is built, along with the pace
        // preference read from QqDao.
        SocialProvider.getInstance(mContext).notifyShareMessage(shareMessage, qqDao
                .includePace());

        ShareItem shareItem = new ShareItem(shareMessage);
        shareItem.userMessage(shareMessage.getDescription());
        shareItem.title(shareMessage.getTitle());
        shareItem.description(context.getResources().getString(R.string.share_post_qq_description));
        // If the icon URL resource is malformed, the error is printed and the item goes out
        // without an icon; sharing still continues.
        try {
            shareItem.iconUrl(new URL(context.getResources().getString(R.string.image_qq_sharing)));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // The link is shortened through SocialProvider before it is set. If either URL is
        // malformed, the item gets no link-back URL, but the share still goes ahead.
        try {
            URL url = new URL(shareMessage.getLinkUrl());
            String shortUrl = SocialProvider.getInstance(context).shorten(url.toString());
            shareItem.linkBackUrl(new URL(shortUrl));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        shareItem.shareType("run");
        // The listener sees onShareStarted, then exactly one of onShareCompleted or onShareFailed.
        // The message is marked sent only after share returns, and any exception from the service
        // leads to onShareFailed instead.
        listener.onShareStarted(shareMessage);
        try {
            onePlusApplication.getUser().getSocialService().share(shareItem);
            shareMessage.setSent(true);
            listener.onShareCompleted(shareMessage);
        } catch (Exception e) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            listener.onShareFailed(shareMessage);
        }

    }

    @Override
    public void connect(Activity callingActivity,
            SocialProvider.OnShareStatusChangeListener providerListener) {
        // The listener is stored for navigatorDidComplete, so this overload must run before the
        // navigator completes or that callback has no listener to call.
        connectResultListener = providerListener;
        sActivityRef = new WeakReference<Activity>(callingActivity);
        Intent intent = new Intent(callingActivity, ConnectToExternalNetworksActivity.class);
        intent.putExtra("SOCIAL_NETWORK", SocialNetwork.QQ.name());
        // The result comes back to callingActivity's onActivityResult with CONNECT_DIALOG_CODE.
        callingActivity.startActivityForResult(intent, ConnectToExternalNetworksActivity.CONNECT_DIALOG_CODE);
    }

    @Override
    public void connect(String token, String openId, long expires) {
        //NOT IMPLEMENTED
    }


    @Override
    public void connect(SocialProvider.OnLoggedInListener listener) {
        // Marks the account connected and reports success straight away, with no network exchange.
        qqDao.setIsConnected(true);
        listener.onLoggedIn(SocialNetwork.QQ);

    }

    @Override
    public boolean isAuthenticated() {
        return qqDao.isConnected();
    }

    /**
     * Unlinks the network by its lowercased enum name, so QQ becomes "qq". Both local flags are
     * cleared only after unlink returns. On an exception the flags stay as they were and the
     * listener is not called.
     */
    @Override
    public void disconnect(SocialProvider.OnShareStatusChangeListener listener) {
        try {
            Log.w(TAG, "ONE PLUS APPLICATION " + onePlusApplication);
            onePlusApplication.getUser().getSocialService()
                    .unlink(SocialNetwork.QQ.name().toLowerCase());
            qqDao.setIsConnected(false);
            qqDao.setAutoShareEnabled(false);
            listener.onLoggedOut(SocialNetwork.QQ);
        } catch (Exception e) {
            Log.w(TAG, "Exception on QQ provider - disconnect " + e.getMessage());
        }
    }

    @Override
    public SocialUser getUser() {
        return null;
    }

    /**
     * Nothing is shown if the weakly held Activity is gone or finishing. Otherwise the dialog is
     * indeterminate and cannot be cancelled by the user.
     */
    protected void showLoadingDialog() {
        Activity activity = sActivityRef != null ? sActivityRef.get() : null;
        if (activity == null || activity.isFinishing()) {
            return;
        }
        loadingDialog = ProgressDialog.show(activity, "",
                activity.getString(R.string.activity_loading_runs_dialog1),
                true, false, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface arg0) {

                    }
                });

    }

    private void hideLoadingDialog() {
        if (loadingDialog != null
                && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public boolean navigatorShouldStartLoad(SocialLogInNavigator navigator,
            SocialLogInScreen screen) {
        // Every log-in screen is allowed to load.
        return true;
    }

    @Override
    public void navigatorDidCancel(SocialLogInNavigator navigator) {

    }

    @Override
    public void navigatorDidComplete(SocialLogInNavigator navigator) {
        // Uses the listener saved by connect(Activity, listener).
        qqDao.setIsConnected(true);
        connectResultListener.onLoggedIn(SocialNetwork.QQ);

    }

    @Override
    public void navigatorDidAuthenticateUser(SocialLogInNavigator navigator, User user) {

    }

    @Override
    public void navigatorDidStartLoad(SocialLogInNavigator navigator, SocialLogInScreen screen) {
        showLoadingDialog();
    }

    @Override
    public void navigatorDidFinishLoad(SocialLogInNavigator navigator, SocialLogInScreen screen) {
        hideLoadingDialog();
    }

    @Override
    public void navigatorDidFailWithError(SocialLogInNavigator navigator, String errorCode,
            String errorMessage) {

    }

    @Override
    public boolean navigatorShouldDisableFastAppSwitchingForNetwork(String networkName) {
        return false;
    }

    @Override
    public void connect() {
        // Only sets the flag; no listener is notified.
        qqDao.setIsConnected(true);

    }

}
