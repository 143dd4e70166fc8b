/*
 * Wraps the social login SDK as a singleton. configure initializes the SDK with the app's shared
 * preferences and a service host's server and client configs, and it must run before login or
 * logout, which use the SDK instance it stores. Login and logout both sign the SDK out and clear
 * the WebView cache and all cookies; login then starts the SDK's login flow in the given WebView.
 * The navigator returned by startLogIn or startLinkForNetwork is kept so onActivityResult can
 * forward results to it.
 */
package com.jalsalix.plusgps.dataprovider;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.jalsalix.oneplussdk.app.SocialLogInDelegate;
import com.jalsalix.oneplussdk.app.SocialLogInNavigator;
import com.jalsalix.oneplussdk.app.spi.OnePlusApplication;
import com.jalsalix.oneplussdk.impl.OneNikeApplication;
import com.jalsalix.oneplussdk.impl.OneNikeContext;
import com.jalsalix.oneplussdk.user.Event;
import com.jalsalix.oneplussdk.user.Notification;
import com.jalsalix.oneplussdk.user.Profile;
import com.jalsalix.oneplussdk.user.Trophy;
import com.jalsalix.oneplussdk.user.User;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHost;
import com.jalsalix.temp.Log;

import java.util.Map;

@SuppressWarnings("deprecation")
public class OnePlusNikePlusApplication {

    static final String TAG = OnePlusNikePlusApplication.class.getSimpleName();
    private static volatile OnePlusNikePlusApplication sInstance;
    Context context;
    private OnePlusApplication onePlusApplication;
    private SocialLogInNavigator socialLogInNavigator;

    private static final String USER_STORE = "user";

    private static final Object sLock = new Object();

    /**
     * Double-checked singleton on the volatile sInstance; the stored context is the application
     * context, so it outlives any Activity.
     */
    public static OnePlusNikePlusApplication getInstance(Context context) {
        if (sInstance != null) {
            return sInstance;
        }

        synchronized(sLock) {
            if (sInstance != null) {
                return sInstance;
            }
            sInstance = new OnePlusNikePlusApplication(context.getApplicationContext());
            return sInstance;
        }
    }


    /**
     * Returns the default shared preferences for the context; configure passes them to the SDK as
     * its store.
     */
    public static SharedPreferences getSharedPrefs(Context context) {
        if ("baidu".equals("baidu")) {
            return PreferenceManager.getDefaultSharedPreferences(context);
        } else {
            return context.getSharedPreferences(USER_STORE, Context.MODE_PRIVATE);
        }
    }


    protected OnePlusNikePlusApplication(Context context) {
        this.context = context;
    }

    public void configure(final NikeServiceHost serviceHost) {
        Log.i(TAG, "Setting environment to:" + serviceHost.getName());

        OneNikeApplication.initialize(
            getSharedPrefs(context),
            serviceHost.getServerConfig(),
            serviceHost.getClientConfig()
        );

        onePlusApplication = OneNikeApplication.getInstance();

        OneNikeContext.getInstance().getClientConfig().setStyle("nonav");

        // Creates the CookieSyncManager singleton for this context; CookieSyncManager.getInstance
        // fails until it exists.
        CookieSyncManager.createInstance(context);

    }


    /**
     * Clears the previous session's sign-in, cache and cookies before starting. The cache clear is
     * posted to the main thread and the cookie clear runs as a background task, so both may still
     * be pending when startLogIn runs.
     */
    public void login(WebView webView, SocialLogInDelegate socialLogInDelegate) {
        onePlusApplication.logOut();
        clearWebViewCache(webView);
        new ClearWebViewCacheTask().execute();
        socialLogInNavigator = onePlusApplication.startLogIn(webView, socialLogInDelegate);
    }

    /**
     * Same clearing as login, without starting a new flow; with no WebView at hand, the cache is
     * cleared through a newly created one.
     */
    public void logout() {
        onePlusApplication.logOut();
        clearWebViewCache(null);
        new ClearWebViewCacheTask().execute();
    }

