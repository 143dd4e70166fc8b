/*
 * Hosts the in-run screen: it loads or creates the current run, wires the run engine's observers,
 * and keeps the views, music, notification, wake lock and phone-call handling in step with the
 * engine's paused or running state. The flow starts in onSafeCreate, which binds views and checks
 * the orientation, then calls getRunMap and init; init builds the music controller, dialogs and
 * drag handling, then calls startRun, which reaches setupRunEngine only when the orientation
 * already matched. Pausing and resuming can come from the control view, the back key, phone calls,
 * screen-off messages or the drag controller, and they all pass through pauseRun,
 * automaticPauseRun or resumeRun. Those methods check runEngine.isPaused() before acting, and they
 * keep the isRunPaused field in step for the views. Subclasses supply the map through getRunMap,
 * showRunMap and hideRunMap, and supply the double-tap audio feedback wiring.
 */
package com.jalsalix.plusgps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnonex.mxae.ActivityRecordState;
import com.telnonex.mxae.ActivityRecording;
import com.telnonex.mxae.RecordingType;
import com.jalsalix.plusgps.activity.generic.RunEngineProvidedMapActivity;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dataprovider.ChallengeProvider;
import com.jalsalix.plusgps.dataprovider.CoachProvider;
import com.jalsalix.plusgps.dataprovider.ProfileProvider;
import com.jalsalix.plusgps.dataprovider.RunProvider;
import com.jalsalix.plusgps.dataprovider.SocialProvider;
import com.jalsalix.plusgps.dialog.NoBackgroundSensorDialog;
import com.jalsalix.plusgps.fragment.PlayServicesHelper;
import com.jalsalix.plusgps.gui.GpsSignalIndicator;
import com.jalsalix.plusgps.gui.drag.DragController;
import com.jalsalix.plusgps.gui.drag.DragLayer;
import com.jalsalix.plusgps.gui.drag.DragSource;
import com.jalsalix.plusgps.gui.drag.DragView;
import com.jalsalix.plusgps.i18n.LocalizedAssetManager;
import com.jalsalix.plusgps.levels.LevelType;
import com.jalsalix.plusgps.model.ScreenOrientation;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.plusgps.music.RunMusicController;
import com.jalsalix.plusgps.music.RunMusicPlayer;
import com.jalsalix.plusgps.preference.SharedPreferencesWrapper;
import com.jalsalix.plusgps.receiver.ScreenOnOffReceiver;
import com.jalsalix.plusgps.run.GpsSign;
import com.jalsalix.plusgps.run.RunControlView;
import com.jalsalix.plusgps.run.RunDataRegistrationObserver;
import com.jalsalix.plusgps.run.RunDiagonalBack;
import com.jalsalix.plusgps.run.RunInfo;
import com.jalsalix.plusgps.run.RunInfoAndControlContainer;
import com.jalsalix.plusgps.run.RunMap;
import com.jalsalix.plusgps.run.RunOverlayDialogs;
import com.jalsalix.plusgps.runengine.ChallengeMotionEngineObserver;
import com.jalsalix.plusgps.runengine.IRunEngine;
import com.jalsalix.plusgps.runengine.RunEngine;
import com.jalsalix.plusgps.running.gui.NumericTextView;
import com.jalsalix.plusgps.share.ShareMessageFactory;
import com.jalsalix.plusgps.share.command.CancelCheers;
import com.jalsalix.plusgps.share.command.StartCheers;
import com.jalsalix.plusgps.share.command.StopCheers;
import com.jalsalix.plusgps.util.Constants;
import com.jalsalix.plusgps.util.TrackManager;
import com.jalsalix.plusgps.voice.engine.ios.VoiceOverManager;
import com.jalsalix.plusgps.widget.WidgetProvider;
import com.jalsalix.temp.Log;

import java.lang.ref.WeakReference;

public abstract class RunActivityBase extends RunEngineProvidedMapActivity implements View.OnTouchListener, VoiceOverActionListener {
    static final String TAG = RunActivityBase.class.getSimpleName();

    /**
     * Bundle keys used by onSaveInstanceState and onSafeCreate to carry the pause flag and the
     * run-started flag across recreation of the activity.
     */
    private static final String IS_PAUSED = "IsPaused";
    private static final String HAS_RUN_STARTED = "HasRunStarted";

    /**
     * Intent extra key; when it is true, setupRunEngine starts a new recording even if the engine
     * is already active, unless the run has already started.
     */
    public static final String IS_RUN_BEING_SETUP = "IS_RUN_BEING_SETUP";

    private static final double METERS_PER_KM = 1000;
    private static final double METERS_PER_MILE = 1609.344;
    private static final int SECONDS_PER_MINUTE = 60;

    private static final int MUSIC_SELECTION = 1001;

    /**
     * Run canceled from RunActivity.
     */
    public static final int RUN_CANCELED = Activity.RESULT_FIRST_USER + 1;

    /**
     * Local copy of the pause state, read by the views and the phone listener; it is set by
     * pauseRun and resumeRun and refreshed from the engine when state is saved.
     */
    public boolean isRunPaused = false;
    boolean isScreenLocked = false;
    private boolean isRunBeingSetup = false;
    /**
     * Set the first time startRun gets past the orientation check, and restored from the saved
     * bundle, so the one-time start steps run at most once per run.
     */
    private boolean runStarted = false;
    /**
     * Records that screenOnOffReceiver was registered, so onDestroy unregisters it only in that
     * case.
     */
    private boolean broadcastRegistered = false;

    private NotificationManager mNotificationManager;
    private Notification notification;

    private PowerManager.WakeLock wakeLock;

    private DragLayer dragLayer;
    DragController dragController;

    private View overlayDimBackground;
    /**
     * The last value passed to setOverlayDimBackgroundAlpha, used as the starting point of the
     * fade-out animation when the value drops to 0.
     */
    private float oldAlpha;

    private AlertDialog.Builder cancelRunDialog;
    private AlertDialog.Builder zeroMilesDialog;
    ProgressDialog finishRunDialog;

    public RunInfoAndControlContainer runInfoAndControlView;
    RelativeLayout lockButtonContainer;
    private RelativeLayout endRunButton;
    RelativeLayout endRunContainer;
    private FrameLayout backView;

    protected RunMap runMap;
    protected View mapStubInflated;
    private GpsSignalIndicator gpsSignIndicator;

    private RunOverlayDialogs runOverlayDialogs;

    private RunDiagonalBack diagonalBack;

    private Handler handler;

    protected GestureDetector gestureDetector;

    private ScreenOnOffReceiver screenOnOffReceiver;

