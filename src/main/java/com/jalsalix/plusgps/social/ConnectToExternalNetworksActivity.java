/*
 * Full-screen, dimmed activity that hosts a WebView in which the application's social log-in flow
 * links one external network, named by the launching intent's string extra. onCreate hands the
 * WebView and this activity, as delegate, to the application's startLink. The navigator callbacks
 * then show a loading dialog while pages load and end the activity with a result. A completed flow
 * is followed by SocialProvider.connect, whose listener picks RESULT_OK or RESULT_ERROR, while a
 * cancelled flow returns RESULT_CANCELED; every result carries the network name under
 * SOCIAL_NETWORK_EXTRA so the caller knows which network it concerns.
 */
package com.jalsalix.plusgps.social;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.jalsalix.oneplussdk.app.SocialLogInDelegate;
import com.jalsalix.oneplussdk.app.SocialLogInNavigator;
import com.jalsalix.oneplussdk.app.SocialLogInScreen;
import com.jalsalix.oneplussdk.user.User;
import com.jalsalix.plusgps.NikeUrbanAirshipAnalyticsHelper;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dataprovider.OnePlusNikePlusApplication;
import com.jalsalix.plusgps.dataprovider.SocialProvider;
import com.jalsalix.plusgps.model.social.SocialNetwork;
import com.jalsalix.plusgps.util.TrackManager;

public class ConnectToExternalNetworksActivity extends Activity implements SocialLogInDelegate {

    public static final int CONNECT_DIALOG_CODE = 1500;
    /**
     * Negative custom result code, so it differs from RESULT_OK (-1), RESULT_CANCELED (0) and
     * RESULT_FIRST_USER (1).
     */
    public static final int RESULT_ERROR = -100;
    public static final String SOCIAL_NETWORK_EXTRA = "SOCIAL_NETWORK";

    private SocialProvider socialProvider;
    private TrackManager trackManager;
    private WebView webView;
    private ProgressDialog loadingDialog;
    String socialNetwork;

    private OnePlusNikePlusApplication onePlusApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        socialProvider = SocialProvider.getInstance(this);
        onePlusApplication = OnePlusNikePlusApplication.getInstance(this);
        trackManager = TrackManager.getInstance(this);
        // requestWindowFeature must run before setContentView, or Android throws an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.connection_external_network);
        webView = (WebView)findViewById(R.id.webview_external);
        // The window is stretched to the whole screen and whatever lies behind it is dimmed by 80
        // percent.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount=0.8f;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        // NOT_TOUCH_MODAL lets touches outside this window's bounds go to the windows behind it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        // The result is null if the extra is missing. The same string is parsed again in
        // navigatorDidComplete and is echoed back in the cancel and error results.
        socialNetwork = getIntent().getStringExtra(SOCIAL_NETWORK_EXTRA);
        onePlusApplication.startLink(socialNetwork, webView, this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        trackManager.startActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        trackManager.stopActivity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the application object, whatever its request code.
        onePlusApplication.onActivityResult(requestCode, resultCode, data);
    }

    private void showLoadingDialog() {

        // The dialog is created once and reused on later loads. It is indeterminate and not
        // cancelable, so the back key cannot close it, which leaves the cancel listener with
        // nothing to do.
        if (null == loadingDialog) {
            loadingDialog = ProgressDialog.show(this, "",
                    this.getString(R.string.activity_loading_runs_dialog1), true, false,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
        } else {
            loadingDialog.show();
        }

    }

    private void hideLoadingDialog() {

        // Nothing is dismissed while the activity is finishing, because onDestroy dismisses the
        // dialog in that case.
        if (loadingDialog != null && loadingDialog.isShowing() && !this.isFinishing()) {
            loadingDialog.dismiss();
        }

    }

    @Override
    public boolean navigatorShouldStartLoad(SocialLogInNavigator navigator, SocialLogInScreen screen) {
        // Every page load is allowed.
        return true;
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
    public void navigatorDidCancel(SocialLogInNavigator navigator) {
        Intent intent = new Intent();
        intent.putExtra(SOCIAL_NETWORK_EXTRA, socialNetwork);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    public void navigatorDidComplete(SocialLogInNavigator navigator) {
        // The extra must exactly match a SocialNetwork constant name, as produced by name() in the
        // success path.
        SocialNetwork interestedNetwork = SocialNetwork.valueOf(socialNetwork);

        socialProvider.connect(interestedNetwork, new SocialProvider.OnLoggedInListener() {
            @Override
            public void onLoggedIn(SocialNetwork socialNetwork) {
                Intent intent = new Intent();
                intent.putExtra(SOCIAL_NETWORK_EXTRA, socialNetwork.name());
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError() {
                Intent intent = new Intent();
                intent.putExtra(SOCIAL_NETWORK_EXTRA, socialNetwork);
                setResult(RESULT_ERROR, intent);
                finish();
            }
        });
    }

    /**
     * Navigator errors end nothing and set no result, so the activity stays open.
     */
    @Override
    public void navigatorDidFailWithError(SocialLogInNavigator navigator, String error, String error_description) {
        //intentionally blank
    }

    @Override
    public void navigatorDidAuthenticateUser(SocialLogInNavigator navigator, User user) {
        //intentionally blank
    }

    @Override
    public boolean navigatorShouldDisableFastAppSwitchingForNetwork(String name) {
        // This returns true for every network name.
        return true;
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

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so that its window is not left attached
        // to a destroyed activity.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

}
