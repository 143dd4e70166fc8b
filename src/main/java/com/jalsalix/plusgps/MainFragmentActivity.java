/*
 * Hosts the app's main screen: a sliding-menu activity that swaps one content fragment per menu
 * section, or starts a separate activity for coach, shop, an active run or the welcome flow.
 * onCreate either hands off to the welcome screen and finishes, or sets the layout, picks the
 * section (saved state, launch extras or the last saved section) and runs start-up checks.
 * onResume and onPause pair up: listeners, notification polling and tracking start in one and stop
 * in the other, and onPause saves the current section for the next launch. The coach restore flow
 * shares two preference flags, "coach_programs_restoring" and "coach_programs_restored", written
 * in onResume and read in doCoachContentSwitch, plus the in-memory coachRestoreRunning flag.
 */
package com.jalsalix.plusgps;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.crittercism.app.Crittercism;
import com.jalsalix.networking.request.config.CoachRestoreConfig;
import com.jalsalix.plusgps.coach.CoachDetailCardActivity;
import com.jalsalix.plusgps.coach.CoachHistoryActivity;
import com.jalsalix.plusgps.coach.CoachHistoryFragment;
import com.jalsalix.plusgps.coach.CoachInProgressActivity;
import com.jalsalix.plusgps.coach.CoachIntroActivity;
import com.jalsalix.plusgps.coach.CoachLoadingFragment;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dataaccess.entity.coach.ProgramEntity;
import com.jalsalix.plusgps.dataprovider.CoachProvider;
import com.jalsalix.plusgps.dataprovider.LatestVersionProvider;
import com.jalsalix.plusgps.dialog.LatestVersionDialog;
import com.jalsalix.plusgps.fragment.ActivitiesFragment;
import com.jalsalix.plusgps.fragment.GFitHelper;
import com.jalsalix.plusgps.fragment.HomeFragment;
import com.jalsalix.plusgps.fragment.PlayServicesHelper;
import com.jalsalix.plusgps.fragment.UserFriendsFragment;
import com.jalsalix.plusgps.fragment.UserGamesMainFragment;
import com.jalsalix.plusgps.fragment.UserProfileFragment;
import com.jalsalix.plusgps.menu.MenuSection;
import com.jalsalix.plusgps.model.LatestVersion;
import com.jalsalix.plusgps.model.notification.Notification;
import com.jalsalix.plusgps.preference.SharedPreferencesWrapper;
import com.jalsalix.plusgps.receiver.CoachReminderReceiver;
import com.jalsalix.plusgps.run2.RunActivity2;
import com.jalsalix.plusgps.runengine.IRunEngine;
import com.jalsalix.plusgps.runengine.RunEngine;
import com.jalsalix.plusgps.running.database.HitType;
import com.jalsalix.plusgps.running.database.ResultListener;
import com.jalsalix.plusgps.running.fragment.RoboSpiceBaseFragment;
import com.jalsalix.plusgps.running.games.spice.RunningSpiceManager;
import com.jalsalix.plusgps.running.notification.FriendNotificationItem;
import com.jalsalix.plusgps.running.notification.GameNotificationItem;
import com.jalsalix.plusgps.running.notification.HaveRunTomorrowNotification;
import com.jalsalix.plusgps.running.notification.NotificationItem;
import com.jalsalix.plusgps.running.notification.NotificationsListFragment;
import com.jalsalix.plusgps.running.notifications.model.json.NotificationMarkAsReadResponse;
import com.jalsalix.plusgps.running.notifications.provider.INotificationUpdates;
import com.jalsalix.plusgps.running.notifications.provider.NotificationsProvider;
import com.jalsalix.plusgps.util.JarURLMonitor;
import com.jalsalix.plusgps.util.TrackManager;
import com.jalsalix.temp.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the notification list's listener, so taps on list items arrive in
 * notificationItemSelected.
 */