    /**
     * Whether the requested orientation already matched the configured run
     * orientation.
     *
     * If it did not, the orientation is requested again and the run is not started.
     */
    private boolean correctRunOrientation;

    private ProfileDao profileDao;
    private SocialProvider socialProvider;
    protected VoiceOverManager voiceOverManager;
    protected TrackManager trackManager;
    private CoachProvider coachProvider;
    private RunProvider runProvider;
    private ProfileProvider profileProvider;
    private WidgetProvider widgetProvider;
    public IRunEngine runEngine;
    public SharedPreferencesWrapper settings;
    private LocalizedAssetManager assetManager;

    public RunMusicPlayer runMusicPlayer;
    RunMusicController runMusicController;

    /**
     * Observers created in setupRunEngine and removed from the engine in onDestroy; a null
     * runActivityUIObserver means no observers were ever added.
     */
    private RunActivityEngineUIObserver runActivityUIObserver;
	private RunDataRegistrationObserver runDataRegistrationObserver;

    private ChallengeMotionEngineObserver challengeUIObserver;

    private Run currentRun;

    /**
     * Starts as WEAK, so shouldShowSolidBack is true until setGpsLevel is called; init sets FAIR
     * for outdoor runs that show a map.
     */
    private GpsSign gpsSignal = GpsSign.WEAK;

    /**
     * Called by the control view when the user pauses or resumes; the music player gets true for
     * paused and false for playing, and the engine change is marked manual with false.
     */
    private RunControlView.OnRunPlayingStatusChangeListener onPlayingStatusChangeListener = new RunControlView.OnRunPlayingStatusChangeListener() {

        @Override
        public void runResumed() {
            runMusicPlayer.changeRunPlayingStatus(false);
            resumeRun(false);
        }

        @Override
        public void runPaused() {
            runMusicPlayer.changeRunPlayingStatus(true);
            pauseRun(false);
        }
    };
    /**
     * automaticPause is true after automaticPauseRun has paused the run, so a later screen-on
     * message resumes only a run that it paused itself. autoPausePending holds an auto-pause that
     * arrived during a drag until onDragEnd.
     */
    boolean automaticPause = false;
	boolean autoPausePending;

    /**
     * Pauses the run or the music while a call rings or is active, and undoes that once the call
     * goes idle. It holds the activity through a weak reference, so a registration with the
     * telephony service does not keep the activity reachable.
     */
    private static final class AudioPhoneStateListener extends PhoneStateListener {
        /**
         * True when the run or music should be resumed once the call ends; it stays true across
         * several ringing and off-hook events until the idle state clears it.
         */
        private boolean mResumeAfterCall = false;
		private WeakReference<RunActivityBase> runReference;

		public AudioPhoneStateListener(RunActivityBase activity) {
			runReference = new WeakReference<>(activity);
        }

		private RunActivityBase getActivity() {
			return runReference.get();
		}
        
