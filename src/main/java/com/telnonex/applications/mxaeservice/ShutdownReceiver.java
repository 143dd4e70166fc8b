/*
 * When the device shuts down, flushes the engine if the service still holds one and schedules the
 * restart alarm when the options ask for it.
 */
package com.telnonex.applications.mxaeservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ShutdownReceiver extends BroadcastReceiver
{
	final ActivityEngineService service;

	ShutdownReceiver(ActivityEngineService service)
	{
		super();
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (service.engine != null) {
			service.engine.flush();
		}
		service.flushIfNeeded();
	}
}
