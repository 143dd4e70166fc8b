/*
 * Hosts the social sign-in web view and acts on the results it reports through the
 * SocialLogInDelegate callbacks. onCreate wires up the singletons and starts or restores the login
 * page, while onStart and onStop bind and unbind the run service and start and stop the spice
 * manager. Page-load callbacks show and hide a loading dialog. navigatorDidComplete runs
 * LoginProcess once: success calibrates the run engine, sets auto-sync and opens home, while
 * failure logs out and returns to welcome with a toast. onPause and finish dismiss the dialogs so
 * none outlives the activity window.
 */
package com.jalsalix.plusgps.oneplus.activity;

import android.accounts.Account;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.jalsalix.oneplussdk.app.SocialLogInDelegate;
import com.jalsalix.oneplussdk.app.SocialLogInNavigator;
import com.jalsalix.oneplussdk.app.SocialLogInScreen;
import com.jalsalix.oneplussdk.user.User;
import com.jalsalix.plusgps.MainFragmentActivity;
import com.jalsalix.plusgps.NikePlusActivity;
import com.jalsalix.plusgps.NikePlusGPSApplication;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.account.AccountUtils;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dataprovider.OnePlusNikePlusApplication;
import com.jalsalix.plusgps.notification.UrbanAirshipTagger;
import com.jalsalix.plusgps.partner.PartnerUtils;
import com.jalsalix.plusgps.preference.SharedPreferencesWrapper;
import com.jalsalix.plusgps.runengine.IRunEngine;
import com.jalsalix.plusgps.runengine.RunEngine;
import com.jalsalix.plusgps.running.games.spice.RunningSpiceManager;
import com.jalsalix.plusgps.running.notifications.provider.NotificationsProvider;
import com.jalsalix.plusgps.running.version.provider.VersionProvider;
import com.jalsalix.plusgps.service.SapRunServiceProvider;
import com.jalsalix.temp.Log;

public class LoginActivity extends NikePlusActivity implements SocialLogInDelegate {

    static final String TAG = LoginActivity.class.getSimpleName();

    NslDao nslDao;

    private ProgressDialog loadingDialog;

    private ProgressDialog profileLoadingDialog;

    private IRunEngine runEngine;

    /**
     * Set when the run service connection reports in and cleared on disconnect; callers check for
     * null because binding completes asynchronously.
     */
    SapRunServiceProvider runServiceProvider = null;

    /**
     * Records whether bindService succeeded in onStart, so onStop unbinds only a binding that
     * exists.
     */
    private boolean runServiceBound = false;

    /**
     * A value of -1 means the launching intent carried no request id; the value is forwarded to
     * the run service whenever the user configuration changes.
     */
    int runServiceRequestId = -1;

    /**
     * Carries the requests of LoginProcess and the channel removal in logout; it runs between
     * onStart and onStop.
     */
    protected RunningSpiceManager spiceManager = new RunningSpiceManager();

    WebView webView;

    private static final String WEBVIEW_STATE_KEY = "webview";

    private ProfileDao profileDao;

    OnePlusNikePlusApplication onePlusApplication;

    private AlertDialog errorDialog;

    /**
     * Set once navigatorDidComplete starts the after-login work, so later completion callbacks are
     * ignored.
     */
    private boolean loggingIn = false;

    private boolean loggingOut = false;

    SharedPreferencesWrapper settings;
    /**
     * Set when the loading dialog is cancelled; it also makes navigatorDidComplete return early.
     */
    boolean cancelling = false;

    /**
     * Raised when the login or logout process fails; showWelcome turns it into a single toast and
     * then clears it.
     */
    boolean failedLogProcess = false;

    private VersionProvider versionProvider;

    private NotificationsProvider notificationsProvider;

    /**
     * Selects the page name that trackSignIn reports; the empty default maps to the plain success
     * page.
     */
    private String externalNetwork = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onePlusApplication = OnePlusNikePlusApplication.getInstance(this);
        settings = SharedPreferencesWrapper.getInstance(this);
        nslDao= NslDao.getInstance(this);
        profileDao = ProfileDao.getInstance(this);
        runEngine = RunEngine.getInstance(this);
        notificationsProvider = NotificationsProvider.getInstance(this);
        versionProvider = VersionProvider.getInstance(this);

        startOnePlusLoginWebView(savedInstanceState);

