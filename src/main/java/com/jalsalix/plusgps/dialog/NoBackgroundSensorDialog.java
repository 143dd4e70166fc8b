package com.jalsalix.plusgps.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.jalsalix.plusgps.R;

/**
 * A simple dialog class extending AlertDialog to inform the user that they don't
 * have a background sensor.
 */
public class NoBackgroundSensorDialog extends AlertDialog {

    /**
     * Constructor
     * @param context
     */
    public NoBackgroundSensorDialog(Context context) {
        super(context);
        // Both constructors run the same init, so only the theme differs.
        init(context);
    }

    /**
     * Constructor
     * @param context
     * @param themeResId
     */
    public NoBackgroundSensorDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    /**
     * Initialize the dialog with everything needed.
     * @param context
     */
    private void init(Context context) {

        // Back can cancel the dialog while taps outside cannot.
        setCancelable(true);
        setCanceledOnTouchOutside(false); // Touching outside does not dismiss
        setTitle(R.string.alert_no_background_sensors_title);
        setMessage(context.getString(R.string.alert_no_background_sensors_description));


        // The only button, and it just dismisses; it triggers no other action.
        setButton(DialogInterface.BUTTON_NEUTRAL, context.getString(R.string.run_setup_gps_continue), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

    }

}
