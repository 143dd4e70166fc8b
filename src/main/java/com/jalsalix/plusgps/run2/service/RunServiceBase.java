/*
 * Records a run as a bound Android service: engine events and client commands drive one run state,
 * and changes go out to registered listeners. Client commands from RunControllerImpl and engine
 * events from the inner Observer are posted to mWorker, where they read and change mState,
 * mCurrentRun, mRunUpdater and mTrackPoints, with mRunLock guarding the run data. Start, pause,
 * resume and stop each register a one-shot engine observer, call the engine, then block on a latch
 * until that observer reports and sets the settled state. Each real state change fans out to
 * listeners, through their Handler or inline when it is null, and moves the service into or out of
 * the foreground. Subclasses supply GPS polling and signal strength reporting.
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
import com.jalsalix.plusgps.friends.UserFriendsProvider;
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
import java.util.concurrent.CountDownLatch;

/**
 * Abstract because the three GPS methods, polling start, polling stop and signal strength, are
 * left to subclasses.
 */
public abstract class RunServiceBase extends Service {
    static final String TAG = RunServiceBase.class.getSimpleName();

    RunProvider mRunProvider;
    /**
     * The run being recorded; replaced in startRun or when reattaching to an active recording, and
     * created under mRunLock in both places.
     */
    Run mCurrentRun;
    VoiceOverManager mVoiceOverManager;
    LocalizedAssetManager mAssetManager;
    CoachProvider mCoachProvider;
    /**
     * Set when reattaching in onRunEngineInitialized and at the end of a successful start; it
     * stays null until one of those has run, yet stopRun and trackEvent read it.
     */
    RunConfiguration mRunConfiguration;
    SharedPreferencesWrapper mPreferencesWrapper;
    TrackManager mTrackManager;
    /**
     * Protected so subclasses can reach the engine from their GPS methods.
     */
    protected IRunEngine mRunEngine;
    UserFriendsProvider mFriendsProvider;
    /**
     * Non-null only once a run is attached; the Observer drops motion and location updates while
     * it is null.
     */
    RunUpdater mRunUpdater;
    /**
     * Created on reattach, and on start only when cheers are enabled, so stopRun checks it for
     * null before use.
     */
    CheersAdapter mCheersAdapter;

    /**
     * The single binder returned to every client and passed as the controller argument in each
     * listener callback.
     */
    final RunControllerImpl mBinder = new RunControllerImpl();
    /**
     * Listener maps keyed by listener; a null Handler value means the callback runs inline on the
     * dispatching thread, and each map serves as its own lock for add, remove and dispatch.
     */
    final Map<RunController.RunStatsUpdateListener, Handler> mRunStatsUpdateListeners = new HashMap<>();
    final Map<RunController.RunTrackUpdateListener, Handler> mRunTrackUpdateListeners = new HashMap<>();
    final Map<RunController.StateChangedListener, Handler> mStateChangedListeners = new HashMap<>();
    /**
     * Guards mTrackPoints and the calls that create the run or feed mRunUpdater, so snapshots
     * handed to listeners come from a consistent run.
     */
    final Object mRunLock = new Object();
    final RunServiceBase.Observer mObserver = new RunServiceBase.Observer();
    private RunServiceWorker mWorker;
    /**
     * Current RunController state; starts as UNKNOWN and is changed only through setState.
     */
    int mState = RunController.STATE_UNKNOWN;
    /**
     * Track sent to track listeners; cleared at each start and seeded from the run's stored
     * waypoints on the first motion update after that.
     */
    final List<TrackPoint> mTrackPoints = new ArrayList<>();

