/*
 * Drives the screen where a user prepares a run: choosing a run type from a four-page carousel
 * (basic, distance, time, speed), setting location, screen orientation, music and cheers, then
 * launching the run. In the start phase it binds to RunService and gets a RunController, which
 * switches GPS on or off. While the run is outdoors and a location provider is enabled, it polls
 * signal strength into the action-bar indicator. Before every move to another screen of the run
 * flow it sets mShouldKeepOnGpsOnNextNavigation, so onStop leaves GPS running; the next start
 * clears the flag. A run template from the launching intent can preset the carousel page and its
 * goal, and a one-time profile form collects height and weight.
 */
package com.jalsalix.plusgps;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.NavUtils;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.activity.generic.RunEngineProvidedActivity;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;
import com.jalsalix.plusgps.common.util.CustomFont;
import com.jalsalix.plusgps.dao.FacebookDao;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dataprovider.ChallengeProvider;
import com.jalsalix.plusgps.dataprovider.ProfileProvider;
import com.jalsalix.plusgps.dataprovider.SocialProvider;
import com.jalsalix.plusgps.gui.GpsSignalIndicator;
import com.jalsalix.plusgps.gui.MultipleNumberPickerDialog;
import com.jalsalix.plusgps.gui.NumberPickerDialog;
import com.jalsalix.plusgps.model.MusicMode;
import com.jalsalix.plusgps.model.MusicOptions;
import com.jalsalix.plusgps.model.NikeProfileStats;
import com.jalsalix.plusgps.model.RunLocation;
import com.jalsalix.plusgps.model.ScreenOrientation;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.model.challenge.RunChallenge;
import com.jalsalix.plusgps.model.run.Record;
import com.jalsalix.plusgps.model.run.RunDifficulty;
import com.jalsalix.plusgps.model.run.RunType;
import com.jalsalix.plusgps.model.social.SocialNetwork;
import com.jalsalix.plusgps.model.template.ChallengeRunTemplate;
import com.jalsalix.plusgps.model.template.RunTemplate;
import com.jalsalix.plusgps.music.AlbumArtworkProvider;
import com.jalsalix.plusgps.preference.RunSetupPreferencesActivity;
import com.jalsalix.plusgps.preference.SharedPreferencesWrapper;
import com.jalsalix.plusgps.run.GpsSign;
import com.jalsalix.plusgps.run.RunCountDown;
import com.jalsalix.plusgps.run2.RunActivity2;
import com.jalsalix.plusgps.run2.service.RunController;
import com.jalsalix.plusgps.run2.service.RunService;
import com.jalsalix.plusgps.runsetup.CheersDescriptionActivity;
import com.jalsalix.plusgps.runsetup.GpsStrengthActivity;
import com.jalsalix.plusgps.runsetup.LocationSelectionDialog;
import com.jalsalix.plusgps.runsetup.OrientationSelectionDialog;
import com.jalsalix.plusgps.runsetup.PollForGpsStrength;
import com.jalsalix.plusgps.runsetup.RunSetupDistancePickerDialog;
import com.jalsalix.plusgps.runsetup.RunSetupFirstUserForm;
import com.jalsalix.plusgps.runsetup.RunSetupPagerContainer;
import com.jalsalix.plusgps.runsetup.SpeedPickerDialog;
import com.jalsalix.plusgps.runsetup.TimePickerDialog;
import com.jalsalix.plusgps.runsetup.WeakGpsActivity;
import com.jalsalix.plusgps.share.command.EnableCheers;
import com.jalsalix.plusgps.social.facebook.FacebookProvider;
import com.jalsalix.plusgps.util.UnitConversionUtil;
import com.jalsalix.plusgps.util.Utils;
import com.jalsalix.plusgps.util.ViewMemoryHelper;
import com.jalsalix.temp.Log;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Serves as the listener for the location, orientation, distance, speed and time dialogs; each
 * callback stores the chosen value, either in settings or in a per-page challenge field, and
 * refreshes the matching row or page title.
 */
