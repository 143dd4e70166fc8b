/*
 * Keeps one process-wide object that connects the app to the OnePlus SDK and remembers the
 * signed-in user. getInstance creates it lazily with double-checked locking on a volatile field
 * and keeps only the application context. configure creates the cookie sync manager, opens the
 * "user" preferences store and initializes OneNikeApplication with the chosen host's server and
 * client configs. setUser saves through the SDK user service into that store, which is null until
 * configure has run, and logout clears the store and drops both references. getUser_2 reads the
 * user from the SDK context rather than from the cached field.
 */
package com.jalsalix.plusgps.running;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.jalsalix.oneplussdk.OnePlusContext;
import com.jalsalix.oneplussdk.app.DefaultSocialLoginController;
import com.jalsalix.oneplussdk.app.SocialLogInController;
import com.jalsalix.oneplussdk.app.SocialLogInDelegate;
import com.jalsalix.oneplussdk.app.SocialLogInNavigator;
import com.jalsalix.oneplussdk.app.spi.OnePlusApplication;
import com.jalsalix.oneplussdk.app.spi.SocialLoginListener;
import com.jalsalix.oneplussdk.impl.OneNikeApplication;
import com.jalsalix.oneplussdk.impl.OneNikeContext;
import com.jalsalix.oneplussdk.net.ClientConfig;
import com.jalsalix.oneplussdk.net.ServerConfig;
import com.jalsalix.oneplussdk.user.User;
import com.jalsalix.oneplussdk.user.UserService;
import com.jalsalix.plusgps.running.dev.NikeServiceHost;
import com.jalsalix.temp.Log;

public class OnePlusNikePlusApplication implements OnePlusApplication {

    private static final String TAG = OnePlusNikePlusApplication.class.getSimpleName();
    private static final String USER_STORE = "user";

    private static final Object sLock = new Object();
    /**
     * Volatile so a thread taking the unlocked fast path in getInstance sees a fully constructed
     * instance.
     */
    private static volatile OnePlusNikePlusApplication sInstance;
    private boolean isConfigured = false;
    private SharedPreferences userStorePreferences;
    private Context context;
    /**
     * Last user passed to setUser; logout reads it only to decide whether the stored user must be
     * cleared.
     */
    private volatile User user;

    private OnePlusNikePlusApplication(Context context) {
        this.context = context;
    }

    /**
     * The first check skips the lock once the instance exists; the second, inside the lock, stops
     * two threads that both saw null from building two instances. The context argument is ignored
     * on every call after the first.
     */
    public static OnePlusNikePlusApplication getInstance(Context context) {
        if (sInstance != null) {
            return sInstance;
        }
        synchronized (sLock) {
            if (sInstance != null) {
                return sInstance;
            }
            // Storing the application context keeps this long-lived singleton from holding on to
            // an Activity.
            sInstance = new OnePlusNikePlusApplication(context.getApplicationContext());
            return sInstance;
        }
    }

    public static SharedPreferences getSharedPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void configure(NikeServiceHost nikeServiceHost) {
        Log.i(TAG, "Setting environment to: " + nikeServiceHost.getName());
        // make sure cookie syncer is set up
        CookieSyncManager.createInstance(this.context);

        // configure to new settings passed in
        ServerConfig serverConfig = nikeServiceHost.getServerConfig();
        ClientConfig clientConfig = nikeServiceHost.getClientConfig();
        // Mode 0 is Context.MODE_PRIVATE; this named store is separate from the default
        // preferences returned by getSharedPrefs.
        userStorePreferences = context.getSharedPreferences(USER_STORE, 0);
        OneNikeApplication.initialize(userStorePreferences, serverConfig, clientConfig);

        // Set only after initialize returns, so if initialization throws the flag stays false.
        isConfigured = true;
    }

    @Override
    public com.jalsalix.oneplussdk.OnePlusContext getOnePlusContext() {
        return OneNikeContext.getInstance();
    }

    public boolean isConfigured() {
        return isConfigured;
    }

    @Override
    public User getUser_2() {
        // Returns the SDK context's user, not the field written by setUser.
        return getOnePlusContext().getUser();
    }

    @Override
    public void setUser(User user) {
        this.user = user;
        OneNikeContext.getInstance().getUserService().save(user, userStorePreferences);
    }

    public void logout() {
        // Clearing needs both a store and a known user; when setUser was never called after
        // configure, the store is left as is, yet both references are still reset below.
        if (userStorePreferences != null && user != null) {
            UserService userService = OneNikeContext.getInstance().getUserService();
            if (userService != null) {
                userService.clear(userStorePreferences);
            }
        }
        // After logout the store is null until configure runs again, so a setUser in between
        // passes null to save.
        userStorePreferences = null;
        user = null;
    }

    @Override
    public SocialLogInController createSocialLoginController(SocialLoginListener socialLoginListener) {
        // The SDK's default controller receives this object as its OnePlusApplication together
        // with the caller's listener.
        return new DefaultSocialLoginController(this, socialLoginListener);
    }

    @Override
    public void onUserAuthenticationRevoked(Activity activity) {

    }

    @Override
    public void logIn(String s, String s2) {

    }

    @Override
    public void logOut() {

    }

    @Override
    public SocialLogInNavigator startLogIn(WebView webView, SocialLogInDelegate socialLogInDelegate) {
        return null;
    }

    @Override
    public SocialLogInNavigator startLinkForNetwork(String s, WebView webView, SocialLogInDelegate socialLogInDelegate) {
        return null;
    }

    @Override
    public SocialLogInNavigator startLink(WebView webView, SocialLogInDelegate socialLogInDelegate) {
        return null;
    }

}
