/*
 * Shows a dialog for picking portrait, right armband or left armband screen orientation and
 * reports the pick to the host activity. newInstance stores the current orientation code in the
 * fragment arguments, and onCreateDialog reads it back through ScreenOrientation.fromValue to
 * preselect a radio button. One click listener, shared by the three rows and the three radio
 * buttons, checks the chosen option, notifies the listener and dismisses the dialog. onAttach
 * binds the host activity as the listener and onDetach clears it.
 */
package com.jalsalix.plusgps.runsetup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.model.ScreenOrientation;

/**
 * Orientation selection dialog.
 */
public class OrientationSelectionDialog extends DialogFragment {

    public static final String KEY_TYPE_TO_CHECK = "typeToCheck";
    /**
     * The activity that creates an instance of this dialog fragment must
     * implement this interface in order to receive event callbacks.
     */
    public interface OnOrientationSelectionListener {
        void onOrientationTypeChanged(ScreenOrientation type);
    }

    /**
     * Null before onAttach and after onDetach, hence the null check in the click handler.
     */
    OnOrientationSelectionListener mListener;

    private RadioButton mPortraitRadio;
    private RadioButton mRightArmbandRadio;
    private RadioButton mLeftArmbandRadio;

    /**
     * Creates a new instance of a orientation selection dialog.
     * @param typeToCheck Current orientation type.
     */
    public static OrientationSelectionDialog newInstance(int typeToCheck) {

        // The code lives in the arguments bundle so the framework restores it if the fragment is
        // recreated.
        OrientationSelectionDialog frag = new OrientationSelectionDialog();
        Bundle args = new Bundle();
        args.putInt(KEY_TYPE_TO_CHECK, typeToCheck);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final int typeToCheck = getArguments().getInt(KEY_TYPE_TO_CHECK);

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.orientation_picker_dialog, null);
        RelativeLayout portraitRoot = (RelativeLayout)dialogView.findViewById(R.id.portrait_root);
        RelativeLayout armbandRightRoot = (RelativeLayout)dialogView.findViewById(R.id.armband_right_root);
        RelativeLayout armbandLeftRoot = (RelativeLayout)dialogView.findViewById(R.id.armband_left_root);
        mPortraitRadio = (RadioButton) dialogView.findViewById(R.id.portrait_radio);
        mRightArmbandRadio = (RadioButton) dialogView.findViewById(R.id.armband_right_radio);
        mLeftArmbandRadio = (RadioButton) dialogView.findViewById(R.id.armband_left_radio);

        // fromValue turns the stored int back into an orientation. checkType falls back to
        // portrait for anything but the two armband values.
        checkType(ScreenOrientation.fromValue(typeToCheck));

        View.OnClickListener toggleOrientationListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The chain tests portrait first, then right armband, and sends every other view
                // to ARMBAND_LEFT. Because view.findViewById matches the view itself, a row and
                // its radio select the same value. For example, a tap on armband_right_root is
                // neither the portrait radio nor the portrait row, so it yields ARMBAND_RIGHT.
                checkType(view == mPortraitRadio || view == view.findViewById(R.id.portrait_root)
                        ? ScreenOrientation.PORTRAIT : view == mRightArmbandRadio || view == view.findViewById(R.id.armband_right_root)
                        ? ScreenOrientation.ARMBAND_RIGHT : ScreenOrientation.ARMBAND_LEFT);

                if (mListener != null) {
                    // The same chain is evaluated again for the listener, so both expressions must
                    // be kept in step when the options change.
                    mListener.onOrientationTypeChanged(view == mPortraitRadio || view == view.findViewById(R.id.portrait_root)
                            ? ScreenOrientation.PORTRAIT : view == mRightArmbandRadio || view == view.findViewById(R.id.armband_right_root)
                            ? ScreenOrientation.ARMBAND_RIGHT : ScreenOrientation.ARMBAND_LEFT);
                }

                // The dialog is dismissed after every pick, so one tap reports one change.
                OrientationSelectionDialog.this.dismiss();
            }
        };

        mPortraitRadio.setOnClickListener(toggleOrientationListener);
        portraitRoot.setOnClickListener(toggleOrientationListener);
        mRightArmbandRadio.setOnClickListener(toggleOrientationListener);
        armbandRightRoot.setOnClickListener(toggleOrientationListener);
        mLeftArmbandRadio.setOnClickListener(toggleOrientationListener);
        armbandLeftRoot.setOnClickListener(toggleOrientationListener);

        // Cancel dismisses without calling the listener, so the previous orientation is kept.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setNegativeButton(getString(R.string.activity_item_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        OrientationSelectionDialog.this.dismiss();
                    }
                })
                .setView(dialogView).create();

        return dialog;
    }

    /**
     * Sets all three buttons each time so that exactly one stays checked.
     */
    final void checkType(ScreenOrientation type) {
        if (type == ScreenOrientation.ARMBAND_RIGHT) {
            mPortraitRadio.setChecked(false);
            mRightArmbandRadio.setChecked(true);
            mLeftArmbandRadio.setChecked(false);
        } else if (type == ScreenOrientation.ARMBAND_LEFT) {
            mPortraitRadio.setChecked(false);
            mRightArmbandRadio.setChecked(false);
            mLeftArmbandRadio.setChecked(true);
        } else {
            mPortraitRadio.setChecked(true);
            mRightArmbandRadio.setChecked(false);
            mLeftArmbandRadio.setChecked(false);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Casting at attach time makes a host activity without the interface fail at once with
            // a ClassCastException rather than at the first click.
            mListener = (OnOrientationSelectionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnLocationSelectionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops callbacks from reaching a detached activity.
        mListener = null;
    }
}
