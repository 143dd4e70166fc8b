/*
 * Drives the home screen: it fills a HomeLoggedIn view with profile and last-run data, shows a
 * monthly total-distance leaderboard against friends, and runs one-off flows such as post-upgrade
 * screens, a rate-app prompt and a voice-pack download. Every onResume consumes the
 * COMING_FROM_RUN extra, calls init, then checks version upgrades and the system locale, and
 * onPause undoes the service binding and the leaderboard listener set up on resume. Leaderboard
 * data flows from LeaderboardFetchTask notifications to a loader restart, through
 * loadInBackground, which derives a state code and fetches the matching friend row, to
 * onLoadFinished, which lays the rows out and schedules delayed retries when there is no data. The
 * fields profileStats, finishedRun and mLastLeaderboardData are shared by these steps, and the
 * last leaderboard result survives recreation through the saved-instance Bundle.
 */
package com.jalsalix.plusgps.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.AsyncTaskLoader;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crittercism.app.Crittercism;
import com.jalsalix.plusgps.MainFragmentActivity;
import com.jalsalix.plusgps.NikePlusGPSApplication;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.RunSetupActivity;
import com.jalsalix.plusgps.common.util.UserPhotoGenerator;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dao.VoiceOverDao;
import com.jalsalix.plusgps.dataprovider.FileRunProvider;
import com.jalsalix.plusgps.dataprovider.OnePlusNikePlusApplication;
import com.jalsalix.plusgps.dataprovider.ProfileProvider;
import com.jalsalix.plusgps.dataprovider.RunProvider;
import com.jalsalix.plusgps.dataprovider.ShoeProvider;
import com.jalsalix.plusgps.dialog.WhatIsNewActivity;
import com.jalsalix.plusgps.friends.UserFriendsProvider;
import com.jalsalix.plusgps.home.HomeLoggedIn;
import com.jalsalix.plusgps.home.RateStorePrompt;
import com.jalsalix.plusgps.home.TourActivity;
import com.jalsalix.plusgps.i18n.LocalizedAssetManager;
import com.jalsalix.plusgps.i18n.LocalizedResourceBundleInstallCompleteInfo;
import com.jalsalix.plusgps.i18n.LocalizedResourceBundleInstallUpdateInfo;
import com.jalsalix.plusgps.i18n.LocalizedResourceBundleInstallerObserver;
import com.jalsalix.plusgps.i18n.LocalizedResourceBundleInstaller;
import com.jalsalix.plusgps.menu.MenuSection;
import com.jalsalix.plusgps.model.LeaderboardFrequency;
import com.jalsalix.plusgps.model.LeaderboardTime;
import com.jalsalix.plusgps.model.LeaderboardType;
import com.jalsalix.plusgps.model.Shoe;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.leaderboard.UserLeaderboard;
import com.jalsalix.plusgps.model.run.ProfileStats;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.plusgps.model.template.ProfileRunTemplate;
import com.jalsalix.plusgps.preference.PreferencesActivity;
import com.jalsalix.plusgps.preference.SharedPreferencesWrapper;
import com.jalsalix.plusgps.run.SyncRunsService;
import com.jalsalix.plusgps.running.fragment.RoboSpiceBaseFragment;
import com.jalsalix.plusgps.running.leaderboard.LeaderboardFetchTask;
import com.jalsalix.plusgps.running.notifications.provider.NotificationsProvider;
import com.jalsalix.plusgps.running.version.provider.VersionProvider;
import com.jalsalix.plusgps.shealth.SHealthDialogActivity;
import com.jalsalix.plusgps.util.Constants;
import com.jalsalix.plusgps.util.LocalBinder;
import com.jalsalix.plusgps.util.MemoryAllocatedLogger;
import com.jalsalix.plusgps.util.TrackManager;
import com.jalsalix.plusgps.util.ViewMemoryHelper;
import com.jalsalix.plusgps.util.language.LocaleProvider;
import com.jalsalix.temp.Log;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

