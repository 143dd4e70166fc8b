/*
 * Gives a fitness-connection helper whose constructor and instance methods have empty bodies, so
 * calling them has no effect.
 */
package com.jalsalix.plusgps.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jalsalix.temp.Log;

public class GFitHelper {

    public GFitHelper(Context context) {}

    public void showGFitReconnectIfNecessary(){}

    public void connectGoogleApiClient(boolean b) {}

    public void disconnectGoogleApiClient(){}

    public void setDeclinedGFit(boolean b){}

    /**
     * Logs an error tagged with the caller's class name, attaching a new Exception so the log
     * shows the call stack, then returns null.
     */
    public static Intent getGoogleFitIntent(Activity activity) {
        Log.e(activity.getClass().getSimpleName(), "Baidu called showGoogleFitDialog", new Exception());
        return null;
    }
}
