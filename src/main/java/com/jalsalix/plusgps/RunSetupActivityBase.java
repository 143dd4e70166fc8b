/*
 * Drives the run setup screen: a four-page carousel chooses a basic, distance, timed or speed run,
 * rows set location, orientation, cheers and music, and a first-use form collects height and
 * weight. Picker dialogs call back into the listener methods, which build a RunChallenge for each
 * adjustable page. The start button takes the challenge of the centred page, saves it as the last
 * run challenge and opens either a countdown or the run screen. GPS is controlled through a
 * RunController obtained by binding to RunService on each start and released on stop, and is
 * switched on or off whenever location, provider state or lifecycle changes; subclasses supply the
 * signal polling. Settings read and written here live in SharedPreferencesWrapper, and the rows
 * are redrawn from it on resume.
 */
package com.jalsalix.plusgps;

import android.app.ActionBar;
import android.app.Activity;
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
import com.jalsalix.plusgps.share.command.EnableCheers;
import com.jalsalix.plusgps.social.facebook.FacebookProvider;
import com.jalsalix.plusgps.util.UnitConversionUtil;
import com.jalsalix.plusgps.util.Utils;
import com.jalsalix.plusgps.util.ViewMemoryHelper;
import com.jalsalix.temp.Log;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Abstract: subclasses provide startGPSAndPollingSignal and stopGpsPolling, while the five
 * listener interfaces receive results from the location, orientation, distance, speed and time
 * dialogs opened from this screen.
 */