public class HomeFragment extends RoboSpiceBaseFragment
        implements LoaderManager.LoaderCallbacks<HomeFragment.LeaderboardData> {
    /**
     * Request codes for the two health-app dialogs; onActivityResult handles both by showing the
     * What's New screen. They sit in the same switch as the photo and shoe codes, so a clash with
     * any of those constants would not compile as a case label.
     */
    public static final int GOOGLE_FIT_DIALOG_RESULT = 1972;
    public static final int SHEALTH_DIALOG_RESULT = 1973;

    /**
     * Intent extra key read in onResume; when present, its boolean value becomes finishedRun and
     * the extra is stripped so it is honoured only once.
     */
    public static final String COMING_FROM_RUN = "coming_from_run";

    private static final int CODE_REQ_ADD_SHOE = 3;
    private static final int WHAT_IS_NEW_RESULT = 5;
    private static final int LOADER_LEADERBOARD = 1;

    /**
     * Minimum age of the stored leaderboard fetch timestamp before a new service connection asks
     * for a stats update: 10 * 60 * 1000 = 600000 ms.
     */
    private static final int PROFILE_UPDATE_INTERVAL_MS = 10 * 60 * 1000; // 10 minutes
    /**
     * Distance-gain threshold for the rate prompt, compared with the current profile distance
     * minus the distance stored when the app was last marked as updated.
     */
    private static final float NUM_KILOMETERS_PER_FOUR_MILES = 6.38f;

    /**
     * State codes built by deriveLeaderboardState and carried in LeaderboardData. NO_DATA equals
     * 0, the value loadInBackground starts from, so a null personal leaderboard ends up as NO_DATA
     * without any assignment.
     */
    public static final int LEADERBOARD_STATE_NO_DATA = 0;
    public static final int LEADERBOARD_STATE_NO_FRIENDS = 1;
    public static final int LEADERBOARD_STATE_NEW_USER = 2;
    public static final int LEADERBOARD_STATE_NO_RUNS_HAS_FRIENDS = 3;
    public static final int LEADERBOARD_STATE_FIRST_PLACE = 4;
    public static final int LEADERBOARD_STATE_FIRST_PLACE_NO_FRIEND_RUNS = 5;
    public static final int LEADERBOARD_STATE_NOT_FIRST_PLACE = 6;
    public static final int LEADERBOARD_STATE_NO_RUNS = 7;

    /**
     * Bundle key for the last delivered LeaderboardData, written in onSaveInstanceState and read
     * back in onCreate.
     */
    private static final String SAVED_STATE_LEADERBOARD_DATA = "saved_state_leaderboard_data";

    private static final String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=com.jalsalix.plusgps";
    private static final String PLAY_STORE_INTENT_URI = "market://details?id=com.jalsalix.plusgps";
    private static final String BAIDU_STORE_URL = "http://mobile-content.example/running/android/gear/baidu";

    static final String TAG = HomeFragment.class.getSimpleName();

    // The times at which to retry fetching the leaderboard from the server, in seconds.
    private static final int[] sLeaderboardRetrySecs = new int[] { 1, 15, 40 };

    HomeLoggedIn homeLoggedIn;
    RateStorePrompt rateStorePrompt;

    ProfileDao profileDao;
    RunProvider runProvider;
    ProfileProvider profileProvider;
    UserPhotoGenerator userPhotoGenerator;
    SharedPreferencesWrapper sharedPreferences;
    UserFriendsProvider userFriendsProvider;
    VoiceOverDao voiceOverDao;
    LeaderboardFetchTask leaderboardFetchTask;

    /**
     * Tied to the main looper so runnables posted from service callbacks, fetch-task callbacks and
     * leaderboard retries run on the UI thread, where views may be touched.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    ProgressDialog progressDialog;
    /**
     * Filled by init from the profile provider and read by the rate-prompt check, by
     * updateSharePreferencesAppStatus and by the background leaderboard load.
     */
    ProfileStats profileStats;
    SyncRunsService syncService;
    /**
     * Set by init just before binding and cleared by onPause before unbinding, so onPause calls
     * unbindService only after a bind was requested.
     */
    boolean syncServiceBound;
    SyncServiceListener syncServiceListener = new SyncServiceListener();

    /** Copy of the leaderboard data set during the last onLoadFinished */
    private LeaderboardData mLastLeaderboardData = null;

    /** The number of times we retried fetching the leaderboard from the server. */
    private int mLeaderBoardRetryCount;

    private ShoeProvider shoeProvider;
    private VersionProvider versionProvider;
    private AlertDialog languageDialog;
    private OnePlusNikePlusApplication onePlusApplication;
    private LocalizedAssetManager localizedAssetManager;
    private LocalizedResourceBundleInstaller localizedResourceBundleInstaller;
    private NotificationsProvider notificationsProvider;

    /**
     * True only for the first onResume after a creation without saved state; handed to
     * HomeLoggedIn.setData and cleared at the end of onResume.
     */
    private boolean isFirstLaunch;
    /**
     * Stops installLanguagePack from starting a second install while one runs;
     * closeLanguagePackDialog resets it.
     */
    private boolean isInstallingLanguagePack;
    /**
     * Reset to false on each onResume and then taken from the COMING_FROM_RUN extra. It gates the
     * rate prompt, forces a stats update when the sync service connects, and keeps sync change
     * events from redrawing the home data.
     */
    boolean finishedRun;

    private NslDao nslDao;

    private LocaleProvider localeProvider;
    private TrackManager trackManager;
            
    private RelativeLayout homeParent;
    private LinearLayout runIndicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Activity activity = getActivity();
        shoeProvider = ShoeProvider.getInstance(activity);
        profileProvider = ProfileProvider.getInstance(activity);
        runProvider = RunProvider.getInstance(activity);
        versionProvider = VersionProvider.getInstance(activity);
        nslDao = NslDao.getInstance(activity);
        profileDao = ProfileDao.getInstance(activity);
        voiceOverDao = VoiceOverDao.getInstance(activity);
        localeProvider = LocaleProvider.getInstance(activity);
        trackManager = TrackManager.getInstance(activity);
        onePlusApplication = OnePlusNikePlusApplication.getInstance(activity);
        localizedAssetManager = LocalizedAssetManager.getInstance(activity);
        leaderboardFetchTask = LeaderboardFetchTask.getInstance(activity);
        sharedPreferences = SharedPreferencesWrapper.getInstance(activity);
        notificationsProvider = NotificationsProvider.getInstance(activity);
        userFriendsProvider = UserFriendsProvider.getInstance(activity);
        // A null Bundle means a fresh creation rather than a restore after a configuration change
        // or process death.
        isFirstLaunch = savedInstanceState == null;

        if (savedInstanceState != null) {
            // Restoring the last result lets the first onLoadFinished after recreation compare
            // against it, so an unchanged leaderboard reaches the layout with isNewData false.
            mLastLeaderboardData = savedInstanceState.getParcelable(SAVED_STATE_LEADERBOARD_DATA);
        }

        try {
            // Registers the push channel together with the current app version; if the package
            // manager cannot report the version, the failure is only logged and creation goes on.
            notificationsProvider.sendChannelIdForPushNotification(spiceManager, versionProvider.getAppVersion());
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "could not send APID", e);
        }

        float horizontalDpi = getResources().getDisplayMetrics().xdpi;
        Log.d(TAG, "Dpi width: " + horizontalDpi);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it to the container.
        View v = inflater.inflate(R.layout.home, container, false);

        homeLoggedIn = (HomeLoggedIn) v.findViewById(R.id.home_logged_in);
        homeParent = (RelativeLayout) v.findViewById(R.id.home_relative_layout);
        runIndicator = (LinearLayout) v.findViewById(R.id.home_run_indicator);

        // onBeginRun builds the same run template as the menu_run item in onOptionsItemSelected:
        // current profile stats, last run, the user's distance unit and minutes as the time unit.
        homeLoggedIn.setHomeLoggedInListener(new HomeLoggedIn.HomeLoggedInListener() {
            @Override
            public void onBeginRun() {
                Intent i = new Intent(getActivity(), RunSetupActivity.class);
                i.putExtra("runTemplate", new ProfileRunTemplate(profileProvider.getProfileStats(),
                        runProvider.getLastRun(), profileDao.getDistanceUnit(), Unit.min));
                startActivity(i);
            }

            @Override
            public void onClickedLeaderboard() {
                Intent intent = new  Intent(Intent.ACTION_MAIN);
                // NEW_TASK with SINGLE_TOP lets an existing top instance of the main activity
                // receive the intent instead of stacking another one; the extras select the
                // friends section and its monthly tab, matching the monthly period the leaderboard
                // loader queries.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.setClass(getActivity(), MainFragmentActivity.class);
                intent.putExtra("home_selected_menu", MenuSection.FRIENDS.id);
                intent.putExtra("FRIEND_DEFAULT_TAB_INDEX", UserFriendsFragment.FRIEND_TAB_INDEX_MONTHLY);
                getActivity().startActivity(intent);
            }
        });

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        trackManager.trackPage("home");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only non-null data is stored; when nothing was loaded yet, onCreate finds no key,
        // mLastLeaderboardData stays null, and the first result after recreation counts as new.
        if (mLastLeaderboardData != null) {
            outState.putParcelable(SAVED_STATE_LEADERBOARD_DATA, mLastLeaderboardData);
        }
    }

    /**
     * Runs only for a logged-in user. When the device locale differs from the one last recorded,
     * it switches voice-over to the new locale if its bundle is installed, or offers a download if
     * the locale is supported but not installed.
     */
    private void verifyLanguageSettings() {
        if (nslDao.isLoggedIn()) {
            // Skipping while the prompt is visible keeps repeated resumes from stacking language
            // dialogs.
            boolean isDialogShowing = languageDialog == null ? false : languageDialog.isShowing();
            if (!isDialogShowing && hasSystemLocaleChanged()) {
                Locale locale = Locale.getDefault();
                if (localizedAssetManager.isDeviceLanguageSupported(locale)) {
                    if (localizedAssetManager.isLocalizedResourceBundleInstalled(locale)) {
                        voiceOverDao.setLocale(locale);
                        localizedAssetManager.initializeForNewLanguage(locale);
                    } else {
                        suggestDownloadVoicePack();
                    }
                }
                // Recording the new system locale on every detected change, including unsupported
                // locales and a declined download, makes hasSystemLocaleChanged false on the next
                // resume, so the prompt appears once per locale change.
                voiceOverDao.setSystemLocale(Locale.getDefault());
            }
        }
    }

    /**
     * Notify user to install Voice Pack. This is to be called when device's
     * language is changed. Offer download now and cancel options.
     */
    protected void suggestDownloadVoicePack() {
        // The bundle's display name for the default locale fills both the dialog title and its
        // message.
        String defaultLocaleName = localizedAssetManager
                .getLocalizedResourceBundleName(activity, Locale.getDefault());

        // The dialog is not cancelable, so only its two buttons close it; it is kept in
        // languageDialog so verifyLanguageSettings can tell whether it is still showing.
        languageDialog = new AlertDialog.Builder(activity)
                .setTitle(getString(R.string.home_voiceover_title, defaultLocaleName))
                .setMessage(getString(R.string.home_voiceover_message, defaultLocaleName))
                .setCancelable(false)
                .setPositiveButton(R.string.home_voiceover_download_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The install opens its own progress dialog before this prompt is
                        // dismissed.
                        installLanguagePack();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.home_voiceover_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .create();

        // Show the dialog
        languageDialog.show();
    }

    /**
     * A missing stored locale counts as a change, so the first check with empty voice-over data
     * always runs the language flow; otherwise the comparison is left to
     * LocaleProvider.localeEquals.
     */
    protected boolean hasSystemLocaleChanged() {
        return voiceOverDao.getSystemLocale() == null
                || (!localeProvider.localeEquals(Locale.getDefault(), voiceOverDao.getSystemLocale()));
    }

    private void goToFragment(MenuSection targetFragment) {
        MainFragmentActivity activity = (MainFragmentActivity) getActivity();
        activity.switchSection(targetFragment, false, null);
    }

    private void checkVersionUpgrades() {
        final Activity activity = getActivity();

        versionProvider.checkUpgrades(spiceManager, new VersionProvider.OnVersionChangedListener() {

            @Override
            public void onFreshInstall(int currentVersion) {
                Log.d(TAG, "RUNAPP fresh install");
                // A fresh install passes 0 as the old version, so every version-threshold
                // migration in upgradeUserPreferences applies.
                upgradeUserPreferences(activity, 0, currentVersion);
                // Stores the distance and run-count baseline for the rate prompt; this depends on
                // profileStats, which init set earlier in the same onResume.
                updateSharePreferencesAppStatus();
                showWhatsNewScreens(true);
            }

            @Override
            public void onUpgrade(int oldVersion, int currentVersion, boolean isClearRunsCache) {
                Log.d(TAG, "RUNAPP upgraded");
                upgradeUserPreferences(activity, oldVersion, currentVersion);
                updateSharePreferencesAppStatus();
                // Cached run files are only deleted when the version provider reports that the
                // cache must be cleared.
                if (isClearRunsCache) {
                    removeOldRunsCache();
                }
                showWhatsNewScreens(oldVersion <= 104);
            }

            @Override
            public void onSameVersion(int currentVersion) {
                Log.d(TAG, "RUNAPP on same version");
            }
        });
    }

    /**
     * Migration keyed on the previous version: at or below the threshold, the level display state
     * is set to shown, and newer versions keep their stored setting. With oldVersion 0 from a
     * fresh install, this branch always runs.
     */
    final void upgradeUserPreferences(Context context, int oldVersion, int currentVersion) {
        if (oldVersion <= 1504061543) {
            ProfileDao p = ProfileDao.getInstance(context);
            p.setShowLevelState(Constants.SHOW_LEVEL_STATE_SHOW);
        }
    }

    /**
     * Opens the first screen of a short chain. When the host activity exists and its application
     * reports health-feature support, the health dialog is started for SHEALTH_DIALOG_RESULT and
     * onActivityResult then opens What's New. Otherwise What's New opens directly.
     */
    final void showWhatsNewScreens(boolean showGoogleFit) {
        boolean showedDialog;
        showedDialog = activity != null && ((NikePlusGPSApplication) activity.getApplication())
                .isSHealthSupported();
        if (showedDialog) {
            Intent intent = SHealthDialogActivity.getIntent(activity);
            startActivityForResult(intent, SHEALTH_DIALOG_RESULT);
        } else if (showGoogleFit &&
                "baidu".equals("google")) {
            Intent intent = GFitHelper.getGoogleFitIntent(activity);
            startActivityForResult(intent, GOOGLE_FIT_DIALOG_RESULT);
        } else {
            showWhatsNewActivity();
        }

    }

    private void showWhatsNewActivity() {
        Intent whatisnewDialog = new Intent(activity, WhatIsNewActivity.class);
        // NO_HISTORY keeps the What's New activity off the back stack once the user leaves it.
        whatisnewDialog.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivityForResult(whatisnewDialog, WHAT_IS_NEW_RESULT);
    }

    /**
     * Marks the app as updated and stores the current distance and run count as the baseline that
     * shouldShowRateAppPrompt measures progress against.
     */
    final void updateSharePreferencesAppStatus() {
        sharedPreferences.setHasUpdatedTheApp(true);
        sharedPreferences.setLastUpdatedDistance(profileStats.getDistance());
        sharedPreferences.setLastUpdatedNumberRuns(profileStats.getRunCount());
    }

    final void removeOldRunsCache() {
        File dir = new File(FileRunProvider.getFolder());
        String[] extensions = new String[] {
                "json", "gpx"
        };
        // FileUtils.listFiles with recursive=true collects every .json and .gpx file under the run
        // folder and its subfolders. Each file is deleted in turn, and a failed delete is logged
        // without stopping the loop.
        Collection<File> files = FileUtils.listFiles(dir, extensions, true);
        for (File f : files) {
            if (f != null && !f.delete()) {
                Log.e(TAG, "Could not delete file: " + f.getAbsolutePath());
            }
        }

    }

    @Override
    public void onResume() {
        Log.d(TAG, "State: onResume");
        super.onResume();
        // Added here and removed in onPause, so fetch-task notifications restart the loader only
        // while the fragment is resumed.
        leaderboardFetchTask.addLeaderboardUpdateListeners(leaderboardUpdateListener);

        finishedRun = false;
        Intent intent = activity.getIntent();
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras != null && extras.containsKey(COMING_FROM_RUN)) {
            finishedRun = extras.getBoolean(COMING_FROM_RUN);
            // Writing the stripped intent back to the activity means a later resume, for example
            // after returning from another screen, no longer looks like the end of a run.
            intent.removeExtra(COMING_FROM_RUN);
            activity.setIntent(intent);
        }

        // init runs first because it loads profileStats, which the upgrade callbacks write into
        // preferences. isFirstLaunch is cleared only after init so that this first resume passes
        // true to setData.
        init();
        checkVersionUpgrades();
        verifyLanguageSettings();
        isFirstLaunch = false;
    }

    @Override
    public void onDestroy() {
        // The root layout's drawables are released before super.onDestroy.
        ViewMemoryHelper.unbindDrawables(homeParent);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "State: onPause");
        try {
            // The flag is cleared before anything else, and the change listener is removed from
            // the service before unbinding. Any exception from unbinding is logged instead of
            // propagating out of onPause.
            if (syncServiceBound) {
                syncServiceBound = false;
                if (syncService != null) {
                    syncService.removeOnChangeListener(syncServiceListener);
                }
                activity.unbindService(syncServiceConnection);
            }
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
        leaderboardFetchTask.removeLeaderboardUpdateListeners(leaderboardUpdateListener);

        super.onPause();
    }

    protected void init() {
        MemoryAllocatedLogger.logHeap(getClass());
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // profileStats is replaced only when the provider has stats, and the rate prompt is
        // considered only in that case.
        if (profileProvider.getProfileStats() != null) {
            profileStats = profileProvider.getProfileStats();
            createRateAppDialog();
        }

        // initLoader reuses an existing loader with this id; because onStartLoading calls
        // forceLoad, every start still runs a fresh background load.
        getLoaderManager().initLoader(LOADER_LEADERBOARD, null, this);

        initUserPhotoGenerator();

        Log.w(TAG, "PROFILE STATS " + profileStats + " profileStats get Nr Runs " + profileStats.getRunCount());

        if (activity.getActionBar() != null) {
            activity.getActionBar().show();
        }
        // Receives both flags exactly as onResume computed them for this resume.
        homeLoggedIn.setData(profileProvider.getProfile(), runProvider.getLastRun(), finishedRun, isFirstLaunch);

        // Devices with a hardware menu key get a different background for the run indicator.
        if (ViewConfiguration.get(activity).hasPermanentMenuKey()) {
            runIndicator.setBackgroundResource(R.drawable.home_runindicator_10);
        }

        int numberRuns = profileProvider.getProfile().getProfileStats().getRunCount();
        // The run indicator shows only while the profile has zero runs.
        runIndicator.setVisibility(numberRuns == 0 ? View.VISIBLE : View.GONE);

        if (nslDao.isLoggedIn()) {
            // The flag is set before binding, so onPause unbinds even if the connection callback
            // has not yet arrived.
            syncServiceBound = true;
            ((NikePlusGPSApplication) activity.getApplication()).bindToService(activity, syncServiceConnection);
        }
    }

    /**
     * Creates the generator lazily, once per fragment instance. Its listener ignores photo
     * selection and stores a new photo path in the profile only when the path is non-null.
     */
    private void initUserPhotoGenerator() {
        if (userPhotoGenerator == null) {
            userPhotoGenerator = new UserPhotoGenerator(activity, onePlusApplication.getUser());
            userPhotoGenerator.setUserPhotoGeneratorListener(new UserPhotoGenerator.UserPhotoGeneratorListener() {

                @Override
                public void photoSelected() {
                    // Do nothing
                }

                @Override
                public void photoUpdated(Bitmap photo, String path) {
                    if (path != null) {
                        profileDao.setUserPhoto(path);
                    }
                }
            });
        }
    }

    /**
     * The prompt needs both a finished run and the progress thresholds. Clearing the updated and
     * new-install flags before showing keeps it from reappearing until
     * updateSharePreferencesAppStatus sets the updated flag again on a later install or upgrade.
     */
    private void createRateAppDialog() {
        Log.w(TAG, "Create Rate App ?? " + finishedRun + " // " + shouldShowRateAppPrompt());
        if (finishedRun && shouldShowRateAppPrompt()) {
            rateStorePrompt = new RateStorePrompt(activity);
            rateStorePrompt.setOnRateStorePromptListener(new RateStorePrompt.OnRateStorePromptListener() {

                @Override
                public void positiveButtonClicked() {
                    rateStorePrompt.dismiss();

                    if ("baidu".equals("google")) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PLAY_STORE_INTENT_URI)));
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PLAY_STORE_URL)));
                        }
                    } else {
                        // Launch Baidu store browser
                        try {
                            // A missing handler for the store URL is only logged; the prompt has
                            // already been dismissed.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(BAIDU_STORE_URL)));
                        } catch (ActivityNotFoundException e) {
                            Log.e(TAG, "failed to open baidu store url", e);
                        }
                    }
                }

                @Override
                public void negativeButtonClicked() {
                    rateStorePrompt.dismiss();
                }
            });

            sharedPreferences.setHasUpdatedTheApp(false);
            sharedPreferences.setIsNewAppInstall(false);
            trackManager.trackPage("rating_prompt");
            rateStorePrompt.show();
        }
    }

    /**
     * Needs the updated or new-install flag, a run-count gain above 1, and a distance gain above
     * the threshold. Example: baseline 4 runs and 10.0, now 6 runs and 17.0 gives 6 - 4 = 2 > 1
     * and 7.0 > 6.38, so the prompt is allowed; with 5 runs, 1 > 1 fails.
     */
    private boolean shouldShowRateAppPrompt() {
        boolean updatedApp = sharedPreferences.hasUpdatedTheApp();
        boolean newAppInstall = sharedPreferences.isNewAppInstall();
        boolean shouldShowRatingDialog = (updatedApp || newAppInstall);
        return shouldShowRatingDialog
                && (profileStats.getRunCount() - sharedPreferences.getLastUpdatedNumberRuns() > 1)
                && (profileStats.getDistance() - sharedPreferences.getLastUpdatedDistance() > NUM_KILOMETERS_PER_FOUR_MILES);
    }

    /**
     * Listens to the sync service; only onChanged does any work, the other callbacks are empty.
     */
    final class SyncServiceListener implements SyncRunsService.OnChangedListener {

        private SyncServiceListener() {
        }

        @Override
        public void onStart() {
            // Do nothing
        }

        @Override
        public void onEnd() {
            // Do nothing
        }

        @Override
        public void onError() {
            // Do nothing
        }

        @Override
        public void onAchievementsReceived(Run run) {
            // Do nothing
        }

        @Override
        public void onChanged() {
            // Posted to the main thread. The home data is redrawn with both flags false only when
            // no run was just finished, the fragment is attached and its activity is not
            // finishing.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!finishedRun && isAdded() && !getActivity().isFinishing()) {
                        homeLoggedIn.setData(profileProvider.getProfile(), runProvider.getLastRun(),
                                false, false);
                    }
                }
            });

        }
    }

    @Override
    public Loader<LeaderboardData> onCreateLoader(int id, Bundle args) {
        // Background loader for the monthly total-distance leaderboard; it returns one
        // LeaderboardData with the state code and up to two rows.
        return new AsyncTaskLoader<LeaderboardData>(getActivity()) {

            @Override
            public LeaderboardData loadInBackground() {
                final LeaderboardFrequency freq = LeaderboardFrequency.MONTH;
                final LeaderboardType type = LeaderboardType.TOTAL_DISTANCE;
                final UserLeaderboard myLeaderboard = userFriendsProvider
                        .fetchMyLeaderboard(freq, type, LeaderboardTime.CURRENT);
                final long numFriendsWithRuns = userFriendsProvider
                        .fetchFriendsWithRunsCount(freq, type, LeaderboardTime.CURRENT);
                UserLeaderboard friendLeaderboard = null;
                int leaderboardState = 0;

                if (myLeaderboard != null) {
                    // deriveLeaderboardState reads the fragment's profileStats field, so the
                    // result depends on what the most recent init loaded.
                    leaderboardState = deriveLeaderboardState(myLeaderboard, profileStats, numFriendsWithRuns);

                    switch (leaderboardState) {
                        case LEADERBOARD_STATE_NO_RUNS:
                        case LEADERBOARD_STATE_NEW_USER:
                            // With no runs counted, the distance is set to -1 before the row is
                            // shown next to a message.
                            myLeaderboard.setDistance(-1);
                            break;
                        case LEADERBOARD_STATE_FIRST_PLACE:
                            // As leader, the user is paired with the friend in rank 2 directly
                            // below.
                            friendLeaderboard = userFriendsProvider
                                    .fetchLeaderboardFriendByRank(2, freq, type, LeaderboardTime.CURRENT);
                            break;
                        case LEADERBOARD_STATE_NOT_FIRST_PLACE:
                            // The friend one place above is fetched: for rank 4 this is rank 3.
                            friendLeaderboard = userFriendsProvider.fetchLeaderboardFriendByRank(
                                    myLeaderboard.getRank() - 1, freq, type, LeaderboardTime.CURRENT);
                            break;
                        case LEADERBOARD_STATE_NO_RUNS_HAS_FRIENDS:
                            // The last-ranked friend is shown, and the user's own rank and
                            // distance are set to -1.
                            friendLeaderboard = userFriendsProvider.fetchLeaderboardLastFriend(freq, type,
                                    LeaderboardTime.CURRENT);
                            myLeaderboard.setDistance(-1);
                            myLeaderboard.setRank(-1);
                            break;
                        // NO_FRIENDS and FIRST_PLACE_NO_FRIEND_RUNS need no friend row, so
                        // friendLeaderboard stays null.
                        default:
                            break;
                    }
                } else {
                    // The state stays 0 (NO_DATA), which makes onLoadFinished schedule a retry.
                    Log.e(TAG, "onCreateLoader:loadInBackground  myLeaderboard=null");
                }

                Log.d(TAG, "onCreateLoader:loadInBackground  leaderboardState=" + leaderboardState);

                return new LeaderboardData(leaderboardState, myLeaderboard, friendLeaderboard);
            }

            /**
             * Handles a request to start the Loader.
             */
            @Override
            protected void onStartLoading() {
                // Forcing a load on every start means a previous result is never handed back from
                // cache; each start or restart fetches again.
                forceLoad();
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<LeaderboardData> loader, LeaderboardData leaderboardData) {
        // Hides the progress bar that onLeaderboardFetchingStart showed.
        homeLoggedIn.getLeaderboardLayout().showProgressBar(false);

        // The result counts as new when there is no previous one or when LeaderboardData.equals
        // differs, which compares the state and each row's rank and friend ID but not distance.
        final boolean isNewData = (mLastLeaderboardData == null || !mLastLeaderboardData.equals(leaderboardData));
        mLastLeaderboardData = leaderboardData;

        final long leaderboardFetchTimestamp = sharedPreferences.getLeaderboardFetchTimestamp();

        Log.d(TAG, "onLoadFinished  leaderboardState=" + leaderboardData.leaderboardState);

        switch (leaderboardData.leaderboardState) {
            // No rows are passed, so the layout gets nulls together with the fetch timestamp.
            case LEADERBOARD_STATE_NO_DATA:
                homeLoggedIn.getLeaderboardLayout().setData(null, null, LeaderboardType.TOTAL_DISTANCE,
                        profileDao.getDistanceUnit(), leaderboardFetchTimestamp, isNewData);
                break;
            case LEADERBOARD_STATE_NO_FRIENDS:
            case LEADERBOARD_STATE_NEW_USER:
                // These overloads take one row plus a string resource shown in place of a second
                // row.
                homeLoggedIn.getLeaderboardLayout().setData(leaderboardData.myLeaderboard,
                        R.string.home_leaderboard_new_user, LeaderboardType.TOTAL_DISTANCE,
                        profileDao.getDistanceUnit(), leaderboardFetchTimestamp, isNewData);
                break;
            case LEADERBOARD_STATE_NO_RUNS_HAS_FRIENDS:
                // The friend row comes first, so it is drawn above the user's own row.
                homeLoggedIn.getLeaderboardLayout().setData(leaderboardData.friendLeaderboard,
                        leaderboardData.myLeaderboard, LeaderboardType.TOTAL_DISTANCE,
                        profileDao.getDistanceUnit(), leaderboardFetchTimestamp, isNewData);
                break;
            case LEADERBOARD_STATE_NO_RUNS:
                homeLoggedIn.getLeaderboardLayout().setData(leaderboardData.myLeaderboard,
                        R.string.home_leaderboard_no_runs, LeaderboardType.TOTAL_DISTANCE,
                        profileDao.getDistanceUnit(), leaderboardFetchTimestamp, isNewData);
                break;
            case LEADERBOARD_STATE_NOT_FIRST_PLACE:
                homeLoggedIn.getLeaderboardLayout().setData(leaderboardData.friendLeaderboard,
                        leaderboardData.myLeaderboard, LeaderboardType.TOTAL_DISTANCE,
                        profileDao.getDistanceUnit(), leaderboardFetchTimestamp, isNewData);
                break;
            case LEADERBOARD_STATE_FIRST_PLACE:
                // The user leads, so their own row comes first and the rank-2 friend follows.
                homeLoggedIn.getLeaderboardLayout().setData(leaderboardData.myLeaderboard,
                        leaderboardData.friendLeaderboard, LeaderboardType.TOTAL_DISTANCE,
                        profileDao.getDistanceUnit(), leaderboardFetchTimestamp, isNewData);
                break;
            case LEADERBOARD_STATE_FIRST_PLACE_NO_FRIEND_RUNS:
                homeLoggedIn.getLeaderboardLayout().setData(leaderboardData.myLeaderboard,
                        R.string.home_leaderboard_no_friends_runs, LeaderboardType.TOTAL_DISTANCE,
                        profileDao.getDistanceUnit(), leaderboardFetchTimestamp, isNewData);
                break;
            default:
                break;
        }

        // Example: the first NO_DATA result schedules a fetch after 1 s and sets the count to 1,
        // the next after 15 s, the third after 40 s; a fourth NO_DATA schedules nothing. Any other
        // state resets the count so a later outage gets all three retries again.
        if (leaderboardData.leaderboardState == LEADERBOARD_STATE_NO_DATA) {
            if (mLeaderBoardRetryCount < sLeaderboardRetrySecs.length) {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // The fetch task reports back through leaderboardUpdateListener, which
                        // restarts the loader and so reruns this method.
                        leaderboardFetchTask.execute(true);
                    }
                }, sLeaderboardRetrySecs[mLeaderBoardRetryCount++] * 1000);
            }
        } else {
            // Got some data.
            mLeaderBoardRetryCount = 0;
        }
    }

    @Override
    public void onLoaderReset(Loader<LeaderboardData> loader) {
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared and inflated again on every prepare, so the badge count is read
        // fresh from the database each time.
        MenuInflater inflater = activity.getMenuInflater();
        menu.clear();
        inflater.inflate(R.menu.home_menu, menu);

        final MenuItem item = menu.findItem(R.id.menu_notification);
        View badgeActionView = item.getActionView();
        TextView notificationCount = (TextView) badgeActionView
                .findViewById(R.id.unread_notification_count);

        // getting unread notification count from db
        long unreadNotificationCount = notificationsProvider.getUnreadNotificationCountFromDB();

        // puts count in textview inside action bar.
        notificationCount.setText(String.valueOf(unreadNotificationCount));

        // A custom action view handles its own clicks rather than firing onOptionsItemSelected, so
        // clicks on the count are passed on by hand with the notification item.
        notificationCount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onOptionsItemSelected(item);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including ids not matched below.
        super.onOptionsItemSelected(item);
        Intent i;
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            homeButton();
        } else if (itemId == R.id.menu_run) {
            i = new Intent(activity, RunSetupActivity.class);
            i.putExtra("runTemplate",
                    new ProfileRunTemplate(profileProvider.getProfileStats(),
                            runProvider.getLastRun(),
                            profileDao.getDistanceUnit(), Unit.min));
            startActivity(i);

        } else if (itemId == R.id.tour_menu_button) {
            i = new Intent(activity, TourActivity.class);
            trackManager.trackLink("menu>tour");
            startActivity(i);
        } else if (itemId == R.id.settings_menu_button) {
            i = new Intent(activity, PreferencesActivity.class);
            startActivity(i);
            trackManager.trackLink("menu>settings");
        } else if (itemId == R.id.menu_notification) {
            // The notification panel toggles only when the host activity is a
            // MainFragmentActivity.
            if (getActivity() != null && getActivity() instanceof MainFragmentActivity) {
                ((MainFragmentActivity) getActivity()).toggleSecondary();
            }
        }

        return true;
    }

    /**
     * Registered only between onResume and onPause.
     */
    private final LeaderboardFetchTask.OnLeaderboardUpdateListener leaderboardUpdateListener =
            new LeaderboardFetchTask.OnLeaderboardUpdateListener() {

        @Override
        public void onLeaderboardUpdated() {
            // Restarting drops the current loader's result and starts a new background load with
            // the latest server data.
            getLoaderManager().restartLoader(LOADER_LEADERBOARD, null, HomeFragment.this);
        }

        @Override
        public void onLeaderboardFetchingStart() {
            // Posted to the main thread because the callback may arrive off the UI thread; the
            // activity check avoids touching views of a finishing screen.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        homeLoggedIn.getLeaderboardLayout().showProgressBar(true);
                    }
                }
            });
        }
    };

    /**
     * Downloads and installs the voice content pack for the device's default
     * language, showing the progress in a dialog.
     */
    final void installLanguagePack() {
        // The guard flag blocks a second install until closeLanguagePackDialog clears it.
        if (!isInstallingLanguagePack) {
            isInstallingLanguagePack = true;
            progressDialog = new ProgressDialog(activity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage(getString(R.string.settings_language_preparing_install));
            // The progress dialog cannot be cancelled by the user; it closes only through the
            // installer's complete or cancel callbacks.
            progressDialog.setCancelable(false);
            progressDialog.show();

            Locale locale = Locale.getDefault();
            // The locale is recorded and the asset manager switched before the install starts; the
            // completion callback sets the voice-over locale once more.
            voiceOverDao.setLocale(locale);
            voiceOverDao.setSystemLocale(locale);

            localizedAssetManager.initializeForNewLanguage(locale);

            try {
                // A download starts only for a supported locale whose bundle is not installed yet.
                boolean install = localizedAssetManager.isDeviceLanguageSupported(locale)
                        && !localizedAssetManager.isLocalizedResourceBundleInstalled(locale);
                if (install) {
                    localizedResourceBundleInstaller = new LocalizedResourceBundleInstaller(
                            localizedAssetManager);

                    localizedResourceBundleInstaller
                            .addObserver(new LocalizedResourceBundleInstallerObserver() {

                                @Override
                                public void onLocalizedResourceBundleInstallUpdate(
                                        LocalizedResourceBundleInstallUpdateInfo updateInfo) {

                                    Log.d(TAG, "install update: " + updateInfo.getCurrentPhase() + "/"
                                            + updateInfo.getTotalPhaseCount() + " "
                                            + updateInfo.getCurrentPhasePercentComplete());

                                    // Progress is the percentage of the current phase, so the bar
                                    // restarts at each phase; phase 1 shows the downloading
                                    // message and later phases the installing message.
                                    progressDialog.setProgress(updateInfo.getCurrentPhasePercentComplete());

                                    // phase 1 is the download, later phases install
                                    if (updateInfo.getCurrentPhase() == 1) {
                                        progressDialog.setMessage(getString(R.string.settings_language_downloading));
                                    } else {
                                        progressDialog.setMessage(getString(R.string.settings_language_installing));

                                    }

                                }

                                @Override
                                public void onLocalizedResourceBundleInstallComplete(
                                        LocalizedResourceBundleInstallCompleteInfo completeInfo) {

                                    Log.d(TAG, "install complete: success=" + completeInfo.isSuccess()
                                            + " errorMessage:" + completeInfo.getErrorMessage());

                                    // change the locale once the install has completed
                                    voiceOverDao.setLocale(Locale.getDefault());

                                    closeLanguagePackDialog();

                                }

                                @Override
                                public void onLocalizedResourceBundleInstallCancel() {
                                    Log.d(TAG, "install cancelled");

                                    closeLanguagePackDialog();
                                }
                            });

                    localizedResourceBundleInstaller.execute();

                } else {
                    // When nothing needs installing, the host activity is finished.
                    activity.finish();
                }
            } catch (Exception ex) {
                Log.e(TAG, "installLanguagePack" + ex);
            }
        }
    }

    /**
     * Dismisses the progress dialog if it is showing and clears the guard, so a later install can
     * start.
     */
    protected void closeLanguagePackDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        isInstallingLanguagePack = false;
    }

    /**
     * Offers the camera (item 0) or the gallery (item 1); the generator's intent goes out under
     * TAKE_PHOTO or SELECT_PHOTO, which onActivityResult handles.
     */
    protected void showUpdatePhotoDialog() {
        String[] items = {
                getString(R.string.photo_dialog_take_photo),
                getString(R.string.photo_dialog_choose_gallery)
        };

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.photo_dialog_title)
                .setItems(items, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int item) {
                        Intent photoIntent = null;
                        switch (item) {
                            case 0:
                                photoIntent = userPhotoGenerator.createTakePhotoIntent();
                                startActivityForResult(photoIntent, UserPhotoGenerator.TAKE_PHOTO);
                                break;
                            case 1:
                                photoIntent = userPhotoGenerator.createGetGalleryImageIntent();
                                startActivityForResult(photoIntent, UserPhotoGenerator.SELECT_PHOTO);
                                break;
                        }
                    }
                });

        dialog.create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Activity results arrive before onResume, so init may not have built the generator on
        // this instance yet.
        initUserPhotoGenerator();

        switch (requestCode) {
            case UserPhotoGenerator.TAKE_PHOTO:
                // Only RESULT_OK is processed; any other code, including a cancelled capture, is
                // just logged.
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        userPhotoGenerator.processResultPhotoTaken(data);
                    } catch (IOException e) {
                        Log.e(TAG, "onActivityResult", e);
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.photo_update_error, Toast.LENGTH_LONG).show();
                        }
                        // The IOException is reported as handled after the toast, which appears
                        // only while the fragment still has an activity.
                        Crittercism.logHandledException(e);
                    }
                } else {
                    Log.e(TAG, "There was an error processing the image taken by the camera");
                }
                break;
            case UserPhotoGenerator.SELECT_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        userPhotoGenerator.processResultGalleryImage(data);
                    } catch (IOException e) {
                        Log.e(TAG, "onActivityResult", e);
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.photo_update_error, Toast.LENGTH_LONG).show();
                        }
                        Crittercism.logHandledException(e);
                    }
                } else {
                    Log.e(TAG, "There was an error processing the image requested from the gallery");
                }
                break;
            case CODE_REQ_ADD_SHOE:
                if (resultCode == Activity.RESULT_OK) {
                    // A shoe holding only the name from the result extra is saved.
                    Shoe shoe = new Shoe();
                    shoe.setName(data.getStringExtra("extra_shoe_name"));
                    shoeProvider.saveShoe(shoe);
                }
                break;
            case GOOGLE_FIT_DIALOG_RESULT:
            // Whatever the result code, both health dialogs continue to the What's New screen.
            case SHEALTH_DIALOG_RESULT:
                showWhatsNewActivity();
                break;
        }
    }

    /**
     * Loader result shared by loadInBackground, onLoadFinished and the saved state; it holds the
     * state code and up to two leaderboard rows, either of which may be null.
     */
    protected static class LeaderboardData implements Parcelable {
        private final int leaderboardState;
        private final UserLeaderboard myLeaderboard;
        private final UserLeaderboard friendLeaderboard;

        protected LeaderboardData(int leaderboardState, UserLeaderboard myLeaderboard,
                UserLeaderboard friendLeaderboard) {
            super();
            this.leaderboardState = leaderboardState;
            this.myLeaderboard = myLeaderboard;
            this.friendLeaderboard = friendLeaderboard;
        }

        /**
         * Reads fields in the same order writeToParcel writes them: state, own row, then friend
         * row.
         */
        protected LeaderboardData(Parcel in) {
            leaderboardState = in.readInt();
            myLeaderboard = (UserLeaderboard) in.readParcelable(UserLeaderboard.class
                    .getClassLoader());
            friendLeaderboard = (UserLeaderboard) in.readParcelable(UserLeaderboard.class
                    .getClassLoader());
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            LeaderboardData that = (LeaderboardData) o;

            if (leaderboardState != that.leaderboardState) {
                return false;
            } else if (!isLeaderboardEqual(friendLeaderboard, that.friendLeaderboard)) {
                return false;
            } else if (!isLeaderboardEqual(myLeaderboard, that.myLeaderboard)) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            // Standard 31-multiplier combination of the state and each row's hash, with 0 for a
            // null row.
            int result = leaderboardState;
            result = 31
                    * result
                    + (myLeaderboard != null ? myLeaderboard.hashCode() : 0);
            result = 31
                    * result
                    + (friendLeaderboard != null ? friendLeaderboard.hashCode() : 0);
            return result;
        }

        /**
         * Returns true for the same reference or two nulls and false when exactly one is null.
         * Otherwise it compares rank, then friend ID, and expects both rows to carry a friend with
         * a non-null ID.
         */
        private boolean isLeaderboardEqual(UserLeaderboard leaderboard1, UserLeaderboard leaderboard2) {
            if (leaderboard1 == leaderboard2) {
                return true;
            } else if (leaderboard1 == null || leaderboard2 == null) {
                return false;
            } else if (leaderboard1.getRank() != leaderboard2.getRank()) {
                return false;
            } else if (!leaderboard1.getFriend().getFriendId()
                    .equals(leaderboard2.getFriend().getFriendId())) {
                return false;
            }
            return true;
        }

        public static final Creator<LeaderboardData> CREATOR = new Creator<LeaderboardData>() {
            @Override
            public LeaderboardData createFromParcel(Parcel source) {
                return new LeaderboardData(source);
            }

            @Override
            public LeaderboardData[] newArray(int size) {
                return new LeaderboardData[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must stay in step with the Parcel constructor.
            dest.writeInt(leaderboardState);
            dest.writeParcelable(myLeaderboard, flags);
            dest.writeParcelable(friendLeaderboard, flags);
        }
    }

    /**
     * Checks run in a fixed order: friends count, then own distance, then rank. Example: 3
     * friends, distance 12.5, rank 1 and 2 friends with runs gives FIRST_PLACE; the same with 0
     * friends with runs gives FIRST_PLACE_NO_FRIEND_RUNS; rank 4 gives NOT_FIRST_PLACE.
     */
    public int deriveLeaderboardState(UserLeaderboard myLeaderboard, ProfileStats profileStats,
            long friendsRunCount) {
        int leaderboardState = 0;
        if (profileStats != null) {

            // With no friends, zero runs means NEW_USER and any runs mean NO_FRIENDS.
            if (profileStats.getFriendsCount() == 0) {
                leaderboardState = (profileStats.getRunCount() == 0) ? LEADERBOARD_STATE_NEW_USER
                        : LEADERBOARD_STATE_NO_FRIENDS;
            } else if (myLeaderboard.getDistance() <= 0) {
                // Some scenarios lead to states where friends exist but the user doesn't have any
                // runs yet, and no friends have completed runs either, and vice/versa.
                leaderboardState = (friendsRunCount == 0) ? LEADERBOARD_STATE_NO_RUNS // friends exist, but no friend runs
                        : LEADERBOARD_STATE_NO_RUNS_HAS_FRIENDS;
            } else if (myLeaderboard.getRank() == 1) {
                leaderboardState = (friendsRunCount > 0) ? LEADERBOARD_STATE_FIRST_PLACE
                        : LEADERBOARD_STATE_FIRST_PLACE_NO_FRIEND_RUNS;
            } else
                leaderboardState = LEADERBOARD_STATE_NOT_FIRST_PLACE;
        } else {
            // The leaderboard data isn't available yet, the leaderboardState in the LeaderboardData object
            // will remain LEADERBOARD_STATE_NO_DATA.
            Log.e(TAG, "deriveLeaderboardState - profileStats = null");
            leaderboardState = LEADERBOARD_STATE_NO_DATA;
        }
        Log.d(TAG, "deriveLeaderboardState - returning leaderboardState=" + leaderboardState);
        return leaderboardState;
    }

    private ServiceConnection syncServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName arg0, IBinder binder) {
            // The binder is a LocalBinder from the same process, which hands back the service
            // object directly.
            syncService = (SyncRunsService) ((LocalBinder) binder).getService();

            long now = System.currentTimeMillis();
            long timestamp = sharedPreferences.getLeaderboardFetchTimestamp();
            // Example: with a timestamp 300000 ms old, no update runs unless a run was just
            // finished; at 600000 ms or more, or with a timestamp of 0, an update always runs.
            if (finishedRun || (now - timestamp) >= PROFILE_UPDATE_INTERVAL_MS) {
                syncService.updateStats(false);
            }

            // The change listener is added here and removed in onPause or when the service
            // disconnects.
            syncService.addOnChangeListener(syncServiceListener);
            Log.d(TAG, "Service connected");
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            syncService.removeOnChangeListener(syncServiceListener);
            // Clearing the reference makes onPause skip removing the listener from a service that
            // is gone.
            syncService = null;
            Log.d(TAG, "Service disconnected");
        }
    };
}
