/*
 * Drives the in-run screen: it shows live distance, time and pace, the pause, resume and end
 * controls, a screen lock, a map reveal and music controls. The host activity hands over a
 * RunController through onServiceConnected. State-change and stats listeners are then registered
 * on mMainHandler, so every callback updates views on the main thread. State changes split or join
 * the pause button, pause or start music and start the run once. Stats updates format values by
 * challenge type, and a phone-state listener pauses and later resumes the run or the music around
 * calls. The instance is retained across rotation, so fields outlive the view while dialogs and
 * the activity reference are renewed on each attach.
 */
package com.jalsalix.plusgps.run2;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.audio.AudioDeviceState;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.gui.GpsSignalIndicator;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.model.run.RunType;
import com.jalsalix.plusgps.music.RunMusicController2;
import com.jalsalix.plusgps.music.RunMusicView;
import com.jalsalix.plusgps.preference.SharedPreferencesWrapper;
import com.jalsalix.plusgps.run2.service.RunController;
import com.jalsalix.plusgps.run2.service.RunStats;
import com.jalsalix.plusgps.util.Utils;
import com.jalsalix.plusgps.util.ValueUtil;
import com.jalsalix.plusgps.voice.engine.ios.VoiceOverManager;
import com.jalsalix.plusgps.widget.AnimationHelper;
import com.jalsalix.plusgps.widget.ChevronDrawable;
import com.jalsalix.plusgps.widget.CircularRevealLayout;
import com.jalsalix.plusgps.widget.ColorThemeManager;
import com.jalsalix.plusgps.widget.RoundProgressButton;
import com.jalsalix.plusgps.widget.ScreenLockView;
import com.jalsalix.plusgps.widget.ViewSplitController;
import com.jalsalix.temp.Log;

import java.util.Locale;

public class RunFragment extends Fragment implements RunActivity2.RunServiceConnectionListener {

    static final String TAG = RunFragment.class.getSimpleName();

    private static final String CONFIG_EXTRA = "config";
    private static final String PALETTE_EXTRA = "palette";

    /**
     * Length of one leg of the alpha pulse; with REVERSE repeat a full dim-and-brighten cycle
     * takes twice this.
     */
    private static final long ALPHA_PULSE_DURATION = 800L;

    /**
     * Used with SECONDS_PER_MINUTE to turn a per-second speed into minutes per kilometre in
     * onRunUpdated.
     */
    private static final double METERS_PER_KM = 1000D;
    /**
     * Used with SECONDS_PER_MINUTE to turn a per-second speed into minutes per mile in
     * onRunUpdated.
     */
    private static final double METERS_PER_MILE = 1609.344D;

    private static final int SECONDS_PER_MINUTE = 60;

    /**
     * 3,600,000 ms; a timed run switches to the hours label once its duration reaches this value.
     */
    private static final long MILLIS_PER_HOUR = 60 * 60 * 1000;

    /**
     * Lowest alpha the stats text reaches while the pause pulse is running; the pulse swings
     * between 1 and this.
     */
    private static final float MIN_PULSE_ALPHA = 0.3f;

    /**
     * Landscape uses this single chevron offset for both bounds, so locking does not move the
     * chevron there.
     */
    private static final int CHEVRON_TOP_DP_LAND = 110;
    /**
     * Portrait chevron offset while the screen is locked; converted to a fraction of the content
     * height in initTheme.
     */
    private static final int CHEVRON_TOP_MIN_DP = 320;
    private static final int CHEVRON_TOP_MAX_DP = 400;
    /**
     * Negative offset added to the centred top margin of the landscape action group, moving it up
     * by 10 dp.
     */
    private static final int ACTION_GROUP_PADDING_LAND_DP = -10;

    private static final long PAUSE_ANIMATION_DURATION = 200L;
    private static final long BUTTON_BOUNCE_DELAY = 100L;	//bounce button delay
    private static final long BUTTON_BOUNCE_DURATION = 400L;	//bounce button duration

    private static final long END_PROGRESS_FILL_DURATION = 1000L;
    private static final long END_PROGRESS_EMPTY_DURATION = 1000L;
    private static final long END_TEXT_TRANSITION_DURATION = 200L;

    /**
     * Scale bounds for the bounce played on the resume and end groups as the pause button splits.
     */
    private static final float BUTTON_BOUNCE_MIN = .975f;
    private static final float BUTTON_BOUNCE_MAX = 1.025f;

    TextView mStatsPrimary;
    TextView mStatsPrimaryLabel;
    TextView mStatsSecondaryA;
    private ImageView mStatsSecondaryAIcon;
    TextView mStatsSecondaryB;
    private ImageView mStatsSecondaryBIcon;
    ProgressBar mChallengeProgress;
    ViewSplitController mPauseSplitController;
    RoundProgressButton mEndRunButton;
    RoundProgressButton mResumeRunButton;
    ViewGroup mEndRunGroup;
    ViewGroup mResumeRunGroup;
    ProgressDialog mFinishRunDialog;
    private AlertDialog.Builder mCancelRunDialog;
    RoundProgressButton mPauseRunButton;
    GpsSignalIndicator mMapReveal;
    ImageView mLockButton;
    ScreenLockView mScreenLockView;
    CircularRevealLayout mMapRevealLayout;
    ChevronDrawable mChevronDrawable;
    ColorThemeManager mColorManager;
    ColorThemeManager mAlphaManager;
    RunMusicView mRunMusicView;

