/*
 * Runs an Android bound service that sits between the run engine and the screens that display a
 * run. Commands from clients come in through the binder, RunControllerImpl, and are queued on a
 * RunServiceWorker. Engine callbacks reach the shared Observer, which also posts them to the
 * worker, so run state, the current Run and the track list change in one queue order. Each client
 * command waits on a CountDownLatch until the matching engine callback fires. Results and updates
 * reach each registered listener through its Handler, or are delivered inline when no Handler was
 * given.
 */
package com.jalsalix.plusgps.run2.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.telnonex.mxae.ActivityRecordState;
import com.telnonex.mxae.ActivityRecording;
import com.telnonex.mxae.RecordingType;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dataprovider.ChallengeProvider;
import com.jalsalix.plusgps.dataprovider.CoachProvider;
import com.jalsalix.plusgps.dataprovider.RunProvider;
import com.jalsalix.plusgps.i18n.LocalizedAssetManager;
import com.jalsalix.plusgps.model.WayPoint;
import com.jalsalix.plusgps.model.challenge.RunChallenge;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.plusgps.motionengine.MotionEngineObserver;
import com.jalsalix.plusgps.motionengine.events.LocationChangeEvent;
import com.jalsalix.plusgps.motionengine.events.MotionSummaryEvent;
import com.jalsalix.plusgps.motionengine.events.MotionUpdateEvent;
import com.jalsalix.plusgps.preference.SharedPreferencesWrapper;
import com.jalsalix.plusgps.run2.RunActivity2;
import com.jalsalix.plusgps.run2.RunConfiguration;
import com.jalsalix.plusgps.runengine.IRunEngine;
import com.jalsalix.plusgps.runengine.RunEngine;
import com.jalsalix.plusgps.runengine.RunEngineObserver;
import com.jalsalix.plusgps.util.TrackManager;
import com.jalsalix.plusgps.voice.engine.ios.VoiceOverManager;
import com.jalsalix.temp.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.CountDownLatch;

public class RunService extends Service {
    static final String TAG = RunService.class.getSimpleName();

    /**
     * Run being recorded; it is created or swapped inside mRunLock, either when a run starts or
     * when an active engine recording is recovered at initialization.
     */
    Run mCurrentRun;
    RunProvider mRunProvider;
    SharedPreferencesWrapper mPreferencesWrapper;
    VoiceOverManager mVoiceOverManager;
    IRunEngine mRunEngine;
    /**
     * Receives motion, location and finish events for mCurrentRun, always while mRunLock is held;
     * null until a run is started or recovered, which makes the observer skip update dispatch.
     */
    RunUpdater mRunUpdater;
    LocalizedAssetManager mAssetManager;
    CheersAdapter mCheersAdapter;
    /**
     * Configuration of the current run, needed by trackEvent; it must be assigned before any
     * analytics event is sent.
     */
    RunConfiguration mRunConfiguration;
    CoachProvider mCoachProvider;
    private TrackManager mTrackManager;

    private RunServiceWorker mWorker;
    /**
     * Handed to every bound client and passed back as the controller argument in every listener
     * callback.
     */
    final RunControllerImpl mBinder = new RunControllerImpl();
    /**
     * Each listener map pairs a listener with its Handler; a null Handler means the callback runs
     * inline on the thread doing the dispatch, which is the worker. Each map is locked on itself
     * for registration and dispatch.
     */
    final Map<RunController.RunStatsUpdateListener, Handler> mRunStatsUpdateListeners = new HashMap<RunController.RunStatsUpdateListener, Handler>();
    final Map<RunController.RunTrackUpdateListener, Handler> mRunTrackUpdateListeners = new HashMap<RunController.RunTrackUpdateListener, Handler>();
    final Map<RunController.StateChangedListener, Handler> mStateChangedListeners = new HashMap<RunController.StateChangedListener, Handler>();
    /**
     * Guards creation of mCurrentRun, RunUpdater calls and reads or appends of mTrackPoints, so
     * the stats and track snapshots are built from a consistent run.
     */
    final Object mRunLock = new Object();
    final Observer mObserver = new Observer();