    /**
     * WebView methods must run on the main thread, so the work is posted to the main looper and
     * runs later, even when called from it. clearCache(true) also removes disk files, and the
     * cache is per application, so a fresh WebView built from the stored context serves when none
     * is passed.
     */
    private void clearWebViewCache( final WebView webView) {
        //must be called on UI Thread
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run(){
                if (webView == null)
                    new WebView(context).clearCache(true);
                else
                    webView.clearCache(true);
            }
        });
    }

    /**
     * Does nothing until configure has set the SDK instance; otherwise replaces the stored
     * navigator with the one for the link flow.
     */
    public void startLink(String providerCode, WebView webView,
                          SocialLogInDelegate socialLogInDelegate) {
        if (onePlusApplication != null) {
            socialLogInNavigator = onePlusApplication.startLinkForNetwork(providerCode, webView, socialLogInDelegate);
        }

    }

    /**
     * Forwards to whichever navigator was stored last, from login, startLink or
     * setSocialLogInNavigator; ignored when none is set.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (socialLogInNavigator != null) {
            socialLogInNavigator.onActivityResult(requestCode, resultCode, data);
        }
    }
    public User getUser() {
        return OneNikeContext.getInstance().getUser();
    }

    /**
     * Logs the user's profile, the events from one loadMore call, notifications, trophies, and the
     * activity-type, stats and info maps for "all". It works on a new thread so the service calls
     * do not block the caller, and it only logs.
     */
    protected void logProfile(final User loggedInUser) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                Log.d(TAG, "\n\n\n");
                Profile profile = loggedInUser.getProfileService().getProfile();
                Log.d(TAG, "avatar url " + profile.getAvatarUrl());
                Log.d(TAG, "current fuel total " + profile.getCurrentFuelTotal());
                Log.d(TAG, "display name " + profile.getDisplayName());
                Log.d(TAG, "email " + profile.getEmail());
                Log.d(TAG, "fuel goal " + profile.getFuelGoal());

                Log.d(TAG, "EVENTS!!!");
                for (Event event : loggedInUser.getProfileService().getEvents().loadMore()) {
                    Log.d(TAG, "Text " + event.getLocalizedText() + " entity id "
                            + event.getEntityId() + " group " + event.getGroup());
                }


                Log.d(TAG, "notifications");
                for (Notification notif : loggedInUser.getNotificationService().getNotifications()) {
                    Log.d(TAG, "title " + notif.getLocalizedTitle() + "body " + notif.getLocalizedBody() + "type " + notif.getEventType());
                }

                Log.d(TAG, "trophies");
                for (Trophy trophy : profile.getTrophies()) {
                    Log.d(TAG, "type " + trophy.getType() + " count " +
                            trophy.getCount() +
                            " fuel value " + trophy.getFuelValue() +
                            " value " + trophy.getValue() +
                            " date " + trophy.getDate());

                }

                Log.d(TAG, "act types");
                Map<String, ?> actTypes = profile.getUserInfoMapForAllActivityType();
                for (String key : actTypes.keySet()) {
                    Log.d(TAG, "key " + key + " val " + actTypes.get(key));
                }

                Log.d(TAG, "user stats:all");
                Map<String, ?> stats = profile.getUserStats("all");
                for (String key : stats.keySet()) {
                    Log.d(TAG, "key " + key + " val " + stats.get(key));
                }

                Log.d(TAG, "user info:all");
                Map<String, ?> userInfo = profile.getUserInfo("all");
                for (String key : userInfo.keySet()) {
                    Log.d(TAG, "key " + key + " val " + userInfo.get(key));
                }

                Log.d(TAG, "\n\n\n");
            }
        };
        thread.start();
    }

    /**
     * Static, so the task keeps no reference to the outer instance. From Lollipop on it uses
     * removeAllCookies with no callback, and removeAllCookie before that; the annotation lets the
     * newer call compile against a lower minimum level.
     */
    private static class ClearWebViewCacheTask extends AsyncTask<Void, Void, Void> {
        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        protected Void doInBackground(Void... params) {
            CookieManager cookieManager = CookieManager.getInstance();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.removeAllCookies(null);
            } else {
                cookieManager.removeAllCookie();
            }
            return null;
        }
    }

    public void setSocialLogInNavigator(SocialLogInNavigator socialLogInNavigator) {
        this.socialLogInNavigator = socialLogInNavigator;
    }
}