    /**
     * Minutes and Seconds label. i.e. "MINUTES:SECONDS"
     */
    private String mMinutesSecondsLabel;
    /**
     * Hours, Minutes and Seconds label. i.e. "HOURS:MINUTES:SECONDS"
     */
    private String mHoursMinutesSecondsLabel;

    /**
     * {@link RunActivity2} context.
     */
    RunActivity2 mRunActivity;
    /**
     * State to track if we are resuming after an incoming call.
     */
    boolean mResumeAfterCall = false;
    /**
     * True only after the controller last reported STATE_PAUSED or STATE_AUTO_PAUSED; every other
     * state clears it.
     */
    boolean mPaused = false;
    boolean mIsMusicTiedToRunControls = true; //When true, music controls are tied to the run controls (start when run resumes and stop when run ends)
    /**
     * Handed to the RunController so listener and response callbacks run on the main thread.
     */
    Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Current foreground color applied to the UI.
     */
    private int mCurrentForegroundColor = Color.WHITE;
    /**
     * Whether the pulse was last requested on; it can be true with no animation running when power
     * save mode blocked it.
     */
    private boolean mIsAlphaPulseEnabled = false;
    /**
     * The one running alpha animation, either the infinite pulse or the restore to full alpha; it
     * is cancelled before being replaced.
     */
    private ValueAnimator mAlphaAnimator;
    /**
     * Latest alpha value applied to the UI;
     */
    float mCurrentAlpha = 1;
    /**
     * Are we displaying a portrait layout?
     */
    boolean mIsPortrait = true;

    RunController mRunController;
    /**
     * Mirrors ScreenLockView's state through its callback; because the instance is retained,
     * onCreateView reads it to relock the new view.
     */
    boolean mLocked = false;
    /**
     * True until the reported distance reaches RunController.MIN_RUN_DISTANCE_KM; while true,
     * ending the run offers cancellation instead of finishing.
     */
    boolean mForceCancel = true;
    /**
     * Cleared once startRun has been issued or the run stops, so a later STATE_READY does not
     * start a second run.
     */
    boolean mShouldStartRun = true;

    /**
     * Chevron tops as fractions of the content view height, filled in by the first layout pass in
     * initTheme.
     */
    float mChevronTopMin;
    float mChevronTopMax;

    /**
     * Read from the profile on each view creation; decides pace labels, the pace formula and the
     * distance conversion.
     */
    Unit mDistanceUnit;

    private RunActivityPalette mPalette;

    RunConfiguration mRunConfiguration;
    RunMusicController2 mRunMusicController;

    /**
     * Packs the configuration and palette as parcelable arguments so they survive recreation;
     * onCreateView unpacks them.
     */
    public static RunFragment newInstance(RunConfiguration configuration, RunActivityPalette palette) {
        Bundle args = new Bundle();
        args.putParcelable(CONFIG_EXTRA, configuration);
        args.putParcelable(PALETTE_EXTRA, palette);

        RunFragment runFragment = new RunFragment();
        runFragment.setArguments(args);

        return runFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining keeps mLocked, mShouldStartRun, mRunMusicController and the listeners across
        // rotation. onCreate runs only once, so the two dialogs are built in onAttach instead.
        this.setRetainInstance(true);
    }