public abstract class RunSetupActivityBase extends RunEngineProvidedActivity implements LocationSelectionDialog.OnLocationSelectionListener,
        OrientationSelectionDialog.OnOrientationSelectionListener, RunSetupDistancePickerDialog.OnDistancePickerDoneListener,
        SpeedPickerDialog.OnSpeedPickerDoneListener, TimePickerDialog.OnTimeDialogDoneListener {

    private static final String TAG = RunSetupActivityBase.class.getSimpleName();

    /**
     * Intent extra key for a Serializable RunTemplate; when it holds a ChallengeRunTemplate marked
     * as a preset run, the carousel opens on that run's page with its goal filled in.
     */
    public static final String RUN_TEMPLATE = "runTemplate";
    /**
     * Intent extra key whose string value, if present, is only used to log a click event in
     * onSafeCreate.
     */
    public static final String WIDGET_ID = "widget_id";
    public static final String FINISH_RUN = "finish_run";
    /**
     * Key of the extra that, when present in a social-network result, marks the attempt as failed
     * and leaves cheers off.
     */
    private static final String ERROR = "error";
    /**
     * Equal to Activity.RESULT_CANCELED (0); together with CODE_REQ_FACEBOOK and null data it
     * turns cheers off in onActivityResult.
     */
    private static final int CODE_NO_RESPONSE_FACEBOOK = 0;
    private static final int CODE_REQ_FACEBOOK = 1500;
    private static final int CODE_REQ_MUSIC_SELECTION = 500;
    /**
     * Carousel page indices; they must agree with the switch cases in instantiateItem,
     * onStartRunClick and loadPresetRunDetails, and NUM_PAGES must stay their count.
     */
    private static final int BASIC_RUN_POSITION = 0;
    private static final int DISTANCE_RUN_POSITION = 1;
    private static final int TIME_RUN_POSITION = 2;
    private static final int SPEED_RUN_POSITION = 3;
    /**
     * Also used as the offscreen page limit, so once built every page stays alive and the title
     * fields captured in instantiateItem keep pointing at live views.
     */
    private static final int NUM_PAGES = 4;

    private UnitConversionUtil mUnitConversionUtil;
    /**
     * Challenges built by the pickers or taken from a preset template; a null entry makes
     * onStartRunClick open that page's picker instead of starting the run.
     */
    private RunChallenge mDistanceChallenge;
    private RunChallenge mSpeedChallenge;
    private RunChallenge mTimeChallenge;
    ViewPager mPager;
    private RunTypePagerAdapter mAdapter;
    private boolean mIsIndoor;
    protected PollForGpsStrength mGpsSignalPollingTask;
    /**
     * Title views of the three adjustable pages, captured when their pages are instantiated and
     * null until then, which loadPresetRunDetails checks for.
     */
    private TextView mDistancePageTitle;
    private TextView mSpeedPageTitle;
    private TextView mTimePageTitle;
    private TextView mCheersTitle;
    private Unit mDistanceUnit;
    private ImageView mFacebookIcon;
    private MenuItem mGpsMenuItem;
    /**
     * Cached by updateOrientationView and updateLocationView; the orientation and location row
     * clicks pass these values to their dialogs, so those rows rely on a resume having refreshed
     * them first.
     */
    ScreenOrientation mDefaultOrientation;
    private RunDifficulty mChallengeDifficulty;
    RunLocation mDefaultRunLocation;
    private TextView mLocationText;
    private ImageView mOrientationIcon;
    /**
     * Set only for a ChallengeRunTemplate whose isPresetRun() is true; instantiateItem then reads
     * the run type from the template's challenge.
     */
    private boolean mPresetRun;
    private ImageView mAlbumArtworkImageView;
    private RunTemplate mRunTemplate;
    private RelativeLayout mRunSetupParent;
    protected GpsSignalIndicator mGpsSignalIndicator;
    private TextView mMusicValue;
    private TextView mMusicTitle;
    /**
     * Captured once when the instance is created, whereas onActivityResult reads
     * Locale.getDefault() at call time.
     */
    private Locale mLocale = Locale.getDefault();
    private AlbumArtworkProvider mAlbumArtworkProvider;
    /**
     * Set to true before each navigation this screen starts and reset in onSafeStart; it is not
     * read in this class and is protected so subclasses can see it.
     */
    protected boolean mShouldKeepOnGpsOnNextNavigation = false;

    /**
     * Kept so validateGPSEnabled can skip showing a second alert while one is already on screen.
     */
    private AlertDialog mGpsAlert;

    /**
     * Used to split a height in inches into feet and inches, to join them back, and to cap the
     * inch picker at 11.
     */
    private static final int NUM_INCHES_PER_FOOT = 12;

    protected GpsSign mGpsStatus = GpsSign.WEAK;

    private ActionBar mActionBar;
    private SharedPreferencesWrapper mSettings;
    private ProfileProvider mProfileProvider;
    RunSetupFirstUserForm mFirstUserForm;
    LocationSelectionDialog mLocationDialog;
    OrientationSelectionDialog mOrientationDialog;
    SocialProvider mSocialProvider;
    FacebookDao mFacebookDao;
    ProfileDao mProfileDao;
    private NikeServiceHostConfiguration mNikeServiceHostConfiguration;

    /*
     * Handles connecting to the RunController
     */
    protected RunController mRunController;
    /**
     * Binding happens in onSafeStart and is asynchronous, so mRunController stays null until this
     * callback runs; every caller must null-check it. GPS is switched on as soon as the controller
     * arrives, unless the run is indoors or no location provider is enabled.
     */
    protected final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder handed back by RunService is cast straight to RunController, so the
            // service must return a binder of that type.
            mRunController = (RunController) service;
            if (!mIsIndoor && canGetLocation()) {
                startGPS();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Clearing the reference makes every controller call in this class skip until the next
            // binding connects.
            mRunController = null;
            stopGpsPolling();
        }
    };

    /**
     * Does nothing until the service connection has delivered the controller.
     */
    protected void startGPS() {
        if (mRunController != null) {
            mRunController.setGPSEnabled(true, null, null, null);
        }
    }

    /**
     * The single place that settles GPS state: indoors, or with neither the GPS nor the network
     * provider enabled, it stops polling and turns GPS off in the engine if bound; otherwise it
     * hands over to the subclass. Called on resume, after the menu is built and after a location
     * change.
     */
    protected void shouldStartOrStopGps() {
        if (mIsIndoor || !canGetLocation()) {
            stopGpsPolling();

            if (mRunController != null) {
                mRunController.setGPSEnabled(false, null, null, null);
            }
        } else {
            startGPSAndPollingSignal();
        }
    }

    /**
     * Validate if GPS is enabled. If not, an alert is shown that offers to open the location settings.
     */
    protected boolean validateGPSEnabled() {

        // Returns false while the alert is showing even if a provider has since been enabled, so
        // false alone does not mean location is off.
        boolean gpsEnabled = false;
        if (mGpsAlert != null && mGpsAlert.isShowing()) {
            // Do not go further if dialog is displaying.
            return gpsEnabled;
        }

        trackManager.trackBreadcrumbs(getClass().getName() + " -> validateGPSEnabled");

        // With no provider, polling is stopped before the alert appears; the negative button has
        // no handler, so choosing to continue changes nothing.
        if (!canGetLocation()) {
            stopGpsPolling();

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.run_setup_gps_setting_warning_title));
            builder.setMessage(getString(R.string.run_setup_gps_setting_warning));
            builder.setPositiveButton(R.string.run_setup_gps_goto_setting, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The settings screen opens on top of this activity, and GPS is switched on in
                    // the engine right away rather than after the user enables a provider.
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);

                    // Turn GPS on in the run engine.
                    if (mRunController != null) {
                        mRunController.setGPSEnabled(true, null, null, null);
                    }
                }
            });
            builder.setNegativeButton(R.string.run_setup_gps_continue, null);

            // show() builds and displays the dialog, and the returned instance is kept for the
            // isShowing check at the top.
            mGpsAlert = builder.show();
        } else {
            gpsEnabled = true;
        }

        return gpsEnabled;
    }

    /**
     * Check whether can get location or not
     *
     * @return true if is GPS or Network is enabled or false, if none are enable
     */
    private boolean canGetLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Either provider is enough, for example network on with GPS off still returns true.
        return isGPSEnabled || isNetworkEnabled;
    }

    /**
     * Cheers count as on only when the stored flag is set and the social provider reports a
     * connection, so a stored true without a connection reads as off.
     */
    final boolean isCheersOn() {
        return mFacebookDao.isCheersOn() && FacebookProvider.isConnected();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The singletons are fetched before the superclass call so they are already set for any
        // callback the superclass makes during creation.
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
    protected void onSafeCreate(Bundle bundle) {
        /*
         * If there was a run template passed in, check if it was for a preset
         * run, then set that information so that we can get the actual run
         * and populate the corresponding UI later.
         */
        Bundle extras = getIntent().getExtras();
        // A missing extras bundle leaves mRunTemplate null and mPresetRun false.
        if (extras != null) {
            if (extras.containsKey(RUN_TEMPLATE)) {
                mRunTemplate = (RunTemplate) extras.getSerializable(RUN_TEMPLATE);

                // Only a ChallengeRunTemplate can mark a preset run; any other RunTemplate is kept
                // for the pickers, but the carousel stays on the basic page.
                if (mRunTemplate instanceof ChallengeRunTemplate && ((ChallengeRunTemplate) mRunTemplate).isPresetRun()) {
                    mPresetRun = true;
                }
            }
            if (extras.containsKey(WIDGET_ID)) {
                trackManager.trackLink(extras.getString(WIDGET_ID) + ">click");
            }
        }
        setContentView(R.layout.run_setup_activity);
        trackManager.trackPage("run setup");
        // Conversions for the height and weight pickers come from the profile data, and
        // onCreateDialog returns null until this helper exists.
        mUnitConversionUtil = new UnitConversionUtil(mProfileDao);
        mLocationText = (TextView) findViewById(R.id.location_row_value);
        mOrientationIcon = (ImageView) findViewById(R.id.orientation_row_icon);

        mRunSetupParent = (RelativeLayout) findViewById(R.id.root);

        mFirstUserForm = (RunSetupFirstUserForm) findViewById(R.id.run_setup_firstuser_form);

        mMusicValue = (TextView) findViewById(R.id.music_row_value);
        mMusicTitle = (TextView) findViewById(R.id.music_row_title);
        mAlbumArtworkImageView = (ImageView) findViewById(R.id.album_art_imageview);

        View locationRow = findViewById(R.id.location_row);
        View orientationRow = findViewById(R.id.orientation_row);
        View cheersRow = findViewById(R.id.cheers_row);
        View cheersDivider = findViewById(R.id.cheers_row_end_divider);

        mFacebookIcon = (ImageView) findViewById(R.id.run_setup_facebook_icon);
        mCheersTitle = (TextView) findViewById(R.id.cheers_row_title);

        RunSetupPagerContainer container = (RunSetupPagerContainer) findViewById(R.id.pager_container);
        mPager = container.getViewPager();

        orientationRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // mDefaultOrientation is only assigned in updateOrientationView, which runs on
                // resume.
                mOrientationDialog = OrientationSelectionDialog.newInstance(mDefaultOrientation.value());
                mOrientationDialog.show(getFragmentManager(), "orientation");
            }
        });

        locationRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // mDefaultRunLocation is only assigned in updateLocationView, which runs on
                // resume.
                mLocationDialog = LocationSelectionDialog.newInstance(mDefaultRunLocation.value());
                mLocationDialog.show(getFragmentManager(), "location");
            }
        });

        cheersRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Turning cheers on is delegated to the EnableCheers command, while turning it off
                // only clears the stored flag; either way the row is redrawn right after from the
                // current state.
                if (!isCheersOn()) {
                    // Enable Cheers
                    new EnableCheers(mFacebookDao, RunSetupActivityBase.this, mSocialProvider).execute();
                    trackManager.trackPage("run setup>enable cheers");
                } else {
                    if (mFacebookDao != null) {
                        mFacebookDao.setCheersOn(false);
                    }
                }

                updateCheersViews();
            }
        });

        mFirstUserForm.setOnPickerButtonSelected(new RunSetupFirstUserForm.OnPickerSelectedListener() {

            @Override
            public void pickerSelected(int pickerKey) {
                // pickerKey goes straight to the deprecated showDialog, so the form must use 0 for
                // height and 1 for weight to match onCreateDialog and onPrepareDialog.
                showDialog(pickerKey);
            }
        });

        // Locale equality is exact, so only a zh_CN default matches Locale.SIMPLIFIED_CHINESE; in
        // that case, or when the network can't be connected, cheers are also forced off in storage
        // so isCheersOn stays false.
        if (mLocale.equals(Locale.SIMPLIFIED_CHINESE) || !mSocialProvider.isConnectable(SocialNetwork.FACEBOOK)) {
            /* Hide cheers row if the social network is not available with the current locale or facebook is not connectable */
            cheersRow.setVisibility(View.GONE);
            cheersDivider.setVisibility(View.GONE);
            mFacebookDao.setCheersOn(false);
        }

        // One object serves as both adapter and page transformer, so it can rerun the alpha fade
        // after a title changes.
        mAdapter = new RunTypePagerAdapter();
        mPager.setAdapter(mAdapter);
        mPager.setOffscreenPageLimit(NUM_PAGES);
        mPager.setPageTransformer(true, mAdapter);
        // With child clipping off, pages can draw outside their own bounds, so neighbouring pages
        // show beside the centred one.
        mPager.setClipChildren(false);

        mActionBar = getActionBar();
        mActionBar.setTitle(getString(R.string.run_setup));
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(true);
        mActionBar.setDisplayShowCustomEnabled(true);

        /* Show the profile form until it has been completed once */
        showUserSettingsForm();

        // Read once here and passed to all three picker dialogs and to the preset distance title.
        mDistanceUnit = mProfileDao.getDistanceUnit();
        // The preference holds a RunLocation name, as written by updateIndoorPreferences, and is
        // parsed with valueOf.
        mIsIndoor = RunLocation.valueOf(mSettings.getUserRunLocationPreference()).equals(RunLocation.INDOORS);

        // The GPS alert is only offered for outdoor runs.
        if (!mIsIndoor) {
            validateGPSEnabled();
        }
    }

    @Override
    protected void onDestroy() {
        ViewMemoryHelper.unbindDrawables(mRunSetupParent);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Polling stops whenever the screen leaves the foreground; onSafeResume decides again
        // whether to restart it.
        stopGpsPolling();
    }

    @Override
    public void onSafeStart() {
        // BIND_AUTO_CREATE starts the service if it is not running; resetting the flag here means
        // returning from any screen opened from this one leaves it false again.
        Intent intent = new Intent(this, RunService.class);
        bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        mShouldKeepOnGpsOnNextNavigation = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the binding made in onSafeStart, which binds again on the next start.
        unbindService(mServiceConnection);
    }

    @Override
    protected void onSafeResume() {
        // GPS is settled first, then every row is redrawn from stored settings, since dialogs or
        // the settings screen opened from here may have changed them meanwhile.
        shouldStartOrStopGps();
        updateOrientationView();
        updateLocationView();
        updateCheersViews();
        updateMusicRow();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.runsetup_menu, menu);

        // The GPS indicator lives in the action view of a menu item, so mGpsSignalIndicator stays
        // null until the menu is created.
        mGpsMenuItem = menu.findItem(R.id.run_setup_menu_gps_indicator);
        mGpsSignalIndicator = (GpsSignalIndicator) mGpsMenuItem.getActionView().findViewById(R.id.run_setup_gps_signal);

        mGpsSignalIndicator.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opening the signal-strength screen counts as an in-app navigation, so the
                // keep-GPS flag is set first.
                mShouldKeepOnGpsOnNextNavigation = true;
                startActivity(new Intent(RunSetupActivityBase.this, GpsStrengthActivity.class));
            }
        });

        // Indoors the indicator is both disabled and hidden; onLocationTypeChanged toggles the
        // same two states later.
        if (mIsIndoor) {
            mGpsMenuItem.setEnabled(false);
            mGpsMenuItem.setVisible(false);
        }

        // Run again here because the indicator has only now been assigned.
        shouldStartOrStopGps();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int itemId = item.getItemId();
        // Up goes to the parent activity declared for this one, and this activity is finished as
        // well.
        if (itemId == android.R.id.home) {
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            NavUtils.navigateUpTo(this, upIntent);
            finish();
        } else if (itemId == R.id.powersongs_menu_button) {
            trackManager.trackLink("run setup>power song");
            mShouldKeepOnGpsOnNextNavigation = true;
            startActivity(new Intent(this, MusicSelectionActivity.class));
        } else if (itemId == R.id.settings_menu_button) {
            trackManager.trackLink("run setup>run settings");
            mShouldKeepOnGpsOnNextNavigation = true;
            startActivity(new Intent(this, RunSetupPreferencesActivity.class));
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result with no data from the social connect request means nothing was
        // connected, so cheers are switched off.
        if (resultCode == CODE_NO_RESPONSE_FACEBOOK && requestCode == CODE_REQ_FACEBOOK && data == null) {
            mFacebookDao.setCheersOn(false);
        } else if (data != null && data.getExtras().containsKey("SOCIAL_NETWORK")) {
            // check if there was an error in case the user cancel the dialog
            if (resultCode == Activity.RESULT_OK && data.getStringExtra(ERROR) == null && !Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE)) {
                // Cheers turn on only for RESULT_OK, no error extra and a default locale other
                // than zh_CN; any other result carrying the SOCIAL_NETWORK extra turns them off.
                mFacebookDao.setCheersOn(true);
            } else {
                mFacebookDao.setCheersOn(false);
            }
        }
    }

    /**
     * Called when enabling or disabling gps
     */
    protected abstract void startGPSAndPollingSignal();

    /**
     * Called from onPause, the service disconnect, validateGPSEnabled and shouldStartOrStopGps,
     * including when no polling has started, so implementations must tolerate repeated calls.
     */
    protected abstract void stopGpsPolling();

    @Override
    public void onLocationTypeChanged(RunLocation location) {
        // Only INDOORS and OUTDOORS change anything; any other value keeps the previous indoor
        // state and text but still reapplies the menu and GPS state.
        if (location == RunLocation.INDOORS) {
            mLocationText.setText(getString(R.string.run_setup_indoors));
            updateIndoorPreferences(location);
        } else if (location == RunLocation.OUTDOORS) {
            mLocationText.setText(getString(R.string.run_setup_outdoors));
            updateIndoorPreferences(location);
        }

        // The menu may not exist yet when the dialog reports back, hence the null check;
        // visibility follows the indoor flag just updated.
        if (mGpsMenuItem != null) {
            if (mIsIndoor) {
                mGpsMenuItem.setEnabled(false);
                mGpsMenuItem.setVisible(false);
            } else {
                mGpsMenuItem.setEnabled(true);
                mGpsMenuItem.setVisible(true);
            }
        }

        shouldStartOrStopGps();

        // Reads the preference back, so the cached mDefaultRunLocation matches what was just
        // stored.
        updateLocationView();
    }

    private void updateIndoorPreferences(RunLocation location) {
        // The flag and the stored preference are updated together, so a later onSafeCreate reads
        // the same location.
        mIsIndoor = (location == RunLocation.INDOORS);

        if (mIsIndoor) {
            mSettings.setUserRunLocationPreference(RunLocation.INDOORS.name());
        } else {
            mSettings.setUserRunLocationPreference(RunLocation.OUTDOORS.name());
        }
    }

    @Override
    public void onOrientationTypeChanged(ScreenOrientation orientation) {
        // Only the three known orientations are stored; any other value leaves the preference
        // unchanged before the icon is redrawn from it.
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
    public void onDistancePickerDone(String title, UnitValue unitValue) {
        // Uses the template's distance unit with the picker's raw number, so mRunTemplate must be
        // set, as it is when the screen is opened with a RUN_TEMPLATE extra.
        mDistanceChallenge = ChallengeProvider.getDistanceChallenge(mRunTemplate.getUnit(RunTemplate.Type.DISTANCE), unitValue.value, mChallengeDifficulty);
        updatePageTitleText(mDistancePageTitle, title);
    }

    @Override
    public void onSpeedPickerDone(String title, Record record) {
        // The speed picker returns a Record, which ChallengeProvider turns straight into a
        // challenge.
        mSpeedChallenge = ChallengeProvider.buildFromRecord(record);
        updatePageTitleText(mSpeedPageTitle, title);
    }

    @Override
    public void onTimePickerDone(String title, UnitValue unitValue) {
        // The picked value is converted to minutes before use, the same unit shown for preset
        // timed runs in loadPresetRunDetails.
        mTimeChallenge = ChallengeProvider.getTimeChallenge(mRunTemplate.getUnit(RunTemplate.Type.TIME), unitValue.convertTo(Unit.min), mChallengeDifficulty);
        updatePageTitleText(mTimePageTitle, title);
    }

    private void updatePageTitleText(TextView textView, String text) {
        // Resets the text to the shared base size, replacing the per-type size set in
        // instantiateItem, then nudges the pager so the fade is reapplied to the changed page.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.run_setup_base_pager_title_text_size));
        textView.setText(text);
        mAdapter.invalidatePageTransformer();
    }

    private class RunTypePagerAdapter extends PagerAdapter implements ViewPager.PageTransformer {

        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            // Each page is inflated fresh and tagged with its position, so tapping a side page
            // scrolls the carousel to it.
            View page = View.inflate(RunSetupActivityBase.this, R.layout.run_setup_carousel_page, null);
            page.setTag(position);
            page.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    mPager.setCurrentItem((Integer) view.getTag());
                }
            });
            final ImageView typeIcon = (ImageView) page.findViewById(R.id.run_type_icon);

            Typeface tradeGothic = CustomFont.getTradegothic(RunSetupActivityBase.this);
            // The start button belongs to the activity layout, not to the page, and is given the
            // custom font again on every page instantiation.
            Button startButton = (Button) findViewById(R.id.run_setup_start_button);
            startButton.setTypeface(tradeGothic);

            final TextView title = (TextView) page.findViewById(R.id.run_type_text);

            // A non-preset run stays BASIC here, which matches none of the page checks below, so
            // no preset details are loaded.
            RunType runType = RunType.BASIC;
            if (mPresetRun) {
                // For a preset run, use the run type of the template's challenge
                runType = getRunChallengeFromTemplate().getType();
            }

            // Each adjustable page stores its title view in a field, gets a dropdown arrow and
            // opens its picker on tap; the page matching a preset run's type loads the preset only
            // after its title field exists, so the title can be filled in.
            switch (position) {
                case BASIC_RUN_POSITION:
                    title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.run_setup_basic_title_text_size));
                    initPage(title, getString(R.string.run_setup_basic_type), typeIcon, getResources().getDrawable(R.drawable.basic_run), false);

                    break;
                case DISTANCE_RUN_POSITION:
                    mDistancePageTitle = title;
                    mDistancePageTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.run_setup_distance_title_text_size));
                    initPage(mDistancePageTitle, getString(R.string.run_setup_distance_type), typeIcon, getResources().getDrawable(R.drawable.distance_run), true);
                    mDistancePageTitle.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            showDistanceDialog();
                        }
                    });
                    if (runType.equals(RunType.DISTANCE)) {
                        // This is a preset run we need to load the details
                        loadPresetRunDetails();
                    }
                    break;
                case TIME_RUN_POSITION:
                    mTimePageTitle = title;
                    mTimePageTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.run_setup_timed_title_text_size));
                    initPage(mTimePageTitle, getString(R.string.run_setup_timed_type), typeIcon, getResources().getDrawable(R.drawable.timed_run), true);
                    mTimePageTitle.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            showTimeDialog();
                        }
                    });
                    if (runType.equals(RunType.TIMED)) {
                        // This is a preset run we need to load the details
                        loadPresetRunDetails();
                    }
                    break;
                case SPEED_RUN_POSITION:
                    mSpeedPageTitle = title;
                    mSpeedPageTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.run_setup_speed_title_text_size));
                    initPage(mSpeedPageTitle, getString(R.string.run_setup_speed_type), typeIcon, getResources().getDrawable(R.drawable.speed_run), true);
                    mSpeedPageTitle.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            showSpeedDialog();
                        }
                    });
                    if (runType.equals(RunType.PACE)) {
                        // This is a preset run we need to load the details
                        loadPresetRunDetails();
                    }
                    break;
            }
            container.addView(page);
            return page;
        }

        /**
         * addDropdown is false only for the basic page, which has no picker.
         */
        private void initPage(TextView titleTextView, String titleString, ImageView imageView, Drawable icon, boolean addDropdown) {
            titleTextView.setText(titleString);
            imageView.setImageDrawable(icon);

            if (addDropdown) {
                addDropdownArrow(titleTextView);
            }
        }

        public void showDistanceDialog() {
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

        private void addDropdownArrow(TextView textView) {
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.drop_down), null);
            textView.setBackgroundResource(R.drawable.run_setup_rounded_rectangle_white);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            container.removeView((View) view);
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // is enough.
            return view == obj;
        }

        @Override
        public void transformPage(View view, float position) {
            // Alpha falls linearly from 1 at the centre to a floor of 0.25: position 0 gives 1.0,
            // 0.5 gives 0.5 × 0.75 + 0.25 = 0.625, and 1 or beyond gives 0.25.
            final float visibility = 1 - Math.abs(position);
            view.setAlpha((visibility < 0 ? 0f : visibility) * 0.75f + 0.25f);
        }

        public void invalidatePageTransformer() {
            // A tiny fake drag makes the pager reapply the page transformations
            Handler handler = new Handler(Looper.getMainLooper());
            // Posted to the main looper so it runs on a later main-thread turn rather than inside
            // the caller; beginFakeDrag returns false while the user is already dragging, and then
            // nothing is done.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (mPager.beginFakeDrag()) {
                        // The offset is far below one pixel, so the visible page does not move.
                        mPager.fakeDragBy(0.0001f);
                        mPager.endFakeDrag();
                    }
                }
            });

        }
    }

    private void startRunActivity() {
        // Both paths into the run set the keep-GPS flag; this one goes straight to the run screen.
        mShouldKeepOnGpsOnNextNavigation = true;
        startActivity(new Intent(this, RunActivity2.class));
    }

    public void onSetMusicClick(View view) {
        mShouldKeepOnGpsOnNextNavigation = true;
        // The music row is redrawn from the stored music options on the next resume.
        startActivityForResult(new Intent(this, MusicSelectionActivity.class), CODE_REQ_MUSIC_SELECTION);
    }

    private void showUserSettingsForm() {
        // The form covers the screen with the action bar hidden until onUserPrefsSaveClicked
        // records that it was shown.
        if (!mSettings.hasShownRunSetupFirstUserForm()) {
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
        // The challenge comes from the centred page: basic needs no settings, while the other
        // three must already have been set by a picker or a preset, or else their picker opens and
        // nothing starts.
        switch (mPager.getCurrentItem()) {
            case BASIC_RUN_POSITION:
                challenge = ChallengeProvider.getBasicChallenge();
                break;
            case DISTANCE_RUN_POSITION:
                if (mDistanceChallenge != null) {
                    challenge = mDistanceChallenge;
                } else {
                    ((RunTypePagerAdapter) mPager.getAdapter()).showDistanceDialog();
                    return;
                }
                break;
            case TIME_RUN_POSITION:
                if (mTimeChallenge != null) {
                    challenge = mTimeChallenge;
                } else {
                    ((RunTypePagerAdapter) mPager.getAdapter()).showTimeDialog();
                    return;
                }
                break;
            case SPEED_RUN_POSITION:
                if (mSpeedChallenge != null) {
                    challenge = mSpeedChallenge;
                } else {
                    ((RunTypePagerAdapter) mPager.getAdapter()).showSpeedDialog();
                    return;
                }
                break;
            default:
                challenge = ChallengeProvider.getBasicChallenge();
        }

        // The chosen challenge is saved in preferences as the last run challenge before any next
        // screen is opened.
        SharedPreferencesWrapper.getInstance(this).setLastRunChallenge(challenge);
        determineIfNeedCountdown();
        trackManager.trackBreadcrumbs(getClass().getName() + " -> onStartRunClick");
    }

    protected void determineIfNeedCountdown() {
        mShouldKeepOnGpsOnNextNavigation = true;
        // A countdown setting above zero routes through RunCountDown; zero or less opens the run
        // screen directly.
        if (mSettings.getRunCountDownTime() > 0) {
            startActivity(new Intent(this, RunCountDown.class));
        } else {
            startRunActivity();
        }
    }

    private void loadPresetRunDetails() {

        // Only challenge templates carry a run; for any other template just the breadcrumb is
        // logged.
        if (mRunTemplate instanceof ChallengeRunTemplate) {
            RunChallenge challenge = getRunChallengeFromTemplate();

            // A failed clone yields null and falls back to the basic page.
            if (challenge != null) {
                UnitValue value = challenge.getGoal();
                RunType runType = challenge.getType();
                String itemValue;
                switch (runType) {
                    case BASIC:
                        mPager.setCurrentItem(BASIC_RUN_POSITION);
                        break;
                    case TIMED:
                        // Minutes are shown as a raw float, for example a 30-minute goal reads
                        // "30.0".
                        itemValue = "" + value.convertTo(Unit.min);
                        mTimeChallenge = challenge;
                        if (mTimePageTitle != null) {
                            mTimePageTitle.setText(itemValue);
                        }
                        mPager.setCurrentItem(TIME_RUN_POSITION);
                        break;
                    case DISTANCE:
                        mDistanceChallenge = challenge;
                        // Formatted with the km or miles template using the goal converted to the
                        // profile unit and rounded to two decimals; any unit other than km takes
                        // the miles template.
                        itemValue = mDistanceUnit.equals(Unit.km) ? String.format(getString(R.string.measure_unit_km_and_value), Utils.roundTwoDecimals(value.convertTo(mDistanceUnit)))
                                : String.format(getString(R.string.measure_unit_miles_and_value), Utils.roundTwoDecimals(value.convertTo(mDistanceUnit)));
                        mPager.setCurrentItem(DISTANCE_RUN_POSITION);
                        if (mDistancePageTitle != null) {
                            mDistancePageTitle.setText(itemValue);
                        }
                        break;
                    case PACE:
                        mSpeedChallenge = challenge;
                        Record record = challenge.getRecord();
                        // This Record is a display holder filled from the challenge's model
                        // Record; its title comes from a string resource named challengeme_ plus
                        // the record's simple name.
                        com.jalsalix.plusgps.activity.Record recordTab = new com.jalsalix.plusgps.activity.Record();
                        if (record != null) {
                            String recordNameString = "challengeme_" + record.getSimpleName();
                            try {
                                // getIdentifier returns 0 when no such resource exists, and
                                // getString(0) then throws NotFoundException, which is logged and
                                // leaves the title unset.
                                recordTab.setTitle(Utils.getFirstLetterUpperCase(getString(getResources().getIdentifier(recordNameString, "string", getPackageName()))));
                            } catch (Resources.NotFoundException ex) {
                                Log.e(TAG, "Couldn't find record string id", ex);
                            }
                            recordTab.setValue(new UnitValue(record.getUnit(), record.getValue()));
                            recordTab.setName(record.getSimpleName());
                            recordTab.setFullName(record.getName());
                            if (mSpeedPageTitle != null) {
                                mSpeedPageTitle.setText(recordTab.getTitle());
                            }
                        }
                        mPager.setCurrentItem(SPEED_RUN_POSITION);
                        break;
                    default:
                        mPager.setCurrentItem(BASIC_RUN_POSITION);
                        break;
                }
                // Reapplies the fade after the title text and current page have changed.
                mAdapter.invalidatePageTransformer();
            } else {
                mPager.setCurrentItem(BASIC_RUN_POSITION);
            }
        }
        trackManager.trackBreadcrumbs(getClass().getName() + " -> loadPresetRunDetails");
    }

    private RunChallenge getRunChallengeFromTemplate() {
        RunChallenge challenge = null;

        try {
            // The cast assumes a ChallengeRunTemplate, which both callers ensure through the
            // instanceof check or mPresetRun; a CloneNotSupportedException is logged and null is
            // returned.
            challenge = (RunChallenge) ((ChallengeRunTemplate) mRunTemplate).getRunChallenge().clone();
        } catch (CloneNotSupportedException e) {
            Log.e(TAG, "Couldn't clone RunChallenge object", e);
        }

        return challenge;
    }

    private void updateOrientationView() {
        // Armband right rotates the icon by -90 degrees, armband left by 90, and portrait or
        // anything else by 0.
        mDefaultOrientation = mSettings.getScreenOrientation();

        if (mDefaultOrientation.equals(ScreenOrientation.ARMBAND_RIGHT)) {
            mOrientationIcon.setRotation(-90f);
        } else if (mDefaultOrientation.equals(ScreenOrientation.ARMBAND_LEFT)) {
            mOrientationIcon.setRotation(90f);
        } else {
            mOrientationIcon.setRotation(0f);
        }
    }

    private void updateLocationView() {
        // Any stored value other than the INDOORS name is shown as outdoors.
        if (mSettings.getUserRunLocationPreference().equals(RunLocation.INDOORS.name())) {
            mDefaultRunLocation = RunLocation.INDOORS;
            mLocationText.setText(getString(R.string.run_setup_indoors));
        } else {
            mDefaultRunLocation = RunLocation.OUTDOORS;
            mLocationText.setText(getString(R.string.run_setup_outdoors));
        }
    }

    // update the music textview
    private void updateMusicTextValue() {
        // Modes other than the three handled leave the previous text in place.
        switch (mSettings.getMusicOptions().getMusicMode()) {
            case SHUFFLE:
                mMusicValue.setText(getString(R.string.music_shuffle_library));
                break;
            case NO_MUSIC:
                mMusicValue.setText(getString(R.string.music_no_music));
                break;
            case PLAYLIST:
                // The playlist name is followed by a space and the localised playlist label.
                mMusicValue.setText(mSettings.getMusicOptions().getPlaylistName() + " " + getString(R.string.music_playlist));
                break;
            default:
                break;
        }
    }

    /**
     * Both the icon and the title follow isCheersOn; this is called after each cheers toggle and
     * on resume.
     */
    final void updateCheersViews() {

        if (isCheersOn()) {
            mFacebookIcon.setImageDrawable(getResources().getDrawable(R.drawable.facebook_selected));
            mCheersTitle.setText(getString(R.string.run_setup_cheers_on));
        } else {
            mFacebookIcon.setImageDrawable(getResources().getDrawable(R.drawable.facebook_not_selected));
            mCheersTitle.setText(getString(R.string.run_setup_cheers_off));
        }
    }

    private void updateMusicRow() {
        /* Update the Music text on the row */
        updateMusicTextValue();

        /* Lets fetch the entire music option */
        MusicOptions musicOptions = mSettings.getMusicOptions();

        // Fresh layout params on each call, so rules from an earlier state do not carry over when
        // switching between artwork and plain text.
        RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textViewParams.addRule(RelativeLayout.CENTER_VERTICAL);

        /* Check if we need to set the album art */
        if (musicOptions.getMusicMode() != MusicMode.NO_MUSIC) {

            // The artwork is requested as a square at the album art dimension.
            int artworkBitmapSize = getResources().getDimensionPixelSize(R.dimen.run_setup_album_art_image_size);

            /* Lets fetch the playlist art work */
            Bitmap playlist = mAlbumArtworkProvider.getAlbumArt(artworkBitmapSize, artworkBitmapSize, musicOptions);
            // Only a returned bitmap switches to the artwork layout; a null one falls through to
            // the text-only layout, as if no music were set.
            if (playlist != null) {
                /* Change the layout params of the textview */
                mAlbumArtworkImageView.setVisibility(View.VISIBLE);
                mAlbumArtworkImageView.setImageBitmap(playlist);
                mMusicTitle.setVisibility(View.GONE);

                /* Put the text view layout params to the right of the image */
                textViewParams.addRule(RelativeLayout.RIGHT_OF, mAlbumArtworkImageView.getId());
                mMusicValue.setLayoutParams(textViewParams);

                return;
            }
        }

        /* Change the layout params of the textview */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // ALIGN_PARENT_END follows right-to-left layouts and exists from API 17; older
            // versions fall back to the right edge.
            textViewParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        } else {
            textViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        mAlbumArtworkImageView.setVisibility(View.GONE);
        mMusicTitle.setVisibility(View.VISIBLE);

        /* Align the text view the extreme right of the layout */
        mMusicValue.setLayoutParams(textViewParams);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // With the deprecated dialog API, onCreateDialog builds each id once and this runs before
        // every show, so it pushes current profile values into the existing dialog.
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 0: // height picker
                UnitValue minValue = new UnitValue(Unit.cm, 0);
                UnitValue maxValue = new UnitValue(Unit.cm, 250);

                // set height picker values to send through
                int[] heightValues;
                int[] mins;
                int[] maxs;

                int numPickers = 2;

                ArrayList<String> unitDisplays = new ArrayList<String>();
                unitDisplays.add(Unit.cm.name());
                // Imperial height uses two pickers: the height in inches is rounded and then
                // split, e.g. 70.4 in becomes 70, that is 5 ft and 10 in; feet run 0–9 and inches
                // 0–11.
                if (mProfileDao.getHeightUnit().equals(Unit.in)) {
                    unitDisplays.remove(0);
                    unitDisplays.add(Unit.ft.name());
                    unitDisplays.add(Unit.in.name());

                    float height = Math.round(mUnitConversionUtil.getHeight().convertTo(Unit.in));

                    int feet = (int) (height / NUM_INCHES_PER_FOOT);
                    int inches = (int) (height % NUM_INCHES_PER_FOOT);

                    heightValues = new int[] { feet, inches };
                    mins = new int[] { 0, 0 };
                    maxs = new int[] { 9, NUM_INCHES_PER_FOOT - 1 };
                } else {
                    // Metric uses one picker bounded by 0–250 cm converted to the profile's height
                    // unit.
                    heightValues = new int[] { (int) mProfileDao.getHeight().convertTo(mProfileDao.getHeightUnit()) };
                    mins = new int[] { (int) minValue.convertTo(mProfileDao.getHeightUnit()) };
                    maxs = new int[] { (int) maxValue.convertTo(mProfileDao.getHeightUnit()) };

                    numPickers = 1;
                }

                ((MultipleNumberPickerDialog) dialog).update(heightValues, mins, maxs, numPickers, unitDisplays);
                break;
            case 1: // weight picker
                minValue = new UnitValue(Unit.kg, 0);
                // The weight range here is 0–300 kg, converted to the profile weight unit and
                // rounded.
                maxValue = new UnitValue(Unit.kg, 300);

                ((NumberPickerDialog) dialog).update(Math.round(mUnitConversionUtil.getWeight().convertTo(mProfileDao.getWeightUnit())),
                        Math.round(minValue.convertTo(mProfileDao.getWeightUnit())),
                        Math.round(maxValue.convertTo(mProfileDao.getWeightUnit())),
                        mProfileDao.getWeightUnit().name());
                break;
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    protected Dialog onCreateDialog(int id) {
        // Before onSafeCreate has created the conversion helper no dialog can be built, so null is
        // returned.
        if (mUnitConversionUtil == null) {
            return null;
        }

        AlertDialog dialog = null;
        UnitValue minValue;
        UnitValue maxValue;
        // Any id other than 0 or 1 returns null.
        switch (id) {
            case 0: // height picker
                minValue = new UnitValue(Unit.cm, 0);
                maxValue = new UnitValue(Unit.cm, 250);

                // set height picker values to send through
                int[] heightValues;
                int[] mins;
                int[] maxs;

                int numPickers = 2;

                ArrayList<String> unitDisplays = new ArrayList<String>();
                unitDisplays.add(Unit.cm.name());
                if (mProfileDao.getHeightUnit().equals(Unit.in)) {
                    unitDisplays.remove(0);
                    unitDisplays.add(Unit.ft.name());
                    unitDisplays.add(Unit.in.name());

                    // Same feet-and-inches split as in onPrepareDialog, with feet 0–9 and inches
                    // 0–11.
                    float height = Math.round(mUnitConversionUtil.getHeight().convertTo(mProfileDao.getHeightUnit()));

                    int feet = (int) (height / NUM_INCHES_PER_FOOT);
                    int inches = (int) (height % NUM_INCHES_PER_FOOT);

                    heightValues = new int[] { feet, inches };
                    mins = new int[] { 0, 0 };
                    maxs = new int[] { 9, NUM_INCHES_PER_FOOT - 1 };
                } else {
                    heightValues = new int[] { (int) mUnitConversionUtil.getHeight().convertTo(mProfileDao.getHeightUnit()) };
                    mins = new int[] { (int) minValue.convertTo(mProfileDao.getHeightUnit()) };
                    maxs = new int[] { (int) maxValue.convertTo(mProfileDao.getHeightUnit()) };

                    numPickers = 1;
                }

                // Height changes come back through mHeightDialogListener.
                dialog = new MultipleNumberPickerDialog(this, mHeightDialogListener, heightValues,
                        mins, maxs, R.string.run_setup_height, numPickers, unitDisplays);
                break;
            case 1: // weight picker
                minValue = new UnitValue(Unit.kg, 0);
                // The weight range here is 0–125 kg, converted to the profile weight unit and
                // rounded.
                maxValue = new UnitValue(Unit.kg, 125);

                int selectedWeight = Math.round(mUnitConversionUtil.getWeight().convertTo(mProfileDao.getWeightUnit()));

                int minWeight = Math.round(minValue.convertTo(mProfileDao.getWeightUnit()));
                int maxWeight = Math.round(maxValue.convertTo(mProfileDao.getWeightUnit()));

                dialog = new NumberPickerDialog(this, mWeightDialogListener, selectedWeight, minWeight, maxWeight, R.string.run_setup_weight, mProfileDao.getWeightUnit().name());
                break;
        }
        return dialog;
    }

    NumberPickerDialog.OnNumberSetListener mWeightDialogListener = new NumberPickerDialog.OnNumberSetListener() {

        @Override
        public void onNumberSet(float weight) {
            // The picked weight is rounded to a whole number before it reaches the form.
            mFirstUserForm.setWeight(Math.round(weight));
        }
    };

    MultipleNumberPickerDialog.OnNumberSetListener mHeightDialogListener = new MultipleNumberPickerDialog.OnNumberSetListener() {

        @Override
        public void onNumberSet(ArrayList<Integer> numberArray) {
            UnitValue height;

            // Two values mean feet and inches, e.g. [5, 10] gives 5 × 12 + 10 = 70 in; a single
            // value is centimetres.
            if (numberArray.size() > 1) {
                // in feet/inches
                int totalInches = (numberArray.get(0) * NUM_INCHES_PER_FOOT) + numberArray.get(1);

                height = new UnitValue(Unit.in, totalInches);
            } else {
                // in cm
                height = new UnitValue(Unit.cm, numberArray.get(0));
            }

            // The height is stored in the profile first, then shown on the form in the profile's
            // height unit.
            mProfileDao.setHeight(height);
            mFirstUserForm.setHeight(height.convertTo(mProfileDao.getHeightUnit()));
        }
    };

    public void onUserPrefsSaveClicked(View view) {
        trackManager.trackPage("run_setup>your_profile>save_details");
        // Profile values are gathered into a stats object sent to the server together with the app
        // id from the service host configuration.
        NikeProfileStats nikeProfile = new NikeProfileStats(
                mProfileDao.getHeight().value,
                mProfileDao.getWeight().value,
                mProfileDao.getGender(),
                mProfileDao.getDistanceUnit().name(),
                mProfileDao.getWeightUnit().name(),
                mNikeServiceHostConfiguration.get().getClientConfig().getAppId());

        mProfileProvider.updateProfileStatsFromServer(nikeProfile);
        // The run engine is calibrated from the same stored height, weight and gender.
        runEngine.initialCalibrate(mProfileDao.getHeight(), mProfileDao.getWeight(), 35, mProfileDao.getGender());

        mFirstUserForm.setVisibility(View.GONE);
        mActionBar.show();

        mRunTemplate.setDistanceUnit(mProfileDao.getDistanceUnit());

        // Setting the flag keeps the form hidden on later visits, since showUserSettingsForm
        // checks it.
        mSettings.setHasShownRunSetupFirstUserForm(true);

        // The cheers introduction runs only on first launch and only where cheers can be offered;
        // the first-launch flag is cleared so it shows once, and the screen opens 600 ms later on
        // the main thread.
        if (!mLocale.equals(Locale.SIMPLIFIED_CHINESE) && mSocialProvider.isConnectable(SocialNetwork.FACEBOOK) && mSettings.isFirstApplicationLaunch()) {
            mSettings.setFirstApplicationLaunch(false);
            // Launch cheers description activity
            final Intent getCheersIntent = new Intent(RunSetupActivityBase.this, CheersDescriptionActivity.class);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                @Override
                public void run() {
                    startActivity(getCheersIntent);
                }
            }, 600);

        }
        trackManager.trackBreadcrumbs(getClass().getName() + " -> onUserPrefsSaveClicked");
    }
}