public class MainFragmentActivity extends SlidingBaseActivity implements
        NotificationsListFragment.NotificationListListener {

    /**
     * When this key is present in the launch extras, onCreate opens the workout day for the
     * "PROGRAM_ID" extra at "REMINDER_DATE" and does not read SELECTED_MENU.
     */
    public static final String RUN_TOMORROW = "run_tomorrow";
    public static final String PROMPT_LOAD_ALL_RUNS = "prompt_load_all_runs";
    /**
     * Extra holding a MenuSection id, resolved with MenuSection.getById; an id that resolves to
     * null leaves the last saved section in place.
     */
    public static final String SELECTED_MENU = "home_selected_menu";
    static final String TAG = MainFragmentActivity.class.getSimpleName();
    /**
     * Tag given to every fragment switchContent places in content_frame, so onBackPressed can find
     * the visible one after a pop.
     */
    protected static final String WORK_FRAGMENT = "work_fragment";

    NotificationsProvider notificationsProvider;
    CoachProvider coachProvider;
    SharedPreferencesWrapper settings;

    /**
     * Static, so it is shared by all instances: set true in onResume and false in onPause.
     */
    public static boolean isInForegound = false;

    /**
     * Holds only the most recent dialog from showLoadingDialog; a second show overwrites the
     * reference, and hideLoadingDialog can dismiss only that last one.
     */
    protected ProgressDialog loadingDialog;

    /**
     * Current menu section, set by switchSection and onBackPressed and saved in onPause as the
     * section to reopen.
     */
    private MenuSection section;

    /**
     * Bound to the main looper so results arriving on other threads, such as the latest-version
     * response, can be posted back to touch views.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Fragment last passed to switchContent; onCreate reads it back from saved state under
     * "main_content".
     */
    private Fragment mContent;
    private LatestVersionProvider latestVersionProvider;
    private NslDao nslDao;
    private TrackManager trackManager;
    protected IRunEngine runEngine;
    private ProfileDao profileDao;

    /**
     * Started in onStart and stopped in onStop; the coach restore, latest-program lookup and
     * mark-as-read requests all run through it.
     */
    protected RunningSpiceManager spiceManager = new RunningSpiceManager();

    /**
     * Registered in onResume and unregistered in onPause. It moves to the UI thread before
     * reloading notifications from the database, so it may be invoked from any thread.
     */
    protected INotificationUpdates notificationUpdates = new INotificationUpdates() {
        @Override
        public void onNewNotifications() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    List<Notification> notifications = notificationsProvider
                            .getNotificationsFromDB();
                    updateNotificationUI(notifications);
                }
            });
        }
    };

    private GFitHelper mGFitHelper;

    /**
     * True only while a restorePrograms call started by this instance is pending. onResume uses it
     * to tell a live "coach_programs_restoring" flag from one left over by an earlier run.
     */
    private boolean coachRestoreRunning = false;

    public MainFragmentActivity() {
        super(R.string.nikerunning);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The spice manager must be running before onResume, whose coach restore hands it to
        // restorePrograms.
        spiceManager.start(this);
        JarURLMonitor.start(this);
    }

    @Override
    public void onStop() {
        // shouldStop is called only if start took effect, so a stop without a start is skipped.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        // Cleared so the next onResume treats a still-set restoring preference as left over and
        // clears it, unless that resume starts a fresh restore.
        coachRestoreRunning = false;
        JarURLMonitor.stop();
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle extras = intent != null ? getIntent().getExtras() : null;

        // Every singleton is fetched before checkWelcome, because checkWelcome writes the last
        // menu section through settings.
        runEngine = RunEngine.getInstance(this);
        latestVersionProvider = LatestVersionProvider.getInstance(this);
        nslDao = NslDao.getInstance(this);
        profileDao = ProfileDao.getInstance(this);
        trackManager = TrackManager.getInstance(this);
        settings = SharedPreferencesWrapper.getInstance(this);
        notificationsProvider = NotificationsProvider.getInstance(this);
        coachProvider = CoachProvider.getInstance(this);

        mGFitHelper = new GFitHelper(this);

        // A true result means the welcome screen was already started and this activity finished,
        // so no layout, reminder or fragment work is done.
        if (!checkWelcome(intent)) {
            CoachReminderReceiver.scheduleRunReminder(this);
            PlayServicesHelper.showAlertsIfNecessary(this, getFragmentManager(), true);

            // The layout must be set before any transaction targets R.id.content_frame, including
            // the one in switchContent.
            setContentView(com.jalsalix.plusgps.R.layout.content_frame);

            // On recreation the saved fragment is shown again, and the section choice, version
            // check and metadata steps below are skipped.
            if (savedInstanceState != null) {
                mContent = getFragmentManager().getFragment(savedInstanceState, "main_content");
            }
            if (mContent != null) {
                getFragmentManager().beginTransaction().replace(
                        com.jalsalix.plusgps.R.id.content_frame, mContent).commit();
            } else {
                // LOGIC FOR LAUNCHING APP FROM WHERE
                // USER LEFT OFF:
                MenuSection menuSection = settings.getLastMenuSection();

                if (extras != null) {
                    // In the reminder path menuSection is not changed, so switchSection below
                    // still shows the last section. The workout card opens later, when the async
                    // program lookup answers; a failed lookup does nothing.
                    if (extras.containsKey(RUN_TOMORROW)) {
                        final String programId = intent.getStringExtra("PROGRAM_ID");
                        coachProvider.getProgramFromCacheByIdAsync(programId, new ResultListener<ProgramEntity>() {

                            @Override
                            public void onResponse(ProgramEntity program, HitType hitType) {

                                // Reads the intent current at response time, and 0 when
                                // "REMINDER_DATE" is absent.
                                long reminderTimeMillis = getIntent().getLongExtra(
                                        "REMINDER_DATE", 0);
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTimeInMillis(reminderTimeMillis);

                                // loggingSimpleDateFormat prints day-of-month then time, e.g. "15
                                // 07:30:00".
                                Log.d("onResponse CoachReminderReceiver", String.format("Day of Run = %s", loggingSimpleDateFormat.format(calendar.getTime())));

                                CoachDetailCardActivity.showWorkoutDayFor(MainFragmentActivity.this, coachProvider, program, calendar);
                            }

                            @Override
                            public void onFailure(Exception exception) {

                            }
                        });
                    } else {
                        // SELECTED_MENU is only honoured when RUN_TOMORROW is absent.
                        if (extras.containsKey(SELECTED_MENU)) {
                            MenuSection m = MenuSection.getById(getIntent().getExtras().getString(
                                    SELECTED_MENU));
                            if (m != null) {
                                menuSection = m;
                            }
                        }

                    }
                }
                // openMenu is false, so the sliding menu stays closed on launch.
                switchSection(menuSection, false, extras);
                checkLatestVersion();
                setCrittercismExtraData();
            }

            // Runs on both fresh and restored creation, after content is in place, so an active
            // run can take over the screen.
            checkRunInProgress();

            // The listener is wired for every non-welcome creation, because the list fragment is
            // not kept on this activity between instances.
            notificationsListFragment.setNotificationListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isInForegound = true;
        ((NikePlusGPSApplication) getApplication()).activityOnResume(TAG);
        // Registered here and removed in onPause, so notification updates only reach a resumed
        // activity.
        notificationsProvider.registerUpdateNotification(notificationUpdates);
        trackManager.startActivity(this);
        // Polling is enabled only when both the friend and the games push settings are on; the
        // non-short-circuit & calls both getters.
        notificationsProvider.startNotificationChecks(this,
                settings.getFriendPushNotificationsEnabled()
                        & settings.getGamesPushNotificationsEnabled());

        // Segment templates are created first; the restore decision runs only in the success
        // callback, so a template failure means no restore this time.
        coachProvider.createSegmentTemplates(this, new ResultListener<Boolean>() {

            @Override
            public void onResponse(Boolean result, HitType hitType) {

                // Only restore if there is no pending program and a restore has neither finished nor started
                if (!coachProvider.hasPendingProgram()
                        && !settings.get().getBoolean("coach_programs_restored", false)
                        && !settings.get().getBoolean("coach_programs_restoring", false)) {
                    // The flag is committed before the request starts, so doCoachContentSwitch
                    // shows the loading screen and later resumes do not start a second restore.
                    settings.get().edit().putBoolean("coach_programs_restoring", true).commit();
                    coachRestoreRunning = true;
                    coachProvider.restorePrograms(getApplicationContext(), new CoachRestoreConfig(), spiceManager, new ResultListener<ArrayList<ProgramEntity>>() {

                        @Override
                        public void onResponse(ArrayList<ProgramEntity> result, HitType hitType) {
                            // "restored" is written before "restoring" is cleared. If only the
                            // first commit lands, the next onResume sees restored true, skips the
                            // restore, and, with coachRestoreRunning false, clears the stale
                            // restoring flag in the else branch.
                            settings.get().edit().putBoolean("coach_programs_restored", true).commit();
                            settings.get().edit().putBoolean("coach_programs_restoring", false).commit();
                            coachRestoreRunning = false;
                            Log.d(TAG, "Coach data restored from service");
                        }

                        @Override
                        public void onFailure(Exception exception) {
                            // Only "restoring" is cleared on failure, so "restored" stays false
                            // and the next onResume tries again.
                            settings.get().edit().putBoolean("coach_programs_restoring", false).commit();
                            coachRestoreRunning = false;
                        }
                    });
                } else if (!coachRestoreRunning) {
                    // Example: the activity was stopped mid-restore, so restoring is still true
                    // but coachRestoreRunning is false; this clears the flag so the coach menu
                    // stops showing the loading screen.
                    settings.get().edit().putBoolean("coach_programs_restoring", false).commit();
                }
            }

            @Override
            public void onFailure(Exception exception) {

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissed here so a loading dialog does not outlive the visible window.
        hideLoadingDialog();
        isInForegound = false;
        ((NikePlusGPSApplication) getApplication()).activityOnPause();
        notificationsProvider.unregisterUpdateNotifications(notificationUpdates);
        trackManager.stopActivity();
        // Saved so onCreate and onNewIntent reopen this section by default.
        settings.setLastMenuSection(section);
        notificationsProvider.stopNotificationChecks();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets later getIntent calls, including the reminder callback
        // in onCreate, see these extras.
        setIntent(intent);
        if (!checkWelcome(intent)) {
            MenuSection menuSection = settings.getLastMenuSection();
            Bundle extras = intent != null ? intent.getExtras() : null;
            // Unlike onCreate, a new intent switches only when it carries SELECTED_MENU; other
            // extras, RUN_TOMORROW included, have no effect here.
            if (extras != null && extras.containsKey(SELECTED_MENU)) {
                MenuSection m = MenuSection.getById(intent.getExtras().getString(SELECTED_MENU));
                if (m != null) {
                    menuSection = m;
                }
                switchSection(menuSection, false, extras);
            }

        }

    }

    /**
     * Shows the given fragment above a root fragment that Back returns to. Steps: ensure a root
     * exists, pop the whole back stack, then push the target unless it is a HomeFragment. mContent
     * records the fragment even when it is not added.
     */
    public void switchContent(Fragment fragment, Bundle bundle) {

        Log.d(TAG, "in switch content");
        mContent = fragment;
        // Put a home fragment in place first so the back stack always ends at home
        if((getFragmentManager().findFragmentById(R.id.content_frame) ) == null){
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            HomeFragment home = new HomeFragment();
            fragmentTransaction.replace(R.id.content_frame, home, WORK_FRAGMENT);
            fragmentTransaction.commit();
        }

        // Popping inclusively removes every pushed entry, leaving the root. Example: ACTIVITY
        // shown, FRIENDS chosen; ACTIVITY is popped, FRIENDS is pushed, so Back from FRIENDS lands
        // on the root rather than ACTIVITY.
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        // For a HomeFragment nothing is pushed: the root left by the pop is shown, and the passed
        // instance and its bundle are not used.
        if (!(fragment instanceof HomeFragment)) {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            // Arguments are only replaced when a bundle is given, so a null bundle keeps any
            // arguments the fragment already has; setArguments has to happen before the commit.
            if (bundle != null) {
                fragment.setArguments(bundle);
            }
            fragmentTransaction.replace(R.id.content_frame, fragment, WORK_FRAGMENT);

            // Being on the back stack is what lets Back return to the root fragment.
            fragmentTransaction.addToBackStack(null);

            fragmentTransaction.commit();
        }
    }

    /**
     * Switches the content to the given menu section and toggles the sliding
     * menu if requested.
     */
    public void switchSection(int section, boolean openMenu, Bundle extras) {
        // Maps an ordinal to its MenuSection and delegates.
        switchSection(MenuSection.getByOrdinal(section), openMenu, extras);
    }

    public void switchSection(MenuSection section, boolean openMenu, Bundle extras) {
        this.section = section;

        // Built before the name checks, so choosing GAMES records its tracking link even though
        // COACH and SHOP never use the result.
        Fragment fragment = getFragmentByMenu(section, openMenu);

        // COACH and SHOP are matched by enum name. They leave this activity's fragment untouched
        // here: the coach path chooses a loading fragment or an activity, and shop opens an
        // external view.
        if (section.name().equals("COACH")) {

            doCoachContentSwitch();
        } else if (section.name().equals("SHOP")) {

            doShopContentSwitch();
        } else if (fragment != null) {

            // set the Above View
            switchContent(fragment, extras);

            setTitle(getString(section.nameId));

            // set the Behind View
            menuFragment.selectPosition(section.ordinal());

        } else {

            // Any section without a fragment, other than COACH and SHOP, falls back to HOME for
            // content, title and menu highlight, while this.section keeps the requested value.
            MenuSection defaultSection = MenuSection.HOME;

            // set the Above View
            switchContent(getFragmentByMenu(defaultSection, openMenu), extras);
            setTitle(getString(defaultSection.nameId));

            // set the Behind View
            menuFragment.selectPosition(defaultSection.ordinal());
        }

        if (openMenu) {
            // The toggle waits 100 ms so the content switch can begin before the menu slides.
            getSlidingMenu().postDelayed(new Runnable() {
                @Override
                public void run() {
                    toggle();
                }

            }, 100);
        }
    }

    protected void showLoadingDialog() {
        if (!isFinishing()) {
            Log.d(TAG, "show loading called");
            // Indeterminate and not cancelable: only hideLoadingDialog or onPause removes it.
            loadingDialog = ProgressDialog.show(this, "", getString(R.string.loading), true, false);
        }
    }

    protected void hideLoadingDialog() {
        // Show does nothing once the activity is finishing; hide still dismisses a showing dialog.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            Log.d(TAG, "hide loading called");
            loadingDialog.dismiss();
        }
    }

    /*-=========================================
        Fragment setup for each menu
      =========================================-*/

    public void switchToProgramHistory() {
        // Shows coach history in place without a menu section, and does not update section or the
        // menu highlight.
        switchContent(new CoachHistoryFragment(), null);
        setTitle(getString(R.string.menu_coach));
    }

    /**
     * Returns a new fragment on every call, and null for sections with no case here, such as COACH
     * and SHOP.
     */
    private Fragment getFragmentByMenu(MenuSection item, boolean openMenu) {

        RoboSpiceBaseFragment fragment = null;

        switch (item) {
            case PROFILE:
                fragment = new UserProfileFragment();
                break;
            case HOME:
                fragment = new HomeFragment();
                break;
            case ACTIVITY:
                fragment = new ActivitiesFragment();
                break;
            case FRIENDS:
                fragment = new UserFriendsFragment();
                break;
            case GAMES:
                trackManager.trackLink("home>nav>challenges");
                fragment = new UserGamesMainFragment();
                break;
            default:
                break;
        }
        return fragment;
    }

    public void doCoachContentSwitch() {
        // Recorded as soon as the coach menu is chosen, whichever branch below runs.
        settings.get().edit().putBoolean("coach_viewed", true).commit();
        ProgramEntity program = coachProvider.getLatestProgram(spiceManager);

        // Defaults to true, so a device that never wrote the flag, e.g. before the first onResume
        // restore check, gets the loading screen.
        if (settings.get().getBoolean("coach_programs_restoring", true)) {
            CoachLoadingFragment f = new CoachLoadingFragment();
            switchContent(f, null);

            setTitle(getString(R.string.menu_coach));
            menuFragment.selectPosition(section.ordinal());
            Log.d(TAG, "coach loading");
        } else if (coachProvider.getNumberOfPrograms() == 0) {
            Intent intent = new Intent(this, CoachIntroActivity.class);
            startActivity(intent);
            Log.d(TAG, "intro");
        } else if (program != null && program.getStatus().equalsIgnoreCase(ProgramEntity.STATUS_PENDING)) {
            // The outer test already accepts pending in any letter case; this inner test opens the
            // in-progress screen only when the status matches the constant exactly.
            if (program.getStatus().equals(ProgramEntity.STATUS_PENDING)) {  // there is already an active and pending program
                Log.d(TAG, "user has a pending (active) program and user is actively navigating from the menu not hitting back button");
                Intent intent = new Intent(this, CoachInProgressActivity.class);
                intent.putExtra("programId", program.getProgramId());
                startActivity(intent);
            }
        } else { // there is no current program active
            Log.d(TAG, "user has a program but not pending (active)");
            Intent intent = new Intent(this, CoachHistoryActivity.class);
            startActivity(intent);
        }
    }

    public void doShopContentSwitch() {
        com.jalsalix.plusgps.model.Gender gender = profileDao.getGender();
        // The link depends on the profile's gender.
        Uri uri = ShopLinksUtil.getUri(this, gender);

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
        // Moves back to HOME so the menu and content do not stay on shop after the external view
        // opens.
        switchSection(MenuSection.HOME, false, null);
    }

    private MenuSection getMenuByFragment(Fragment fragment) {
        // Reverse of getFragmentByMenu plus CoachLoadingFragment; any other fragment type, e.g.
        // CoachHistoryFragment, gives null.
        MenuSection menuItem = null;

        if (fragment instanceof HomeFragment) {
            menuItem = MenuSection.HOME;
        } else if (fragment instanceof UserProfileFragment) {
            menuItem = MenuSection.PROFILE;
        } else if (fragment instanceof ActivitiesFragment) {
            menuItem = MenuSection.ACTIVITY;
        } else if (fragment instanceof UserFriendsFragment) {
            menuItem = MenuSection.FRIENDS;
        } else if (fragment instanceof UserGamesMainFragment) {
            menuItem = MenuSection.GAMES;
        } else if (fragment instanceof CoachLoadingFragment) {
            menuItem = MenuSection.COACH;
        }
        return menuItem;
    }

    /*-=========================================
        SPLASH / WELCOME / AUTHENTICATION
      =========================================-*/

    /**
     * Determines whether to launch the welcome screen or not based on
     * intent
     */

    public boolean checkWelcome(Intent intent) {

        boolean launchWelcome = false;
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // A missing "WELCOME" extra counts as false, so ordinary launches continue
                // normally.
                launchWelcome = bundle.getBoolean("WELCOME",
                        false);
                Log.d(TAG, "welcome intent extra: " + launchWelcome);

                if (launchWelcome) {
                    // The saved section is reset so the next main screen after welcome opens on
                    // HOME.
                    settings.setLastMenuSection(MenuSection.HOME);
                    Intent i = new Intent(MainFragmentActivity.this, WelcomeActivity.class);

                    // These flags start the welcome screen in a fresh task with existing
                    // activities cleared, and finish() closes this one; callers must stop when
                    // this returns true.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    startActivity(i);
                    finish();
                }
            }
        }

        return launchWelcome;
    }

    /**
     * Attaches the user id, locale and device fields to crash reports through
     * Crittercism.setMetadata.
     */
    private void setCrittercismExtraData() {
        try {
            JSONObject metadata = new JSONObject();

            metadata.put("plus_id", nslDao.getPlusId());

            // The Locale object is stored as is; JSON output uses its string form, e.g. "en_US".
            metadata.put("language", Locale.getDefault());

            metadata.put("device_brand", Build.BRAND);

            metadata.put("device_model", Build.MODEL);

            metadata.put("device_manufacturer", Build.MANUFACTURER);

            metadata.put("device_product", Build.PRODUCT);

            Crittercism.setMetadata(metadata);
        } catch (JSONException e) {
            Log.e(TAG, "setCritticismExtraData", e);
        }
    }

    private void checkLatestVersion() {
        boolean isDebuggable = ((NikePlusGPSApplication) getApplication())
                .isDebuggable();

        // The debuggable flag is passed along to the provider with the request.
        latestVersionProvider.getLatestVersion(new com.jalsalix.plusgps.dataprovider.ResultListener<LatestVersion>() {

            @Override
            public void onResponse(final LatestVersion latestVersion) {

                // The response may arrive off the main thread; posting to handler keeps the dialog
                // on the UI thread.
                handler.post(new Runnable() {

                    @Override
                    public void run() {

                        int currentVersion = ((NikePlusGPSApplication) getApplication())
                                .getApplicationVersion();

                        // Example: latest code 120 with installed 118 shows the dialog; equal or
                        // lower codes show nothing.
                        if (latestVersion.getVersionCode() > currentVersion) {
                            new LatestVersionDialog(MainFragmentActivity.this).show();
                        }
                    }

                });
            }

            @Override
            public void onFailure(int statusCode) {

                Log.e(TAG, "Cannot check for latest version.");
            }

        }, isDebuggable);
    }

    public void executeOnInitialized(IRunEngine.RunEngineCommand command) {
        // The command is handed to the run engine, which runs it only after it has finished
        // initializing.
        runEngine.executeOnInitialized(command);
    }

    protected void checkRunInProgress() {
        executeOnInitialized(new IRunEngine.RunEngineCommand() {

            @Override
            public void execute() {

                // When a run is active the run screen is opened on top.
                if (runEngine.checkIsActive()) {
                    Intent intent = new Intent(MainFragmentActivity.this, RunActivity2.class);
                    startActivity(intent);
                }
            }

        });
    }

    @Override
    public void onBackPressed() {
        // Open menus are closed first; Back only leaves a screen when neither menu shows.
        if (getSlidingMenu().isMenuShowing()) {
            toggle();
        } else if (getSlidingMenu().isSecondaryMenuShowing()) {
            toggleSecondary();
        } else {
            super.onBackPressed();

            // After the pop, the fragment tagged WORK_FRAGMENT is read back to resync section,
            // title and menu highlight. Example: FRIENDS over HOME, Back gives HomeFragment, so
            // section becomes HOME.
            Fragment fragment = getFragmentManager().findFragmentByTag(WORK_FRAGMENT);
            if(fragment != null){
                section = getMenuByFragment(fragment);
                setTitle(getString(section.nameId));
                menuFragment.selectPosition(section.ordinal());
            }
            
        }
    }

    /*-=========================================
        Notifications
      =========================================-*/

    @Override
    public void toggleSecondary() {
        // Closing the notification panel is the trigger for marking notifications read.
        super.toggleSecondary();

        if (!getSlidingMenu().isSecondaryMenuShowing()) {
            Log.d(TAG, "NOTIFICATION MENU JUST CLOSED");
            // Only sent when something is unread, so closing an empty panel makes no request.
            if (notificationsProvider.getUnreadNotificationCount() > 0) {
                markNotificationsAsRead(notificationsProvider, spiceManager);
            }

        }

    }

    public void markNotificationsAsRead(NotificationsProvider notificationsProvider,
            RunningSpiceManager spiceManager) {
        // Both callbacks are empty, so the outcome of the request is ignored.
        notificationsProvider.markAllAsRead(spiceManager,
                new ResultListener<NotificationMarkAsReadResponse>() {

                    @Override
                    public void onResponse(NotificationMarkAsReadResponse result, HitType hitType) {
                    }

                    @Override
                    public void onFailure(Exception exception) {
                    }

                });
        // Redraws the action bar right away, without waiting for the mark-as-read response.
        invalidateOptionsMenu();
    }

    final void updateNotificationUI(List<Notification> notifications) {
        // A null list leaves the adapter unchanged but still redraws the action bar.
        if (notifications != null) {
            notificationsListFragment.updateAdapter(notifications);
        }
        invalidateOptionsMenu();
    }

    /**
     * Shared by every instance and used only in log messages.
     */
    static final SimpleDateFormat loggingSimpleDateFormat = new SimpleDateFormat("dd HH:mm:ss");

    @Override
    public void notificationItemSelected(NotificationItem notificationItem) {

        // first close the menu
        toggleSecondary();

        // check for other actions
        if (notificationItem instanceof FriendNotificationItem
                && notificationItem.getResult() == 2) {
            // Friend items with result 2 open FRIENDS on its friend-list tab through the extras
            // bundle.
            Bundle extras = new Bundle();
            extras.putInt("FRIEND_DEFAULT_TAB_INDEX",
                    UserFriendsFragment.FRIEND_TAB_INDEX_FRIEND_LIST);
            switchSection(MenuSection.FRIENDS, false, extras);
        } else if (notificationItem instanceof GameNotificationItem
                && notificationItem.getResult() == 1) {
            switchSection(MenuSection.GAMES, false, null);
        } else if (notificationItem instanceof HaveRunTomorrowNotification) {

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(notificationItem.getCreationDateMillis());

            Log.d("notificationItemSelected CoachReminderReceiver", String.format("Day of Run = %s", loggingSimpleDateFormat.format(calendar.getTime())));

            // The workout shown is the day after the notification was created, e.g. created at
            // 21:00 gives 21:00 the next day.
            calendar.add(Calendar.DATE, 1);

            Log.d("notificationItemSelected CoachReminderReceiver", String.format("Day of Run = %s", loggingSimpleDateFormat.format(calendar.getTime())));

            // The pending program is read from the cache synchronously and passed on as returned.
            ProgramEntity pendingProgram = coachProvider.getPendingProgramFromCacheSync();
            CoachDetailCardActivity.showWorkoutDayFor(MainFragmentActivity.this, coachProvider, pendingProgram, calendar);
        }
    }

    /*-=========================================
        Google Fit
      =========================================-*/

    public final static int GFIT_REQUEST_OAUTH = 5000;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case GFIT_REQUEST_OAUTH:
                // Google Fit
                if (resultCode == Activity.RESULT_OK) {
                    mGFitHelper.connectGoogleApiClient(false);
                }
                break;
        }
    }

    /**
     * These wrappers forward to the helper created in onCreate, so they must not run before
     * onCreate.
     */
    public void showGFitReconnectIfNecessary() {
        mGFitHelper.showGFitReconnectIfNecessary();
    }

    public void connectGoogleApiClient(boolean userInitiated) {
        mGFitHelper.connectGoogleApiClient(userInitiated);
    }

    public void disconnectGoogleApiClient() {
        mGFitHelper.disconnectGoogleApiClient();
    }

    public void setDeclinedGFit(boolean declinedGFit) {
        mGFitHelper.setDeclinedGFit(declinedGFit);
    }

    public void showGFitConnectedToast() {
        // Short confirmation shown after the fitness connection succeeds.
        Toast toast = Toast.makeText(this, getString(R.string.gfit_connected), Toast.LENGTH_SHORT);
        toast.show();
    }
}
