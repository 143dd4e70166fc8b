/*
 * Keeps one process-wide Context in a static field, reaches system services through it, and saves
 * the latest error to shared preferences. The file, sensor and location getters dereference that
 * field, so setContext must run first; hasContext reports whether it has.
 */
package com.telnonex.support;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.SystemClock;

import java.io.File;

public class AppEnvironment {

	private static Context context;
	public static void setContext(Context newContext) { context = newContext; }
	public static Context getContext() { return context; }
	public static File getFilesDirectory() { return context.getFilesDir(); }
	public static SensorManager getSensorManager() { return (SensorManager)context.getSystemService(Context.SENSOR_SERVICE); }
	public static LocationManager getLocationManager() { return (LocationManager)context.getSystemService(Context.LOCATION_SERVICE); }
	public static boolean hasContext() { return context != null; }
	public static long getUptimeMillis() { return SystemClock.uptimeMillis(); }

	@SuppressLint("InlinedApi")
	public static void saveError(String source, String desc, Throwable exception) {
		final String KEY_NAME = "MotionXError";	
		// From API 11 on, multi-process mode is used so that other processes reading this
		// preference file see the write; older versions fall back to private mode.
		int mode = Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE;		
		if (context != null) {
			SharedPreferences prefs = context.getSharedPreferences(KEY_NAME, mode);
			SharedPreferences.Editor editor = prefs.edit();
			// The same fixed keys are overwritten on every call, so only the latest error
			// survives; null text is stored as an empty string.
			editor.putString("SOURCE", source == null ? "" : source);
			editor.putString("DESC", desc == null ? "" : desc);
			if (exception != null) {
				editor.putString("EXCEP", exception.toString());
				StackTraceElement[] stack = exception.getStackTrace();
				String line = null;
				// Frames are joined in stack order, and each frame after the first goes on a new
				// line indented four spaces. An empty trace leaves line null.
				for (StackTraceElement element : stack) {
					if (line == null) {
						line = element.toString();
					} else {
						line += "\n    " + element.toString();						
					}
				}
				editor.putString("STACK", line);				
			} else {
				editor.putString("EXCEP", "");
				editor.putString("STACK", "");
			}		
			editor.commit();			
		}
	}
}
