/*
 * Restarts the service when the restart alarm fires. It copies the alarm_message extra onto the
 * start intent, so handleIntent can tell an alarm restart from other starts.
 */
package com.telnonex.applications.mxaeservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telnonex.applications.mxaeservice.ipc.ActivityEngineServiceOptions;
import com.telnonex.applications.mxaeservice.ipc.ActivityEngineShim;
import com.telnonex.support.Logger;

public class AlarmReceiver extends BroadcastReceiver
{
	private static final Logger log = Logger.getLogger(AlarmReceiver.class);
	@Override
	public void onReceive(Context context, Intent intent)
	{
		final ActivityEngineServiceOptions options = ActivityEngineServiceOptions.getInstance();
		if (options != null) {
		}

		String msg = intent.getExtras().getString("alarm_message");

		final Intent service = new Intent();
		// Uses the action from the app's meta-data, limited to this package, matching how the
		// service starts itself.
		service.setAction(ActivityEngineShim.getMetaDataString(context));
		service.putExtra("alarm_message", msg);
		service.setPackage(context.getPackageName());
		context.startService(service);

	}
}
