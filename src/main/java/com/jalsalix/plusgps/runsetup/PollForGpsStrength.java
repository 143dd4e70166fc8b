/*
 * Polls the run engine's GPS signal on the Timer's background thread every two seconds, starting
 * at once, and sends each reading to the Handler as a Message whose Bundle holds the double under
 * "gps_signal". stop() cancels the Timer, and a cancelled java.util.Timer cannot schedule again,
 * so start() cannot be used after it.
 */
package com.jalsalix.plusgps.runsetup;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.crittercism.app.Crittercism;
import com.jalsalix.plusgps.runengine.IRunEngine;

import java.util.Timer;
import java.util.TimerTask;

public class PollForGpsStrength extends Timer {

    private static final int UPDATE_INTERVAL = 2000; // updates every 2s
    Handler handler;
    IRunEngine runEngine;
    Bundle data;
    Message message;
    
    public PollForGpsStrength(Handler handler, IRunEngine runEngine) {
        super();
        this.handler = handler;
        this.runEngine = runEngine;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void start() {
        schedule(new TimerTask() {
            public void run() {
                if(null != runEngine){
                    // A fresh Message and Bundle are built on every tick because a Message handed
                    // to sendMessage belongs to the queue and cannot be filled again.
                    message = new Message();
                    data = new Bundle();
                    final double gpsSignal = runEngine.getGPSSignal();
                    data.putDouble("gps_signal", gpsSignal);
                    message.setData(data);
                    handler.sendMessage(message);
                } else {
                    // With no engine, polling ends at the first tick instead of failing every two
                    // seconds, and the null is reported as a handled exception.
                    stop();
                    Crittercism.logHandledException(new NullPointerException());
                }

            }
        }, 0, UPDATE_INTERVAL);
    }

    public void stop() {
        cancel();
        purge();
    }
}