        /**
         * For ringing and off-hook states, the setting decides whether the whole run is paused
         * through the control view or only the music is paused. The idle state reverses the same
         * choice.
         */
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            if (state == TelephonyManager.CALL_STATE_RINGING) {

                AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                // A ringing call is handled only when the ring stream volume is above 0, so a
                // silent phone does not pause anything.
                boolean volumenOn = (audioManager.getStreamVolume(AudioManager.STREAM_RING) > 0);

                if (volumenOn) {
                    // The OR keeps an earlier true value. For example, when the run is running,
                    // the ring sets the flag; going off-hook afterwards finds the run paused but
                    // still keeps the flag true.
                    mResumeAfterCall = (!getActivity().isRunPaused || mResumeAfterCall);

                    //only do this in the case is enabled
                    if (getActivity().settings.getPauseOnIncomingCalls()) {
						getActivity().runInfoAndControlView.pauseRun();
                    } else {
						getActivity().runMusicPlayer.changeRunPlayingStatus(true);
                    }
                }
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                mResumeAfterCall = (!getActivity().isRunPaused || mResumeAfterCall);

                // A call is dialing, active or on hold
                // only do this in the case is enabled
                if (getActivity().settings.getPauseOnIncomingCalls()) {
					getActivity().runInfoAndControlView.pauseRun();
                } else {
					getActivity().runMusicPlayer.changeRunPlayingStatus(true);
                }
            } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                if (mResumeAfterCall) {
                    // only do this in the case is enabled
                    if (getActivity().settings.getPauseOnIncomingCalls()) {
						getActivity().runInfoAndControlView.resumeRun();
                    } else {
						getActivity().runMusicPlayer.changeRunPlayingStatus(false);
                    }
                }
                // Cleared on every idle state, so the next call starts with no pending resume.
                mResumeAfterCall = false;
            }
        }
    }

    /**
     * Registered in startListenPhoneState and unregistered in onDestroy before the field is set to
     * null.
     */
    private PhoneStateListener phoneStateListener = new AudioPhoneStateListener(this);
    private boolean lockScreenOnResume;
    /**
     * Bound to the main looper, so a progress message sent from any thread updates the finish
     * dialog on the UI thread; arg1 carries the progress value.
     */
    private Handler finishRunHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int progress = msg.arg1;
            finishRunDialog.setProgress(progress);
        }
    };

    protected FragmentManager fragmentManager;

    /**
     * The singletons are assigned before the superclass onCreate runs, so any callback it makes
     * into this class already finds them set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        screenOnOffReceiver = new ScreenOnOffReceiver();
        profileProvider = ProfileProvider.getInstance(this);
        runProvider = RunProvider.getInstance(this);
        runEngine = RunEngine.getInstance(this);
        settings = SharedPreferencesWrapper.getInstance(this);
        profileDao = ProfileDao.getInstance(this);
        socialProvider = SocialProvider.getInstance(this);
        assetManager = LocalizedAssetManager.getInstance(this);
        voiceOverManager = VoiceOverManager.getInstance(this);
        trackManager = TrackManager.getInstance(this);
        coachProvider = CoachProvider.getInstance(this);
        widgetProvider = WidgetProvider.getInstance(this);

        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the map stub only when a map can be shown, so mapStubInflated stays null otherwise.
     * The orientation check runs before init, whose startRun depends on its result.
     */
    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        setContentView(R.layout.run);
        if (PlayServicesHelper.canShowMap(this)) {
            ViewStub mapStub = (ViewStub) findViewById(R.id.run_map_view_stub);
            mapStubInflated = mapStub.inflate();
        }

        runInfoAndControlView = (RunInfoAndControlContainer) findViewById(R.id.run_info_and_control_container);
        runMusicPlayer = (RunMusicPlayer) findViewById(R.id.run_musicplayer);
        diagonalBack = (RunDiagonalBack) findViewById(R.id.run_inrun_diagonal_back);
        backView = (FrameLayout) findViewById(R.id.run_inrun_back);
        gpsSignIndicator = (GpsSignalIndicator) findViewById(R.id.run_map_gps_sign);
        runOverlayDialogs = (RunOverlayDialogs) findViewById(R.id.run_overlay_dialogs);
        overlayDimBackground = findViewById(R.id.overlay_dim_background);

        // When this returns false, the orientation has just been requested again and startRun does
        // nothing during this creation.
        correctRunOrientation = correctedRunOrientation();

        //get state from last state
        if (savedInstanceState != null) {
            isRunPaused = savedInstanceState.getBoolean(IS_PAUSED);
            runStarted = savedInstanceState.getBoolean(HAS_RUN_STARTED);
        }

		//get if we have to start listening or not
		Bundle extras = getIntent().getExtras();
		// The setup flag comes only from the launching intent and is not saved in the bundle.
		if (extras != null && extras.containsKey(IS_RUN_BEING_SETUP)) {
			isRunBeingSetup = extras.getBoolean(IS_RUN_BEING_SETUP);
		}

		fragmentManager = getFragmentManager();

		// getRunMap has to run before init, which reads runMap for outdoor runs.
		getRunMap();
		init();
	}

	protected boolean isRouteDisplayed() {
		return false;
	}

	protected abstract void getRunMap();

    /**
     * Stops the tracking that onSafeResume starts when a recording exists.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        trackManager.stopActivity();
    }

    /**
     * When the engine has a recording for its current id, the recording state is pushed to the
     * music controller so music resumes as that state allows, and double-tap feedback and tracking
     * are set up; without a recording nothing happens.
     */
    @Override
    protected void onSafeResume() {
        Log.d(TAG, "runEngine is not null " + (runEngine != null));
        if(runEngine != null)
        {
            ActivityRecording recording = runEngine.getRecording(runEngine.getRecordingId());
            if (recording != null)
            {
                ActivityRecordState state = recording.getState();
                runMusicController.setRunEngineState(state);
                runMusicController.playMusicIfAppropriate();
                wireUpDoubleTapForAudioFeedback();
                trackManager.startActivity(this);
            }
        }
    }

    /**
     * Undoes the setup roughly in reverse: call listening, engine observers, listeners, cheers
     * service, music, wake lock, finish dialog and screen receiver. The engine is then left marked
     * as not paused.
     */
    @Override
	protected void onDestroy() {

		stopListenPhoneState();
		phoneStateListener = null;
        runStarted = false;

        // Observers were added only in setupRunEngine, which assigns runActivityUIObserver in both
        // branches, so that field tells whether there is anything to remove.
        if(runActivityUIObserver != null)
        {
            runEngine.removeObserver(runActivityUIObserver);
            runEngine.removeObserver(challengeUIObserver);
            if (runDataRegistrationObserver != null)
            {
                runEngine.removeObserver(runDataRegistrationObserver);
            }
            runEngine.removeObserver(voiceOverManager);
        }
        if(runInfoAndControlView != null)
        {
            runInfoAndControlView.setOnTouchListener(null);
            runInfoAndControlView.removeOnRunPlayingStatusChangeListener();
        }
        if(runMap != null)
        {
        }

		onPlayingStatusChangeListener = null;

		if (runMusicPlayer != null) {
			runMusicPlayer.setActionListener(null);
		}

        if(socialProvider != null)
        {
            socialProvider.stopCheersService();
        }

        if(runMusicController != null)
        {
            runMusicController.destroy();
        }

        enableSleep();
        if (finishRunDialog != null && finishRunDialog.isShowing()) {
            finishRunDialog.dismiss();
        }
        // Unregisters only when the receiver was registered.
        if (broadcastRegistered) {
            unregisterReceiver(screenOnOffReceiver);
            broadcastRegistered = false;
        }

        if(runEngine != null)
        {
            runEngine.setIsPaused(false);
        }

        super.onDestroy();
    }

    /**
     * Stores the engine's own pause state rather than the local field, so a restored activity
     * starts with isRunPaused matching the engine.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        //save state of the pause
        isRunPaused = runEngine.isPaused();
        outState.putBoolean(IS_PAUSED, isRunPaused);

        //save state of the started run
        outState.putBoolean(HAS_RUN_STARTED, runStarted);
    }

    /**
     * Only a successful return from music selection is acted on; other request codes and cancelled
     * results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == MUSIC_SELECTION) {
            if (resultCode == RESULT_OK) {
				runMusicController.setMusicSelected();
            }
        }
    }

    /**
     * Does nothing when there is no map, such as indoor runs or devices that cannot show one.
     */
    public void updateMap(double lat, double lng) {
        if (runMap != null) {
            runMap.updateMap(lat, lng);
        }
    }

    /** Show No ActivityRecognition Message. */
    public void showNoActivityMessage() {
        runOverlayDialogs.showNoActivityMessage();
    }

    /** Hide No ActivityRecognition Message. */
    public void hideNoActivityMessage() {
        runOverlayDialogs.hideNoActivityMessage();
    }

    /** Show Weak GPS Message. */
    public void showWeakGpsMessage() {
        runOverlayDialogs.showWeakGpsMessage();
    }

    /** Hide Weak GPS Message. */
    public void hideWeakGpsMessage() {
        runOverlayDialogs.hideWeakGpsMessage();
    }

    /** Show Powersong enabled Dialog. */
    public void showPowersongDialog() {
        runOverlayDialogs.setPowersongDialogListener(powersongDialogListener);
        runOverlayDialogs.showPowersongDialog();
    }

    /** Hide Powersong enabled Dialog. */
    public void hidePowersongDialog() {
        runOverlayDialogs.hidePowersongDialog();
    }

	protected void setRunEngine(RunEngine runEngine) {
		this.runEngine = runEngine;
	}

    /**
     * Tapping the powersong dialog asks the music controller to play the powersong;
     * showPowersongDialog attaches this listener.
     */
    RunOverlayDialogs.PowersongDialogListener powersongDialogListener = new RunOverlayDialogs.PowersongDialogListener() {
        @Override
        public void onClick() {
            runMusicController.playPowersong();
        }
    };

    /**
     * Builds everything for the running screen, then starts the run. If no current run exists and
     * the engine has no recording id above 0, it returns before any dialogs, drag handling or
     * observers are set up.
     */
    private void init() {
        if (isLandscape()) {
            runMusicPlayer.setMusicTitleTextView((TextView) findViewById(R.id.run_musicplayer_current_music));
        }

        // The controller asks for music selection through an activity result with MUSIC_SELECTION,
        // which onActivityResult completes, and it can ask for the engine state at any time
        // through the second listener.
        runMusicController = new RunMusicController(this);
		runMusicController.setMusicPlayer(runMusicPlayer);
        runMusicController.setOnRunMusicChangeRequestListener(new RunMusicController.OnRunMusicChangeRequestListener() {
            @Override
            public void requestChangeMusic() {
                startActivityForResult(new Intent(RunActivityBase.this, MusicSelectionActivity.class), MUSIC_SELECTION);
            }
        });

		runMusicController.setOnRequestRunEngineStateListener(new RunMusicController.OnRequestRunEngineStateListener()
		{
			@Override
			public void getRunEngineStateForMusicPlayer()
			{
				if (runEngine != null)
				{
					ActivityRecording recording = runEngine.getRecording(runEngine.getRecordingId());
					if (recording != null)
					{
						ActivityRecordState state = recording.getState();
						runMusicController.setRunEngineState(state);
						runMusicController.playMusicIfAppropriate();
					}
				}
			}
		});

		if (currentRun == null) {
			currentRun = runProvider.getCurrentRun();
		}

		if (currentRun == null) {
			// A recording id above 0 means the engine already has a recording, so a
			// basic-challenge run is created for it; the treadmill flag comes from the recording
			// type.
			if (runEngine.getRecordingId() > 0)
			{
				ActivityRecording recording = runEngine.getRecording(runEngine.getRecordingId());

                runProvider.createNewRun(ChallengeProvider.getBasicChallenge(), false, recording.getType() == RecordingType.TREADMILL);
                currentRun = runProvider.getCurrentRun();
            }
			else {
				return; // There's nothing to do.
			}
		}

		// Indoor runs and devices without map support get the solid back view in place of the map,
		// GPS indicator and diagonal back control.
		if (currentRun.isIndoor() || !PlayServicesHelper.canShowMap(this))
		{
            hideRunMap();
			gpsSignIndicator.setVisibility(View.GONE);
			diagonalBack.setVisibility(View.GONE);
			backView.setVisibility(View.VISIBLE);
        }
		else {
			diagonalBack.setVisibility(View.VISIBLE);
            if (runMap != null) {
				runMap.setCurrentRun(currentRun);
			}
			gpsSignIndicator.setVisibility(View.VISIBLE);
			setGpsLevel(GpsSign.FAIR);
        }

        // Links the control view's pause and resume buttons to pauseRun and resumeRun through
        // onPlayingStatusChangeListener.
        runInfoAndControlView.setOnRunPlayingStatusChangeListener(onPlayingStatusChangeListener);

        createCancelRunDialog();
        createZeroMilesDialog();
        createFinishRunDialog();

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Keeps the info layout, music player, end-run or lock button and map interaction in step
        // with the diagonal back animation. The end-run button shows while paused and the lock
        // button while running.
        diagonalBack.setOnBackListener(new RunDiagonalBack.OnBackListener() {

            @Override
            public void animationOutStarted() {
                runInfoAndControlView.fadeOutMaximizedLayout();
                runMusicPlayer.setMinimizedLayout(true);

                if (isRunPaused) {
                    endRunContainer.setVisibility(View.GONE);
                } else {
                    lockButtonContainer.setVisibility(View.GONE);
                }

                if (runMap != null) {
                    runMap.setEnabled(true);
                }
            }

            @Override
            public void animationOutFinished() {
                if (!isLandscape()) {
                    runInfoAndControlView.switchToMinimizedLayout();
                }
            }

            @Override
            public void animationInStarted() {
                runInfoAndControlView.fadeOutMinimizedLayout();

                if (runMap != null) {
                    runMap.setEnabled(false);
                }
            }

            @Override
            public void animationInFinished() {
                runInfoAndControlView.switchToMaximizedLayout();
                runMusicPlayer.setMinimizedLayout(false);

                if (isRunPaused) {
                    endRunContainer.setVisibility(View.VISIBLE);
                } else {
                    lockButtonContainer.setVisibility(View.VISIBLE);
                }
            }
        });

        // Hardware volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        runMusicController.initializeMusic();

        runInfoAndControlView.setCurrentRunChallenge(currentRun.getRunChallenge());
        //indoor 			
        final boolean indoor = currentRun.isIndoor() || !PlayServicesHelper.canShowMap(this);
        // Uses the same indoor test as setupRunEngine, so a device without map support is treated
        // as indoor.
        runInfoAndControlView.setCurrentRunAsIndoors(indoor);

        // The order matters: initDragging creates dragController and lockButtonContainer, which
        // setLevels uses, and startRun comes last so everything it touches already exists.
        initDragging();
        setLevels();
        startRun();

        disableSleep();

        // When the map is meant to be visible, the back view starts fully transparent.
        if (!shouldShowSolidBack()) {
            setBackAlpha(0);
        }

        runOverlayDialogs.setTooltipListener(runInfoAndControlView);
        runOverlayDialogs.showFirstTimeTooltips();
    }

	/**
	 * Any orientation setting other than PORTRAIT counts as landscape.
	 */
	final boolean isLandscape() {
		final ScreenOrientation orientation = settings.getScreenOrientation();
		return !orientation.equals(ScreenOrientation.PORTRAIT);
	}

	/**
	 * Compares the requested orientation with the setting. On a mismatch it requests the setting's
	 * value and reports false.
	 */
	private boolean correctedRunOrientation() {
		if (getRequestedOrientation() == settings.getScreenOrientation().value()) {
			return true;
		}

		setRequestedOrientation(settings.getScreenOrientation().value());
		return false;
	}

	/**
	 * The drag layer is both the drag surface and the only drop target. The lock and end-run
	 * buttons start drags through onTouch.
	 */
	private void initDragging() {
		dragController = new DragController(this);
		dragController.setIsLandscape(isLandscape());
		dragLayer = (DragLayer) findViewById(R.id.drag_layer);
		dragLayer.setDragController(dragController);
		dragController.addDropTarget(dragLayer);

		lockButtonContainer = (RelativeLayout) findViewById(R.id.run_lock_button_container);
		lockButtonContainer.setOnTouchListener(this);

		endRunButton = (RelativeLayout) findViewById(R.id.endrun_moving_button);
		endRunContainer = (RelativeLayout) findViewById(R.id.run_inrun_endrun_button);
		endRunButton.setOnTouchListener(this);

		dragController.setDragListener(new DragController.DragListener() {

			@Override
			public void onDragStart(DragSource source, View v, int startX) {
				// Only the lock button drag uses the dim overlay; it starts fully transparent and
				// gets darker as the drag progresses.
				if (v.getId() == R.id.run_lock_button_container) {
					setOverlayDimBackgroundAlpha(0);
					setOverlayDimBackgroundVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onDragMove(DragView dragView) {
				if (dragView.getView().getId() == R.id.run_lock_button_container) {
					final float progress = (float) dragView.getProgress();
					setOverlayDimBackgroundAlpha(progress);

					if (!shouldShowSolidBack()) {
						// While locked the back view fades out as the drag goes on; while unlocked
						// it fades in. For example, progress 0.25 gives alpha 0.75 when locked and
						// 0.25 when unlocked.
						final float alpha = isScreenLocked ? 1 - progress : progress;
						setBackAlpha(alpha);
					}
				}
			}

			// A drag takes effect only when its progress is exactly 1. A shorter lock drag resets
			// the dim overlay to 0.
			@Override
			public void onDragEnd() {
				DragView dragView = dragController.getDragView();
				int dragingViewId = dragView.getView().getId();
				if (dragingViewId == R.id.run_lock_button_container) {
					if (dragView.getProgress() == 1) {
						handleDragEndForLockButton();
					} else {
						setOverlayDimBackgroundAlpha(0);
					}
				} else if (dragingViewId == R.id.endrun_moving_button) {
					setOverlayDimBackgroundVisibility(View.GONE);
					if (dragView.getProgress() == 1) {
						handleDragEndForEndRunButton();
					}
				}

				// An auto-pause that arrived during the drag is applied now; automaticPauseRun
				// clears the pending flag once it pauses.
				if(autoPausePending) {
					automaticPauseRun();
				}
			}
		});
	}

	/**
	 * Runs with less than 0.01 miles or a duration under 20000 get the zero-distance dialog, which
	 * offers to cancel, instead of being ended. For example, 0.005 miles leads to the dialog even
	 * after a long duration.
	 */
	public void handleDragEndForEndRunButton() {

		Run run = getCurrentRun();
		if (run.getDistanceValue(Unit.mi) < 0.01f || run.getDuration() < 20000.0f) {
			zeroMilesDialog.show();
		} else {
			endRun();
		}
	}

	/**
	 * The drag controller decides the new lock state; the overlay and the views then follow it.
	 */
	protected void handleDragEndForLockButton() {
		isScreenLocked = dragController.getLockButtonState();
		runOverlayDialogs.showLockOverlay(isScreenLocked);

		if (isScreenLocked) {
			showScreenLocked();
		} else {
			showScreenUnlocked();
		}
	}

	/**
	 * Fades the info backgrounds and controls to 0 and, when there is no map to show, makes the
	 * back view opaque.
	 */
	private void showScreenLocked() {
		runMusicPlayer.setLocked(true);
		runInfoAndControlView.animateInfoBackgroundsAndControl(0);

		if (shouldShowSolidBack()) {
			setBackAlpha(1);
		}

		backView.setVisibility(View.VISIBLE);
	}

	/**
	 * The map background is restored only for outdoor runs on devices that can show a map.
	 */
	private void showScreenUnlocked() {
		runInfoAndControlView.animateInfoBackgroundsAndControl(1);
		runMusicPlayer.setLocked(false);

		if (!currentRun.isIndoor() && PlayServicesHelper.canShowMap(this)) {
			showMapBackgroundDependingOnGps();
		}
	}

	/**
	 * A touch-down on a registered button starts a drag and consumes the event; other actions are
	 * not consumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			return startDrag(v);
		}

		return false;
	}

	private boolean startDrag(View v) {
		dragController.startDrag(v, dragLayer, 0);
		return true;
	}

	/**
	 * The screen on/off receiver is only needed when the engine reports background sensors
	 * unsupported, or on one device model that is matched by its model string.
	 */
	private void registerReceiverForScreenOnOff() {

		if (runEngine.isBackgroundSensorsNotSupported() || android.os.Build.MODEL.equals("SAMSUNG-SGH-I317")) {
			broadcastRegistered = true;
			IntentFilter screenIntentFilter = new IntentFilter();
			screenIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
			screenIntentFilter.addAction(Intent.ACTION_SCREEN_ON);

			registerReceiver(screenOnOffReceiver, screenIntentFilter);
			initCheckForScreenOnOff();
		}
	}

	private void initCheckForScreenOnOff() {
		final NoBackgroundSensorDialog dialog = new NoBackgroundSensorDialog(this);
		// Screen-off messages auto-pause the run. Screen-on messages show the no-background-sensor
		// dialog once and resume the run only if automaticPauseRun had paused it.
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message message) {
				if (message.getData().getBoolean("is_screen_off")) {
					automaticPauseRun();
				} else {
					if (!dialog.isShowing()) {
						dialog.show();
					}
					if (automaticPause) {
						runInfoAndControlView.resumeRun();
						automaticPause = false;
					}
				}
				return false;
			}
		});
		screenOnOffReceiver.setHandler(handler);
	}

	/**
	 * Has no effect when the engine is already paused, so repeated pause requests do not pause the
	 * music again or notify the observer again. The button swap is skipped while the layout is
	 * minimized, where these buttons are hidden.
	 */
	final void pauseRun(boolean automatic) {
		if (!runEngine.isPaused()) {
			runEngine.pause(automatic);

			if (!runInfoAndControlView.isLayoutMinimized()) {
				endRunContainer.setVisibility(View.VISIBLE);
				lockButtonContainer.setVisibility(View.GONE);
			}

			runMusicController.pauseMusic();

			if (runActivityUIObserver != null) {
				runActivityUIObserver.onPause();
			}

			isRunPaused = true;
		}
	}

	/**
	 * If a drag is in progress the pause is deferred through autoPausePending. Otherwise the
	 * engine pauses, the control view shows the pause, and a locked screen is shown as unlocked.
	 * If the engine is already paused, automaticPause is cleared so a later screen-on message will
	 * not resume it.
	 */
	public void automaticPauseRun() {
		if (!runEngine.isPaused()) {

			if (dragController.isDragging()) {
				autoPausePending = true;
			} else {
				autoPausePending = false;
				pauseRun(true);
				runInfoAndControlView.pauseRun();
				automaticPause = true;
				// isScreenLocked stays true here; only the visuals are unlocked, and
				// lockScreenOnResume records that the lock was active.
				if (isScreenLocked) {
					lockScreenOnResume = true;
					showScreenUnlocked();
				}
			}

		} else {
			automaticPause = false;
		}
	}

	/**
	 * Clears any deferred auto-pause first, then acts only if the engine is paused; the control
	 * view, music and buttons are updated to the running state.
	 */
	public void resumeRun(boolean automatic)
	{
		autoPausePending = false;

		if (runEngine.isPaused()) {
			runEngine.resume(automatic);

            runMusicController.resumeMusic();

			runInfoAndControlView.resumeRun();

			if (!runInfoAndControlView.isLayoutMinimized()) {
				endRunContainer.setVisibility(View.GONE);
				lockButtonContainer.setVisibility(View.VISIBLE);
			}

			isRunPaused = false;
		}
	}

	@Override
	public void onVoiceOverRequested() {
		if (voiceOverManager != null) {
			voiceOverManager.speakInRunSummary();
		}
	}

	protected abstract void showRunMap();

	protected abstract void hideRunMap();

	protected abstract void wireUpDoubleTapForAudioFeedback();

	/**
	 * Releases the wake lock only if it is held, so calling this twice, as endRun and onDestroy
	 * can, does not release it twice.
	 */
	private void enableSleep() {
		if (getWakeLock().isHeld()) {
			getWakeLock().release();
		}
	}

	private void disableSleep() {
		getWakeLock().acquire();
	}

	/**
	 * Creates the screen-dim wake lock on first use and reuses it afterwards, so acquire and
	 * release always act on the same lock.
	 */
	protected PowerManager.WakeLock getWakeLock() {
		if (wakeLock != null) {
			return wakeLock;
		}
		PowerManager myPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
		wakeLock = myPowerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "Nike+ GPS");
		return wakeLock;
	}

	/**
	 * The back key shows this dialog. Yes cancels the run. No, or dismissing the dialog, resumes
	 * the run when it is paused but the control view does not report a manual pause.
	 */
	private void createCancelRunDialog() {
		cancelRunDialog = new AlertDialog.Builder(this);
		cancelRunDialog.setTitle(R.string.run_exit_confirmation);
		cancelRunDialog.setPositiveButton(R.string.run_exit_confirmation_bt_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancelRun();
			}
		});
		cancelRunDialog.setNegativeButton(R.string.run_exit_confirmation_bt_no, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (isRunPaused && !runInfoAndControlView.getIsManuallyPaused()) {
					runInfoAndControlView.resumeRun();
				}
			}
		});

		cancelRunDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (isRunPaused && !runInfoAndControlView.getIsManuallyPaused()) {
					runInfoAndControlView.resumeRun();
				}
			}
		});

		cancelRunDialog.setCancelable(true);
	}

	/**
	 * Shown when ending a run that is too short; yes cancels the run instead of saving it, and no
	 * only closes the dialog.
	 */
	private void createZeroMilesDialog() {
		zeroMilesDialog = new AlertDialog.Builder(this);
		zeroMilesDialog.setTitle(R.string.run_zero_confirmation);
		zeroMilesDialog.setPositiveButton(R.string.run_zero_confirmation_bt_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancelRun();
			}
		});
		zeroMilesDialog.setNegativeButton(R.string.run_zero_confirmation_bt_no, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		zeroMilesDialog.setCancelable(true);
	}

	/**
	 * Not cancelable, so the user cannot dismiss it while EndRunTask runs; its progress comes from
	 * finishRunHandler.
	 */
	private void createFinishRunDialog() {
		finishRunDialog = new ProgressDialog(this);
		finishRunDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		finishRunDialog.setMessage(getString(R.string.run_finishing_run));
		finishRunDialog.setCancelable(false);
	}

	/**
	 * Posts an ongoing notification that cannot be cleared and that reopens this activity's class.
	 * hideNotification cancels it by the same id 2.
	 */
	private void showNotification() {
		String text = getString(R.string.notification_description);
		long when = System.currentTimeMillis();
		String contentTitle = getString(R.string.notification_title);
		String contentText = getString(R.string.notification_description);

		Intent notificationIntent = new Intent(getApplicationContext(), getClass());
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification = new Notification(R.drawable.notification_icon, text, when);
		notification.setLatestEventInfo(this, contentTitle, contentText, contentIntent);
		notification.flags |= Notification.FLAG_NO_CLEAR;

		mNotificationManager.notify(2, notification);
	}

	void hideNotification() {
		mNotificationManager.cancel(2);
	}

	/**
	 * The auto-pause setting is applied first in both branches. An already-active engine gets its
	 * observers attached again and is restarted, while other cases start a new recording.
	 */
	private void setupRunEngine() {
		runEngine.setAutoPauseEnabled(settings.getAutoPause());

		// Engine is already recording and this is not a fresh run setup: reattach the
		// observers and restart instead of starting a new recording.
		if (runEngine.checkIsActive() && (!isRunBeingSetup || runStarted)) {
			runActivityUIObserver = new RunActivityEngineUIObserver(this);
            challengeUIObserver = new ChallengeMotionEngineObserver(currentRun, runInfoAndControlView.getChallengeStatusChangedListener());

			runDataRegistrationObserver = new RunDataRegistrationObserver(getApplicationContext(), currentRun);
			runDataRegistrationObserver.setHandle(finishRunHandler);

            // Reloads the run data so the data observer continues from what the existing recording
            // already holds.
            runDataRegistrationObserver.reloadRun();

			runEngine.addObserver(runActivityUIObserver);
			runEngine.addObserver(runDataRegistrationObserver);
			runEngine.addObserver(voiceOverManager);
            runEngine.addObserver(challengeUIObserver);
			voiceOverManager.configure(currentRun, assetManager.getLanguage());
			runEngine.restart();
		} else {

			// New recording: observers are attached before start, so they receive events from the
			// start of the recording.
			runActivityUIObserver = new RunActivityEngineUIObserver(this);
            challengeUIObserver = new ChallengeMotionEngineObserver(currentRun, runInfoAndControlView.getChallengeStatusChangedListener());

			runEngine.addObserver(runActivityUIObserver);

			RunDataRegistrationObserver dataRegistrationObserver = new RunDataRegistrationObserver(getApplicationContext(), currentRun);
			dataRegistrationObserver.setHandle(finishRunHandler);
			runEngine.addObserver(dataRegistrationObserver);
			runDataRegistrationObserver = dataRegistrationObserver;
            runEngine.addObserver(challengeUIObserver);

			runEngine.addObserver(voiceOverManager);
			voiceOverManager.configure(currentRun, assetManager.getLanguage());
			// After a calibration reset the engine is calibrated again from the profile height,
			// weight and gender, with a fixed age.
			if (settings.isCalibrationReset()) {
				runEngine.resetCalibration();
				runEngine.initialCalibrate(profileDao.getHeight(), profileDao.getWeight(), 35, profileDao.getGender()); // use 35 as the default age.
			}
			final boolean indoor = (currentRun.isIndoor() || !PlayServicesHelper.canShowMap(this));
			runEngine.start(indoor);
			// Stores the engine's recording id on the run once start has assigned it.
			currentRun.setRecordingId(runEngine.getRecordingId());
			showNotification();
		}
	}

	/**
	 * Does nothing when the orientation had to be changed in onSafeCreate. Call listening, engine
	 * setup and cheers run on every start that passes this check. The block below runs once per
	 * run because of runStarted, including after recreation with a restored flag.
	 */
	private void startRun() {
		if (correctRunOrientation) {
			startListenPhoneState();
			setupRunEngine();
			startCheeringService();

            if (!runStarted) {
				runStarted = true;
                widgetProvider.updateAll();
				runInfoAndControlView.resumeRun();
				runMusicController.startMusic();
				registerReceiverForScreenOnOff();
			}
		}
	}

	/**
	 * Each cheers command runs only if the run allows cheers; stopping also requires an existing
	 * cheers post, which gets the run attached before the stop command.
	 */
	private void startCheeringService() {
		if (currentRun.isAllowCheers()) {
			new StartCheers(currentRun, socialProvider, this, ShareMessageFactory.getInstance()).execute();
		}
	}

	private void stopCheeringService() {
		if (currentRun.isAllowCheers() && currentRun.getCheersPost() != null) {
			currentRun.getCheersPost().setRun(currentRun);
			new StopCheers(socialProvider, this).execute();
		}
	}

	private void cancelCheering() {
		if (currentRun.isAllowCheers()) {
			new CancelCheers(socialProvider, this).execute();
		}
	}

	/**
	 * While the screen is unlocked, the back key pauses a running run, then shows the cancel
	 * dialog if the engine is active, or else finishes with RUN_CANCELED. The back key is always
	 * consumed with false here, and the home key is swallowed while the screen is locked.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isScreenLocked) {
				if (!isRunPaused && runInfoAndControlView != null) {
					runInfoAndControlView.pauseRun();

                    if (!runInfoAndControlView.isLayoutMinimized()) {
                        if (endRunContainer != null) {
                            endRunContainer.setVisibility(View.GONE);
                        }
                        if (lockButtonContainer != null) {
                            lockButtonContainer.setVisibility(View.GONE);
                        }
                    }
                    if (runEngine != null) {
                        runEngine.pause(false);
                    }
                    if (runMusicController != null) {
                        runMusicController.pauseMusic();
                    }
                }

				if (runEngine != null && runEngine.checkIsActive()) {
					// The dialog is shown only while the activity is not finishing and the dialog
					// has been built by init.
					if (!((RunActivity) this).isFinishing() && cancelRunDialog != null) {
						cancelRunDialog.show();
					}
				} else {
					setResult(RUN_CANCELED);
					finish();
				}
			}

			return false;
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			if (isScreenLocked) {
				return false;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

    public Run getCurrentRun() {
        return currentRun;
    }

	/**
	 * Marks the run cancelled, stops the engine with true, cancels cheers and returns RUN_CANCELED
	 * to the caller.
	 */
	final void cancelRun() {
		trackManager.trackPage("cancel_run");
		currentRun.setCancelled(true);
		runEngine.stop(true);
		setResult(RUN_CANCELED);
		cancelCheering();
		finish();
	}

	/**
	 * Stops the engine, updates widgets, syncs the coach program and disables GPS off the UI
	 * thread, with the progress dialog shown. It then opens the setup screen with the finish_run
	 * extra and closes this activity.
	 */
	private class EndRunTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			finishRunDialog.setProgress(0);
			finishRunDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			runEngine.stop(false);
            widgetProvider.updateAll();
			coachProvider.syncRunWithProgram(currentRun, coachProvider.getPendingProgramFromCacheSync());
			runEngine.disableGPS();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Intent intent = new Intent(RunActivityBase.this, RunSetupActivity.class);
			intent.putExtra("finish_run", true);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * The wake lock is released before the run is saved or cancelled; cheers are stopped right
	 * after the save task starts.
	 */
	public void endRun() {
		enableSleep();
		if (currentRun.getDuration() > Integer.MAX_VALUE) {
			// duration out of range: cancel the run instead of saving it.
			cancelRun();
		} else {
			new EndRunTask().execute((Void) null);
			stopCheeringService();
		}
	}

    /**
     * Stores the new signal level before refreshing the background, because shouldShowSolidBack
     * reads gpsSignal.
     */
    public void setGpsLevel(GpsSign gpsSignal) {
        gpsSignIndicator.setSignalStrength(gpsSignal);
        this.gpsSignal = gpsSignal;
        showMapBackgroundDependingOnGps();
    }

    /**
     * Only applies while unlocked and maximized. With a solid back and a distance of 0 the back
     * view becomes opaque; otherwise a visible back view becomes transparent so the map shows. A
     * solid back with some distance keeps its current alpha.
     */
    private void showMapBackgroundDependingOnGps() {
        if (!isScreenLocked && !(runInfoAndControlView.isLayoutMinimized())) {
            if (shouldShowSolidBack()) {
                if (currentRun != null && currentRun.getDistance() == 0) {
                    setBackAlpha(1);
                }
            } else if (backView.getVisibility() == View.VISIBLE) {
                setBackAlpha(0);
            }
        }
    }

    /**
     * The solid back view replaces the map when GPS is weak, when the run is indoor, or when the
     * device cannot show a map.
     */
    final boolean shouldShowSolidBack() {
        return gpsSignal.equals(GpsSign.WEAK) || currentRun.isIndoor() || !PlayServicesHelper.canShowMap(this);
    }

    /**
     * Uses the same listener instance for register and unregister, since the telephony service
     * matches registrations by listener.
     */
    private void startListenPhoneState() {
		final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	private void stopListenPhoneState() {
		final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
	}

	/**
	 * Stores the instant pace on the run, then converts a value to minutes per display unit as
	 * unit length divided by 60 times the value. For example, instantPace 2.5 in kilometres gives
	 * 1000 / (60 * 2.5) = 6.67.
	 */
	public void updateScreenInfo(double instantPace, float distance, double averagePace) {
        currentRun.setCurrentPace(instantPace);
		// While paused, the average is used, inverted, so the conversion multiplies it directly.
		// For example, averagePace 0.4 in kilometres gives 0.4 * 1000 / 60 = 6.67.
		double finalPace = (isRunPaused ? 1.0 / averagePace : instantPace);

		// converts the pace value into the displayed per-mile or per-kilometre value
		double pace;
		if (profileDao.getDistanceUnit() == Unit.mi) {
			pace = (1.0 / finalPace) * (METERS_PER_MILE / SECONDS_PER_MINUTE);
		} else {
			pace = (1.0 / finalPace) * (METERS_PER_KM / SECONDS_PER_MINUTE);
		}

        RunInfo info = new RunInfo();
        info.pace = pace;
        info.distance = distance;
        // Duration comes from the run itself rather than from the engine arguments.
        info.duration = currentRun.getDurationUnitValue().value;
		runInfoAndControlView.setRunInfo(info);
	}

	public boolean isRunPaused() {
		return isRunPaused;
	}

	/**
	 * Chooses a level from the profile's total distance and styles the back control, info view,
	 * drag controller, music player and lock button for it. Nothing changes when no level matches
	 * or levels are hidden.
	 */
	private void setLevels() {
		final LevelType type = LevelType.getType(profileProvider.getProfileStats().getDistance());

        if (type == null) {
            return;
        }

        if (shouldShowLevels(type)) {
            diagonalBack.setLevel(type);
            runInfoAndControlView.setLevel(type);
            dragController.setLevel(type);
            runMusicPlayer.setLevels(type);
            setLockButtonLevels(type);

            // VOLT and BLACK use a black back with a level image. The drawable name is built from
            // the level name, for example run_levels_black_back for BLACK.
            if (type.equals(LevelType.VOLT) || type.equals(LevelType.BLACK)) {
                backView.setBackgroundColor(Color.BLACK);
                // The image view is added only once; when the back view already has a child, its
                // image is set to the black back drawable.
                if (backView.getChildCount() == 0) {
                    ImageView backImageViewBackground = new ImageView(this);
                    int backImageId = getResources().getIdentifier("run_levels_" + type.name().toLowerCase() + "_back", "drawable", getPackageName());
                    backImageViewBackground.setBackgroundResource(backImageId);
                    backView.addView(backImageViewBackground, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                } else {
                    ((ImageView) backView.getChildAt(0)).setImageResource(R.drawable.run_levels_black_back);
                }
            } else {
                backView.setBackgroundColor(getResources().getColor(type.color));
                // Other levels get the level color, plus a gradient layer when the map is shown,
                // so the map under it is tinted rather than hidden.
                if (!currentRun.isIndoor() && PlayServicesHelper.canShowMap(this)) {
                    View lockedBackView = new View(this);
                    lockedBackView.setBackgroundResource(R.drawable.lock_gradient_background);
                    backView.addView(lockedBackView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
        }
    }

	/**
	 * The dim view reaches at most 0.4 alpha; for example, progress 0.5 gives 0.2. At 0 it also
	 * animates a fade from the previous value. The info views get the complement while unlocked
	 * and the same value while locked.
	 */
	public void setOverlayDimBackgroundAlpha(float alpha) {
		overlayDimBackground.setAlpha((float) (alpha * 0.4));

		if (alpha == 0) {
			Animation fadeAnim = new AlphaAnimation(oldAlpha, 0);
			overlayDimBackground.startAnimation(fadeAnim);
		}

		oldAlpha = alpha;

		final float infoAlpha = isScreenLocked ? alpha : 1 - alpha;
		runInfoAndControlView.animateInfoBackgroundsAndControl(infoAlpha);
	}

	/**
	 * Only a fully opaque back view, alpha exactly 1, disables the diagonal back buttons.
	 */
	public void setBackAlpha(float alpha) {
		backView.setAlpha(alpha);

		if (alpha == 1) {
			diagonalBack.setButtonsEnabled(false);
		} else {
			diagonalBack.setButtonsEnabled(true);
		}
	}

	public void setOverlayDimBackgroundVisibility(int visibility) {
		overlayDimBackground.setVisibility(visibility);
	}

	/**
	 * Levels show only when the profile's show-level state is set and the level is not YELLOW.
	 */
	private boolean shouldShowLevels(LevelType type) {
		return profileDao.getShowLevelState() == Constants.SHOW_LEVEL_STATE_SHOW && !type.equals(LevelType.YELLOW);
	}

	/**
	 * BLACK and VOLT keep the lock button's default look; other levels get a level-specific border
	 * drawable, the level color and a fixed text color.
	 */
	private void setLockButtonLevels(LevelType type) {
		ImageView lockButtonBackgroundBorder = (ImageView) lockButtonContainer.findViewById(R.id.run_lock_button_background_layer_holder);
		View lockButtonBackground = lockButtonContainer.findViewById(R.id.run_lock_button_background_layer);

		if (!(type.equals(LevelType.BLACK) || type.equals(LevelType.VOLT))) {
			int backgroundButtonBorderId = getResources().getIdentifier("lock_button_background_holder_" + type.name().toLowerCase(), "drawable",
					getPackageName());
			lockButtonBackgroundBorder.setBackgroundResource(backgroundButtonBorderId);
			lockButtonBackground.setBackgroundColor(getResources().getColor(type.color));
			NumericTextView lockTextView = (NumericTextView) lockButtonContainer.findViewById(R.id.locked_textview);
			lockTextView.setTextColor(0x48000000);
		}
	}

	/** Setters and getters for observers. */
	protected void setScreenLocked(boolean isScreenLocked) {
		// These setters replace fields that init and initDragging normally fill from the layout,
		// so other code can supply its own views, dialog and controller.
		this.isScreenLocked = isScreenLocked;
	}

	protected void setRunInfoAndControlView(RunInfoAndControlContainer runInfoAndControlView) {
		this.runInfoAndControlView = runInfoAndControlView;
	}

	protected void setEndRunContainer(RelativeLayout endRunContainer) {
		this.endRunContainer = endRunContainer;
	}

	protected void setLockButtonContainer(RelativeLayout lockButtonContainer) {
		this.lockButtonContainer = lockButtonContainer;
	}

    protected void setRunMusicController(RunMusicController runMusicController) {
        this.runMusicController = runMusicController;
	}

	protected void setCancelRunDialog(AlertDialog.Builder cancelRunDialog) {
		this.cancelRunDialog = cancelRunDialog;
	}

	protected void setIsRunPaused(boolean isRunPaused) {
		this.isRunPaused = isRunPaused;
	}

}
