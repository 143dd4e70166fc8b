package com.jalsalix.plusgps.running.activity;

import android.app.Activity;
import android.app.ProgressDialog;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.running.games.spice.RunningSpiceManager;

/**
 * Base for screens that send RoboSpice requests: the spice manager runs from onStart to onStop,
 * and a loading dialog can be shown while a request is out.
 */
public abstract class RoboSpiceActivity extends Activity {

    protected RunningSpiceManager spiceManager = new RunningSpiceManager();

    protected ProgressDialog loadingDialog;

    @Override
    protected void onStart() {
        super.onStart();
        spiceManager.start(this);
    }

    @Override
    protected void onStop() {
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onStop();
    }

    @Override
    protected void onPause() {
        hideLoadingDialog();
        super.onPause();
    }

    protected void showLoadingDialog() {
        // The dialog is indeterminate and cannot be cancelled by the user. It is dismissed in
        // onPause.
        if (!isFinishing()) {
            loadingDialog = ProgressDialog.show(this, "", getString(R.string.loading), true, false);
        }
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