    /**
     * Records whether startForeground has been issued, so repeated active states do not rebuild
     * the notification.
     */
    private boolean mIsForeground = false;

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onCreate
     */
    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "onCreate()");

        // Shared singletons are fetched first because all later steps and posted work use them.
        mRunEngine = RunEngine.getInstance(this);
        mRunProvider = RunProvider.getInstance(this);
        mPreferencesWrapper = SharedPreferencesWrapper.getInstance(this);
        mVoiceOverManager = VoiceOverManager.getInstance(this);
        mAssetManager = LocalizedAssetManager.getInstance(this);
        mCoachProvider = CoachProvider.getInstance(this);
        mTrackManager = TrackManager.getInstance(this);
        mFriendsProvider = UserFriendsProvider.getInstance(this);

        // Created before the initialization callback is registered, because onRunEngineInitialized
        // posts straight to it.
        mWorker = new RunServiceWorker();

        mRunEngine.executeOnInitialized(new IRunEngine.RunEngineCommand() {
            @Override public void execute() {
                Log.d(TAG, "RunEngine initialized");
                onRunEngineInitialized();
            }
        });

        // The one Observer instance is registered for both observer types; the casts pick the
        // overload, and onDestroy and stopRun remove it with the same casts.
        mRunEngine.addObserver((MotionEngineObserver) mObserver);
        mRunEngine.addObserver((RunEngineObserver) mObserver);

        mTrackManager.trackBreadcrumbs(this.getClass().getName() + " -> onCreate");
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Undoes both registrations made in onCreate, using the same casts to select each
        // overload.
        mRunEngine.removeObserver((MotionEngineObserver) mObserver);
        mRunEngine.removeObserver((RunEngineObserver) mObserver);

        mTrackManager.trackBreadcrumbs(this.getClass().getName() + " -> onDestroy");
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind on [" + Thread.currentThread().getName() + "]");
        mTrackManager.trackBreadcrumbs(this.getClass().getName() + " -> onBind");
        // Every bind receives the same RunControllerImpl instance.
        return mBinder;
    }

    /**
     * Moves the service out of UNKNOWN on the worker once the engine is ready. With no active
     * recording the result is READY; with one it rebuilds the run context, e.g. an engine
     * recording in PAUSED maps to STATE_PAUSED, which also puts the service in the foreground.
     */
    final void onRunEngineInitialized() {

        mWorker.post(new Runnable() {
            public void run() {
                mark("initializing RunService");

                // apply preference(s)
                mRunEngine.setAutoPauseEnabled(mPreferencesWrapper.getAutoPause());

                int state = RunController.STATE_READY;
                // An active engine means a recording is still in progress, so the service
                // reattaches to it instead of starting idle.
                if (mRunEngine.checkIsActive()) {
                    ActivityRecording recording = mRunEngine.getRecording(mRunEngine.getRecordingId());
                    Log.d(TAG, "converting activity record state:" + recording.getState());
                    state = convertActivityRecordState(recording.getState());

                    mCurrentRun = mRunProvider.getCurrentRun();

                    // A reattached run takes its configuration from shared preferences, since no
                    // startRun call supplied one.
                    mRunConfiguration = RunConfiguration
                            .fromSharedPreferences(RunServiceBase.this)
                            .build();

                    // Here createNewRun gets the stored challenge, cheers and indoor flags,
                    // whereas startRun derives indoor status from the recording type.
                    if (mCurrentRun == null) {
                        Log.w(TAG, "run provider has no current run");
                        // nothing stored so we'll use the recording to create one
                        long recordingId = mRunEngine.getRecordingId();
                        synchronized (mRunLock) {
                            mCurrentRun = mRunProvider.createNewRun(mRunConfiguration.challenge,
                                    mRunConfiguration.isCheersEnabled, mRunConfiguration.isIndoorRun);
                            mCurrentRun.setRecordingId(recordingId);
                        }
                    }

                    Log.d(TAG, "attaching to in progress run:" + mCurrentRun + " challenge:" + mRunConfiguration.challenge);

                    mVoiceOverManager.configure(mCurrentRun, mAssetManager.getLanguage());

                    // Both helpers are recreated for the reattached run; the cheers adapter is
                    // built whatever the cheers setting, but its service is not started here.
                    mRunUpdater = new RunUpdater(getApplicationContext(), mCurrentRun);
                    mCheersAdapter  = new CheersAdapter(RunServiceBase.this, mCurrentRun);
                    mRunEngine.restart();
                }

                // Applied last, so listeners learn the state only after the run context above is
                // in place.
                setState(state);
            }
        });

        // Recorded when the work is posted, not when it finishes on the worker.
        mTrackManager.trackBreadcrumbs(this.getClass().getName() + " -> runEngineInitialized");
    }


    /**
     * Get the state of MusicModes for metrics tracking
     * @return name of the music mode
     */
    private String getMusicModeForAnalyticsTracking(){
        SharedPreferencesWrapper preferences = SharedPreferencesWrapper.getInstance(this);
        return preferences.getMusicOptions().getMusicMode().name();
    }
    /**
     * Helper Method to track run events
     * @param eventProp- EventProp to set
     * @param analyticsKey - analytics key
     */
    final void trackEvent(final String eventProp, String analyticsKey, boolean includeData) {
        // Reads mRunConfiguration, so callers must set it first; startRun assigns it just before
        // its runstart event.
        mTrackManager.trackRun(mRunConfiguration, getMusicModeForAnalyticsTracking(), eventProp, analyticsKey, includeData);
    }

    /**
     * The only place mState changes; a repeat of the current state is dropped without notifying
     * anyone. Example: STARTING then STARTED keeps the service in the foreground, while STOPPING
     * then READY removes it.
     */
    final void setState(final int newState) {
        // Callers in this class reach setState from worker work or from engine callbacks that such
        // work is blocked waiting on.
        mWorker.throwIfNotSynchronized();

        if (mState == newState) {
            Log.d(TAG, "ignoring redundant state change:" + newState);
            return;
        }

        // Captured before overwriting so every listener receives both the new and the previous
        // value.
        final int oldState = mState;
        mState = newState;
        Log.v(TAG, "setting state:" + mState);

        // Only UNKNOWN and READY count as idle; every other state, STOPPING and STOPPED included,
        // keeps the service in the foreground.
        if (mState != RunController.STATE_UNKNOWN && mState != RunController.STATE_READY) {
            startForeground();
        } else {
            stopForeground();
        }

        // A posted runnable carries the final newState and oldState, so a later change cannot
        // alter what a queued callback reports; null-Handler listeners run inline while the map
        // lock is held.
        synchronized (mStateChangedListeners) {
            for (Map.Entry<RunController.StateChangedListener, Handler> e : mStateChangedListeners.entrySet()) {
                final RunController.StateChangedListener key = e.getKey();
                final Handler value = e.getValue();
                if (value != null) {
                    value.post(new Runnable() {
                        @Override public void run() {
                            mark("dispatching state change");
                            key.onStateChanged(mBinder, newState, oldState);
                        }
                    });
                } else {
                    mark("dispatching state change " + oldState + "->" + newState);
                    key.onStateChanged(mBinder, newState, oldState);
                }
            }
        }
    }

    /**
     * Builds the ongoing notification once per foreground period; while mIsForeground is true,
     * further calls only log the breadcrumb.
     */
    private void startForeground() {

        mTrackManager.trackBreadcrumbs(this.getClass().getName() + " -> startForeground");

        if (!mIsForeground) {
            final CharSequence tickerText = getString(R.string.notification_description);
            final long when = System.currentTimeMillis();
            final CharSequence title = getString(R.string.notification_title);
            final CharSequence description = getString(R.string.notification_description);

            // The PendingIntent to launch our activity if the user selects
            // this notification
            Intent intent = new Intent(getApplicationContext(), RunActivity2.class);
            // FLAG_UPDATE_CURRENT reuses any existing PendingIntent for this intent and request
            // code 0, updating its extras instead of creating another.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // Set the info for the views that show in the notification panel.
            Notification notification = new Notification(R.drawable.notification_icon, tickerText, when);
            notification.setLatestEventInfo(this, title, description, contentIntent);
            // FLAG_ONGOING_EVENT keeps the user from dismissing the notification while a run is
            // active.
            notification.flags |= Notification.FLAG_ONGOING_EVENT;

            try {
                // Notification id 2 ties this notification to the service's foreground status;
                // stopForeground(true) removes it again.
                startForeground(2, notification);
            } catch (NullPointerException e) {
                // ignored
            }

            mIsForeground = true;
        }
    }

    /**
     * Leaves the foreground only if startForeground marked it active, so repeated idle states do
     * nothing beyond the breadcrumb.
     */
    private void stopForeground() {
        mTrackManager.trackBreadcrumbs(this.getClass().getName() + " -> stopForeground");

        if (mIsForeground) {
            try {
                // Passing true also removes the notification posted by startForeground.
                stopForeground(true);
            } catch (NullPointerException e) {
                // ignored
            }
            mIsForeground = false;
        }
    }

    /**
     * Called by startRun on the caller's thread before the start task is queued, so it runs even
     * if that task later fails its checks.
     */
    abstract protected void startGpsPolling(RunConfiguration config);

    /**
     * Called by stopRun with the current mRunConfiguration before its task is queued; the value is
     * null if no run was started or reattached.
     */
    abstract protected void stopGpsPolling(RunConfiguration config);

    /**
     * Invoked on the binder caller's thread by getGpsSignalStrength; an exception it throws is
     * routed to the caller's ErrorListener.
     */
    abstract protected void handleGpsSignal(final RunController.ResponseListener<Double> listener, Handler handler);

    /**
     * Maps the engine's recording state onto controller states. A FINISHED recording counts as
     * READY, so reattach treats it like no run; any value not listed becomes UNKNOWN, which also
     * keeps the service out of the foreground.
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
     * Verbose log tagged with the current thread name, showing which thread each step and dispatch
     * runs on.
     */
    final void mark(String message) {
        Log.v(TAG, message + " [on " + Thread.currentThread().getName() + "]");
    }

    /**
     * Gets engine events on the engine's calling thread and posts every handler except timer ticks
     * to mWorker, so state and run data change on the worker.
     */
    private class Observer extends DefaultEngineObserver {

        /**
         * Handled inline rather than posted, so voice timing is not delayed behind queued worker
         * tasks.
         */
        @Override public void onRunTimerTick(boolean isPreview)
        {
            if(mVoiceOverManager != null)
            {
                mVoiceOverManager.onRunTimerTick(isPreview);
            }
        }

        @Override public void onAutoPause() {
            Log.d(TAG, "onAutoPause");
            mWorker.post(new Runnable() {
                @Override public void run() {
                    mark("auto pause");

                    // Ignored when already paused manually or automatically, so the pause prompt
                    // is not repeated and a manual pause is not relabelled as automatic.
                    if (mState == RunController.STATE_PAUSED
                            || mState == RunController.STATE_AUTO_PAUSED)
                    {
                        return; // ignore
                    }

                    mVoiceOverManager.onRunPause();
                    setState(RunController.STATE_AUTO_PAUSED);
                }
            });
            mTrackManager.trackBreadcrumbs(this.getClass().getName() + " -> onAutoPause");
        }

        @Override public void onAutoResume() {
            Log.d(TAG, "onAutoResume");
            mWorker.post(new Runnable() {
                @Override public void run() {
                    mark("auto resume");

                    // Only STARTED is skipped; any other state, a manual PAUSED included, is
                    // switched to STARTED with a resume prompt.
                    if (mState == RunController.STATE_STARTED) {
                        return; // ignore
                    }

                    mVoiceOverManager.onRunResume();
                    setState(RunController.STATE_STARTED);
                }
            });
            mTrackManager.trackBreadcrumbs(this.getClass().getName() + " -> onAutoResume");
        }

        @Override
        public void onUpdate(final MotionUpdateEvent event) {
            mWorker.post(new Runnable() {
                @Override
                public void run() {
                    mark("received MotionUpdateEvent");
                    // Updates that arrive before a run is attached are dropped entirely, track
                    // listeners included.
                    if (mRunUpdater != null) {
                        final TrackPoint[] points;
                        synchronized (mRunLock) {
                            mRunUpdater.onUpdate(event);
                            // The first update after a start seeds the list from the run's stored
                            // waypoints instead of adding the event position. Example: a run
                            // holding 3 waypoints gives 3 points after the first event and 4 after
                            // the second.
                            if (mTrackPoints.size() == 0) {
                                for (WayPoint p : mCurrentRun.getGeo().getWaypoints())
                                    mTrackPoints.add(new TrackPoint(p));
                            } else {
                                mTrackPoints.add(new TrackPoint(
                                        event.getAltitudeMeters(),
                                        event.getLatitudeDegrees(),
                                        event.getLongitudeDegrees(),
                                        event.isSignalReacquired()));
                            }
                            // A fresh array copied under the lock, so listeners can read it while
                            // later events keep appending to mTrackPoints.
                            points = mTrackPoints.toArray(new TrackPoint[mTrackPoints.size()]);
                        }

                        // Same dispatch rule as setState: posted through the Handler, or run
                        // inline while holding the listener map lock.
                        synchronized (mRunTrackUpdateListeners) {
                            for (Map.Entry<RunController.RunTrackUpdateListener, Handler> e : mRunTrackUpdateListeners.entrySet()) {
                                final RunController.RunTrackUpdateListener key = e.getKey();
                                Handler value = e.getValue();
                                if (value != null) {
                                    value.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mark("dispatching track updated");
                                            key.onRunUpdated(mBinder, points);
                                        }
                                    });
                                } else {
                                    mark("dispatching track updated");
                                    key.onRunUpdated(mBinder, points);
                                }
                            }
                        }
                    }
                }
            });
            mTrackManager.trackBreadcrumbs(this.getClass().getName() + " -> onUpdate");
        }

        @Override
        public void onLocationChange(final LocationChangeEvent event) {
            mWorker.post(new Runnable() {
                @Override
                public void run() {
                    mark("received LocationChangeEvent");
                    if (mRunUpdater != null) {
                        final RunStats stats;
                        // Stats are built under mRunLock right after the update, so the snapshot
                        // includes this event and matches other writers that hold the lock.
                        synchronized (mRunLock) {
                            mRunUpdater.onLocationChange(event);
                            stats = new RunStats(mCurrentRun);
                        }

                        synchronized (mRunStatsUpdateListeners) {
                            for (Map.Entry<RunController.RunStatsUpdateListener, Handler> e : mRunStatsUpdateListeners.entrySet()) {
                                final RunController.RunStatsUpdateListener key = e.getKey();
                                Handler value = e.getValue();
                                if (value != null) {
                                    value.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mark("dispatching run updated");
                                            key.onRunUpdated(mBinder, stats);
                                        }
                                    });
                                } else {
                                    mark("dispatching run updated");
                                    key.onRunUpdated(mBinder, stats);
                                }
                            }
                        }
                    } else {
                        mark("no run to update!");
                    }
                }
            });
        }
    }

    /**
     * Stats and track listener registration and every remove call run on the caller's thread;
     * addStateChangedListener and each command except getGpsSignalStrength are queued on mWorker
     * and report through the supplied listeners.
     */
    public class RunControllerImpl extends Binder implements RunController {
        @Override
        public void addUpdateListener(final RunStatsUpdateListener listener, final Handler handler) {
            synchronized (mRunStatsUpdateListeners) {
                // put replaces the Handler when the listener is already registered, so a listener
                // is notified once per update, on the latest Handler.
                mRunStatsUpdateListeners.put(listener, handler);
                Log.v(TAG, "addUpdateListener: " + mRunStatsUpdateListeners.size() + " stats listener(s) registered");
            }
        }

        @Override
        public boolean removeUpdateListener(final RunStatsUpdateListener listener) {
            boolean removed = false;
            synchronized (mRunStatsUpdateListeners) {
                // Reports whether the listener was registered before removal; removing an unknown
                // listener changes nothing and returns false.
                removed = mRunStatsUpdateListeners.containsKey(listener);
                mRunStatsUpdateListeners.remove(listener);
                Log.v(TAG, "removeUpdateListener: " + mRunStatsUpdateListeners.size() + " stats listener(s) registered");
            }
            return removed;
        }

        @Override
        public void addUpdateListener(final RunTrackUpdateListener listener, final Handler handler) {
            synchronized (mRunTrackUpdateListeners) {
                mRunTrackUpdateListeners.put(listener, handler);
                Log.v(TAG, "addUpdateListener: " + mRunTrackUpdateListeners.size() + " track listener(s) registered");
            }
        }

        @Override
        public boolean removeUpdateListener(final RunTrackUpdateListener listener) {
            boolean removed = false;
            synchronized (mRunTrackUpdateListeners) {
                removed = mRunTrackUpdateListeners.containsKey(listener);
                mRunTrackUpdateListeners.remove(listener);
                Log.v(TAG, "removeUpdateListener: " + mRunTrackUpdateListeners.size() + " track listener(s) registered");
            }
            return removed;
        }

        @Override
        public void addStateChangedListener(final StateChangedListener listener, final Handler handler) {
            // Queued on the worker so the registration and its initial report are ordered with
            // other worker work.
            mWorker.post(new Runnable() {
                @Override public void run() {
                    synchronized (mStateChangedListeners) {
                        mStateChangedListeners.put(listener, handler);
                        // report the current state to the new listener right away
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override public void run() {
                                    // The new listener gets an immediate report with UNKNOWN as
                                    // the old state; when posted, mState is read when the Handler
                                    // runs, not at registration.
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
        public boolean removeStateChangedListener(final StateChangedListener listener) {
            boolean removed = false;
            synchronized (mStateChangedListeners) {
                removed = mStateChangedListeners.containsKey(listener);
                mStateChangedListeners.remove(listener);
                Log.v(TAG, "removeStateChangedListener: " + mStateChangedListeners.size() + " listener(s) registered");
            }
            return removed;
        }

        @Override
        public void getGpsSignalStrength(final ResponseListener<Double> listener, final ErrorListener error, final Handler handler) {

            // Runs on the caller's thread; with a null ErrorListener a thrown exception is
            // swallowed and no listener hears about the failure.
            try {
                handleGpsSignal(listener, handler);
            } catch (final Exception e) {
                if (error != null) {
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                error.onError(e);
                            }
                        });
                    } else {
                        error.onError(e);
                    }
                }
                return;
            }
        }

        @Override
        public void getState(final ResponseListener<Integer> listener, final ErrorListener error, final Handler handler) {
            mWorker.post(new RunServiceWorker.Task<Integer>(listener, error, handler) {
                @Override
                public Integer execute() {
                    if (!mRunEngine.isInitialized()) {
                        return RunController.STATE_UNKNOWN; // report idle until the run engine is initialized
                    }
                    return mState;
                }
            });
        }

        @Override
        public void setGPSEnabled(final boolean enabled, final ResponseListener<Boolean> listener, final ErrorListener error, final Handler handler) {
            mWorker.post(new RunServiceWorker.Task<Boolean>(listener, error, handler) {
                @Override
                protected Boolean execute() {
                    mTrackManager.trackBreadcrumbs(this.getClass().getName() + " -> SetGpsEnabled>" + enabled);

                    // The task's result is whatever the engine's enable or disable call returns.
                    return enabled ? mRunEngine.enableGPS() : mRunEngine.disableGPS();
                }
            });
        }

        @Override
        public void startRun(final RunConfiguration configuration, final ResponseListener<Void> listener, ErrorListener error, final Handler handler) {

            startGpsPolling(configuration);

            mWorker.post(new RunServiceWorker.Task<Void>(listener, error, handler) {
                @Override
                public Void execute() {
                    // A null configuration or any state other than READY fails the task through
                    // its error path before the engine is touched.
                    if (configuration == null) {
                        throw new NullPointerException();
                    }

                    if (mState != RunController.STATE_READY) {
                        throw new IllegalStateException();
                    }

                    // The task blocks the worker until onRunStart counts down; await has no
                    // timeout, so later commands queue behind it until the engine reports the
                    // start.
                    final CountDownLatch latch = new CountDownLatch(1);
                    // Registered before the engine is started, so the callback cannot be missed;
                    // it builds the run from the engine's recording, wires the helpers and ends in
                    // STARTED.
                    mRunEngine.addObserver((RunEngineObserver) new DefaultEngineObserver() {
                        @Override
                        public void onRunStart() {
                            // one-shot observer: unregister itself from the callback
                            mRunEngine.removeObserver((RunEngineObserver) this);

                            long recordingId = mRunEngine.getRecordingId();
                            // With no positive recording id no new run is created, and mCurrentRun
                            // keeps its previous value for the steps below.
                            if (recordingId > 0) {
                                Log.d(TAG, "creating run");
                                ActivityRecording recording = mRunEngine.getRecording(recordingId);

                                RunChallenge challenge = configuration.challenge;
                                // A missing challenge falls back to the basic challenge for the
                                // stored run, while the log below still prints the configured one.
                                if (challenge == null) {
                                    challenge = ChallengeProvider.getBasicChallenge();
                                }
                                synchronized (mRunLock) {
                                    // Indoor status comes from the recording type, TREADMILL
                                    // meaning indoor, not from configuration.isIndoorRun.
                                    mCurrentRun = mRunProvider.createNewRun(challenge, configuration.isCheersEnabled, recording.getType() == RecordingType.TREADMILL);
                                    mCurrentRun.setRecordingId(recordingId);
                                }
                            }

                            Log.d(TAG, "created new run:" + mCurrentRun + " challenge:" + configuration.challenge);

                            mRunUpdater = new RunUpdater(getApplicationContext(), mCurrentRun);
                            // Cheering starts only when enabled; otherwise mCheersAdapter keeps
                            // whatever instance it already held.
                            if (configuration.isCheersEnabled) {
                                mCheersAdapter  = new CheersAdapter(RunServiceBase.this, mCurrentRun);
                                mCheersAdapter.startCheeringService();
                            }

                            mRunEngine.restart();
                            mVoiceOverManager.configure(mCurrentRun, mAssetManager.getLanguage());
                            mVoiceOverManager.onRunStart();
                            mRunUpdater = new RunUpdater(getApplicationContext(), mCurrentRun);
                            mRunEngine.setAutoPauseEnabled(configuration.isAutoPauseEnabled);
                            mRunEngine.restart();
                            // Assigned before trackEvent, which reads it.
                            mRunConfiguration = configuration;

                            trackEvent("r.runstart", "runstart", false);

                            // STARTED is set before the latch is released, so the task completes
                            // only after listeners have been called or had callbacks posted.
                            setState(RunController.STATE_STARTED);

                            latch.countDown();
                        }
                    });

                    // STARTING is announced before the engine starts, and the observer above is
                    // already waiting for onRunStart.
                    setState(RunController.STATE_STARTING);

                    // Cleared here so the next motion update seeds the track from the new run's
                    // waypoints.
                    mTrackPoints.clear();
                    // GPS is switched to match the run type before the engine start, which gets
                    // the same indoor flag.
                    if (configuration.isIndoorRun) {
                        Log.v(TAG, "disable GPS for indoor run");
                        mRunEngine.disableGPS();
                    } else {
                        Log.v(TAG, "enable GPS for outdoor run");
                        mRunEngine.enableGPS();
                    }
                    mRunEngine.start(configuration.isIndoorRun);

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
        public void pauseRun(final ResponseListener<Void> listener, ErrorListener error, final Handler handler) {
            mWorker.post(new RunServiceWorker.Task<Void>(listener, error, handler) {
                @Override
                public Void execute() {
                    // Only a STARTED run can be paused; an auto-paused or transitional state fails
                    // the task.
                    if (mState != RunController.STATE_STARTED) {
                        throw new IllegalStateException("Run cannot be paused until it has started");
                    }

                    // Blocks the worker until the engine reports onRunPause, which moves the state
                    // from PAUSING to PAUSED.
                    final CountDownLatch latch = new CountDownLatch(1);
                    mRunEngine.addObserver((RunEngineObserver) new DefaultEngineObserver() {
                        @Override
                        public void onRunPause() {
                            mRunEngine.removeObserver((RunEngineObserver) this);
                            setState(RunController.STATE_PAUSED);
                            latch.countDown();
                        }
                    });

                    Log.d(TAG, "pauseRun()");
                    mVoiceOverManager.onRunPause();
                    // PAUSING is announced after the voice prompt and before the engine call, so
                    // listeners see the transition while the worker waits.
                    setState(RunController.STATE_PAUSING);
                    mRunEngine.pause(false);

                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    return null;
                }
            });

            mTrackManager.trackBreadcrumbs(this.getClass().getName() + " -> pauseRun");
        }

        @Override
        public void resumeRun(final ResponseListener<Void> listener, ErrorListener error, final Handler handler) {
            mWorker.post(new RunServiceWorker.Task<Void>(listener, error, handler) {
                @Override
                public Void execute() {

                    // Both manual and automatic pauses can be resumed; every other state fails the
                    // task.
                    if (mState != RunController.STATE_PAUSED && mState != RunController.STATE_AUTO_PAUSED) {
                        throw new IllegalStateException("Run cannot be resumed unless it is paused!");
                    }

                    // Blocks until onRunResume, which moves RESUMING to STARTED, using the same
                    // latch pattern as pauseRun.
                    final CountDownLatch latch = new CountDownLatch(1);
                    mRunEngine.addObserver((RunEngineObserver) new DefaultEngineObserver() {
                        @Override
                        public void onRunResume() {
                            mRunEngine.removeObserver((RunEngineObserver) this);
                            setState(RunController.STATE_STARTED);
                            latch.countDown();
                        }
                    });

                    Log.d(TAG, "resumeRun()");
                    setState(RunController.STATE_RESUMING);
                    mVoiceOverManager.onRunResume();
                    mRunEngine.resume(false);

                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    return null;
                }
            });

            mTrackManager.trackBreadcrumbs(this.getClass().getName() + " -> resumeRun");
        }

        @Override
        public void stopRun(final boolean cancel, final ResponseListener<Void> listener, ErrorListener error, final Handler handler) {

            mTrackManager.trackBreadcrumbs(this.getClass().getName() + " -> stopRun");

            // Runs on the caller's thread before the state checks, so polling stops even when the
            // task below throws.
            stopGpsPolling(mRunConfiguration);

            mWorker.post(new RunServiceWorker.Task<Void>(listener, error, handler) {
                @Override
                public Void execute() {

                    Log.d(TAG, "stopRun(" + cancel + ")");

                    // Only STARTED, PAUSED or AUTO_PAUSED can be stopped; transitional states such
                    // as STARTING, PAUSING or RESUMING are rejected.
                    if (mState != RunController.STATE_STARTED && mState != RunController.STATE_PAUSED && mState != RunController.STATE_AUTO_PAUSED) {
                        throw new IllegalStateException("Run cannot be stopped unless there is an active run!");
                    }

                    // A kept run must be worth syncing: with cancel false, a distance under
                    // MIN_RUN_DISTANCE_KM throws RunNotSyncableException before any observer is
                    // added, leaving state and engine as they were. Cancelling skips the check.
                    if(!cancel && (mCurrentRun.getDuration() > Integer.MAX_VALUE || mCurrentRun.getDistance() < RunController.MIN_RUN_DISTANCE_KM))
                    {
                        Log.w(TAG, "cannot sync run with distance = " + mCurrentRun.getDistance());
                        throw new RunNotSyncableException();
                    }

                    // Two counts: the task finishes only after both onFinishRun and onRunStop have
                    // fired. The settled state is whichever comes last, READY if onRunStop follows
                    // onFinishRun, STOPPED otherwise.
                    final CountDownLatch latch = new CountDownLatch(2);
                    // Feeds the final summary into mRunUpdater under mRunLock, then reports
                    // STOPPED.
                    mRunEngine.addObserver((MotionEngineObserver) new DefaultEngineObserver() {
                        @Override
                        public void onFinishRun(MotionSummaryEvent summary) {
                            mRunEngine.removeObserver((MotionEngineObserver) this);
                            synchronized (mRunLock) {
                                mRunUpdater.onFinishRun(summary);
                            }
                            setState(RunController.STATE_STOPPED);
                            Log.d(TAG, "onFinishRun");
                            latch.countDown();
                        }
                    });
                    // On stop, mObserver is removed and added again for both observer types before
                    // the state returns to READY, which takes the service out of the foreground.
                    mRunEngine.addObserver((RunEngineObserver) new DefaultEngineObserver() {
                        @Override
                        public void onRunStop(boolean isCancel) {
                            mRunEngine.removeObserver((RunEngineObserver) this);
                            mRunEngine.removeObserver((RunEngineObserver) mObserver); // rebind
                            mRunEngine.addObserver((RunEngineObserver) mObserver);
                            mRunEngine.removeObserver((MotionEngineObserver) mObserver); // rebind
                            mRunEngine.addObserver((MotionEngineObserver) mObserver);
                            setState(RunController.STATE_READY);
                            Log.d(TAG, "onRunStop");
                            latch.countDown();
                        }
                    });

                    // Update the Friends leader board immediately with the latest distance
                    mFriendsProvider.updateLeaderboardLocally(mCurrentRun.getDistance(), mCurrentRun.getDate().getTime());

                    // Track End Run Analytics
                    trackEvent("r.runend", "runend", true);

                    // STOPPING comes before the cheers and program work, so listeners see it
                    // before the engine is asked to stop.
                    setState(RunController.STATE_STOPPING);
                    if (cancel) {
                        // A cancelled run is flagged and its cheering cancelled; only a kept run
                        // is synced with a pending coaching program.
                        mCurrentRun.setCancelled(true);
                        if (mCheersAdapter != null) {
                            mCheersAdapter.cancelCheering();
                        }
                    } else {
                        if (mCheersAdapter != null) {
                            mCheersAdapter.stopCheeringService();
                        }

                        // Sync the local run with a pending program if the user has one.
                        mCoachProvider.syncRunWithProgram(mCurrentRun, mCoachProvider.getPendingProgramFromCacheSync());
                    }

                    mVoiceOverManager.onRunStop(cancel);
                    // The engine is stopped only after both observers are registered, so neither
                    // callback is missed; GPS is then disabled whatever the run type.
                    mRunEngine.stop(cancel);
                    mRunEngine.disableGPS();
                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            });
        }
    }
}