    /**
     * Holds one of the RunController.STATE_* values and is changed only through setState. Its
     * starting value of UNKNOWN also keeps the service out of the foreground until a run becomes
     * active.
     */
    int mState = RunController.STATE_UNKNOWN;
    /**
     * Accumulated track, cleared when a run starts and rebuilt or extended on each motion update;
     * listeners get array copies, never this list.
     */
    final List<TrackPoint> mTrackPoints = new ArrayList<TrackPoint>();

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate()");

        // Every collaborator is a process-wide singleton obtained through this service's context.
        mRunEngine = RunEngine.getInstance(this);
        mRunProvider = RunProvider.getInstance(this);
        mPreferencesWrapper = SharedPreferencesWrapper.getInstance(this);
        mVoiceOverManager = VoiceOverManager.getInstance(this);
        mAssetManager = LocalizedAssetManager.getInstance(this);
        mCoachProvider = CoachProvider.getInstance(this);
        mTrackManager = TrackManager.getInstance(this);

        // All state-changing work is serialized through this worker; setState checks it via
        // throwIfNotSynchronized.
        mWorker = new RunServiceWorker();

        // handle run engine being initialized immediately or notification that it's ready
        mRunEngine.executeOnInitialized(new IRunEngine.RunEngineCommand() {
            @SuppressWarnings("boxing")
            @Override
            public void execute() {
                Log.d(TAG, "RunEngine initialized");
                onRunEngineInitialized();
            }
        });