        // The id is read into a local first, so the field keeps its -1 default unless the intent
        // carries a real id.
        int runServiceRequestId = getIntent().getIntExtra("RunServiceRequestId", -1);
        if (-1 != runServiceRequestId) {
            Log.d(TAG, "RequestID is: " + runServiceRequestId);
            this.runServiceRequestId = runServiceRequestId;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(this);

        // bind to run service
        Intent libIntent = new Intent(this, SapRunServiceProvider.class);
        runServiceBound = bindService(libIntent, runServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Binding completes asynchronously, so runServiceProvider stays null until onServiceConnected
     * runs and goes back to null if the service disconnects.
     */
    private ServiceConnection runServiceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName name, IBinder service) {
            // Bound to the run service; get its instance from the binder
            SapRunServiceProvider.LocalBinder binder = (SapRunServiceProvider.LocalBinder) service;
            runServiceProvider = binder.getService();
            Log.d(TAG, "++++++++ Run service bound.");
        }

        public void onServiceDisconnected(ComponentName arg0) {
            runServiceProvider = null;
            Log.d(TAG, "-------- Run service unbound.");
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        // shouldStop is called only on a manager that has started.
        if(spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onStop();
        // Unbinding is skipped when the bind call did not succeed.
        if (runServiceBound) {
            runServiceBound = false;
            unbindService(runServiceConnection);
            Log.d(TAG, "-------- Run service unbound.");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each dialog is dismissed and dropped only if it is showing, so none stays attached to
        // the paused window; a dialog that is not showing keeps its reference.
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
        if (errorDialog != null) {
            if (errorDialog.isShowing()) {
                errorDialog.dismiss();
                errorDialog = null;
            }
        }
        if (profileLoadingDialog != null) {
            if (profileLoadingDialog.isShowing()) {
                profileLoadingDialog.dismiss();
                profileLoadingDialog = null;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also forwarded to the sign-in application object, whatever its request
        // code.
        onePlusApplication.onActivityResult(requestCode, resultCode, data);
    }

    protected void startOnePlusLoginWebView(Bundle savedInstance) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.oneplussdk_sociallogin);
        webView = (WebView) findViewById(R.id.webview);
        // A saved bundle restores the page stored by onSaveInstanceState instead of starting a new
        // login, so recreating the activity does not restart the flow.
        if (null != savedInstance) {
            Bundle webViewState = savedInstance.getBundle(WEBVIEW_STATE_KEY);
            webView.restoreState(webViewState);
        } else {
            onePlusApplication.login(webView, this);
        }
        createSecondaryActionBar();
    }

    //Shows the action bar title in standard navigation mode
    private void createSecondaryActionBar() {
        final ActionBar bar = getActionBar();
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        bar.setDisplayShowTitleEnabled(true);
    }

    @Override
    public void onBackPressed() {
        if (loggingOut) {
            return;
        }
        // Back steps through the web view's own history while the view has focus and a previous
        // page exists; otherwise it leaves login for the welcome screen.
        if (webView.isFocused() && webView.canGoBack()) {
            webView.goBack();
        } else {
            showWelcome();
        }
    }

    /**
     * Shows modal loading dialog
     */
    protected void showLoadingDialog() {
        // No dialog is shown once the activity is finishing, or while one is already showing.
        if (!isFinishing() && (loadingDialog == null || !loadingDialog.isShowing())) {
            loadingDialog = ProgressDialog.show(this, "", getString(R.string.login_loading), true, false, new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // The cancel is recorded first, so a completion callback that arrives later
                    // returns without starting the after-login work.
                    cancelling = true;
                    showWelcome();

                }

            });
        }
    }

    private void hideLoadingDialog() {
        // finish calls this before super.finish, while isFinishing is still false, so the dialog
        // is still dismissed on that path.
        if (!isFinishing()) {
            if (loadingDialog != null) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }

    }

    /**
     * Builds the tracked page from the network name and the success flag: Twitter with success
     * gives login_twitter>_connect_success, and Facebook without success gives login_facebook. An
     * empty network reports login>success whatever the flag is, and an unmatched name reports
     * nothing.
     */
    private void trackSignIn(boolean success) {
        final String SUCCESS = ">_connect_success";
        String location = "";
        if (success) {
            location = SUCCESS;
        }
        if ("Facebook".equalsIgnoreCase(externalNetwork)) {
            trackManager.trackPage("login_facebook" + location);
        } else if ("Twitter".equalsIgnoreCase(externalNetwork)) {
            trackManager.trackPage("login_twitter" + location);
        } else if ("Path".equalsIgnoreCase(externalNetwork)) {
            trackManager.trackPage("login_path" + location);
        } else if ("".equals(externalNetwork)) {
            trackManager.trackPage("login>success");
        }
    }

    final void showHome() {
        // Clear-task plus new-task makes the home activity the root of a fresh task, so back
        // cannot return to login.
        Intent intent = new Intent(this, MainFragmentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    final void showWelcome() {
        // Runs first, so the failure toast is raised before this activity finishes.
        checkForLoginLogoutFailures();
        Intent intent = new Intent(this, MainFragmentActivity.class);
        // Unlike showHome, this keeps the task; only activities above an existing home instance
        // are dropped, and the WELCOME extra is set to true for that activity to read.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("WELCOME", true);
        startActivity(intent);
        finish();
    }

    private void checkForLoginLogoutFailures() {
        if (failedLogProcess) {
            // runOnUiThread runs the toast at once when already on the UI thread and posts it
            // otherwise, so this can be called from any callback thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(LoginActivity.this, R.string.server_status_down_title, Toast.LENGTH_LONG).show();
                }
            });
            // Cleared so the toast appears once per failure.
            failedLogProcess = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Save the web view state into the outgoing bundle
        if (null != webView) {
            // Stored under the key that startOnePlusLoginWebView reads back when the activity is
            // recreated.
            Bundle webViewState = new Bundle();
            webView.saveState(webViewState);
            outState.putBundle(WEBVIEW_STATE_KEY,
                    webViewState);
        }
    }

    /**
     *  Method to handle all after-login processes
     */
    private void processAfterLogin() {
        if (!isFinishing()) {
            openLoadingDialog();
        }
        // The process receives the spice manager that this activity starts in onStart and stops in
        // onStop.
        LoginProcess process = new LoginProcess(this, spiceManager);
        process.start(new LoginProcess.TaskCompleteListener() {

            @Override
            public void onError(LoginProcess.Task task, Exception error) {
                // Log human readable error
                Log.e(TAG, "An error occurred in the login process: ", error);
                // The flag is set before logout, so the welcome screen that logout opens shows the
                // failure toast.
                failedLogProcess = true;
                logout();
                closeLoadingDialog();
            }

            @Override
            public void onComplete(LoginProcess.Task task) {
                // Calibration runs first, before sync setup and before the home screen opens.
                calibrate();
                // Auto-sync is enabled only if the setting is on and the DAO reports a logged-in
                // user; otherwise false is passed.
                handleSyncService(settings.getAutoSync() && nslDao.isLoggedIn());
                if (!"baidu".equals("baidu")) {
                    addAccount();
                    if (nslDao.isLoggedIn()) {
                        UrbanAirshipTagger.setUrbanAirshipTags(LoginActivity.this);
                    }
                }
                closeLoadingDialog();
                showHome();
            }
        });
    }

    private void openLoadingDialog() {
        // This dialog is not cancelable, so it stays up until closeLoadingDialog runs in either
        // outcome of LoginProcess.
        profileLoadingDialog = ProgressDialog.show(this, null, getString(R.string.login_fetching_profile_data), true, false);
    }

    protected void closeLoadingDialog() {
        if (null != profileLoadingDialog && profileLoadingDialog.isShowing()) {
            profileLoadingDialog.dismiss();
        }
    }

    @Override
    public void finish() {
        // Both dialogs are dismissed before the window goes away, on every path that ends this
        // activity through finish.
        hideLoadingDialog();
        closeLoadingDialog();
        super.finish();
    }

    final void handleSyncService(boolean enable) {
        ((NikePlusGPSApplication) getApplication()).handleAutoSyncServiceState(enable);
    }

    final void logout() {
        trackManager.trackPage("logout");
        try {
            // getAppVersion can throw NameNotFoundException; it is logged, and logout goes on.
            notificationsProvider.removeChannelID(spiceManager, versionProvider.getAppVersion());
        } catch (PackageManager.NameNotFoundException ne) {
            Log.d(TAG, "Failed to remove APID. ");
        }
        // The logout listener below returns to the welcome screen on both error and success.
        final LogoutProcess process = new LogoutProcess(this);

        process.start(new LogoutProcess.TaskCompleteListener() {

            @Override
            public void onError(LogoutProcess.Task task, Exception error) {
                Log.e(TAG, "An error ocurred trying to logout the current user: " + error.getMessage());
                // A failed logout still lands on the welcome screen, with the failure toast.
                failedLogProcess = true;
                showWelcome();
            }

            @Override
            public void onComplete(LogoutProcess.Task task) {
                // Navigation comes first; then the sync service is turned off and a bound run
                // service is told the user configuration changed.
                showWelcome();
                handleSyncService(false);
                Log.d(TAG, "###################################################### >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                if (runServiceProvider != null) {
                    runServiceProvider.userConfigChanged(runServiceRequestId);
                }
            }
        });

    }

    protected void calibrate() {
        // Called from the login success path once LoginProcess has completed, so it reads the
        // profile as it stands at that point.
        runEngine.initialCalibrate(profileDao.getHeight(), profileDao.getWeight(), 35, profileDao.getGender());
    }

    @Override
    public void navigatorDidAuthenticateUser(SocialLogInNavigator s, User user) {
        // Authentication only notifies a bound run service; the after-login work waits for
        // navigatorDidComplete.
        Log.d(TAG, "navigatorDidAuthenticateUser");
        if (runServiceProvider != null) {
            runServiceProvider.userConfigChanged(runServiceRequestId);
        }
    }

    @Override
    public void navigatorDidCancel(SocialLogInNavigator s) {
        Log.d(TAG, "navigatorDidCancel");
        // Also reached from the negative button of the error dialog, with a null navigator.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void navigatorDidComplete(SocialLogInNavigator s) {
        Log.d(TAG, "navigatorDidComplete");
        // Prevents the after-login work from running twice, or at all after the user cancelled the
        // loading dialog.
        if (loggingIn || cancelling) {
            return;
        }
        loggingIn = true;
        // The web view is hidden while the profile dialog takes over.
        webView.setVisibility(View.INVISIBLE);
        setResult(RESULT_OK);
        processAfterLogin();
        trackSignIn(true);
    }

    @Override
    public void navigatorDidFailWithError(SocialLogInNavigator s, String errorMessage, String errorKey) {
        Log.d(TAG, "navigatorDidFailWithError");
        webView.setVisibility(View.INVISIBLE);
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
        // The dialog cannot be dismissed without a choice: yes shows the web view again and
        // restarts login, and no cancels the activity.
        errorDialog = new AlertDialog.Builder(this).setTitle(R.string.login_sociallogin_error_title)
                .setMessage(R.string.login_sociallogin_error_message)
                .setPositiveButton(R.string.login_shared_yes_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        webView.setVisibility(View.VISIBLE);
                        onePlusApplication.login(webView, LoginActivity.this);
                    }
                }).setNegativeButton(R.string.login_shared_no_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        navigatorDidCancel(null);
                    }
                }).setCancelable(false).create();
        // The dialog is always built but shown only while the activity is not finishing; onPause
        // dismisses it.
        if (!isFinishing()) {
            errorDialog.show();
        }
    }

    @Override
    public void navigatorDidFinishLoad(SocialLogInNavigator s, SocialLogInScreen next) {
        Log.d(TAG, "navigatorDidFinishLoad");
        // Pairs with navigatorDidStartLoad, so each page load shows and then hides the loading
        // dialog.
        hideLoadingDialog();
        ActionBar actionBar = getActionBar();
        // The action bar is hidden when there is no next screen and shown otherwise.
        if (next == null) {
            actionBar.hide();
        } else {
            actionBar.show();
        }
    }

    @Override
    public void navigatorDidStartLoad(SocialLogInNavigator s, SocialLogInScreen next) {
        Log.d(TAG, "navigatorDidStartLoad");
        showLoadingDialog();
    }

    @Override
    public boolean navigatorShouldDisableFastAppSwitchingForNetwork(String s) {
        Log.d(TAG, "navigatorShouldDisableFastAppSwitchingForNetwork");
        return false;
    }

    @Override
    public boolean navigatorShouldStartLoad(SocialLogInNavigator s, SocialLogInScreen next) {
        Log.d(TAG, "navigatorShouldStartLoad");
        // Every load is allowed to start, and each one raises the loading dialog through
        // navigatorDidStartLoad.
        return true;
    }

    final void addAccount() {
        // Add Nike account if not available
        Account account = AccountUtils.getOrCreateAccount(this, profileDao.getEmail(), nslDao.getAccessToken(), nslDao.getUPMId());

        // Remove nike account not matching current logged user
        AccountUtils.removeNonMatchingAccounts(this, account.name);

        // Update partners list
        PartnerUtils.updateAvailablePartnersList(this);

    }
}
