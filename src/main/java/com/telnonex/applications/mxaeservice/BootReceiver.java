/*
 * Starts the service when this broadcast arrives. The action comes from the app's meta-data, and
 * the intent is restricted to this package so only this app's service can match.
 */
package com.telnonex.applications.mxaeservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telnonex.applications.mxaeservice.ipc.ActivityEngineShim;
import com.telnonex.support.Logger;

public class BootReceiver extends BroadcastReceiver
{
	private static final Logger log = Logger.getLogger(BootReceiver.class);
	@Override
	public void onReceive(Context context, Intent intent)
	{
		final Intent service = new Intent();
		service.setAction(ActivityEngineShim.getMetaDataString(context));
		service.setPackage(context.getPackageName());
		context.startService(service);
	}
}
