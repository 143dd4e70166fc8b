/*
 * Reloads the logging configuration from the file path in the data URI of a broadcast sent with
 * the service's properties action.
 */
package com.telnonex.applications.mxaeservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.telnonex.support.Logger;

import java.io.FileInputStream;
import java.io.InputStream;

class PropertiesReceiver extends BroadcastReceiver
{
	final ActivityEngineService service;

	PropertiesReceiver(ActivityEngineService service)
	{
		super();
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Uri propFile = intent.getData();
		InputStream is;
		// An intent without data fails on getPath inside this try, so the error is printed and
		// ignored, as for an unreadable file.
		try {
			is = new FileInputStream(propFile.getPath());
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		try {
			Logger.loadConfig(is);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The stream is closed whether or not loading succeeded.
			try {
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
