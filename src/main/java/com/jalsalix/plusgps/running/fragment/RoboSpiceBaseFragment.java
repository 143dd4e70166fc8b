package com.jalsalix.plusgps.running.fragment;

import android.app.ProgressDialog;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.running.games.spice.RunningSpiceManager;

/**
 * Base for fragments that send RoboSpice requests: the spice manager runs from onStart to onStop,
 * and a loading dialog can be shown while a request is out.
 */
public abstract class RoboSpiceBaseFragment extends BaseFragment {

    protected RunningSpiceManager spiceManager = new RunningSpiceManager();

    protected ProgressDialog loadingDialog;

    @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(getActivity());
    }

    @Override
    public void onStop() {
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onStop();
    }

    @Override
    public void onPause() {
        hideLoadingDialog();
        super.onPause();
    }

    public void showLoadingDialog() {
        // Only while attached; the dialog is dismissed in onPause.
        if (activity != null && !activity.isFinishing()) {
            loadingDialog = ProgressDialog.show(activity, "", getString(R.string.loading), true, false);
        }
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
