/*
 * Shows a string resource as a long toast for errors with known messages.
 */
package com.jalsalix.plusgps.running;

import android.content.Context;
import android.widget.Toast;

public class ExceptionManager {
	public static void toastKnownError(Context context, int resId){
		Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
	}
}
