/*
 * Exposes an ActivityEngine to other processes as the IActivityEngine binder stub. Calls that
 * report engine values pass straight to the engine. The calibrator, recorder, monitor and options
 * wrappers are built by getError the first time it runs, and stay null until then. stop terminates
 * the engine and clears the error and three of the wrappers, so a later getError initializes the
 * engine again and rebuilds them. Clients must call getError once before getCalibrator,
 * getRecorder, getMonitor or getOptions return anything but null.
 */
package com.telnonex.applications.mxaeservice.ipc;

import android.content.Context;
import android.os.Parcel;
import android.os.RemoteException;

import com.telnonex.mxae.ActivityEngine;
import com.telnonex.mxae.MXError;
import com.telnonex.support.Logger;

public class ActivityEngineImpl extends IActivityEngine.Stub {
    private static final Logger logger = Logger.getLogger(ActivityEngineImpl.class);
    private Calibrator2.Stub calibrator = null;
    private ActivityEngine activityEngine = null;
    /**
     * Null until getError has initialized the engine, and null again after stop; getError uses it
     * as its not-yet-initialized marker.
     */
    private MXError mxError = null;
    private ActivityMonitor2.Stub monitor = null;
    private ActivityRecorder2.Stub recorder = null;
    private IActivityEngineOptions.Stub engineOptions = null;

    /**
     * Rejects a null engine or a null context with IllegalArgumentException before any field is
     * set.
     */
    public ActivityEngineImpl(ActivityEngine ae, Context c) {
        if (ae == null) {
            throw new IllegalArgumentException("ActivityEngineImpl CONSTRUCTOR: cannot construct with null ActivityEngine");
        } else if (c == null) {
            throw new IllegalArgumentException("ActivityEngineImpl CONSTRUCTOR: cannot construct with null Context");
        } else {
            this.activityEngine = ae;
            // The options object is not kept in a field; getError later obtains options through
            // ActivityEngineServiceOptions.getInstance().
            new ActivityEngineServiceOptions(c, this);
        }
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        try {
            // Dispatch is left to IActivityEngine.Stub, and runtime exceptions are rethrown
            // unchanged.
            return super.onTransact(code, data, reply, flags);
        } catch (RuntimeException e) {
            throw e;
        }
    }

    @Override
    public RemoteableMXError getError() {
        synchronized (this) {
            // The engine is initialized once; the remote wrappers are built on first use
            if (this.mxError == null) {
                this.mxError = this.activityEngine.initialize();
                ActivityEngineServiceOptions options = ActivityEngineServiceOptions.getInstance();
                this.engineOptions = new ActivityEngineOptionsStubImpl(options);
                this.calibrator = new CalibratorImpl(this.activityEngine.getCalibrator());
                // The cast requires the engine's recorder to be the engine's ActivityRecorderImpl; any
                // other type throws ClassCastException here.
                com.telnonex.activityengine.ActivityRecorderImpl ari = (com.telnonex.activityengine.ActivityRecorderImpl) this.activityEngine.getActivityRecorder();
                // The engine-side recorder gets the same options instance that the recorder and
                // monitor wrappers below receive.
                ari.setOptions(options);
                this.recorder = new ActivityRecorderImpl(ari, options);
                this.monitor = new ActivityMonitorImpl(this.activityEngine.getActivityMonitor(), options);
            }
        }
        // Each call returns a new RemoteableMXError around the stored result, so repeated calls
        // report the first initialize result until stop clears it.
        return new RemoteableMXError(this.mxError);
    }

    @Override
    public void flush() {
        this.activityEngine.flush();
    }

    @Override
    public void stop() {
        // The engine is terminated before the wrappers are cleared. engineOptions is left
        // as it is.
        this.activityEngine.terminate();
        synchronized (this) {
            this.mxError = null;
            this.calibrator = null;
            this.recorder = null;
            this.monitor = null;
        }
    }

    @Override
    public Calibrator2 getCalibrator() {
        // Returns null before the first getError and after stop, as do getRecorder and getMonitor.
        return this.calibrator;
    }

    @Override
    public ActivityRecorder2 getRecorder() {
        return this.recorder;
    }

    @Override
    public ActivityMonitor2 getMonitor() {
        return this.monitor;
    }

    @Override
    public IActivityEngineOptions getOptions() {
        // Unlike the other three wrappers, this one survives stop and is replaced only when
        // getError initializes again.
        return this.engineOptions;
    }

    @Override
    public double getCurrentSpeed() {
        // These queries and enableLocations go straight to the engine, without the initialization
        // check that getError performs.
        return this.activityEngine.getCurrentSpeed();
    }

    @Override
    public int getCurrentCadence() {
        return this.activityEngine.getCurrentCadence();
    }

    @Override
    public int getEngineState() {
        return this.activityEngine.getEngineState();
    }

    @Override
    public boolean enableLocations(boolean enable) {
        return this.activityEngine.enableLocations(enable);
    }

    @Override
    public int areBackgroundSensorsSupported() {
        return this.activityEngine.areBackgroundSensorsSupported();
    }

    @Override
    public int getCurrentElevation() {
        return this.activityEngine.getCurrentElevation();
    }
}
