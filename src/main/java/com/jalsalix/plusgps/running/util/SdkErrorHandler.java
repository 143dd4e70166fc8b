/*
 * Shows an exception as a long toast. The text is the exception's message, or the unknown-error
 * string resource when the message is null.
 */
package com.jalsalix.plusgps.running.util;

import android.content.Context;
import android.widget.Toast;

import com.jalsalix.plusgps.R;

public class SdkErrorHandler {

    public static void showToastError(final Context context, Exception e) {
        Toast.makeText(context, getMessage(context, e), Toast.LENGTH_LONG)
        .show();
    }

    public static String getMessage(final Context context, Exception e) {
        return ((e.getMessage() != null) ? e.getMessage() : context
                .getString(R.string.unknow_error));
    }

}