public class RunSetupActivity extends RunEngineProvidedActivity implements
        LocationSelectionDialog.OnLocationSelectionListener,
        OrientationSelectionDialog.OnOrientationSelectionListener,
        RunSetupDistancePickerDialog.OnDistancePickerDoneListener, SpeedPickerDialog.OnSpeedPickerDoneListener,
        TimePickerDialog.OnTimeDialogDoneListener {

    private static final String TAG = RunSetupActivity.class.getSimpleName();

    public static final String FINISH_RUN = "finish_run";
    /**
     * Intent extra key whose serializable value is read as the RunTemplate in onSafeCreate and
     * later used by the picker dialogs and the preset-run logic.
     */
    public static final String RUN_TEMPLATE = "runTemplate";
    /**
     * Intent extra key whose string value, when present, is tracked as a link with a ">click"
     * suffix.
     */
    public static final String WIDGET_ID = "widget_id";

    /**
     * Request code passed with the music selection screen in onSetMusicClick.
     */
    private static final int CODE_REQ_MUSIC_SELECTION = 500;
    /**
     * The value below equals Activity.RESULT_CANCELED (0), so onActivityResult treats a cancelled,
     * data-less result for this request code as turning cheers off.
     */
    private static final int CODE_REQ_FACEBOOK = 1500;
    private static final int CODE_NO_RESPONSE_FACEBOOK = 0;
    private static final String ERROR = "error";
    /**
     * Page count of the carousel; it is also the offscreen page limit, so every page stays
     * instantiated and the page title fields keep pointing at live views.
     */
    private static final int NUM_PAGES = 4;
    /**
     * These position constants must follow the page order that instantiateItem builds and that
     * onStartRunClick switches on.
     */
    private static final int BASIC_RUN_POSITION = 0;
    private static final int DISTANCE_RUN_POSITION = 1;
    private static final int TIME_RUN_POSITION = 2;
    private static final int SPEED_RUN_POSITION = 3;

    private ActionBar mActionBar;
    private TextView mDistancePageTitle, mTimePageTitle, mSpeedPageTitle, mLocationText;
    private ImageView mAlbumArtworkImageView, mOrientationIcon;
    private TextView mCheersTitle, mMusicTitle, mMusicValue;
    private ImageView mFacebookIcon;
    private RunTypePagerAdapter mAdapter;

    private ProfileProvider mProfileProvider;
    private SharedPreferencesWrapper mSettings;
    SocialProvider mSocialProvider;
    private UnitConversionUtil mUnitConversionUtil;

    /**
     * Set true right before navigating to a screen that needs GPS kept running (GPS strength,
     * music, settings, countdown, run); onStop reads it to decide whether to switch GPS off, and
     * onSafeStart resets it.
     */
    boolean mShouldKeepOnGpsOnNextNavigation = false;

    ViewPager mPager;
    /**
     * Set only while the service is bound: null before onServiceConnected and after
     * onServiceDisconnected, so every use is null-checked.
     */
    RunController mRunController;

    LocationSelectionDialog mLocationDialog;
    OrientationSelectionDialog mOrientationDialog;

    /**
     * Captured once when the activity is constructed and used for the cheers locale checks;
     * onActivityResult instead reads the default locale at call time.
     */
    private Locale mLocale = Locale.getDefault();
    
    /**
     * Challenge chosen for each goal page; null until the user picks a value or a preset template
     * fills it, and null makes onStartRunClick open the picker instead of starting.
     */
    private RunChallenge mSpeedChallenge;
    private RunChallenge mTimeChallenge;
    private RunChallenge mDistanceChallenge;

    /**
     * Starts WEAK and changes only when the polling handler receives a reading, so an outdoor
     * start before any reading is sent to the weak-GPS screen.
     */
    protected GpsSign mGpsStatus = GpsSign.WEAK;

    /**
     * Kept so validateGPSEnabled does not stack a second warning while one is still showing.
     */
    private AlertDialog mGpsAlert;

    private MenuItem mGpsMenuItem;
    private PollForGpsStrength mGpsSignalPollingTask;
    private boolean mIsIndoor;

    private AlbumArtworkProvider mAlbumArtworkProvider;

    private RunTemplate mRunTemplate;
    private Unit mDistanceUnit;
    private RunDifficulty mChallengeDifficulty;

    private RelativeLayout mRunSetupParent;

    /**
     * True when the template is a preset ChallengeRunTemplate; the pager adapter then uses the
     * template challenge's type to decide which page loads the preset details.
     */
    private boolean mPresetRun;

    private NikeServiceHostConfiguration mNikeServiceHostConfiguration;
    
    ProfileDao mProfileDao;
    FacebookDao mFacebookDao;

    GpsSignalIndicator mGpsSignalIndicator;
    /**
     * Cached by updateOrientationView and updateLocationView on resume; the row click handlers
     * pass these to the selection dialogs as the current choice.
     */
    ScreenOrientation mDefaultOrientation;
    RunLocation mDefaultRunLocation;
    RunSetupFirstUserForm mFirstUserForm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The singletons are fetched before delegating to the superclass, so they are set by the
        // time the create, start and resume callbacks use them.
        mProfileProvider = ProfileProvider.getInstance(this);
        mSettings = SharedPreferencesWrapper.getInstance(this);
        mSocialProvider = SocialProvider.getInstance(this);
        mProfileDao = ProfileDao.getInstance(this);
        mFacebookDao = FacebookDao.getInstance(this);
        mNikeServiceHostConfiguration = NikeServiceHostConfiguration.getInstance(this);
        mAlbumArtworkProvider = AlbumArtworkProvider.getInstance(this);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {

        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            if (extras.containsKey(RUN_TEMPLATE)) {
                // A template without the preset flag is still kept, because the picker dialogs and
                // the distance and time callbacks read its units.
                mRunTemplate = (RunTemplate) extras.getSerializable(RUN_TEMPLATE);

                // A preset run gets its parameters filled in from the template
                if (mRunTemplate instanceof ChallengeRunTemplate
                        && ((ChallengeRunTemplate) mRunTemplate).isPresetRun()) {
                    mPresetRun = true;
                }
            }

            if (extras.containsKey(WIDGET_ID)) {
                // Tracks the widget id with a ">click" suffix; for example, the id "home" is
                // tracked as "home>click".
                trackManager.trackLink(extras.getString(WIDGET_ID) + ">click");
            }
        }

        setContentView(R.layout.run_setup_activity);

        trackManager.trackPage("run setup");

        // Once this exists, onCreateDialog can build the height and weight pickers; before this
        // point it returns null.
        mUnitConversionUtil = new UnitConversionUtil(mProfileDao);

        mLocationText = (TextView) findViewById(R.id.location_row_value);
        mOrientationIcon = (ImageView) findViewById(R.id.orientation_row_icon);
        mRunSetupParent = (RelativeLayout) findViewById(R.id.root);
        mFirstUserForm = (RunSetupFirstUserForm) findViewById(R.id.run_setup_firstuser_form);

        mMusicValue = (TextView) findViewById(R.id.music_row_value);
        mMusicTitle = (TextView) findViewById(R.id.music_row_title);
        mAlbumArtworkImageView = (ImageView) findViewById(R.id.album_art_imageview);

        View cheersRow = findViewById(R.id.cheers_row);
        View locationRow = findViewById(R.id.location_row);
        View orientationRow = findViewById(R.id.orientation_row);

        View cheersDivider = findViewById(R.id.cheers_row_end_divider);

        mFacebookIcon = (ImageView) findViewById(R.id.run_setup_facebook_icon);
        mCheersTitle = (TextView) findViewById(R.id.cheers_row_title);
        mPager = ((RunSetupPagerContainer) findViewById(R.id.pager_container)).getViewPager();

        orientationRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mDefaultOrientation is filled by updateOrientationView during onSafeResume,
                // which runs before any click can reach this row.
                mOrientationDialog = OrientationSelectionDialog.newInstance(mDefaultOrientation.value());
                mOrientationDialog.show(getFragmentManager(), "orientation");
            }
        });

        locationRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLocationDialog = LocationSelectionDialog.newInstance(mDefaultRunLocation.value());
                mLocationDialog.show(getFragmentManager(), "location");
            }
        });

        cheersRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When cheers are off, this runs the EnableCheers command and tracks the page;
                // when on, it clears the stored flag. The views are refreshed here and again on
                // every resume.
                if (!isCheersOn()) {
                    new EnableCheers(mFacebookDao, RunSetupActivity.this, mSocialProvider).execute();
                    trackManager.trackPage("run setup>enable cheers");
                } else if (mFacebookDao != null) {
                    mFacebookDao.setCheersOn(false);
                }

                updateCheersViews();
            }
        });

        // The form reports which picker to open, and the id goes to the managed-dialog API, where
        // 0 builds the height picker and 1 builds the weight picker.
        mFirstUserForm.setOnPickerButtonSelected(new RunSetupFirstUserForm.OnPickerSelectedListener() {
            @Override
            public void pickerSelected(int id) {
                showDialog(id);
            }
        });

        // Facebook cheers are not offered for the Simplified Chinese locale

        if (mLocale.equals(Locale.SIMPLIFIED_CHINESE) || !mSocialProvider.isConnectable(SocialNetwork.FACEBOOK)) {
            // The row and its divider are hidden both for that locale and when the network is not
            // connectable; either way, the stored flag is cleared so isCheersOn reports off.
            cheersRow.setVisibility(View.GONE);
            cheersDivider.setVisibility(View.GONE);

            // Not connectable means no cheers
            mFacebookDao.setCheersOn(false);
        }

        // The adapter also acts as the page transformer for the fade effect;
        // setPageTransformer(true, ...) draws pages in reverse order, and turning off child
        // clipping lets the neighbouring pages show beside the centred one.
        mAdapter = new RunTypePagerAdapter();
        mPager.setAdapter(mAdapter);
        mPager.setOffscreenPageLimit(NUM_PAGES);
        mPager.setPageTransformer(true, mAdapter);
        mPager.setClipChildren(false);

        // The action bar is configured before showUserSettingsForm, which then hides or shows it
        // depending on whether the profile form is due.
        mActionBar = getActionBar();

        mActionBar.setTitle(getString(R.string.run_setup));
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(true);
        mActionBar.setDisplayShowCustomEnabled(true);

        showUserSettingsForm();

        // The profile's distance unit is used when setting up the picker dialogs and when
        // formatting a preset distance goal.
        mDistanceUnit = mProfileDao.getDistanceUnit();

        // The stored preference is parsed with valueOf, so it must match a RunLocation constant
        // name exactly; only INDOORS counts as indoor.
        mIsIndoor = RunLocation.valueOf(mSettings.getUserRunLocationPreference()).equals(RunLocation.INDOORS);

        // The GPS warning dialog is only relevant outdoors.
        if (!mIsIndoor) {
            validateGPSEnabled();
        }
    }

    @Override
    protected void onDestroy() {
        // Drawables of the whole view tree are released before the superclass tears the activity
        // down.
        ViewMemoryHelper.unbindDrawables(mRunSetupParent);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Polling stops whenever the screen leaves the foreground; onSafeResume restarts it.
        stopGpsPolling();
    }

    @Override
    public void onSafeStart() {
        // Binding in the start phase pairs with unbindService in onStop; mServiceConnection
        // receives the RunController.
        Intent i = new Intent(this, RunService.class);
        bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
        mShouldKeepOnGpsOnNextNavigation = false;
    }

    @Override
    public void onStop() {
        super.onStop();

        stopGpsPolling();

        // GPS is switched off only when leaving for a screen that did not set the flag, for
        // example when the user presses Home.
        if (!mShouldKeepOnGpsOnNextNavigation) {
            if (mRunController != null) {
                mRunController.setGPSEnabled(false, null, null, null);
            }
        }

        unbindService(mServiceConnection);
    }

    @Override
    protected void onSafeResume() {
        // The GPS decision comes first; the row refreshes then reread settings, which also caches
        // mDefaultOrientation and mDefaultRunLocation for the row click handlers.
        shouldStartOrStopGps();
        updateOrientationView();
        updateLocationView();
        updateCheersViews();
        updateMusicRow();
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder returned by RunService is cast directly to RunController.
            mRunController = (RunController) service;

            // Only GPS is switched on here; signal polling is started by shouldStartOrStopGps on
            // resume and after the menu is built.
            if (!mIsIndoor && canGetLocation()) {
                startGPS();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mRunController = null;
            // Without a controller there is nothing to poll, so polling stops and the indicator
            // drops to WEAK.
            stopGpsPolling();
        }

    };

    /**
     * Stops the current poller, if any, and resets the indicator to WEAK; a null task or indicator
     * is skipped, so it can be called repeatedly.
     */
    final void stopGpsPolling() {
        if (mGpsSignalPollingTask != null) {
            mGpsSignalPollingTask.stop();
        }

        if (mGpsSignalIndicator != null) {
            mGpsSignalIndicator.setSignalStrength(GpsSign.WEAK);
        }
    }

    /**
     * Does nothing while the service is not bound.
     */
    final void startGPS() {
        if (mRunController != null) {
            mRunController.setGPSEnabled(true, null, null, null);
        }
    }

    /**
     * Any earlier poller is stopped first so that only one task posts readings at a time.
     */
    private void startGPSAndPollingSignal() {
        if (mGpsSignalPollingTask != null) {
            mGpsSignalPollingTask.stop();
        }

        startGPS();

        // The handler runs on the main looper, so the indicator is updated on the UI thread even
        // though the poller feeds it messages.
        Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                // Reads the raw value stored under "gps_signal", which is 0.0 if the key is
                // absent. Before the menu exists the indicator is null, so the reading is dropped
                // and mGpsStatus keeps its previous value.
                double received = msg.getData().getDouble("gps_signal");
                if (mGpsSignalIndicator != null) {
                    mGpsStatus = mGpsSignalIndicator.getGpsSignal(received);
                    mGpsSignalIndicator.setSignalStrength(mGpsStatus);
                }

                return true;
            }
        });

        // The poller is given the run engine to read strength from and this handler to deliver
        // readings to.
        mGpsSignalPollingTask = new PollForGpsStrength(handler, runEngine);
        mGpsSignalPollingTask.start();
    }

    /**
     * Called on resume and after the menu is built. Outdoors with a location provider enabled, GPS
     * and polling start; otherwise polling stops and, if the service is bound, GPS is switched
     * off.
     */
    protected void shouldStartOrStopGps() {
        if (!mIsIndoor && canGetLocation()) {
            startGPSAndPollingSignal();
        } else {
            stopGpsPolling();
            if (mRunController != null) {
                mRunController.setGPSEnabled(false, null, null, null);
            }
        }
    }

    /**
     * Returns true only when a provider is enabled. While an earlier warning is still showing, the
     * check is skipped and false is returned. With no provider, polling stops and a dialog offers
     * the system location settings.
     */
    protected boolean validateGPSEnabled() {
        boolean canGetLocation = false;
        if (mGpsAlert == null || !mGpsAlert.isShowing()) {
            canGetLocation = canGetLocation();
            if (!canGetLocation) {
                stopGpsPolling();
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle(getString(R.string.run_setup_gps_setting_warning_title));
                dialog.setMessage(getString(R.string.run_setup_gps_setting_warning));
                dialog.setPositiveButton(R.string.run_setup_gps_goto_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system location settings; GPS is also requested on the
                        // controller at once, if it is bound.
                        Intent settings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(settings);

                        if (mRunController != null) {
                            mRunController.setGPSEnabled(true, null, null, null);
                        }
                    }
                });

                // The continue button only dismisses the dialog, leaving GPS as it is.
                dialog.setNegativeButton(R.string.run_setup_gps_continue, null);
                mGpsAlert = dialog.show();
            }
        }

        return canGetLocation;
    }

    /**
     * Determine if a location provider (GPS or network) is enabled
     */
    private boolean canGetLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // Either provider is enough; for example, GPS off with network location on still returns
        // true.
        return isGPSEnabled || isNetworkEnabled;
    }

    final boolean isCheersOn() {
        // Both the stored preference and a live connection are required; a stored "on" with a
        // dropped connection shows as off.
        return mFacebookDao.isCheersOn() && FacebookProvider.isConnected();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.runsetup_menu, menu);

        // The GPS indicator only exists once the menu is inflated, which is why
        // shouldStartOrStopGps is called again at the end of this method to start polling into it.
        mGpsMenuItem = menu.findItem(R.id.run_setup_menu_gps_indicator);
        mGpsSignalIndicator = (GpsSignalIndicator) mGpsMenuItem.getActionView().findViewById(R.id.run_setup_gps_signal);
        mGpsSignalIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag keeps GPS running while the strength screen is shown.
                mShouldKeepOnGpsOnNextNavigation = true;
                startActivity(new Intent(RunSetupActivity.this, GpsStrengthActivity.class));
            }
        });

        // The indicator is hidden indoors; onLocationTypeChanged toggles it later when the
        // location changes.
        if (mIsIndoor) {
            mGpsMenuItem.setEnabled(false);
            mGpsMenuItem.setVisible(false);
        }

        shouldStartOrStopGps();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = true;

        switch (item.getItemId()) {
        case android.R.id.home:
            // Navigates to the declared parent activity and then finishes this one.
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            NavUtils.navigateUpTo(this, upIntent);
            finish();
            break;
        case R.id.powersongs_menu_button:
            trackManager.trackLink("run setup>power song");
            // The power song and settings screens both keep GPS running.
            mShouldKeepOnGpsOnNextNavigation = true;
            startActivity(new Intent(this, MusicSelectionActivity.class));
            break;
        case R.id.settings_menu_button:
            trackManager.trackLink("run setup>run settings");
            mShouldKeepOnGpsOnNextNavigation = true;
            startActivity(new Intent(this, RunSetupPreferencesActivity.class));
            break;
        default:
            // Any other item is left to the superclass, and its result becomes the return value.
            isHandled = super.onOptionsItemSelected(item);
            break;
        }

        return isHandled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled result (code 0) with no data for request 1500 clears cheers. Any result
        // whose extras contain "SOCIAL_NETWORK" turns cheers on only when it is OK, has no "error"
        // extra and the locale is not Simplified Chinese, and clears them otherwise. All other
        // results leave the flag unchanged.
        if (resultCode == CODE_NO_RESPONSE_FACEBOOK && requestCode == CODE_REQ_FACEBOOK && data == null) {
            mFacebookDao.setCheersOn(false);
        } else if (data != null && data.getExtras() != null && data.getExtras().containsKey("SOCIAL_NETWORK")) {
            if (resultCode == RESULT_OK && data.getStringExtra(ERROR) == null && !Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE)) {
                mFacebookDao.setCheersOn(true);
            } else {
                mFacebookDao.setCheersOn(false);
            }
        }
    }

    @Override
    public void onLocationTypeChanged(RunLocation runLocation) {
        // Only INDOORS and OUTDOORS update the text and the stored preference; any other value
        // leaves mIsIndoor as it was.
        if (runLocation == RunLocation.INDOORS) {
            mLocationText.setText(getString(R.string.run_setup_indoors));
            updateIndoorPreferences(runLocation);
        } else if (runLocation == RunLocation.OUTDOORS) {
            mLocationText.setText(getString(R.string.run_setup_outdoors));
            updateIndoorPreferences(runLocation);
        }

        // The menu item is null until onCreateOptionsMenu has run.
        if (mGpsMenuItem != null) {
            if (mIsIndoor) {
                mGpsMenuItem.setEnabled(false);
                mGpsMenuItem.setVisible(false);
            } else {
                mGpsMenuItem.setEnabled(true);
                mGpsMenuItem.setVisible(true);
            }
        }

        // The new location is applied to GPS first; updateLocationView then rereads the stored
        // preference and refreshes the cached default.
        shouldStartOrStopGps();
        updateLocationView();
    }

    private void updateIndoorPreferences(RunLocation runLocation) {
        // The preference is stored as the enum constant name, matching the valueOf parse in
        // onSafeCreate and the name comparison in updateLocationView.
        mIsIndoor = runLocation == RunLocation.INDOORS;
        if (mIsIndoor) {
            mSettings.setUserRunLocationPreference(RunLocation.INDOORS.name());
        } else {
            mSettings.setUserRunLocationPreference(RunLocation.OUTDOORS.name());
        }
    }

    @Override
    public void onOrientationTypeChanged(ScreenOrientation orientation) {
        // Only these three orientations are stored; any other value leaves the setting unchanged,
        // but the icon is still refreshed from the stored value.
        if (orientation == ScreenOrientation.PORTRAIT) {
            mSettings.setScreenOrientation(ScreenOrientation.PORTRAIT);
        } else if (orientation == ScreenOrientation.ARMBAND_RIGHT) {
            mSettings.setScreenOrientation(ScreenOrientation.ARMBAND_RIGHT);
        } else if (orientation == ScreenOrientation.ARMBAND_LEFT) {
            mSettings.setScreenOrientation(ScreenOrientation.ARMBAND_LEFT);
        }

        updateOrientationView();
    }

    @Override
    public void onDistancePickerDone(String selectedText, UnitValue value) {
        // Built from the template's distance unit, the picked value and the current difficulty, so
        // it relies on mRunTemplate being set.
        mDistanceChallenge = ChallengeProvider.getDistanceChallenge(
                mRunTemplate.getUnit(RunTemplate.Type.DISTANCE), value.value, mChallengeDifficulty);
        updatePageTitleText(mDistancePageTitle, selectedText);
    }

    @Override
    public void onSpeedPickerDone(String selectedText, Record record) {
        // The speed challenge is built straight from the chosen record.
        mSpeedChallenge = ChallengeProvider.buildFromRecord(record);
        updatePageTitleText(mSpeedPageTitle, selectedText);
    }

    @Override
    public void onTimePickerDone(String selectedText, UnitValue value) {
        // The picked duration is converted to minutes before the time challenge is built.
        mTimeChallenge = ChallengeProvider
                .getTimeChallenge(mRunTemplate.getUnit(RunTemplate.Type.TIME), value.convertTo(Unit.min),
                        mChallengeDifficulty);
        updatePageTitleText(mTimePageTitle, selectedText);
    }

    private void updatePageTitleText(TextView pageTitle, String selectedText) {
        // Resets the title to the shared base size, replacing the per-page size set when the page
        // was created.
        pageTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.run_setup_base_pager_title_text_size));

        pageTitle.setText(selectedText);

        // Make the view pager re-apply its page transformation so the
        // newly selected item gets the right alpha value.
        mAdapter.invalidatePageTransformer();
    }

    private void startRunActivity() {
        // GPS is kept on for the run screen.
        mShouldKeepOnGpsOnNextNavigation = true;
        startActivity(new Intent(this, RunActivity2.class));
    }

    public void onSetMusicClick(View view) {
        mShouldKeepOnGpsOnNextNavigation = true;
        // The music row is refreshed from settings on the next resume.
        startActivityForResult(new Intent(this, MusicSelectionActivity.class), CODE_REQ_MUSIC_SELECTION);
    }

    private void showUserSettingsForm() {

        // The profile form is shown only once, before the first run setup
        boolean showForm = !mSettings.hasShownRunSetupFirstUserForm();
        // The action bar stays hidden while the form is visible; onUserPrefsSaveClicked reverses
        // both.
        if (showForm) {
            trackManager.trackPage("run_setup>your_profile");
            mFirstUserForm.setVisibility(View.VISIBLE);
            mActionBar.hide();
        } else {
            mActionBar.show();
            mFirstUserForm.setVisibility(View.GONE);
        }
    }

    public void onStartRunClick(View view) {
        mShouldKeepOnGpsOnNextNavigation = true;

        RunChallenge challenge;

        // Picks the challenge for the centred page. For example, on the time page with no time
        // chosen, the time picker opens and the method returns without saving or navigating,
        // although the flag is already set.
        switch (mPager.getCurrentItem()) {
        case BASIC_RUN_POSITION:
            challenge = ChallengeProvider.getBasicChallenge();
            break;
        case DISTANCE_RUN_POSITION:
            if (mDistanceChallenge != null) {
                challenge = mDistanceChallenge;
            } else {
                RunTypePagerAdapter adapter = (RunTypePagerAdapter) mPager.getAdapter();
                adapter.showDistanceDialog();
                return;
            }
            break;
        case TIME_RUN_POSITION:
            if (mTimeChallenge != null) {
                challenge = mTimeChallenge;
            } else {
                RunTypePagerAdapter adapter = (RunTypePagerAdapter) mPager.getAdapter();
                adapter.showTimeDialog();
                return;
            }
            break;
        case SPEED_RUN_POSITION:
            if (mSpeedChallenge != null) {
                challenge = mSpeedChallenge;
            } else {
                RunTypePagerAdapter adapter = (RunTypePagerAdapter) mPager.getAdapter();
                adapter.showSpeedDialog();
                return;
            }
            break;

        default:
            challenge = ChallengeProvider.getBasicChallenge();
            break;
        }

        // The chosen challenge is saved as the last run challenge before any navigation.
        SharedPreferencesWrapper.getInstance(this).setLastRunChallenge(challenge);

        // Outdoors, a WEAK status leads to the weak-GPS screen; indoor runs never check GPS.
        if (mGpsStatus == GpsSign.WEAK && !mIsIndoor) {
            startActivity(new Intent(this, WeakGpsActivity.class));
        } else {
            determineIfNeedCountdown();
        }
    }

    protected void determineIfNeedCountdown() {
        mShouldKeepOnGpsOnNextNavigation = true;
        // A countdown time above 0 opens the countdown screen; 0 or less goes straight to the run
        // screen.
        int countdownSettings = mSettings.getRunCountDownTime();
        if (countdownSettings > 0) {
            Intent intent = new Intent(this, RunCountDown.class);
            startActivity(intent);
        } else {
            startRunActivity();
        }
    }

    /**
     * Called from instantiateItem when the page matching the preset challenge type is built. It
     * fills that page's challenge field and title, then moves the pager to it, working on the copy
     * returned by getRunChallengeFromTemplate.
     */
    private void loadPresetRunDetails() {
        if (mRunTemplate instanceof ChallengeRunTemplate) {
            RunChallenge challenge = getRunChallengeFromTemplate();

            if (challenge != null) {
                UnitValue goal = challenge.getGoal();

                RunType type = challenge.getType();
                switch (type) {
                case BASIC:
                    mPager.setCurrentItem(BASIC_RUN_POSITION);
                    break;
                case TIMED:
                    // The title is the goal converted to minutes, turned into a string by
                    // concatenation.
                    String minutes = "" + goal.convertTo(Unit.min);
                    mTimeChallenge = challenge;

                    if (mTimePageTitle != null) {
                        mTimePageTitle.setText(minutes);
                    }

                    mPager.setCurrentItem(TIME_RUN_POSITION);
                    break;
                case DISTANCE:
                    mDistanceChallenge = challenge;

                    String distance;

                    // A km profile uses the km format string, and any other unit uses the miles
                    // one; the value is converted to the profile unit and rounded to two decimals.
                    if (mDistanceUnit.equals(Unit.km)) {
                        distance = String.format(getString(R.string.measure_unit_km_and_value),
                                Utils.roundTwoDecimals(goal.convertTo(mDistanceUnit)));
                    } else {
                        distance = String.format(getString(R.string.measure_unit_miles_and_value),
                                Utils.roundTwoDecimals(goal.convertTo(mDistanceUnit)));
                    }

                    // The title field was assigned just before loadPresetRunDetails was called
                    // from the distance page, so the null check passes there.
                    mPager.setCurrentItem(DISTANCE_RUN_POSITION);
                    if (mDistancePageTitle != null) {
                        mDistancePageTitle.setText(distance);
                    }
                    break;
                case PACE:
                    Record templateGoalRecord = challenge.getRecord();
                    com.jalsalix.plusgps.activity.Record record = new com.jalsalix.plusgps.activity.Record();
                    if (templateGoalRecord != null) {

                        // The resource name is built as "challengeme_" plus the record's simple
                        // name and looked up at runtime. An unknown name gives id 0, so getString
                        // throws NotFoundException, which is caught below and leaves the title
                        // unset.
                        String recordString = "challengeme_"
                                + templateGoalRecord.getSimpleName();
                        try {
                            record.setTitle(Utils.getFirstLetterUpperCase(getString(getResources().getIdentifier
                                    (recordString, "string",
                                    getPackageName()))));
                        } catch (Resources.NotFoundException e) {
                            Log.e(TAG, "Couldn't find record string id", e);
                        }

                        // The activity-side record copies the unit, value and names from the
                        // template record, but only its title is shown here.
                        UnitValue unitValue = new UnitValue(templateGoalRecord.getUnit(), templateGoalRecord
                                .getValue());
                        record.setValue(unitValue);
                        record.setName(templateGoalRecord.getSimpleName());
                        record.setFullName(templateGoalRecord.getName());

                        if (mSpeedPageTitle != null) {
                            mSpeedPageTitle.setText(record.getTitle());
                        }
                    }

                    // The challenge is stored even when the template has no record, so a start on
                    // this page uses it.
                    mSpeedChallenge = challenge;
                    mPager.setCurrentItem(SPEED_RUN_POSITION);
                    break;
                default:
                    mPager.setCurrentItem(BASIC_RUN_POSITION);
                    break;
                }

                // This will set the appropriate alpha values
                mAdapter.invalidatePageTransformer();
            } else {
                // The challenge couldn't be read from the template, so fall back to the basic run
                mPager.setCurrentItem(BASIC_RUN_POSITION);
            }

        }
    }

    private RunChallenge getRunChallengeFromTemplate() {
        RunChallenge challenge = null;

        try {
            // Clones the template's challenge and returns null if cloning is not supported. The
            // cast relies on callers having checked for ChallengeRunTemplate; instantiateItem only
            // calls this when mPresetRun is set, which implies that type.
            challenge = (RunChallenge) ((ChallengeRunTemplate) mRunTemplate).getRunChallenge().clone();
        } catch (CloneNotSupportedException e) {
            Log.e(TAG, "Couldn't clone RunChallenge object", e);
        }

        return challenge;
    }

    private void updateOrientationView() {
        // Caches the orientation for the row click; the right armband rotates the icon -90
        // degrees, the left 90, and any other value 0.
        mDefaultOrientation = mSettings.getScreenOrientation();
        if (mDefaultOrientation.equals(ScreenOrientation.ARMBAND_RIGHT)) {
            mOrientationIcon.setRotation(-90);
        } else if (mDefaultOrientation.equals(ScreenOrientation.ARMBAND_LEFT)) {
            mOrientationIcon.setRotation(90);
        } else {
            mOrientationIcon.setRotation(0);
        }
    }

    private void updateLocationView() {
        // Any stored value other than the INDOORS name counts as outdoors.
        if (mSettings.getUserRunLocationPreference().equals(RunLocation.INDOORS.name())) {
            mDefaultRunLocation = RunLocation.INDOORS;
            mLocationText.setText(getString(R.string.run_setup_indoors));
        } else {
            mDefaultRunLocation = RunLocation.OUTDOORS;
            mLocationText.setText(getString(R.string.run_setup_outdoors));
        }
    }

    private void updateMusicTextValue() {
        // Handles three modes; any other mode leaves the text as it was.
        switch (mSettings.getMusicOptions().getMusicMode()) {
            case SHUFFLE:
                mMusicValue.setText(getString(R.string.music_shuffle_library));
                break;
            case NO_MUSIC:
                mMusicValue.setText(getString(R.string.music_no_music));
                break;
            case PLAYLIST:
                // For example, a playlist named "Morning" shows "Morning" followed by a space and
                // the playlist label.
                mMusicValue.setText(mSettings.getMusicOptions().getPlaylistName() + " "
                        + getString(R.string.music_playlist));
                break;
        }
    }

    final void updateCheersViews() {
        // The icon and title follow isCheersOn, so a stored "on" without a connection is shown as
        // off.
        if (isCheersOn()) {
            mFacebookIcon.setImageDrawable(getResources().getDrawable(R.drawable.facebook_selected));
            mCheersTitle.setText(getString(R.string.run_setup_cheers_on));
        } else {
            mFacebookIcon.setImageDrawable(getResources().getDrawable(R.drawable.facebook_not_selected));
            mCheersTitle.setText(getString(R.string.run_setup_cheers_off));
        }
    }

    private void updateMusicRow() {

        updateMusicTextValue();

        MusicOptions musicOptions = mSettings.getMusicOptions();

        // Fresh layout params are built on each call, so rules from an earlier call with artwork
        // do not carry over.
        RelativeLayout.LayoutParams musicValueLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        musicValueLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        // Artwork is only looked up when some music is set; it is requested square, at the album
        // art dimension.
        if (musicOptions.getMusicMode() != MusicMode.NO_MUSIC) {
            int imageSize = getResources().getDimensionPixelSize(R.dimen.run_setup_album_art_image_size);
            Bitmap albumArtwork = mAlbumArtworkProvider
                    .getAlbumArt(imageSize, imageSize, musicOptions);

            // When artwork is found, it replaces the title and the value is placed to its right,
            // and the method returns early; otherwise the code below aligns the value to the
            // parent's end.
            if (albumArtwork != null) {
                mAlbumArtworkImageView.setVisibility(View.VISIBLE);
                mAlbumArtworkImageView.setImageBitmap(albumArtwork);
                mMusicTitle.setVisibility(View.GONE);
                musicValueLayoutParams.addRule(RelativeLayout.RIGHT_OF, mAlbumArtworkImageView.getId());
                mMusicValue.setLayoutParams(musicValueLayoutParams);
                return;
            }
        }

        // From API 17 on, ALIGN_PARENT_END follows right-to-left layouts; older versions align to
        // the right.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            musicValueLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        } else {
            musicValueLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }

        mAlbumArtworkImageView.setVisibility(View.GONE);
        mMusicTitle.setVisibility(View.VISIBLE);
        mMusicValue.setLayoutParams(musicValueLayoutParams);
    }

    NumberPickerDialog.OnNumberSetListener mWeightDialogListener = new NumberPickerDialog.OnNumberSetListener() {

        @Override
        public void onNumberSet(float number) {
            // The picked float is rounded to a whole number; for example, 72.6 becomes 73.
            mFirstUserForm.setWeight(Math.round(number));
        }
    };

    MultipleNumberPickerDialog.OnNumberSetListener mHeightDialogListener = new MultipleNumberPickerDialog.OnNumberSetListener() {

        @Override
        public void onNumberSet(ArrayList<Integer> numbers) {
            UnitValue heightValue;

            // Two values mean feet and inches, for example [5, 10] gives 5 × 12 + 10 = 70 in; a
            // single value is centimetres. The profile stores the value, and the form shows it in
            // the profile's height unit.
            if (numbers.size() > 1) {
                int heightInInches = (numbers.get(0) * 12) + numbers.get(1);
                heightValue = new UnitValue(Unit.in, heightInInches);
            } else {
                heightValue = new UnitValue(Unit.cm, numbers.get(0));
            }

            mProfileDao.setHeight(heightValue);
            mFirstUserForm.setHeight(heightValue.convertTo(mProfileDao.getHeightUnit()));
        }
    };

    /**
     * With managed dialogs, onCreateDialog builds a dialog once per id, and this method runs
     * before every later show to load current values; id 1 is weight and id 0 is height.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
        case 1: { // weight picker
            // The 0 to 300 kg range is converted to the profile's weight unit and rounded, like
            // the current weight.
            UnitValue minWeight = new UnitValue(Unit.kg, 0f);
            UnitValue maxWeight = new UnitValue(Unit.kg, 300f);

            int weight = Math.round(mUnitConversionUtil.getWeight().convertTo(mProfileDao.getWeightUnit()));
            int min = Math.round(minWeight.convertTo(mProfileDao.getWeightUnit()));
            int max = Math.round(maxWeight.convertTo(mProfileDao.getWeightUnit()));
            ((NumberPickerDialog) dialog).update(weight, min, max, mProfileDao.getWeightUnit().name());
        }
        break;
        case 0: { // height picker
            UnitValue minHeight = new UnitValue(Unit.cm, 0);
            UnitValue maxHeight = new UnitValue(Unit.cm, 250);
            int[] mins, maxs, currents;
            int numpickers;
            ArrayList<String> displayValues = new ArrayList<String>();
            displayValues.add(Unit.cm.name());

            // An inch profile uses two pickers, so the label list becomes "ft" and "in"; for
            // example, 70 in gives {5, 10}, and the maximum is 9 ft 11 in.
            if (mProfileDao.getHeightUnit().equals(Unit.in)) {
                displayValues.remove(0);
                displayValues.add(Unit.ft.name());
                displayValues.add(Unit.in.name());

                float currentHeight = Math.round(mUnitConversionUtil.getHeight().convertTo(Unit.in));

                currents = new int[] { (int) (currentHeight / 12), (int) (currentHeight % 12) };
                mins = new int[] { 0, 0 };
                maxs = new int[] { 9, 11 };

                numpickers = 2;
            } else {
                // Any other unit uses one picker, with the 0 to 250 cm range converted to that
                // unit and truncated.
                mins = new int[] { (int) minHeight.convertTo(mProfileDao.getHeightUnit()) };
                maxs = new int[] { (int) maxHeight.convertTo(mProfileDao.getHeightUnit()) };
                currents = new int[] { (int) mProfileDao.getHeight().convertTo(mProfileDao.getHeightUnit()) };
                numpickers = 1;
            }

            ((MultipleNumberPickerDialog) dialog).update(currents, mins, maxs, numpickers, displayValues);
        }
        break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The conversion util only exists once onSafeCreate has run
        if (mUnitConversionUtil == null) {
            return null;
        }

        // An unknown id returns null.
        Dialog dialog = null;
        switch (id) {
        case 0: { // height picker
            UnitValue minHeight = new UnitValue(Unit.cm, 0);
            UnitValue maxHeight = new UnitValue(Unit.cm, 250);
            int[] mins, maxs, currents;
            int numpickers;

            ArrayList<String> displayValues = new ArrayList<String>();
            displayValues.add(Unit.cm.name());

            if (mProfileDao.getHeightUnit().equals(Unit.in)) {
                displayValues.remove(0);
                displayValues.add(Unit.ft.name());
                displayValues.add(Unit.in.name());

                float currentHeight = Math.round(mUnitConversionUtil.getHeight().convertTo(
                        mProfileDao.getHeightUnit()));
                // For example, 70 in gives 70 / 12 = 5.83, truncated to 5 ft, and 70 % 12 = 10 in.
                currents = new int[] { (int) (currentHeight / 12.0f), (int) (currentHeight % 12.0f) };
                mins = new int[] { 0, 0 };
                maxs = new int[] { 9, 11 };

                numpickers = 2;
            } else {
                mins = new int[] { (int) minHeight.convertTo(mProfileDao.getHeightUnit()) };
                maxs = new int[] { (int) maxHeight.convertTo(mProfileDao.getHeightUnit()) };
                currents = new int[] { (int) mUnitConversionUtil.getHeight().convertTo(mProfileDao.getHeightUnit()) };
                numpickers = 1;
            }

            dialog = new MultipleNumberPickerDialog(this, mHeightDialogListener, currents, mins, maxs,
                    R.string.run_setup_height, numpickers, displayValues);
            break;
        }
        case 1: { // weight picker
            UnitValue minWeight = new UnitValue(Unit.kg, 0);
            // The weight range at creation is 0 to 125 kg, converted to the profile unit and
            // rounded.
            UnitValue maxWeight = new UnitValue(Unit.kg, 125);

            int weight = Math.round(mUnitConversionUtil.getWeight().convertTo(mProfileDao.getWeightUnit()));
            int min = Math.round(minWeight.convertTo(mProfileDao.getWeightUnit()));
            int max = Math.round(maxWeight.convertTo(mProfileDao.getWeightUnit()));
            dialog = new NumberPickerDialog(this, mWeightDialogListener, weight, min, max, R.string.run_setup_weight,
                    mProfileDao.getWeightUnit().name());
            break;
        }
        default:
            break;
        }

        return dialog;
    }

    /**
     * Saves the profile form: it sends the stats with the host configuration's app id to the
     * server, calibrates the run engine with height, weight, a fixed 35 and gender, hides the
     * form, shows the action bar, applies the distance unit to the template, and marks the form as
     * shown so it does not appear again.
     */
    public void onUserPrefsSaveClicked(@SuppressWarnings("unused") View v) {
        trackManager.trackPage("run_setup>your_profile>save_details");
        NikeProfileStats stats = new NikeProfileStats(mProfileDao.getHeight().value, mProfileDao.getWeight().value,
                            mProfileDao.getGender(), mProfileDao.getDistanceUnit().name(),
                            mProfileDao.getWeightUnit().name(),
                            mNikeServiceHostConfiguration.get().getClientConfig().getAppId());

        mProfileProvider.updateProfileStatsFromServer(stats);

        runEngine.initialCalibrate(mProfileDao.getHeight(), mProfileDao.getWeight(), 35, mProfileDao.getGender());
        mFirstUserForm.setVisibility(View.GONE);
        mActionBar.show();
        mRunTemplate.setDistanceUnit(mProfileDao.getDistanceUnit());
        mSettings.setHasShownRunSetupFirstUserForm(true);

        // Facebook cheers are not offered for the Simplified Chinese locale
        if (!mLocale.equals(Locale.SIMPLIFIED_CHINESE)
                && mSocialProvider.isConnectable(SocialNetwork.FACEBOOK)
                && mSettings.isFirstApplicationLaunch()) {
            // Only on the first application launch is the flag cleared and the cheers description
            // screen opened, 600 ms later on the main thread.
            mSettings.setFirstApplicationLaunch(false);

            final Intent intent = new Intent(this, CheersDescriptionActivity.class);

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(intent);
                }
            }, 600);
        }
    }

    /**
     * Builds the four carousel pages and, as the page transformer, fades each page by its distance
     * from the centre.
     */
    class RunTypePagerAdapter extends PagerAdapter implements ViewPager.PageTransformer {

        private RunTypePagerAdapter() {

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is tagged with its position, so tapping a side page scrolls it to the
            // centre.
            View rowView = View.inflate(RunSetupActivity.this, R.layout.run_setup_carousel_page, null);
            rowView.setTag(position);
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem((Integer) v.getTag());
                }
            });

            ImageView icon = (ImageView) rowView.findViewById(R.id.run_type_icon);

            Typeface tg = CustomFont.getTradegothic(RunSetupActivity.this);

            // The start button is looked up on the activity layout, not on the page, and its font
            // is set each time a page is built.
            Button startRunButton = (Button) findViewById(R.id.run_setup_start_button);
            startRunButton.setTypeface(tg);

            TextView pageTitle = (TextView) rowView.findViewById(R.id.run_type_text);
            // The type defaults to BASIC. For a preset run, the template challenge's type decides
            // which page calls loadPresetRunDetails as it is built; BASIC matches none of those
            // cases, so the pager stays on the first page.
            RunType type = RunType.BASIC;
            if (mPresetRun) {
                type = getRunChallengeFromTemplate().getType();
            }

            // The distance, time and speed pages keep their titles in fields for later updates,
            // show a dropdown arrow, and open their picker when the title is tapped.
            switch (position) {
            case BASIC_RUN_POSITION:
                pageTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimensionPixelSize(R.dimen.run_setup_basic_title_text_size));
                initPage(pageTitle, getString(R.string.run_setup_basic_type), icon,
                        getResources().getDrawable(R.drawable.basic_run), false);
                break;
            case DISTANCE_RUN_POSITION: {
                mDistancePageTitle = pageTitle;
                mDistancePageTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimensionPixelSize(R.dimen.run_setup_distance_title_text_size));
                initPage(mDistancePageTitle, getString(R.string.run_setup_distance_type), icon,
                        getResources().getDrawable(R.drawable.distance_run), true);
                mDistancePageTitle.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showDistanceDialog();
                    }
                });

                if (type.equals(RunType.DISTANCE)) {
                    // loadPresetRunDetails runs after mDistancePageTitle is assigned, so the
                    // preset title lands on this page.
                    loadPresetRunDetails();
                }
            }
            break;
            case TIME_RUN_POSITION:
                mTimePageTitle = pageTitle;
                mTimePageTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimensionPixelSize(R.dimen.run_setup_timed_title_text_size));
                initPage(mTimePageTitle, getString(R.string.run_setup_timed_type), icon,
                        getResources().getDrawable(R.drawable.timed_run), true);
                mTimePageTitle.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showTimeDialog();
                    }
                });

                if (type.equals(RunType.TIMED)) {
                    loadPresetRunDetails();
                }
                break;
            case SPEED_RUN_POSITION:
                mSpeedPageTitle = pageTitle;
                mSpeedPageTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimensionPixelSize(R.dimen.run_setup_speed_title_text_size));
                initPage(mSpeedPageTitle, getString(R.string.run_setup_speed_type), icon,
                        getResources().getDrawable(R.drawable.speed_run), true);

                mSpeedPageTitle.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showSpeedDialog();
                    }
                });

                if (type.equals(RunType.PACE)) {
                    loadPresetRunDetails();
                }
                break;
            }

            container.addView(rowView);
            return rowView;
        }

        private void initPage(TextView title, String text, ImageView icon, Drawable drawable, boolean isDropdown) {
            title.setText(text);
            icon.setImageDrawable(drawable);

            if (isDropdown) {
                // Only the pages with pickers get the arrow and the rounded background.
                addDropdownArrow(title);
            }
        }

        public void showDistanceDialog() {
            // Each call creates a new dialog set up from the template and distance unit; the
            // result comes back through the activity's picker callbacks.
            RunSetupDistancePickerDialog dialog = RunSetupDistancePickerDialog.newInstance();

            dialog.setup(mRunTemplate, RunTemplate.Type.DISTANCE, mDistanceUnit);
            dialog.show(getFragmentManager(), "distance");
        }

        public void showTimeDialog() {
            TimePickerDialog dialog = TimePickerDialog.newInstance();

            dialog.setup(mRunTemplate, RunTemplate.Type.TIME, mDistanceUnit);
            dialog.show(getFragmentManager(), "time");
        }

        public void showSpeedDialog() {

            SpeedPickerDialog dialog = SpeedPickerDialog.newInstance();
            dialog.setup(mRunTemplate, RunTemplate.Type.DISTANCE, mDistanceUnit);

            dialog.show(getFragmentManager(), "speed");
        }

        private void addDropdownArrow(TextView pageTitle) {
            // The arrow goes in the end (right) compound drawable slot, with no drawable on the
            // other sides.
            pageTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources()
                        .getDrawable(R.drawable.drop_down), null);
            pageTitle.setBackgroundResource(R.drawable.run_setup_rounded_rectangle_white);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added, which is also the key object.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public void transformPage(View page, float position) {
            // For example, the centred page at position 0 gets alpha 1; at ±0.5 it gets 0.25 +
            // 0.75 × 0.5 = 0.625; at ±1 or beyond the opacity clamps to 0, giving 0.25.
            float opacity = 1 - Math.abs(position);
            page.setAlpha(0.25f + (0.75f * (opacity < 0 ? 0 : opacity)));
        }

        /**
         * Do a fake drag of the pager so that our current item view changes to
         * the correct alpha value
         */
        public void invalidatePageTransformer() {
            // Posting to the main looper runs the nudge after the current work, such as a
            // setCurrentItem call. The drag only happens when beginFakeDrag succeeds, and moving
            // by 0.0001 px makes the pager call transformPage for its pages again.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mPager.beginFakeDrag()) {
                        mPager.fakeDragBy(0.0001f);
                        mPager.endFakeDrag();
                    }
                }
            });
        }
    }
}
