/*
 * Shows a dialog for picking an outdoor or indoor run location and reports the choice to the host
 * activity. newInstance stores the current location code in the fragment arguments, and
 * onCreateDialog reads it back to preselect a radio button. A click listener shared by both rows
 * and both radio buttons updates the check, notifies the listener and dismisses the dialog.
 * onAttach binds the host activity as the listener and onDetach clears it.
 */
package com.jalsalix.plusgps.runsetup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.common.util.CustomFont;
import com.jalsalix.plusgps.model.RunLocation;

/**
 * Run location selection dialog.
 */
public class LocationSelectionDialog extends DialogFragment {

    private static final String KEY_TYPE_TO_CHECK = "typeToCheck";

    /**
     * The activity that creates an instance of this dialog fragment must
     * implement this interface in order to receive event callbacks.
     */
    public interface OnLocationSelectionListener {
        void onLocationTypeChanged(RunLocation type);
    }

    /**
     * Set in onAttach and cleared in onDetach, which is why the click handler null-checks it.
     */
    OnLocationSelectionListener mListener;

    private RadioButton mOutdoorRadio;
    private RadioButton mIndoorRadio;

    /**
     * Creates a new instance of a location selection dialog.
     *
     * @param typeToCheck The current run location type
     */
    public static LocationSelectionDialog newInstance(int typeToCheck) {

        // Keeping the code in the arguments bundle rather than in a field lets the framework
        // restore it when the fragment is recreated.
        LocationSelectionDialog frag = new LocationSelectionDialog();
        Bundle args = new Bundle();
        args.putInt(KEY_TYPE_TO_CHECK, typeToCheck);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final int typeToCheck = getArguments().getInt(KEY_TYPE_TO_CHECK);
        final Activity activity = getActivity();

        // Get the layout inflater
        LayoutInflater inflater = activity.getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.location_picker_dialog, null);
        RelativeLayout outdoorRoot = (RelativeLayout) dialogView.findViewById(R.id.outdoor_root);
        RelativeLayout indoorRoot = (RelativeLayout) dialogView.findViewById(R.id.indoor_root);
        mOutdoorRadio = (RadioButton) dialogView.findViewById(R.id.outdoor_radio);
        mIndoorRadio = (RadioButton) dialogView.findViewById(R.id.indoor_radio);

        Typeface tradeGothicFont = CustomFont.getTradegothic(activity);
        ((TextView) dialogView.findViewById(R.id.outdoor_text)).setTypeface(tradeGothicFont);
        ((TextView) dialogView.findViewById(R.id.indoor_text)).setTypeface(tradeGothicFont);

        // Preselects from the stored code. checkType treats every value other than INDOORS as
        // outdoors.
        checkType(RunLocation.fromInt(typeToCheck));

        View.OnClickListener toggleLocationListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // findViewById on a view matches the view itself first, so the test is true for
                // the outdoor row or the outdoor radio. Any other clicked view maps to INDOORS;
                // for example, a tap on indoor_root yields INDOORS.
                checkType(view == mOutdoorRadio || view == view.findViewById(R.id.outdoor_root) ? RunLocation.OUTDOORS : RunLocation.INDOORS);

                if (mListener != null) {
                    mListener.onLocationTypeChanged(view == mOutdoorRadio || view == view.findViewById(R.id.outdoor_root) ? RunLocation.OUTDOORS : RunLocation.INDOORS);
                }

                // The dialog closes right after a selection, so each pick reports at most one
                // change.
                LocationSelectionDialog.this.dismiss();
            }
        };

        outdoorRoot.setOnClickListener(toggleLocationListener);
        mOutdoorRadio.setOnClickListener(toggleLocationListener);
        indoorRoot.setOnClickListener(toggleLocationListener);
        mIndoorRadio.setOnClickListener(toggleLocationListener);

        // Cancel only dismisses, so the listener hears nothing and the previous location stays in
        // place.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        LocationSelectionDialog.this.dismiss();
                    }
                })
                .setView(dialogView)
                .create();

        return dialog;
    }

    /**
     * Sets both buttons explicitly so that exactly one is checked.
     */
    final void checkType(RunLocation type) {
        if (type == RunLocation.INDOORS) {
            mOutdoorRadio.setChecked(false);
            mIndoorRadio.setChecked(true);
        } else {
            mOutdoorRadio.setChecked(true);
            mIndoorRadio.setChecked(false);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host activity that does not implement the interface fails here, at attach time,
            // with a descriptive ClassCastException rather than at the first click.
            mListener = (OnLocationSelectionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnLocationSelectionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference keeps later clicks from reaching the detached activity.
        mListener = null;
    }
}
