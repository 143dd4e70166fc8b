/*
 * A Timer that, once started, sends the run engine's GPS signal to a Handler right away and then
 * every 2000 ms, as a double under "gps_signal". setHandler redirects later ticks; stop cancels
 * the Timer, and after that start throws IllegalStateException.
 */
package com.jalsalix.plusgps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalsalix.plusgps.runengine.RunEngine;

import java.util.Timer;
import java.util.TimerTask;

public class ScheduledBackgroundTask extends Timer {

	private static final int UPDATE_INTERVAL = 2000;
	Handler handler;
	Message message;
	Bundle data;
	RunEngine runEngine;

	public ScheduledBackgroundTask(Handler handler, RunEngine runEngine) {
		this.handler = handler;
		this.runEngine = runEngine;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void start() {
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// A new Message is made for each tick because a Message already sent to a Handler
				// cannot be reused.
				message = new Message();
				data = new Bundle();

				double gpsSignal = runEngine.getGPSSignal();
				data.putDouble("gps_signal", gpsSignal);
				message.setData(data);
				handler.sendMessage(message);
			}
		};
		this.schedule(task, 0, UPDATE_INTERVAL);
	}

	public void stop() {
		this.cancel();
		this.purge();
	}
}