    /**
     * Builds the view on every creation, including after rotation; onAttach has already run, so
     * mRunActivity is set when it is used here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_run, container, false);
        // Recomputed per view because rotation recreates the view but not this retained instance.
        mIsPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        Bundle bundle = getArguments();
        if (bundle != null) {
            mRunConfiguration = (RunConfiguration) bundle.getParcelable(CONFIG_EXTRA);
            mPalette = bundle.getParcelable(PALETTE_EXTRA);
        } else {
            Log.w(TAG, "Creating view with no arguments!");
        }

        // Falls back to the unit name from the profile as the primary label; the challenge
        // branches below may overwrite it.
        mDistanceUnit = ProfileDao.getInstance(container.getContext()).getDistanceUnit();

        // Update UI with provided setup
        mStatsPrimary = (TextView) view.findViewById(R.id.run_stats_primary);
        mStatsPrimaryLabel = (TextView) view.findViewById(R.id.run_stats_primary_label);
        mStatsPrimaryLabel.setText(ValueUtil.StringSource.getDistanceUnitName(getActivity(), mDistanceUnit));
        mStatsSecondaryA = (TextView) view.findViewById(R.id.run_stats_secondary_a);
        mStatsSecondaryAIcon = (ImageView) view.findViewById(R.id.run_stats_secondary_a_icon);
        mStatsSecondaryB = (TextView) view.findViewById(R.id.run_stats_secondary_b);
        mStatsSecondaryBIcon = (ImageView) view.findViewById(R.id.run_stats_secondary_b_icon);
        mChallengeProgress = (ProgressBar) view.findViewById(R.id.run_stats_progress);

        View spacer = view.findViewById(R.id.run_stats_spacer);

        // A missing configuration, a missing challenge and a BASIC challenge all get the basic
        // layout with the progress bar hidden.
        if ((mRunConfiguration == null || mRunConfiguration.challenge == null) ||
                (mRunConfiguration.challenge.getType() == RunType.BASIC)) {
            // Challenge is basic or missing, initialize basic layout
            Log.v(TAG, "Challenge is null or basic");

            mChallengeProgress.setVisibility(View.GONE);
            if (spacer != null) {
                spacer.setVisibility(View.VISIBLE);
            }
        } else {
            // Initialize display for challenges
            final RunType runType = mRunConfiguration.challenge.getType();
            Log.d(TAG, "RunChallenge type:" + runType);

            // PACE puts pace first, with distance and duration below; TIMED puts duration first,
            // with distance and pace below.
            switch (runType) {
                case PACE: {
                    Log.v(TAG, "configuring pace layout");

                    // Set initial values and labels
                    String paceUnitName;
                    if (mDistanceUnit == Unit.mi) {
                        paceUnitName = mStatsPrimaryLabel.getResources().getString(R.string.run_pace_unit_mile).toUpperCase(Locale.getDefault());
                    } else {
                        paceUnitName = mStatsPrimaryLabel.getResources().getString(R.string.run_pace_unit_kilometer).toUpperCase(Locale.getDefault());
                    }
                    mStatsPrimary.setText(R.string.run_stats_zero_pace);
                    mStatsPrimaryLabel.setText(paceUnitName);
                    mStatsSecondaryA.setText(R.string.run_stats_zero_distance);
                    mStatsSecondaryAIcon.setImageResource(R.drawable.in_run_distance);
                    mStatsSecondaryB.setText(R.string.run_stats_zero_time);
                    mStatsSecondaryBIcon.setImageResource(R.drawable.in_run_duration);
                }
                break;

                case TIMED: {
                    Log.v(TAG, "configuring timed layout");

                    // Set initial values and labels
                    mStatsPrimary.setText(R.string.run_stats_zero_time);
                    mStatsPrimaryLabel.setText(getTimedRunLabel(0));
                    mStatsSecondaryA.setText(R.string.run_stats_zero_distance);
                    mStatsSecondaryAIcon.setImageResource(R.drawable.in_run_distance);
                    mStatsSecondaryB.setText(R.string.run_stats_zero_pace);
                    mStatsSecondaryBIcon.setImageResource(R.drawable.in_run_pace);
                }
                break;

                // Other challenge types, DISTANCE among them, keep the distance-unit label set
                // above but still show the progress bar.
                default:
                    break;

            }

            // Show progress and hide filler
            mChallengeProgress.setVisibility(View.VISIBLE);
            if (spacer != null) {
                spacer.setVisibility(View.GONE);
            }
        }

        // Initialize map options
        mMapReveal = (GpsSignalIndicator) view.findViewById(R.id.run_map_reveal);
        mMapRevealLayout = (CircularRevealLayout) view.findViewById(R.id.run_circular_reveal);

        // When the activity reports no map, the reveal button becomes invisible but still keeps
        // its layout space.
        if (!mRunActivity.isMapAvailable()) {
            Log.d(TAG, "hiding map option");
            mMapReveal.setVisibility(View.INVISIBLE);
        }

        // Initialize screen locking
        mScreenLockView = (ScreenLockView) view.findViewById(R.id.run_screen_lock);
        final View actionsGroup = view.findViewById(R.id.run_actions_group);
        mScreenLockView.setCallbacks(new ScreenLockView.Callbacks() {
            @Override
            public void onStateChanged(ScreenLockView screenLockView, int reason) {
                // While paused the lock button stays transparent, so unlocking only restores it
                // when the run is active.
                mLocked = screenLockView.isLocked();
                if (!mLocked && !mPaused) {
                    // In pause state, alpha needs to be 0 and unlocking will make it visible
                    mLockButton.setAlpha(1f);
                }
            }

            @Override
            public void onTransitionAnimationUpdate(ScreenLockView screenLockView, float animationProgress) {
                // Enact changes for elements that aren't handled in the view style
                mRunMusicView.setControlsVisibility(1 - animationProgress);

                // Re-adjust chevron animation
                // Bounds are:
                // maxChevronTop -> default position, maximum push down from center
                // minChevronTop -> locked position, default push down from center
                if (mIsPortrait) {
                    // Interpolates from the max top at progress 0 (unlocked) to the min top at
                    // progress 1 (locked); with max 0.5 and min 0.4, progress 0.5 gives 0.45.
                    final float animatedChevonTop = mChevronTopMin + ((mChevronTopMax - mChevronTopMin) * (1 - animationProgress));
                    mChevronDrawable.setChevronTop(animatedChevonTop);
                }

                // Manage animation for actions
                actionsGroup.setAlpha(1 - animationProgress);

                // When paused the lock button was hidden by the split, so the transition leaves
                // its alpha alone.
                if (!mPaused) {
                    // Manage lock button independently from actions, as it needs to fade in when unlocking
                    mLockButton.setAlpha(1 - animationProgress);
                }
            }
        });

        mLockButton = (ImageView) view.findViewById(R.id.run_lock);
        mLockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mScreenLockView.lock(ScreenLockView.ANIMATE);
            }
        });

        mMapReveal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Notify the activity that the map is shown
                if (mRunActivity != null) {
                    mRunActivity.notifyMapResume();
                }

                mMapRevealLayout.setEpicenter(view);
                mMapRevealLayout.open();
            }
        });

        //Music controls
        mRunMusicView = (RunMusicView) view.findViewById(R.id.run_music_view);
        // The music controller is created once per retained instance; later view creations only
        // rebind it to the new RunMusicView.
        if (null == mRunMusicController) {
            mRunMusicController = new RunMusicController2(getActivity());
            mRunMusicController.setCallbacks(new RunMusicController2.Callbacks() {
                @Override
                public void onRequestMusicSettings() {
                    if (mRunActivity != null) {
                        mRunActivity.onRequestMusicSettings();
                    }
                }
            });
        }
        mRunMusicController.setRunMusicView(mRunMusicView);
        // Creating the view restarts music unless it is already playing.
        if (!mRunMusicController.isState(AudioDeviceState.PLAYING)) {
            mRunMusicController.resumeMusic();
        }

        // Consumes every touch on the summary area; only a double tap, detected by the
        // GestureDetector, asks for a spoken run summary.
        view.findViewById(R.id.run_summary_trigger).setOnTouchListener(new View.OnTouchListener() {
            final GestureDetector mDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    onVoiceSummaryRequested();
                    return true;
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.v(TAG, "onTouch");
                mDetector.onTouchEvent(event);
                return true;
            }
        });

        initTheme(view);
        initPauseButton(view);
        initTheme(view);

        // Locking is posted so it runs after the new view is laid out, restoring the lock without
        // animation after rotation.
        if (mLocked) {
            // Run locking after layout
            view.post(new Runnable() {
                @Override
                public void run() {
                    mScreenLockView.lock(ScreenLockView.NO_ANIMATION);
                }
            });
        }

        return view;
    }

    /**
     * Attaches to each new activity: casts it to RunActivity2, listens for call state and reloads
     * whether music follows run controls.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mRunActivity = (RunActivity2) activity;
        TelephonyManager telephonyManager = (TelephonyManager) mRunActivity.getSystemService(Context.TELEPHONY_SERVICE);
        // Registers the shared mPhoneStateListener; onDetach unregisters the same instance with
        // LISTEN_NONE.
        telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        mIsMusicTiedToRunControls = SharedPreferencesWrapper.getInstance(mRunActivity).getMusicTiedToRunControls();
        // Built on every attach, because both builders use getActivity() as their context and a
        // retained instance is attached to a new activity after each rotation.
        mFinishRunDialog = createFinishRunDialog();
        mCancelRunDialog = createCancelRunDialog();
    }

    /**
     * Clearing mRunActivity makes the call listener, voice summary and dialog callbacks skip their
     * activity work until the next attach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        TelephonyManager telephonyManager = (TelephonyManager) mRunActivity.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        mRunActivity = null;
    }

    /**
     * Runs once for the retained instance; disposes the music controller and detaches both
     * listeners if a controller is still held.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");
        if (mRunMusicController != null) {
            mRunMusicController.dispose();
        }

        if (mRunController != null) {
            mRunController.removeUpdateListener(mRunStatsUpdateListener);
            mRunController.removeStateChangedListener(mStateChangedListener);
        }
    }

    /**
     * Sets the gradient chevron background, computes chevron bounds after layout, and builds the
     * color manager and alpha manager that later animations drive.
     */
    @TargetApi(16)
    private void initTheme(final View contentView) {
        mChevronDrawable = new ChevronDrawable(getResources().getColor(mPalette.runLevelStartColor), getResources().getColor(mPalette.runLevelEndColor));
        if (Build.VERSION.SDK_INT >= 16) {
            contentView.findViewById(R.id.run_content_frame).setBackground(mChevronDrawable);
        } else {
            contentView.findViewById(R.id.run_content_frame).setBackgroundDrawable(mChevronDrawable);
        }

        // Calculate top of chevron for the animation
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(16)
            @Override
            public void onGlobalLayout() {
                final float density = getActivity().getResources().getDisplayMetrics().density;
                if (mIsPortrait) {
                    // Converts dp to a fraction of the view height; with density 2 and height
                    // 1600, max is 800/1600 = 0.5 and min is 640/1600 = 0.4.
                    mChevronTopMax = (CHEVRON_TOP_MAX_DP * density) / contentView.getHeight();
                    mChevronTopMin = (CHEVRON_TOP_MIN_DP * density) / contentView.getHeight();
                } else {
                    final float chevronTopInPx = CHEVRON_TOP_DP_LAND * density;
                    mChevronTopMax = chevronTopInPx / contentView.getHeight();
                    mChevronTopMin = chevronTopInPx / contentView.getHeight();
                }
                // Starts at the unlocked position; lock transitions then move between the two
                // bounds.
                mChevronDrawable.setChevronTop(mChevronTopMax);

                // The listener removes itself, so the bounds come from the first layout pass only.
                if (Build.VERSION.SDK_INT >= 16) {
                    contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        // Initialize color manager
        mColorManager = new ColorThemeManager();
        ImageView swoosh = (ImageView) contentView.findViewById(R.id.run_swoosh);
        if (swoosh != null) {
            mColorManager.add(swoosh);
        }
        mColorManager.add(mStatsPrimary);
        mColorManager.add(mStatsPrimaryLabel);
        mColorManager.add((ImageView) contentView.findViewById(R.id.run_stats_secondary_a_icon));
        mColorManager.add((ImageView) contentView.findViewById(R.id.run_stats_secondary_b_icon));
        mColorManager.add(mStatsSecondaryA);
        mColorManager.add(mStatsSecondaryB);
        mCurrentForegroundColor = mPalette.primaryForegroundColor;
        mColorManager.applyColor(mCurrentForegroundColor);

        // Initialize alpha manager
        mAlphaManager = new ColorThemeManager();
        mAlphaManager.add(mStatsPrimary);
        mAlphaManager.add(mStatsSecondaryA);
        mAlphaManager.add(mStatsSecondaryB);

        // The pause icon is tinted black on a black foreground, otherwise with the palette's
        // run-level end color.
        if (mCurrentForegroundColor == Color.BLACK) {
            RoundProgressButton pauseButton = (RoundProgressButton) contentView.findViewById(R.id.run_pause_button);
            pauseButton.getIconDrawable().setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY));
        } else {
            RoundProgressButton pauseButton = (RoundProgressButton) contentView.findViewById(R.id.run_pause_button);
            pauseButton.getIconDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(mPalette.runLevelEndColor), PorterDuff.Mode.MULTIPLY));
        }
    }

    /**
     * Wires the pause button split into end and resume groups, the click and long-press handlers,
     * and the color and alpha effects tied to the split state.
     */
    @TargetApi(16)
    private void initPauseButton(final View view) {

        if (!mIsPortrait) {
            // Center action group
            final ViewGroup group = (ViewGroup) view.findViewById(R.id.run_actions_group);

            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    // Centres the group vertically and shifts it by -10 dp, rounding by adding
                    // 0.5; view 1000 px, button 200 px, density 2 gives 400 - 20 + 0.5 = 380. The
                    // listener stays registered, so this repeats on each layout.
                    layoutParams.topMargin = (int)
                            (((view.getHeight() - mPauseRunButton.getHeight()) / 2.0f)
                                    + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ACTION_GROUP_PADDING_LAND_DP, getResources().getDisplayMetrics())
                                    + 0.5f);
                    group.setLayoutParams(layoutParams);
                }
            });
        }

        // Initialize split controller
        mPauseRunButton = (RoundProgressButton) view.findViewById(R.id.run_pause_button);
        mEndRunGroup = (ViewGroup) view.findViewById(R.id.run_end_group);
        mResumeRunGroup = (ViewGroup) view.findViewById(R.id.run_resume_group);
        // The controller animates the pause button into the two groups; translation is animated
        // only in portrait.
        mPauseSplitController = new ViewSplitController(mPauseRunButton, mEndRunGroup, mResumeRunGroup);
        ViewSplitController controller = mPauseSplitController;
        controller.setAnimateTranslation(mIsPortrait);
        controller.setTranslationAxis(ViewSplitController.AXIS_HORIZONTAL);
        controller.setSplitInterpolator(new AccelerateDecelerateInterpolator());

        mEndRunButton = (RoundProgressButton) view.findViewById(R.id.run_end_button);
        mResumeRunButton = (RoundProgressButton) view.findViewById(R.id.run_resume_button);
        final TextView endLabel = (TextView) view.findViewById(R.id.run_end_label);

        mEndRunButton.setFillDuration(END_PROGRESS_FILL_DURATION);
        mEndRunButton.setEmptyDuration(END_PROGRESS_EMPTY_DURATION);

        // Initialize HSV values for interpolating progress
        final float primaryHsv[] = new float[3];
        final float alternateHsv[] = new float[3];
        Color.colorToHSV(mPalette.primaryForegroundColor, primaryHsv);
        Color.colorToHSV(mPalette.alternateForegroundColor, alternateHsv);

        // Initialize listeners for pause, resume and end
        mPauseRunButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing and resuming go only through the controller; the UI changes when the
                // state listener reports the new state.
                mRunController.pauseRun(null, null, null);
            }
        });

        mResumeRunButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRunController.resumeRun(null, null, null);
            }
        });

        // A short tap only fades in a hint label; ending needs the long press below.
        mEndRunButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prompt the hint if button is clicked
                AnimationHelper.setTextWithFade(endLabel, getString(R.string.run_action_end_hint), END_TEXT_TRANSITION_DURATION);
            }
        });

        // Long press is the only path to onEndClick from this button.
        mEndRunButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // End the run on long press
                onEndClick();
                return true;
            }
        });

        // Add listeners to split controller to enact changes
        mPauseSplitController.setOnStateChangedListener(new ViewSplitController.OnStateChangedListener() {
            @Override
            public void onStateChanged(int state) {
                // The STATE_JOINED case also resets the end button progress and label and stops
                // the pulse.
                switch (state) {
                    case ViewSplitController.STATE_JOINED:
                        // Joined: show lock button and stop pulse
                        mLockButton.setEnabled(true);
                        // A locked screen keeps the lock button hidden even after joining.
                        if (!mScreenLockView.isLocked()) {
                            mLockButton.setAlpha(1f);
                        }
                        mEndRunButton.resetProgress();
                        endLabel.setText(R.string.run_action_end);
                        setAlphaPulseEnabled(false);
                        break;
                    case ViewSplitController.STATE_SPLITTING:
                        // Bounce animation for resume and end groups
                        AnimationHelper.doBounceAnimation(BUTTON_BOUNCE_MIN, BUTTON_BOUNCE_MAX, BUTTON_BOUNCE_DURATION,
                                BUTTON_BOUNCE_DELAY, mResumeRunGroup, mEndRunGroup);

                        // Immediately disable lock button while splitting
                        mLockButton.setEnabled(false);
                        break;
                    // Hides the lock button in the split state only if the screen is locked, then
                    // starts pulsing the stat values.
                    case ViewSplitController.STATE_SPLIT:
                        // Split: hide lock button if locked and start pulse
                        if (mScreenLockView.isLocked()) {
                            mLockButton.setAlpha(0f);
                        }
                        setAlphaPulseEnabled(true);
                        break;

                }
            }
        });

        // Split progress, 0 when joined and 1 when split, fades the chevron, moves colors from
        // primary to alternate, and fades the lock button when unlocked.
        mPauseSplitController.setOnProgressUpdateListener(new ViewSplitController.OnProgressUpdateListener() {
            @Override
            public void onProgressUpdate(float progress) {
                // Fade chevron background
                mChevronDrawable.setFadeProgress(progress);

                // Interpolate UI colors
                mColorManager.applyColor(ColorThemeManager.linearInterpolateHSV(primaryHsv, alternateHsv, progress));

                // Fade lock button if it's not locked
                if (!mLocked) {
                    mLockButton.setAlpha(1 - progress);
                }
            }
        });
    }

    final void onVoiceSummaryRequested() {
        if (null != mRunActivity) {
            VoiceOverManager voiceOverManager = VoiceOverManager.getInstance(mRunActivity);
            Log.v(TAG, "speaking in run summary");
            voiceOverManager.speakInRunSummary();
        }
    }

    /**
     * Called from {@link RunActivity2} to notify that
     * music settings are handled.
     */
    public void onMusicSettingsResult() {
        mRunMusicController.onMusicSettingsResult();
    }

    /**
     * Called from {@link RunActivity2} to ask for
     * the cancel run confirmation dialog.
     */
    public void showCancelDialog() {
        if (mCancelRunDialog != null) {
            mCancelRunDialog.show();
        }
    }

    /**
     * Called from {@link RunActivity2}.
     */
    public void hideMap() {
        mMapRevealLayout.close();
    }

    /**
     * Is the view in lock mode?
     */
    public boolean isLocked() {
        return mScreenLockView.isLocked();
    }

    /**
     * Idempotent: a repeated request with the same value returns at once. Disabling animates the
     * alpha from its current value back to 1; enabling starts an endless pulse between 1 and
     * MIN_PULSE_ALPHA unless power save mode is on.
     */
    final void setAlphaPulseEnabled(boolean enabled) {
        if (enabled == mIsAlphaPulseEnabled) {
            // Nothing to do
            return;
        }

        // Set internal state
        mIsAlphaPulseEnabled = enabled;

        // Cancel any previous alpha animations
        if (mAlphaAnimator != null) {
            mAlphaAnimator.cancel();
        }

        if (!enabled) {
            // An alpha already at full needs no restore animation.
            if (mCurrentAlpha == 1f) {
                // Nothing to do
                return;
            }

            // Restore full alpha
            mAlphaAnimator = ValueAnimator.ofFloat(mCurrentAlpha, 1f);
        } else {
            // The flag stays true here, so a later disable still goes through the restore path.
            if (isPowerSaveMode()) {
                // We're in power save, don't animate pulse
                return;
            }

            // Pulse the alpha down
            mAlphaAnimator = ValueAnimator.ofFloat(1f, MIN_PULSE_ALPHA);
            // REVERSE with INFINITE repeat swings 1 to 0.3 and back forever until cancelled.
            mAlphaAnimator.setRepeatMode(ValueAnimator.REVERSE);
            mAlphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAlphaAnimator.setDuration(ALPHA_PULSE_DURATION);
        }

        mAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mCurrentAlpha = (float) valueAnimator.getAnimatedValue();
                mAlphaManager.applyAlpha(mCurrentAlpha);
            }
        });
        mAlphaAnimator.start();
    }

    /**
     * Entry point for ending from the long press; the outcome depends on mForceCancel from the
     * latest stats update.
     */
    final void onEndClick() {
        // Before the minimum distance the user only gets the cancel confirmation; after it, a
        // progress dialog shows while the controller stops the run.
        if (mForceCancel) {
            // Do not allow the user to sync a near-zero distance run, so give them the option to back out
            showCancelDialog();
        } else {
            // Stop the run
            mFinishRunDialog.show();
            // Callbacks arrive on mMainHandler, so the dialog and the activity are touched on the
            // main thread. Any error dismisses the progress dialog; RunNotSyncableException also
            // asks to cancel the run.
            mRunController.stopRun(false, new RunController.ResponseListener<Void>() {
                @Override
                public void onResponse(Void response) {
                    if (mRunActivity != null) {
                        mRunActivity.onRunFinished();
                    }

                    if (mFinishRunDialog != null && mFinishRunDialog.isShowing()) {
                        mFinishRunDialog.dismiss();
                    }
                }
            }, new RunController.ErrorListener() {
                @Override
                public void onError(Exception ex) {

                    if (ex instanceof RunController.RunNotSyncableException) {
                        // The run is not sync-able.  So show the cancel run confirmation dialog.
                        showCancelDialog();
                    }
                    if (mFinishRunDialog != null && mFinishRunDialog.isShowing()) {
                        mFinishRunDialog.dismiss();
                    }
                }
            }, mMainHandler);
        }
    }

    /**
     * A non-cancelable spinner, so the user cannot dismiss it while stopRun is pending;
     * onEndClick's callbacks dismiss it.
     */
    private ProgressDialog createFinishRunDialog() {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.run_finishing_run));
        progressDialog.setCancelable(false);

        return progressDialog;
    }

    /**
     * Returns a builder rather than a dialog, so each showCancelDialog call builds and shows a
     * fresh dialog.
     */
    private AlertDialog.Builder createCancelRunDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.run_exit_confirmation);
        builder.setPositiveButton(R.string.run_exit_confirmation_bt_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mRunController != null) {
                    // Passes true to stopRun before finishing the activity with RUN_CANCELED; the
                    // controller and activity are each skipped if absent.
                    mRunController.stopRun(true, null, null, null);
                }

                if (mRunActivity != null) {
                    mRunActivity.setResult(RunActivity2.RUN_CANCELED);
                    mRunActivity.finish();
                }
            }
        });
        builder.setNegativeButton(R.string.run_exit_confirmation_bt_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);

        return builder;
    }

    /**
     * Builds and caches the two uppercase unit labels on first use, then picks by duration:
     * 3,599,999 ms gives the minutes label and 3,600,000 ms the hours label.
     */
    final String getTimedRunLabel(long duration) {
        if (TextUtils.isEmpty(mMinutesSecondsLabel) ||
                TextUtils.isEmpty(mHoursMinutesSecondsLabel)) {
            // Let's generate a couple of nice new labels

            if (mRunActivity == null) {
                // Activity is gone??  Won't be able to reconstruct the label

                return null;
            }

            Resources res = mRunActivity.getResources();
            final String hours = res.getString(R.string.hour).toUpperCase(Locale.getDefault());
            final String minutes = res.getString(R.string.minute).toUpperCase(Locale.getDefault());
            final String seconds = res.getString(R.string.second).toUpperCase(Locale.getDefault());

            mMinutesSecondsLabel = minutes + ":" + seconds;
            mHoursMinutesSecondsLabel = hours + ":" + minutes + ":" + seconds;
        }

        // Returns null when the labels are not cached and no activity is attached to build them.
        if (duration >= MILLIS_PER_HOUR) {
            // Hours > 0, use hours in label

            return mHoursMinutesSecondsLabel;
        }

        return mMinutesSecondsLabel;
    }

    /**
     * @return True if this device is power saving.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean isPowerSaveMode() {
        // Always false below Lollipop, so the pulse always runs on those versions.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && ((PowerManager) getActivity().getSystemService(Context.POWER_SERVICE)).isPowerSaveMode();
    }

    /**
     * Pauses around incoming and active calls and resumes afterwards, but only if the run was
     * active before the call; with call pausing off it pauses and resumes only music.
     */
    private final PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (null == mRunActivity)
                return;

            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE: {
                    // Idle ends a call: resume the run, plus music if music is not tied to the
                    // run, or only the music when call pausing is off; the flag is then cleared
                    // either way.
                    if (mResumeAfterCall) {
                        if (mRunConfiguration.isPauseOnIncomingCallsEnabled) {
                            if (null != mRunController) {
                                mRunController.resumeRun(null, null, null);
                                if (!mIsMusicTiedToRunControls && mRunMusicController != null) {
                                    mRunMusicController.resumeMusic();
                                }
                            }
                        } else {
                            if (mRunMusicController != null) {
                                mRunMusicController.resumeMusic();
                            }

                        }

                    }
                    mResumeAfterCall = false;
                }
                break;

                case TelephonyManager.CALL_STATE_RINGING: {
                    AudioManager audioManager = (AudioManager) mRunActivity.getSystemService(Context.AUDIO_SERVICE);
                    int vol = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                    if (vol > 0) { //only Pause when the ring volume is above zero...
                        // Keeps the flag true if it already was, so ringing followed by offhook
                        // still resumes even though the run was paused between them.
                        mResumeAfterCall = (!mPaused || mResumeAfterCall);
                        if (mRunConfiguration.isPauseOnIncomingCallsEnabled) {
                            if (null != mRunController) {
                                mRunController.pauseRun(null, null, null);
                            }
                        } else {
                            if (mRunMusicController != null) {
                                mRunMusicController.pauseMusic();
                            }
                        }
                    }
                }
                break;

                case TelephonyManager.CALL_STATE_OFFHOOK: {
                    // Same flag rule as ringing; offhook pauses regardless of ring volume, and
                    // pauses music directly when it does not follow the run controls.
                    mResumeAfterCall = (!mPaused || mResumeAfterCall);
                    if (mRunConfiguration.isPauseOnIncomingCallsEnabled) {
                        if (null != mRunController) {
                            mRunController.pauseRun(null, null, null);
                            if (!mIsMusicTiedToRunControls && mRunMusicController != null) {
                                mRunMusicController.pauseMusic();
                            }
                        }
                    } else {
                        if (mRunMusicController != null) {
                            mRunMusicController.pauseMusic();
                        }
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Skips all work while the fragment has no view. Otherwise it reformats the stats and sets the
     * progress bar to challengeProgress × 100 rounded, e.g. 0.456 gives 46.1, cast to 46.
     */
    private final RunController.RunStatsUpdateListener mRunStatsUpdateListener = new RunController.RunStatsUpdateListener() {
        @Override
        public void onRunUpdated(RunController runController, RunStats runStats) {
            Log.v(TAG, "onRunUpdated:" + runStats);

            View fragmentView = getView();
            if (fragmentView != null) {
                // Only update view if it is created
                double currentPace = runStats.currentPace;
                // Updated on every tick, so the end action's behavior can switch once distance
                // passes the minimum.
                mForceCancel = (runStats.distance < RunController.MIN_RUN_DISTANCE_KM);

                // Convert the current pace value into minutes per distance unit
                double pace;
                // If currentPace is meters per second, 1/pace × 1000/60 gives minutes per
                // kilometre; 2.5 gives 0.4 × 16.67 ≈ 6.67.
                if (mDistanceUnit == Unit.mi) {
                    pace = 1.0 / currentPace * (METERS_PER_MILE / SECONDS_PER_MINUTE);
                } else {
                    pace = 1.0 / currentPace * (METERS_PER_KM / SECONDS_PER_MINUTE);
                }

                // The session reports kilometres; this converts to the profile unit before
                // display.
                float distance = UnitValue.convert(Unit.km, runStats.distance, mDistanceUnit);   //takes the distance in Unit from the current session


                // Note: update values using preset localized formats within Utils

                // Update stats according to display layout type
                if (mRunConfiguration != null && mRunConfiguration.challenge != null
                        && (mRunConfiguration.challenge.getType() != RunType.BASIC)
                        && (mRunConfiguration.challenge.getType() != RunType.DISTANCE)
                        ) {
                    // Adjust values for non-Basic layout types
                    final RunType challengeType = mRunConfiguration.challenge.getType();
                    // Only PACE and TIMED are handled here; DISTANCE and BASIC use the basic
                    // ordering below, with distance first.
                    switch (challengeType) {
                        case PACE:
                            mStatsPrimary.setText(Utils.formatPaceMinutesFromTime(pace));
                            mStatsSecondaryA.setText(Utils.roundTwoDecimals(distance));
                            mStatsSecondaryB.setText(Utils.formatMiliSecondsToHour(runStats.duration));
                            break;

                        case TIMED:
                            mStatsPrimaryLabel.setText(getTimedRunLabel(runStats.duration));
                            mStatsPrimary.setText(Utils.formatMiliSecondsToHour(runStats.duration));
                            mStatsSecondaryA.setText(Utils.roundTwoDecimals(distance));
                            mStatsSecondaryB.setText(Utils.formatPaceMinutesFromTime(pace));
                            break;
                    }
                } else {
                    // Default to values for basic layout type
                    mStatsPrimary.setText(Utils.roundTwoDecimals(distance));
                    // Duration goes through the same millisecond formatter as the PACE and TIMED
                    // layouts.
                    mStatsSecondaryA.setText(Utils.formatMiliSecondsToHour(runStats.duration));
                    mStatsSecondaryB.setText(Utils.formatPaceMinutesFromTime(pace));
                }

                // Update progress (rounding to nearest integer)
                mChallengeProgress.setProgress((int) (runStats.challengeProgress * 100 + .5f));

                // Pass off the GPS reading if we can
                runController.getGpsSignalStrength(new RunController.ResponseListener<Double>() {
                    // The reading arrives later on mMainHandler, so the view is checked again
                    // before updating the signal indicator.
                    @Override
                    public void onResponse(Double signalStrength) {
                        if (getView() != null) {
                            // Only update view if it is created
                            mMapReveal.setSignalStrength(signalStrength);
                        }
                    }
                }, null, mMainHandler);
            }
        }
    };

    /**
     * Turns controller states into UI and music changes, and starts the run the first time the
     * controller reports ready.
     */
    private final RunController.StateChangedListener mStateChangedListener = new RunController.StateChangedListener() {
        @Override
        public void onStateChanged(RunController runController, int currentState, int previousState) {
            Log.d(TAG, "onStateChanged " + previousState + "->" + currentState);
            // Reset on every state so that only the paused states below leave it true.
            mPaused = false;

            switch (currentState) {
                case RunController.STATE_READY:
                    // mShouldStartRun makes this happen once per fragment instance, even if READY
                    // is reported again.
                    if (mShouldStartRun) {
                        // Run just initialized
                        runController.startRun(mRunConfiguration, null, null, null);
                        mShouldStartRun = false;
                    }
                    break;

                case RunController.STATE_STARTED:
                    // only do this if the music is tied to the run controls and has been created
                    if (mRunMusicController != null && mIsMusicTiedToRunControls) {
                        mRunMusicController.startMusic();
                    }

                    //enable  buttons.
                    if (null != getView()) {
                        // Rejoins the split pause button when the run starts or resumes, and
                        // re-enables all three buttons; skipped when no view exists.
                        mPauseSplitController.join();
                        for (View b : new View[]{mEndRunButton, mResumeRunButton, mPauseRunButton}) {
                            if (null != b) {
                                b.setEnabled(true);
                            }
                        }
                    }
                    break;

                case RunController.STATE_STOPPING:
                    //disable buttons.
                    for (View b : new View[]{mEndRunButton, mResumeRunButton, mPauseRunButton}) {
                        if (null != b) {
                            b.setEnabled(false);
                        }
                    }
                    break;

                case RunController.STATE_STOPPED:
                    mShouldStartRun = false;
                    // Stopped is final here: the listener removes itself and start is blocked, so
                    // no further state changes reach this fragment.
                    runController.removeStateChangedListener(this);

                    // Stop music
                    if (null != mRunMusicController) {
                        mRunMusicController.stopMusic();
                    }
                    break;
                case RunController.STATE_PAUSED:
                case RunController.STATE_AUTO_PAUSED:
                    // Manual pause and auto pause are treated alike: music pauses if tied to the
                    // run and the pause button splits.
                    mPaused = true;
                    // only do this if the music is tied to the run controls and has been created
                    if (null != mRunMusicController && mIsMusicTiedToRunControls) {
                        mRunMusicController.pauseMusic();
                    }

                    if (null != getView()) {
                        mPauseSplitController.split();
                    }

                    break;
                default:
                    Log.d(TAG, "unhandled state change:" + currentState);
                    break;
            }
        }
    };

    /**
     * Called by the activity when the run service connects; the controller then reports states,
     * including READY, to the listeners through mMainHandler.
     */
    @Override
    public void onServiceConnected(RunController runController) {
        // Attach listeners to controller
        mRunController = runController;
        mRunController.addStateChangedListener(mStateChangedListener, mMainHandler);
        mRunController.addUpdateListener(mRunStatsUpdateListener, mMainHandler);
    }

    /**
     * Detaches both listeners before the service goes away and drops the controller, so button
     * handlers must not run until the next connection.
     */
    @Override
    public void onServiceDisconnecting() {
        // Remove listeners from controller
        mRunController.removeStateChangedListener(mStateChangedListener);
        mRunController.removeUpdateListener(mRunStatsUpdateListener);
        mRunController = null;
    }
}
