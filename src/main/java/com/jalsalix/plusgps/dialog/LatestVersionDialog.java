package com.jalsalix.plusgps.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.jalsalix.plusgps.R;
import com.jalsalix.temp.Log;

/**
 * Tells that a newer version of the app is out; OK opens the app's store page.
 */
public class LatestVersionDialog {

    private static final String TAG = LatestVersionDialog.class.getSimpleName();

    /**
     * The store of this build (the baidu flavour), as in the home screen's rate prompt.
     */
    private static final String BAIDU_STORE_URL = "http://mobile-content.example/running/android/gear/baidu";

    private final Activity activity;

    public LatestVersionDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.latest_version_title)
                .setMessage(R.string.latest_version_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(BAIDU_STORE_URL)));
                        } catch (ActivityNotFoundException e) {
                            Log.e(TAG, "failed to open the store url", e);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