        // listen to run engine callbacks
        mRunEngine.addObserver((MotionEngineObserver) mObserver);
        mRunEngine.addObserver((RunEngineObserver) mObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Casts pick which observer role is removed; both must go so the engine stops calling back
        // into a destroyed service.
        mRunEngine.removeObserver((MotionEngineObserver) mObserver);
        mRunEngine.removeObserver((RunEngineObserver) mObserver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind on [" + Thread.currentThread().getName() + "]");
        return mBinder;
    }

    /**
     * Decides the first real state on the worker. It is READY unless the engine already has an
     * active recording, as after the service is recreated mid-run. In that case it maps the
     * recording state, recovers or rebuilds the Run, reconstructs the updater, voice and cheers
     * helpers, and restarts the engine. Example: a recording in PAUSED state yields STATE_PAUSED,
     * which also puts the service in the foreground.
     */
    final void onRunEngineInitialized() {
        mWorker.post(new Runnable() {
            @Override
            public void run() {
                mark("initializing RunService");
                int state = RunController.STATE_READY;

                mRunEngine.setAutoPauseEnabled(mPreferencesWrapper.getAutoPause());

                // look for active run being managed by run engine
                if (mRunEngine.checkIsActive()) {
                    // dig into the run engine to determine current run state
                    ActivityRecording recording = mRunEngine.getRecording(mRunEngine.getRecordingId());
                    Log.d(TAG, "converting activity record state:" + recording.getState());
                    state = convertActivityRecordState(recording.getState());

                    // recover current run from run provider
                    mCurrentRun = mRunProvider.getCurrentRun();

                    // build run configuration based on user's saved preferences
                    mRunConfiguration = RunConfiguration.fromSharedPreferences(RunService.this).build();

                    if (mCurrentRun == null) {
                        // run provider hasn't initialized a run yet?
                        Log.w(TAG, "run provider has no current run");
                        // A run created here must carry the engine's recording id so it stays
                        // linked to the active recording.
                        long recordingId = mRunEngine.getRecordingId();
                        synchronized (mRunLock) {
                            mCurrentRun = mRunProvider.createNewRun(mRunConfiguration.challenge,
                                    mRunConfiguration.isCheersEnabled, mRunConfiguration.isIndoorRun);
                            mCurrentRun.setRecordingId(recordingId);
                        }
                    }
                    Log.d(TAG, "attaching to in progress run:" + mCurrentRun + " challenge:" + mRunConfiguration.challenge);

                    mVoiceOverManager.configure(mCurrentRun, mAssetManager.getLanguage());

                    // create a new run updater
                    mRunUpdater = new RunUpdater(getApplicationContext(), mCurrentRun);

                    // create a new cheers adapter
                    mCheersAdapter = new CheersAdapter(RunService.this, mCurrentRun);

                    // resume
                    mRunEngine.restart();
                }
                // Reached even when no run is active, moving UNKNOWN to READY and notifying any
                // state listeners already registered.
                setState(state);
            }
        });
    }

    private String getMusicModeForAnalyticsTracking() {
        return SharedPreferencesWrapper.getInstance(this).getMusicOptions().getMusicMode().name();
    }

    /**
     * Reports an analytics event together with mRunConfiguration and the current music mode;
     * runFinished distinguishes the end-of-run event.
     */
    final void trackEvent(final String event, final String page, final boolean runFinished) {
        mTrackManager.trackRun(mRunConfiguration, getMusicModeForAnalyticsTracking(), event, page, runFinished);
    }

    /**
     * Applies a state transition on the worker and fans it out to state listeners, with both new
     * and old values. Any state other than UNKNOWN or READY puts the service in the foreground, so
     * READY->STARTING starts the notification and STOPPING->READY removes it. Setting the same
     * state twice does nothing and notifies no one.
     */
    final void setState(final int state) {
        mWorker.throwIfNotSynchronized();

        if (mState == state) {
            Log.d(TAG, "ignoring redundant state change:" + state);
        } else {
            // remember the previous state
            int oldState = mState;
            // oldState is captured before the assignment so listeners receive the actual
            // transition, for example STARTED->PAUSING.
            mState = state;
            Log.v(TAG, "setting state:" + mState);

            if (mState != RunController.STATE_UNKNOWN && mState != RunController.STATE_READY) {
                startForeground();
            } else {
                stopForeground();
            }

            // notify state change listener subscribers
            final int newState = mState;
            synchronized (mStateChangedListeners) {
                for (Entry<RunController.StateChangedListener, Handler> entry : mStateChangedListeners.entrySet()) {
                    final RunController.StateChangedListener listener = entry.getKey();
                    Handler handler = entry.getValue();

                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mark("dispatching state change");
                                listener.onStateChanged(mBinder, newState, oldState);
                            }
                        });
                    } else {
                        // Inline dispatch happens while the map is being iterated under its own
                        // lock, so an inline listener runs before the next listener is reached.
                        mark("dispatching state change " + oldState + "->" + newState);
                        listener.onStateChanged(mBinder, newState, oldState);
                    }
                }
            }
        }
    }
    
    /**
     * Tracks whether startForeground has been applied, so repeated active states do not rebuild
     * the notification and repeated idle states do not call stopForeground again.
     */
    private boolean mIsForeground = false;

    private void startForeground() {
        if (!mIsForeground) {
            // Create notification to be displayed while the service runs
            Notification notification;

            String description = getString(R.string.notification_description);
            long currentTime = System.currentTimeMillis();

            String contentTitle = getString(R.string.notification_title);
            String contentText = getString(R.string.notification_description);

            // The PendingIntent to launch our activity if the user selects the notification
            Intent notificationIntent = new Intent(getApplicationContext(), RunActivity2.class);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses any existing PendingIntent for this
            // activity and updates its extras.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            notification = new Notification(R.drawable.notification_icon, description, currentTime);
            notification.setLatestEventInfo(this, contentTitle, contentText, contentIntent);

            // Set the notification to be persistent
            notification.flags |= Notification.FLAG_ONGOING_EVENT;

            try {
                // Notification id 2 identifies this service's foreground notification; a
                // NullPointerException from the call is swallowed.
                startForeground(2, notification);
            } catch (NullPointerException e) {
            }

            // The flag is set after the try even when the call threw, so a later active state will
            // not try again.
            mIsForeground = true;
        }
    }
    
    private void stopForeground() {
        if (mIsForeground) {
            try {
                stopForeground(true);
            } catch (NullPointerException e) {
            }

            mIsForeground = false;
        }
    }

    /**
     * Single engine observer for the service. Timer ticks go straight to voice-over on the
     * engine's calling thread, while pause/resume and motion/location events are posted to the
     * worker so they are ordered with client commands.
     */
    class Observer extends DefaultEngineObserver {
        private Observer() {}

        @Override
        public void onRunTimerTick(boolean isPreview) {
            // mVoiceOverManager is assigned in onCreate, so ticks arriving before that are
            // ignored.
            if (mVoiceOverManager != null) {
                mVoiceOverManager.onRunTimerTick(isPreview);
            }
        }

        @Override
        public void onAutoPause() {
            Log.d(TAG, "onAutoPause");
            mWorker.post(new Runnable() {
                @Override
                public void run() {
                    mark("auto pause");
                    // A manual pause is left as PAUSED; auto-pause only moves a run that is not
                    // paused in any form, for example STARTED->AUTO_PAUSED, and only then
                    // announces the pause.
                    if (mState != RunController.STATE_PAUSED && mState != RunController.STATE_AUTO_PAUSED) {
                        mVoiceOverManager.onRunPause();
                        setState(RunController.STATE_AUTO_PAUSED);
                    }
                }
            });
        }

        @Override
        public void onAutoResume() {
            Log.d(TAG, "onAutoResume");
            mWorker.post(new Runnable() {
                @Override
                public void run() {
                    mark("auto resume");
                    // Any state other than STARTED is moved to STARTED, including a manual PAUSED;
                    // a run already started is left alone and no resume is announced.
                    if (mState != RunController.STATE_STARTED) {
                        mVoiceOverManager.onRunResume();
                        setState(RunController.STATE_STARTED);
                    }
                }
            });
        }

        @Override
        public void onUpdate(final MotionUpdateEvent event) {
            mWorker.post(new Runnable() {
                public void run() {
                    mark("received MotionUpdateEvent");
                    if (mRunUpdater != null) {
                        final TrackPoint[] trackPoints;
                        synchronized (mRunLock) {
                            mRunUpdater.onUpdate(event);
                            // When the list is empty, for example right after startRun cleared it
                            // or after recovery, it is seeded from the run's stored waypoints
                            // instead of appending this event's coordinates. Later updates add one
                            // point each; 3 seeded waypoints plus 2 later updates give listeners a
                            // 5-element array.
                            if (mTrackPoints.size() == 0) {
                                // initialize track points from the current run's waypoints
                                for (WayPoint point : mCurrentRun.getGeo().getWaypoints()) {
                                    mTrackPoints.add(new TrackPoint(point));
                                }
                            } else {
                                mTrackPoints.add(new TrackPoint(event.getAltitudeMeters(), event.getLatitudeDegrees(), event.getLongitudeDegrees(), event.isSignalReacquired()));
                            }
                            // The array is copied inside the lock, so listeners on other threads
                            // never see later additions to mTrackPoints.
                            trackPoints = mTrackPoints.toArray(new TrackPoint[mTrackPoints.size()]);
                        }

                        // dispatch event
                        synchronized (mRunTrackUpdateListeners) {
                            for (Entry<RunController.RunTrackUpdateListener, Handler> entry : mRunTrackUpdateListeners.entrySet()) {
                                final RunController.RunTrackUpdateListener listener = entry.getKey();
                                Handler handler = entry.getValue();
                                
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mark("dispatching track updated");
                                            listener.onRunUpdated(mBinder, trackPoints);
                                        }
                                    });
                                } else {
                                    mark("dispatching track updated");
                                    listener.onRunUpdated(mBinder, trackPoints);
                                }
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onLocationChange(final LocationChangeEvent event) {
            mWorker.post(new Runnable() {
                public void run() {
                    mark("received LocationChangeEvent");
                    if (mRunUpdater != null) {
                        // send event to run updater and construct a RunStats based on event
                        final RunStats stats;
                        synchronized (mRunLock) {
                            mRunUpdater.onLocationChange(event);
                            // Built inside the lock so the stats reflect exactly the update just
                            // applied.
                            stats = new RunStats(mCurrentRun);
                        }

                        // dispatch event
                        synchronized (mRunStatsUpdateListeners) {
                            for (Entry<RunController.RunStatsUpdateListener, Handler> entry : mRunStatsUpdateListeners.entrySet()) {
                                final RunController.RunStatsUpdateListener listener = entry.getKey();
                                Handler handler = entry.getValue();
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mark("dispatching run updated");
                                            listener.onRunUpdated(mBinder, stats);
                                        }
                                    });
                                } else {
                                    mark("dispatching run updated");
                                    listener.onRunUpdated(mBinder, stats);
                                }
                            }
                        }
                    } else {
                        // Location events that arrive before a run is started or recovered are
                        // dropped without notifying anyone.
                        mark("no run to update!");
                    }
                }
            });
        }
    }

    /**
     * Maps the engine's recording state onto controller states: FINISHED becomes READY, PAUSED
     * stays PAUSED, AUTO_PAUSED stays AUTO_PAUSED, RECORDING becomes STARTED, and any other value
     * becomes UNKNOWN.
     */
    static int convertActivityRecordState(ActivityRecordState state) {
        switch (state.getIntValue()) {
            case ActivityRecordState.FINISHED_INT:
                return RunController.STATE_READY;
            case ActivityRecordState.PAUSED_INT:
                return RunController.STATE_PAUSED;
            case ActivityRecordState.AUTO_PAUSED_INT:
                return RunController.STATE_AUTO_PAUSED;
            case ActivityRecordState.RECORDING_INT:
                return RunController.STATE_STARTED;
            default:
                return RunController.STATE_UNKNOWN;
        }
    }

    /**
     * Binder through which clients control the run. Listener add and remove calls, apart from
     * addStateChangedListener, and GPS signal queries run on the calling thread. Every command
     * that reads or changes run state is posted to the worker as a Task that reports to the given
     * listener, error listener and handler.
     */
    public class RunControllerImpl extends Binder implements RunController {
        @Override
        public void addUpdateListener(RunStatsUpdateListener listener, Handler handler) {
            synchronized (mRunStatsUpdateListeners) {
                // Registering the same listener again replaces its Handler, since the map is keyed
                // by listener.
                mRunStatsUpdateListeners.put(listener, handler);
                Log.v(TAG, "addUpdateListener: " + mRunStatsUpdateListeners.size() + " stats listener(s) registered");
            }
        }

        @Override
        public boolean removeUpdateListener(RunStatsUpdateListener listener) {
            synchronized (mRunStatsUpdateListeners) {
                // The return value reports whether the listener was registered before this call;
                // removing an unknown listener returns false.
                boolean existed = mRunStatsUpdateListeners.containsKey(listener);
                mRunStatsUpdateListeners.remove(listener);
                Log.v(TAG, "removeUpdateListener: " + mRunStatsUpdateListeners.size() + " stats listener(s) registered");
                return existed;
            }
        }

        @Override
        public void addUpdateListener(RunTrackUpdateListener listener, Handler handler) {
            synchronized (mRunTrackUpdateListeners) {
                mRunTrackUpdateListeners.put(listener, handler);
                Log.v(TAG, "addUpdateListener: " + mRunTrackUpdateListeners.size() + " track listener(s) registered");
            }
        }

        @Override
        public boolean removeUpdateListener(RunTrackUpdateListener listener) {
            synchronized (mRunTrackUpdateListeners) {
                boolean existed = mRunTrackUpdateListeners.containsKey(listener);
                mRunTrackUpdateListeners.remove(listener);
                Log.v(TAG, "removeUpdateListener: " + mRunTrackUpdateListeners.size() + " track listener(s) registered");
                return existed;
            }
        }

        @Override
        public void addStateChangedListener(final StateChangedListener listener, final Handler handler) {
            // Registration is posted to the worker rather than done inline, so it is ordered with
            // state changes and the listener cannot miss one between registering and receiving its
            // first callback.
            mWorker.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (mStateChangedListeners) {
                        mStateChangedListeners.put(listener, handler);

                        // notify listener immediately of current state
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The first callback reports the current state with UNKNOWN as
                                    // the previous one. When posted, it reads mState at the moment
                                    // the handler runs, not at registration.
                                    listener.onStateChanged(mBinder, mState, RunController.STATE_UNKNOWN);
                                }
                            });
                        } else {
                            listener.onStateChanged(mBinder, mState, RunController.STATE_UNKNOWN);
                        }
                        Log.v(TAG, "addStateChangedListener: " + mStateChangedListeners.size() + " listener(s) registered");
                    }
                }
            });
        }

        @Override
        public boolean removeStateChangedListener(StateChangedListener listener) {
            synchronized (mStateChangedListeners) {
                boolean existed = mStateChangedListeners.containsKey(listener);
                mStateChangedListeners.remove(listener);
                Log.v(TAG, "removeStateChangedListener: " + mStateChangedListeners.size() + " listener(s) registered");
                return existed;
            }
        }

        @Override
        public void getGpsSignalStrength(final ResponseListener<Double> listener, final ErrorListener errorListener, final Handler handler) {
            if (listener != null) {
                try {
                    double signal = 0.0;
                    try {
                        // A NullPointerException from the engine is treated as no signal and
                        // reported as 0.0 instead of as an error.
                        signal = mRunEngine.getGPSSignal();
                    } catch (NullPointerException e) {
                        // report a signal of 0.0
                    }
                    final double gpsSignal = signal;
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onResponse(gpsSignal);
                            }
                        });
                    } else {
                        listener.onResponse(gpsSignal);
                    }
                } catch (final Exception e) {
                    if (errorListener != null) {
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    errorListener.onError(e);
                                }
                            });
                        } else {
                            errorListener.onError(e);
                        }
                    }
                }
            }
        }

        @Override
        public void getState(final ResponseListener<Integer> listener, final ErrorListener errorListener, final Handler handler) {
            mWorker.post(new RunServiceWorker.Task<Integer>(listener, errorListener, handler) {
                @Override
                public Integer execute() {
                    // Before the engine is initialized the reported state is UNKNOWN, even though
                    // mState may hold another value.
                    if (!mRunEngine.isInitialized()) return RunController.STATE_UNKNOWN;
                    return mState;
                }
            });
        }

        @Override
        public void setGPSEnabled(final boolean enable, final ResponseListener<Boolean> listener, final ErrorListener errorListener, final Handler handler) {
            mWorker.post(new RunServiceWorker.Task<Boolean>(listener, errorListener, handler) {
                @Override
                protected Boolean execute() {
                    // The result is whatever the engine's enableGPS or disableGPS returns for the
                    // requested direction.
                    return enable ? mRunEngine.enableGPS() : mRunEngine.disableGPS();
                }
            });
        }

        @Override
        public void startRun(final RunConfiguration configuration, final ResponseListener<Void> listener, final ErrorListener errorListener, final Handler handler) {
            mWorker.post(new RunServiceWorker.Task<Void>(listener, errorListener, handler) {
                @Override
                public Void execute() {
                    if (configuration == null) throw new NullPointerException();
                    if (mState != RunController.STATE_READY) throw new IllegalStateException();

                    // block until run engine has started
                    final CountDownLatch latch = new CountDownLatch(1);

                    // listen for start run event
                    mRunEngine.addObserver((RunEngineObserver) new DefaultEngineObserver() {
                        @Override
                        public void onRunStart() {
                            mRunEngine.removeObserver((RunEngineObserver) this);

                            // create a new run
                            long recordingId = mRunEngine.getRecordingId();
                            // A Run is only created for a positive recording id; otherwise
                            // mCurrentRun keeps whatever value it had before.
                            if (recordingId > 0) {
                                Log.d(TAG, "creating run");
                                ActivityRecording recording = mRunEngine.getRecording(recordingId);
                                RunChallenge challenge = configuration.challenge;
                                // A configuration without a challenge falls back to the basic
                                // challenge for the new Run, while the log line and analytics
                                // still see the original configuration.
                                if (challenge == null) challenge = ChallengeProvider.getBasicChallenge();
                                synchronized (mRunLock) {
                                    // The indoor flag comes from the recording type reported by
                                    // the engine: a TREADMILL recording counts as indoor, whatever
                                    // the configuration said.
                                    mCurrentRun = mRunProvider.createNewRun(challenge, configuration.isCheersEnabled, recording.getType() == RecordingType.TREADMILL);
                                    mCurrentRun.setRecordingId(recordingId);
                                }
                            }
                            Log.d(TAG, "created new run:" + mCurrentRun + " challenge:" + configuration.challenge);

                            // create a new run updater
                            mRunUpdater = new RunUpdater(getApplicationContext(), mCurrentRun);

                            if (configuration.isCheersEnabled) {
                                // create a new cheers adapter
                                mCheersAdapter = new CheersAdapter(RunService.this, mCurrentRun);
                                mCheersAdapter.startCheeringService();
                            }

                            // restart run engine
                            mRunEngine.restart();

                            mVoiceOverManager.configure(mCurrentRun, mAssetManager.getLanguage());
                            mVoiceOverManager.onRunStart();

                            // create a new run updater
                            mRunUpdater = new RunUpdater(getApplicationContext(), mCurrentRun);

                            mRunEngine.setAutoPauseEnabled(configuration.isAutoPauseEnabled);
                            mRunEngine.restart();

                            // Assigned just before trackEvent, which reads it.
                            mRunConfiguration = configuration;

                            //Track the "run start" event
                            trackEvent("r.runstart", "runstart", false);

                            setState(RunController.STATE_STARTED);

                            // Releases the worker thread blocked in latch.await below, letting the
                            // Task report success.
                            latch.countDown();
                        }
                    });

                    // update state
                    setState(RunController.STATE_STARTING);

                    // reset track
                    mTrackPoints.clear();

                    // Indoor runs record without GPS, outdoor runs turn it on before starting.
                    if (configuration.isIndoorRun) {
                        Log.v(TAG, "disable GPS for indoor run");
                        mRunEngine.disableGPS();
                    } else {
                        Log.v(TAG, "enable GPS for outdoor run");
                        mRunEngine.enableGPS();
                    }
                    mRunEngine.start(configuration.isIndoorRun);

                    // block until run engine has started
                    try {
                        // The worker stays blocked until onRunStart fires; if it never fires,
                        // later posted tasks wait behind this one. An interrupt only logs and the
                        // Task still returns null.
                        latch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            });
        }

        @Override
        public void pauseRun(ResponseListener<Void> listener, ErrorListener errorListener, Handler handler) {
            mWorker.post(new RunServiceWorker.Task<Void>(listener, errorListener, handler) {
                @Override
                public Void execute() {
                    if (mState != RunController.STATE_STARTED) throw new IllegalStateException("Run cannot be paused until it has started");

                    // block until run engine has paused
                    final CountDownLatch latch = new CountDownLatch(1);

                    // listen for pause run event
                    mRunEngine.addObserver((RunEngineObserver) new DefaultEngineObserver() {
                        @Override
                        public void onRunPause() {
                            mRunEngine.removeObserver((RunEngineObserver) this);

                            // update state
                            setState(RunController.STATE_PAUSED);

                            // notify waiter(s)
                            latch.countDown();
                        }
                    });

                    Log.d(TAG, "pauseRun()");
                    mVoiceOverManager.onRunPause();
                    setState(RunController.STATE_PAUSING);
                    mRunEngine.pause(false);

                    // block until run engine has paused
                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            });
        }

        @Override
        public void resumeRun(ResponseListener<Void> listener, ErrorListener errorListener, Handler handler) {
            mWorker.post(new RunServiceWorker.Task<Void>(listener, errorListener, handler) {
                @Override
                public Void execute() {
                    if (mState != RunController.STATE_PAUSED && mState != RunController.STATE_AUTO_PAUSED) {
                        throw new IllegalStateException("Run cannot be resumed unless it is paused!");
                    }

                    // block until run engine has resumed
                    final CountDownLatch latch = new CountDownLatch(1);

                    // listen for resume run event
                    mRunEngine.addObserver((RunEngineObserver) new DefaultEngineObserver() {
                        @Override
                        public void onRunResume() {
                            mRunEngine.removeObserver((RunEngineObserver) this);

                            // update state
                            setState(RunController.STATE_STARTED);

                            // notify waiter(s)
                            latch.countDown();
                        }
                    });

                    Log.d(TAG, "resumeRun()");
                    setState(RunController.STATE_RESUMING);
                    mVoiceOverManager.onRunResume();
                    mRunEngine.resume(false);

                    // block until run engine has resumed
                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            });
        }

        @SuppressWarnings("boxing")
        @Override
        public void stopRun(final boolean cancelled, ResponseListener<Void> listener, ErrorListener errorListener, Handler handler) {
            mWorker.post(new RunServiceWorker.Task<Void>(listener, errorListener, handler) {
                @Override
                public Void execute() {
                    Log.d(TAG, "stopRun(" + cancelled + ")");
                    if (mState != RunController.STATE_STARTED &&
                        mState != RunController.STATE_PAUSED &&
                        mState != RunController.STATE_AUTO_PAUSED) {
                        throw new IllegalStateException("Run cannot be stopped unless there is an active run!");
                    }

                    // A finish that is not a cancel is refused with RunNotSyncableException when
                    // the distance is under MIN_RUN_DISTANCE_KM or the duration exceeds
                    // Integer.MAX_VALUE. The check happens before any state change, so the run
                    // stays active; the same short run can still be stopped with cancelled set to
                    // true.
                    if (!cancelled && (mCurrentRun.getDuration() > Integer.MAX_VALUE || mCurrentRun.getDistance() < RunController.MIN_RUN_DISTANCE_KM)) {
                        Log.w(TAG, "cannot sync run with distance = " + mCurrentRun.getDistance());
                        throw new RunNotSyncableException();
                    }

                    // block until run engine has finished and stopped
                    final CountDownLatch latch = new CountDownLatch(2);

                    // listen for finish run event
                    mRunEngine.addObserver((MotionEngineObserver) new DefaultEngineObserver() {
                        @Override
                        public void onFinishRun(MotionSummaryEvent event) {
                            mRunEngine.removeObserver((MotionEngineObserver) this);

                            // notify run updater summary of run is available
                            synchronized (mRunLock) {
                                // The motion summary is given to the updater under mRunLock, like
                                // every other updater call.
                                mRunUpdater.onFinishRun(event);
                            }

                            setState(RunController.STATE_STOPPED);

                            // notify waiter(s)
                            Log.d(TAG, "onFinishRun");
                            latch.countDown();
                        }
                    });

                    // listen for end run event
                    mRunEngine.addObserver((RunEngineObserver) new DefaultEngineObserver() {
                        @Override
                        public void onRunStop(boolean cancelled) {
                            mRunEngine.removeObserver((RunEngineObserver) this);

                            // remove and then add back the service observer
                            mRunEngine.removeObserver((RunEngineObserver) mObserver);
                            mRunEngine.addObserver((RunEngineObserver) mObserver);

                            // remove and then add back the service observer
                            mRunEngine.removeObserver((MotionEngineObserver) mObserver);
                            mRunEngine.addObserver((MotionEngineObserver) mObserver);

                            // READY also takes the service out of the foreground through setState.
                            setState(RunController.STATE_READY);
                            Log.d(TAG, "onRunStop");
                            latch.countDown();
                        }
                    });

                    //Track the "run end" event
                    trackEvent("r.runend", "runend", true);

                    setState(RunController.STATE_STOPPING);

                    // A cancelled run is marked cancelled and any cheering is cancelled. A
                    // finished run stops cheering normally and is synced with the pending coach
                    // program from cache.
                    if (cancelled) {
                        mCurrentRun.setCancelled(true);
                        if (mCheersAdapter != null) {
                            mCheersAdapter.cancelCheering();
                        }
                    } else {
                        if (mCheersAdapter != null) {
                            mCheersAdapter.stopCheeringService();
                        }

                        mCoachProvider.syncRunWithProgram(mCurrentRun, mCoachProvider.getPendingProgramFromCacheSync());
                    }
                    mVoiceOverManager.onRunStop(cancelled);
                    // GPS is disabled right after stopping, whatever the run type.
                    mRunEngine.stop(cancelled);
                    mRunEngine.disableGPS();

                    // block until run engine has finished
                    try {
                        // Waits for both callbacks; an interrupt only logs and the Task still
                        // reports success.
                        latch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Verbose log line tagged with the current thread's name, to show which thread ran the worker
     * or handler steps.
     */
    final void mark(String message) {
        Log.v(TAG, message + " [on " + Thread.currentThread().getName() + "]");
    }
}
