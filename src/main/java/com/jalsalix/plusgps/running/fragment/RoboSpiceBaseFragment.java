package com.jalsalix.plusgps.running.fragment;

import android.app.Activity;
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
        // Callers call it from background threads (the friends loader): the dialog is made on the
        // activity's UI thread, only while attached; it is dismissed in onPause.
        final Activity host = activity;
        if (host != null && !host.isFinishing()) {
            host.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity == host && !host.isFinishing()) {
                        loadingDialog = ProgressDialog.show(host, "", host.getString(R.string.loading), true, false);
                    }
                }
            });
        }
    }

    public void hideLoadingDialog() {
        // On the UI thread as well, so that it comes after a show posted there.
        Runnable hide = new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        };
        if (activity != null) {
            activity.runOnUiThread(hide);
        } else {
            hide.run();
        }
    }
}
