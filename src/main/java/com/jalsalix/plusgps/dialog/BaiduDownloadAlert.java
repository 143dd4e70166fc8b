/*
 * Shows a single-button alert whose button opens a fixed download address with an ACTION_VIEW
 * intent, leaving the system to choose the app that handles it. Callers get it from newInstance
 * and show it like any DialogFragment.
 */
package com.jalsalix.plusgps.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jalsalix.plusgps.R;

/**
 * A simple alert class for showing a prompt for those in China to download
 * the baidu apk.
 *
 */
public class BaiduDownloadAlert extends DialogFragment {

    /**
     * The baidu apk location.
     */
    private static final String KEY_BAIDU_APK_LOCATION = "http://downloads.example/running/android/gear/baidu";

    /**
     * Creates an instance of this class.
     */
    public static BaiduDownloadAlert newInstance() {
        return new BaiduDownloadAlert();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Parsed on each dialog creation and captured as a final local by the button listener.
        final Uri baiduUri = Uri.parse(KEY_BAIDU_APK_LOCATION);

        return new AlertDialog.Builder(getActivity())
            .setTitle(R.string.play_services_china_dialog_title)
            .setMessage(R.string.play_services_china_dialog_message)
            .setPositiveButton(R.string.play_services_china_dialog_button, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // If nothing on the device handles this address, startActivity throws
                    // ActivityNotFoundException; no catch is made here.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(baiduUri);
                    startActivity(intent);
                }

            }).create();

    }

}
