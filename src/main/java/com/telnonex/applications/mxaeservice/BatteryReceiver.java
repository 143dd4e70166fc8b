/*
 * On a battery change broadcast with a raw level of 1 or less, flushes the engine if the service
 * still holds one and lets the service schedule its restart alarm.
 */
package com.telnonex.applications.mxaeservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BatteryReceiver extends BroadcastReceiver
{
	final ActivityEngineService service;

	BatteryReceiver(ActivityEngineService service)
	{
		super();
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// A missing level reads as 100 and never triggers. The level is not divided by the scale
		// extra.
		int loggingLevel = intent.getIntExtra("level", 100);
		if (loggingLevel <= 1) {
			if (service.engine != null) {
				service.engine.flush();
			}
			service.flushIfNeeded();
		}
	}
}
