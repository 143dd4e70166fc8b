/*
 * Builds a title-less dialog whose whole content is the nikefuel_info_popup layout, and dismisses
 * the fragment when that content is tapped.
 */
package com.jalsalix.plusgps.profile;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.jalsalix.plusgps.R;

/**
 * The NikeFuel explanation over the profile, closed by a tap anywhere on it.
 */
public class NikeFuelInfoDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // The title feature has to be requested before setContentView, which comes below;
        // requesting it after the content is set makes the framework throw.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = getActivity().getLayoutInflater().inflate(R.layout.nikefuel_info_popup, null);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        dialog.setContentView(v);
        return dialog;
    }
}
