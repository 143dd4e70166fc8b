/*
 * Watches the logging properties file. On a change, creation or deletion it stops watching and
 * asks the service to reload the file; loadProperties then starts a fresh observer, so each such
 * event replaces this one.
 */
package com.telnonex.applications.mxaeservice;

import android.os.FileObserver;

import java.io.File;

class LogFileObserver extends FileObserver
{
	final ActivityEngineService service;

	final File logFile;

	LogFileObserver(ActivityEngineService service, String path, int mode, File logFile)
	{
		super(path, mode);
		this.service = service;
		this.logFile = logFile;
	}

	@Override
	public void onEvent(int event, String path)
	{
		switch (event) {
		case MODIFY:
		case CREATE:
		case DELETE:
		case DELETE_SELF:
			stopWatching();
			service.loadProperties(logFile);
			break;
		default:
			break;
		}

	}
}
