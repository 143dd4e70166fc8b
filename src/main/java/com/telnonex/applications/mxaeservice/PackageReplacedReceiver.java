/*
 * Starts the service again from this broadcast. The action comes from the app's meta-data and the
 * intent is limited to this package; a null intent or null context does nothing.
 */
package com.telnonex.applications.mxaeservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telnonex.applications.mxaeservice.ipc.ActivityEngineShim;
import com.telnonex.support.Logger;

/**
 * Restart service when upgrading.
 */
public class PackageReplacedReceiver extends BroadcastReceiver
{
	private static final Logger log = Logger.getLogger(PackageReplacedReceiver.class);
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if ((intent == null) || (context == null)) {
			return;
		}

		final Intent service = new Intent();

		if (service != null) {
			final String svcName = ActivityEngineShim.getMetaDataString(context);

			service.setAction(svcName);
			service.setPackage(context.getPackageName());
			context.startService(service);
		}
	}
}
