/*
 * Base activity for the run summary screen. It takes a run from the launching intent, or else the
 * current or last run, and fills the data and notes panels; subclasses supply the map through the
 * abstract map hooks. onSafeCreate builds the views, resolves the run, builds the share templates
 * and then calls init and createMap, in that order, because init reads the templates. Changing the
 * shoe, notes or tags sets runModified or shoeModified. Leaving through Back, the done view or
 * Home goes through endSummary, which sends any pending auto-posts and then saves and syncs the
 * run. The sync service is bound through SyncServiceConnection, which sets syncService, and
 * SyncChangedListener calls back into changeSyncStatus, updatedMap and refreshRun on the main
 * thread.
 */
package com.jalsalix.plusgps.summary;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsalix.networking.service.ServiceResult;
import com.jalsalix.networking.service.ServiceResultHandler;
import com.jalsalix.plusgps.MainFragmentActivity;
import com.jalsalix.plusgps.NikePlusGPSApplication;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.achievement.AchievementsActivity;
import com.jalsalix.plusgps.achievement.AchievementsRuleEngine;
import com.jalsalix.plusgps.achievements.AchievementsCatalog;
import com.jalsalix.plusgps.activity.generic.RunEngineProvidedMapActivity;
import com.jalsalix.plusgps.attaboy.Attaboy;
import com.jalsalix.plusgps.attaboy.AttaboyEngine;
import com.jalsalix.plusgps.audio.AudioDeviceState;
import com.jalsalix.plusgps.audio.MusicDeviceProvider;
import com.jalsalix.plusgps.audio.MusicDeviceWithSpeechSupport;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;
import com.jalsalix.plusgps.dao.FacebookDao;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dao.QqDao;
import com.jalsalix.plusgps.dao.TwitterDao;
import com.jalsalix.plusgps.dao.WeiboDao;
import com.jalsalix.plusgps.dataprovider.CoachProvider;
import com.jalsalix.plusgps.dataprovider.DataBaseRunProvider;
import com.jalsalix.plusgps.dataprovider.ProfileProvider;
import com.jalsalix.plusgps.dataprovider.ResultListener;
import com.jalsalix.plusgps.dataprovider.RunOnDeviceListener;
import com.jalsalix.plusgps.dataprovider.RunProvider;
import com.jalsalix.plusgps.dataprovider.ServerRunProvider;
import com.jalsalix.plusgps.dataprovider.ShoeProvider;
import com.jalsalix.plusgps.dataprovider.SocialProvider;
import com.jalsalix.plusgps.fragment.PlayServicesHelper;
import com.jalsalix.plusgps.levels.LevelType;
import com.jalsalix.plusgps.levels.OrangeLevelCelebrationActivity;
import com.jalsalix.plusgps.manual.ManualEntryActivity;
import com.jalsalix.plusgps.menu.MenuSection;
import com.jalsalix.plusgps.model.Achievement;
import com.jalsalix.plusgps.model.Details;
import com.jalsalix.plusgps.model.DistanceSplit;
import com.jalsalix.plusgps.model.Geo;
import com.jalsalix.plusgps.model.Model;
import com.jalsalix.plusgps.model.RunningAchievements;
import com.jalsalix.plusgps.model.Shoe;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.plusgps.model.social.ShareMessage;
import com.jalsalix.plusgps.model.social.SocialNetwork;
import com.jalsalix.plusgps.oneplus.activity.LoginActivity;
import com.jalsalix.plusgps.preference.SharedPreferencesWrapper;
import com.jalsalix.plusgps.run.SyncRunsService;
import com.jalsalix.plusgps.share.DoShareTask;
import com.jalsalix.plusgps.share.ShareActivity;
import com.jalsalix.plusgps.share.ShareMessageFactory;
import com.jalsalix.plusgps.share.ShareTemplate;
import com.jalsalix.plusgps.share.ShareTemplateFactory;
import com.jalsalix.plusgps.social.facebook.FacebookProvider;
import com.jalsalix.plusgps.summary.milesplits.DistanceSplits;
import com.jalsalix.plusgps.util.Connectivity;
import com.jalsalix.plusgps.util.GPXFileWriter;
import com.jalsalix.plusgps.util.TrackManager;
import com.jalsalix.plusgps.util.ViewMemoryHelper;
import com.jalsalix.plusgps.widget.WidgetProvider;
import com.jalsalix.temp.Log;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

public abstract class SummaryBase extends RunEngineProvidedMapActivity {
    /**
     * Only the presence of this key matters: onSafeCreate sets afterRun whenever the key is in the
     * extras, whatever value it holds.
     */
    public static final String AFTER_RUN_EXTRA = "after_run";
    /**
     * The request codes that onActivityResult, showSharing, createMap, showOrangeCelebration and
     * onContextItemSelected pass and compare against.
     */
    private static final int CODE_REQ_ADD_SHOE = 3;
    private static final int CODE_REQ_EXPAND_MAP = 2;
    private static final int CODE_REQ_ORANGE_LEVEL = 4;
    private static final int CODE_REQ_SHARE = 1;
    /**
     * Boolean extra. When the key is present, its value decides whether onPrepareOptionsMenu hides
     * the delete item.
     */
    public static final String DISABLE_DELETE_RUN = "disable_delete_run";
    public static final String EDITED_RUN = "edited_run";
    public static final String MANUAL_RUN = "manual_run";
    /**
     * createMap compares the tooltip count against this value.
     */
    private static final int MAX_WEAK_GPS_TOOLTIP_DISPLAYS = 2;
    public static final String PLATFORM_RUN_ID = "platform_run_id";
    public static final String RUN_EXTRA = "run";
    public static final String RUN_ID_EXTRA = "run_id";
    public static final String SHOW_ACHIEVEMENTS_EXTRA = "show_achievement_extra";
    protected static final int TOOLTIP_DURATION = 5000;
    static final String TAG = Summary.class.getSimpleName();
    private AchievementsCatalog achievementsCatalog;
    protected AchievementsRuleEngine achievementsRuleEngine;
    /**
     * True when the screen was opened right after recording a run. It gates the shoe distance
     * credit, the achievement and orange-level screens, syncing on service connect, clearing the
     * current run and the return to the main screen in finish.
     */
    private boolean afterRun;
    protected Animation animateIn;
    protected Animation animateInBottom;
    protected Animation animateOut;
    protected Animation animateOutBottom;
    private AttaboyEngine attaboyEngine;
    protected CoachProvider coachProvider;
    protected SummaryData dataLayout;
    private DataBaseRunProvider databaseRunProvider;
    private MenuItem debugElevationMenuItem;
    private ProgressDialog deleteProgressDialog;
    private MenuItem deleteRunMenuItem;
    /**
     * Kept so that onDestroy can cancel a details load that is still running.
     */
    private DetailsAsyncTask detailsAsyncTask;
    private MenuItem distanceSplitsMenuItem;
    private MenuItem editRunMenuItem;
    protected FacebookDao facebookDao;
    private ShareTemplate facebookShareTemplate;
    protected Animation fadeIn;
    protected Animation fadeOut;
    /**
     * Guards endSummary so that repeated Back or done taps start the closing sequence only once;
     * onSafeCreate resets it.
     */
    private boolean isClosing;
    /**
     * Written by the details task's runCreatedOnDevice callback and read by onPrepareOptionsMenu,
     * both under lock.
     */
    boolean isRunCreatedOnDevice;
    private WidgetProvider mWidgetProvider;
    protected TextView mapTooltip;
    private MusicDeviceProvider musicDeviceProvider;
    private NikeServiceHostConfiguration nikeServiceHostConfiguration;
    /**
     * Number of runs recorded with the run's shoe, passed to the notes panel; 0 when the run has
     * no shoe.
     */
    private int nrRunsShoe;
    protected NslDao nslDao;
    /**
     * Progress dialog owned by DetailsAsyncTask; onDestroy dismisses it if it is still showing.
     */
    private ProgressDialog pd;
    protected ProfileDao profileDao;
    protected ProfileProvider profileProvider;
    protected QqDao qqDao;
    private ShareTemplate qqShareTemplate;
    protected Animation rotation;
    protected Run run;
    protected RunCurve runCurve;
    protected String runId;
    /**
     * Set by tag or note edits, a shoe change or the after-run shoe credit. prepareForFinish saves
     * the run only when this flag or shoeModified is true.
     */
    boolean runModified;
    protected RunProvider runProvider;
    protected SharedPreferencesWrapper settings;
    protected ShoeProvider shoeProvider;
    protected SocialProvider socialProvider;
    protected SummaryNotes summaryNotes;
    private RelativeLayout summaryRootParent;
    private MenuItem syncMenuItem;
    SyncRunsService syncService;
    protected Toast toast;
    protected TrackManager trackManager;
    protected TwitterDao twitterDao;
    private ShareTemplate twitterShareTemplate;
    protected WeiboDao weiboDao;
    private ShareTemplate weiboShareTemplate;
    private boolean disableDeleteRun = false;
    private boolean shoeModified = false;
    /**
     * Read once when the activity is constructed. isChinese is set only when this locale equals
     * simplified Chinese exactly, so zh with a different country takes the Facebook and Twitter
     * path.
     */
    private Locale locale = Locale.getDefault();
    /**
     * Decides whether share templates, share-button flags and the share screen use QQ and Weibo
     * (true) or Facebook and Twitter (false).
     */
    private boolean isChinese = false;
    /**
     * Monitor guarding isRunCreatedOnDevice between the details callback and the menu code.
     */
    final Object lock = new Object();
    protected Runnable removeMapTooltip = new MapTooltipRemover(this);
    /**
     * SyncChangedListener sets this to true when a sync ends.
     */
    boolean runWasTrackedAsSynced = false;
    /**
     * Both helpers hold this activity. The listener is added to the service only in
     * onSummaryServiceConnected, and removed in onPause and onDestroy.
     */
    private SyncRunsService.OnChangedListener syncServiceChangedListener = new SyncChangedListener(this);
    private ServiceConnection syncServiceConnection = new SyncServiceConnection(this);

    /**
     * Map hooks implemented by subclasses. onSafeCreate calls the fragment setup hooks, createMap
     * calls initRunMap, showMap or hideMap, setupWaypoints and showMileMarkers, and onDestroy
     * calls destroyMapObject.
     */
    public abstract void destroyMapObject();

    public abstract void hideMap();

    public abstract void hideMapTooltipDelayed();

    public abstract void initFragmentManager();

    public abstract void initMapFragment();

    public abstract void initRunMap();

    public abstract void invalidateRunMap();

    public abstract void setupWaypoints(Geo geo, Details details);

    public abstract void showMap();

    public abstract void showMileMarkers(boolean showMarkers);

    protected boolean isRouteDisplayed() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Providers, DAOs and engines are assigned before super.onCreate, because onSafeCreate and
        // the methods it calls read runProvider, trackManager, the DAOs and the share factories'
        // inputs.
        this.runProvider = RunProvider.getInstance(this);
        this.shoeProvider = ShoeProvider.getInstance(this);
        this.coachProvider = CoachProvider.getInstance(this);
        this.settings = SharedPreferencesWrapper.getInstance(this);
        this.trackManager = TrackManager.getInstance(this);
        this.attaboyEngine = new AttaboyEngine(this);
        this.musicDeviceProvider = MusicDeviceProvider.getInstance(this);
        this.socialProvider = SocialProvider.getInstance(this);
        this.profileProvider = ProfileProvider.getInstance(this);
        this.nslDao = NslDao.getInstance(this);
        this.twitterDao = TwitterDao.getInstance(this);
        this.facebookDao = FacebookDao.getInstance(this);
        this.qqDao = QqDao.getInstance(this);
        this.weiboDao = WeiboDao.getInstance(this);
        this.profileDao = ProfileDao.getInstance(this);
        this.achievementsRuleEngine = new AchievementsRuleEngine(this);
        this.achievementsCatalog = AchievementsCatalog.getInstance(this);
        this.nikeServiceHostConfiguration = NikeServiceHostConfiguration.getInstance(this);
        this.databaseRunProvider = DataBaseRunProvider.getInstance(this);
        this.mWidgetProvider = WidgetProvider.getInstance(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSafeCreate(Bundle savedInstanceState) {
        // The layout must be inflated first: the panels, tooltip and root layout are looked up by
        // id and used by every later step.
        setContentView(R.layout.summary);
        this.dataLayout = (SummaryData) findViewById(R.id.summary_data);
        this.summaryNotes = (SummaryNotes) findViewById(R.id.summary_notes);
        this.summaryRootParent = (RelativeLayout) findViewById(R.id.summary_relative_layout);
        this.mapTooltip = (TextView) findViewById(R.id.summary_map_tooltip);
        // The animations are loaded once and reused. rotation's repeat count is set later, in
        // updateSyncSymbolWhileSyncing.
        this.animateIn = AnimationUtils.loadAnimation(this, R.anim.animate_in);
        this.animateInBottom = AnimationUtils.loadAnimation(this, R.anim.animate_in_bottom);
        this.animateOut = AnimationUtils.loadAnimation(this, R.anim.animate_out);
        this.animateOutBottom = AnimationUtils.loadAnimation(this, R.anim.animate_out_bottom);
        this.fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        this.fadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        this.rotation = AnimationUtils.loadAnimation(this, R.anim.rotation);
        createSecondaryActionBar();
        this.isClosing = false;
        this.trackManager.trackPage("summary");
        // isChinese is set here, before setupTitle and createShareTemplates, which depend on it.
        if (this.locale.equals(Locale.SIMPLIFIED_CHINESE)) {
            this.isChinese = true;
        }
        Log.d(TAG, "Summary onSafeCreate");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The first key found decides how the run is loaded: by platform id string, then by
            // local int id, then as a serialized Run in the extras.
            if (extras.containsKey(PLATFORM_RUN_ID)) {
                this.run = this.runProvider.getRunByRunId(extras.getString(PLATFORM_RUN_ID));
            } else if (extras.containsKey(RUN_ID_EXTRA)) {
                this.run = this.runProvider.getRunById(extras.getInt(RUN_ID_EXTRA));
            } else if (extras.containsKey(RUN_EXTRA)) {
                this.run = (Run) extras.getSerializable(RUN_EXTRA);
            }
        }
        // If no extra was given, or the lookup returned null, fall back to the in-progress run and
        // then the last stored run. If neither exists, the screen finishes before any view is
        // filled.
        if (this.run == null) {
            this.run = this.runProvider.getCurrentRun();
            if (this.run == null) {
                this.run = this.runProvider.getLastRun();
                if (this.run == null) {
                    Log.w(TAG, "Unable to obtain a run");
                    finish();
                    return;
                }
            }
        }
        if (extras != null) {
            if (extras.containsKey(AFTER_RUN_EXTRA)) {
                this.afterRun = true;
            }
            // The achievements screen is opened on top of the summary at once when this extra is
            // true.
            if (extras.getBoolean(SHOW_ACHIEVEMENTS_EXTRA, false)) {
                showAchievements(false);
            }
            if (extras.containsKey(DISABLE_DELETE_RUN)) {
                this.disableDeleteRun = extras.getBoolean(DISABLE_DELETE_RUN, false);
                // Invalidating the menu makes onPrepareOptionsMenu apply the new delete
                // visibility.
                invalidateOptionsMenu();
            }
        }
        // The map fragment is set up only when the map can be shown; otherwise createMap(details)
        // falls back to the run curve.
        if (PlayServicesHelper.canShowMap(this)) {
            initFragmentManager();
            initMapFragment();
        }
        // createShareTemplates must run before init, which reads the templates' read-only flags.
        // createMap comes last because it may start the details task.
        setupTitle();
        createAutoSharingPosts();
        createShareTemplates();
        init();
        createMap();
    }

    @Override
    protected void onSafeResume() {
        // The bind is requested on every resume. If a service is already held from an earlier
        // connection, onSummaryServiceConnected runs here straight away; otherwise
        // SyncServiceConnection calls it once the binding completes.
        bindSyncService();
        if (this.syncService != null) {
            onSummaryServiceConnected();
        }
        this.trackManager.startActivity(this);
        // After a run, the coaching program is updated for the run's day each time the screen
        // resumes.
        if (this.run != null && this.coachProvider != null && isAfterRun()) {
            this.coachProvider.updateProgramByDay(this.run, this.run.getRunCalendar(), true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The listener is only added again through onSummaryServiceConnected, and only when
        // afterRun is set.
        if (this.syncService != null && this.syncServiceChangedListener != null) {
            this.syncService.removeOnChangeListener(this.syncServiceChangedListener);
        }
        this.trackManager.stopActivity();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Returning false keeps the menu from being shown while no run is loaded.
        if (this.run == null) {
            return false;
        }
        // The menu item fields are cached by onCreateOptionsMenu, which runs before this method.
        this.deleteRunMenuItem.setVisible(this.disableDeleteRun ? false : true);
        boolean isRunCreatedOnDevice = false;
        // The flag is copied under lock because the details task's callback writes it.
        synchronized (this.lock) {
            isRunCreatedOnDevice = this.isRunCreatedOnDevice;
        }
        // Edit is offered for indoor runs, outdoor runs created on this device, manual runs, and
        // any run opened right after recording.
        this.editRunMenuItem.setVisible(this.run.isIndoor() || (isRunCreatedOnDevice && !this.run.isIndoor()) || this.run.isManualRun() || this.afterRun);
        // Splits are offered only when the details hold splits in the profile's unit, the run is
        // at least 1 of that unit long, and the run is not manual. For example, a 0.8 mi run hides
        // the item even if it has a split entry.
        this.distanceSplitsMenuItem.setVisible(doesRunHaveDistanceSplits() && this.run.getDistanceUnitValue().convertTo(this.profileDao.getDistanceUnit()) >= 1.0f && !this.run.isManualRun());
        boolean isDebuggable = ((NikePlusGPSApplication) getApplication()).isDebuggable();
        this.debugElevationMenuItem.setVisible(isDebuggable);
        // The isDebuggable local is reused to hold the sync item's visibility: the item is visible
        // only while the run is not synced.
        MenuItem menuItem = this.syncMenuItem;
        if (isRunSynced()) {
            isDebuggable = false;
        } else {
            isDebuggable = true;
        }
        menuItem.setVisible(isDebuggable);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("Summary", "onActivityResultCalled");
        // After sharing, the run is reloaded and the templates rebuilt so that the share button
        // reflects what was just posted.
        if (requestCode == CODE_REQ_SHARE && resultCode == RESULT_OK) {
            refreshRun();
            createShareTemplates();
            boolean social1ReadOnly = false;
            boolean social1AutoShareEnabled = false;
            boolean social1Connectable = false;
            boolean social2ReadOnly = false;
            boolean social2AutoShareEnabled = false;
            boolean social2Connectable = false;
            // The social1 and social2 slots carry QQ and Weibo in the simplified Chinese locale, and
            // Facebook and Twitter otherwise, matching the templates built in
            // createShareTemplates. Unlike init, auto-share here is not combined with a connection
            // check.
            if (this.isChinese) {
                social1ReadOnly = this.qqShareTemplate.isReadOnly();
                social1AutoShareEnabled = this.qqDao.isAutoShareEnabled();
                social1Connectable = this.socialProvider.isConnectable(SocialNetwork.QQ);
                social2ReadOnly = this.weiboShareTemplate.isReadOnly();
                social2AutoShareEnabled = this.weiboDao.isAutoShareEnabled();
                social2Connectable = this.socialProvider.isConnectable(SocialNetwork.SINA);
            } else {
                social1ReadOnly = this.facebookShareTemplate.isReadOnly();
                social1AutoShareEnabled = this.facebookDao.isAutoShareEnabled();
                social1Connectable = this.socialProvider.isConnectable(SocialNetwork.FACEBOOK);
                social2ReadOnly = this.twitterShareTemplate.isReadOnly();
                social2AutoShareEnabled = this.twitterDao.isAutoShareEnabled();
                social2Connectable = this.socialProvider.isConnectable(SocialNetwork.TWITTER);
            }
            // The WeChat flag comes from the run in both locales.
            boolean wechatSharingSelected = this.run != null ? this.run.wasPostedToWeChat() : false;
            this.summaryNotes.configShareButton(social1ReadOnly, social1AutoShareEnabled, social1Connectable, social2ReadOnly, social2AutoShareEnabled, social2Connectable, this.isChinese, wechatSharingSelected);
        } else if (requestCode == CODE_REQ_EXPAND_MAP && resultCode == RESULT_OK) {
            // Returning from the expanded map needs no extra handling.
        } else if (requestCode == CODE_REQ_ADD_SHOE && resultCode == RESULT_OK) {
            // The old shoe's stored record loses this run's distance, then a shoe built only from
            // the returned name gains it. For a 5 km run, 5 km moves from the old shoe's total to
            // the new one; setShoeForRun then marks both modified flags.
            Shoe oldShoe = this.run.getShoe();
            Shoe storedOldShoe = this.shoeProvider.getShoe(oldShoe);
            this.shoeProvider.removeDistanceFromShoe(storedOldShoe, this.run.getDistance());
            Shoe newShoe = new Shoe();
            newShoe.setName(data.getStringExtra("extra_shoe_name"));
            setShoeForRun(this.shoeProvider.addDistanceToShoe(newShoe, this.run.getDistance()));
        } else if (requestCode == CODE_REQ_ORANGE_LEVEL && resultCode == RESULT_OK && isAfterRun() && hasAchievementsToShow(true)) {
            showAchievements(true);
        }
        // Runs for every result, including cancelled ones, so the notes panel always shows the
        // reloaded run.
        updateNotes();
    }

    /**
     * Reloads the run and pushes it to the notes panel along with the shoe run count that
     * refreshRun stored in nrRunsShoe.
     */
    private void updateNotes() {
        refreshRun();
        if (this.run != null) {
            Log.w(TAG, "RUN SHOE - " + this.run.getShoe());
            Log.w(TAG, "IS AFTER RUN - REFRESH " + isAfterRun() + " / " + this.nrRunsShoe);
            this.summaryNotes.setRun(this.run, this.nrRunsShoe, isAfterRun());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps onPostExecute from dismissing the dialog and building the map after the
        // activity is gone.
        if (this.detailsAsyncTask != null && !this.detailsAsyncTask.isCancelled()) {
            this.detailsAsyncTask.cancel(true);
        }
        if (this.pd != null && this.pd.isShowing()) {
            this.pd.dismiss();
        }
        // Releases the drawables of the whole summary view tree.
        ViewMemoryHelper.unbindDrawables(this.summaryRootParent);
        // unbindService is called only when a service reference is held, so it is skipped if the
        // binding never connected or was already disconnected.
        if (this.syncService != null && this.syncServiceChangedListener != null) {
            this.syncService.removeOnChangeListener(this.syncServiceChangedListener);
            if (this.syncServiceConnection != null) {
                unbindService(this.syncServiceConnection);
            }
        }
        // The panels' listeners capture this activity; clearing them drops those references.
        if (this.dataLayout != null) {
            this.dataLayout.setOnFeedbackButtonsListener(null);
        }
        if (this.summaryNotes != null) {
            this.summaryNotes.setOnChangeShareOptionsListener(null);
            this.summaryNotes.setOnChangeTagsListener(null);
        }
        destroyMapObject();
        if (this.run != null) {
            // Clears the run's waypoint data from the in-memory object once the map is destroyed.
            this.run.setGeo(null);
        }
    }

    /**
     * Applies the after-run side effects (shoe credit, celebration or achievements), fills the
     * data and notes panels, and wires the panel listeners that set runModified or open the share
     * and achievement screens.
     */
    private void init() {
        Shoe shoe;
        boolean social1ReadOnly = false;
        boolean social1AutoShareEnabled = false;
        boolean social1Connectable = false;
        boolean social2ReadOnly = false;
        boolean social2AutoShareEnabled = false;
        boolean social2Connectable = false;
        // After a run, the last used shoe, if it is not retired, is credited with the run's
        // distance and assigned to the run. Both flags are set so that prepareForFinish saves the
        // change.
        if (isAfterRun() && this.shoeProvider.getLastUsedShoe() != null) {
            Shoe lastUsedShoe = this.shoeProvider.getLastUsedShoe();
            if (lastUsedShoe != null && !lastUsedShoe.isRetired()) {
                Shoe updatedShoe = this.shoeProvider.addDistanceToShoe(lastUsedShoe, this.run.getDistance());
                this.run.setShoe(updatedShoe);
                this.shoeModified = true;
                this.runModified = true;
            }
        }
        // After a run, the orange-level celebration takes priority; onActivityResult then shows
        // any other achievements when it returns. Runs opened later only refresh the sync icon
        // when they are unsynced.
        if (isAfterRun()) {
            if (hasBecomeOrange()) {
                showOrangeCelebration();
            } else if (hasAchievementsToShow(false)) {
                showAchievements(false);
            }
        } else if (this.run != null && !this.run.isSynced()) {
            updateSyncSymbolAfterSyncing(this.run.isSynced());
        }
        Log.w(TAG, "SETTING DATA RUN");
        // Loads the run's stats into the data panel before the panel's social info task starts.
        this.dataLayout.setData(this.run);
        this.dataLayout.executeSocialInfoTask();
        this.dataLayout.setOnFeedbackButtonsListener(new SummaryData.OnFeedbackButtonsClickListener() {
            @Override
            public void onAttaboysButtonClick() {
                SummaryBase.this.playAttaboy();
            }

            @Override
            public void onAchievementsButtonClick() {
                SummaryBase.this.showAchievements(false);
            }
        });
        if (this.isChinese) {
            social1ReadOnly = this.qqShareTemplate.isReadOnly();
            // An auto-share flag only counts as enabled here when that network is also connected.
            social1AutoShareEnabled = !this.qqDao.isAutoShareEnabled() ? false : this.qqDao.isConnected();
            social1Connectable = this.socialProvider.isConnectable(SocialNetwork.QQ);
            social2ReadOnly = this.weiboShareTemplate.isReadOnly();
            social2AutoShareEnabled = !this.weiboDao.isAutoShareEnabled() ? false : this.weiboDao.isConnected();
            social2Connectable = this.socialProvider.isConnectable(SocialNetwork.SINA);
        } else {
            social1ReadOnly = this.facebookShareTemplate.isReadOnly();
            social1Connectable = this.socialProvider.isConnectable(SocialNetwork.FACEBOOK);
            social1AutoShareEnabled = !this.facebookDao.isAutoShareEnabled() ? false : FacebookProvider.isConnected();
            social2ReadOnly = this.twitterShareTemplate.isReadOnly();
            social2AutoShareEnabled = !this.twitterDao.isAutoShareEnabled() ? false : this.twitterDao.isConnected();
            social2Connectable = this.socialProvider.isConnectable(SocialNetwork.TWITTER);
        }
        boolean wechatSharingSelected = this.run != null ? this.run.wasPostedToWeChat() : false;
        this.summaryNotes.configShareButton(social1ReadOnly, social1AutoShareEnabled, social1Connectable, social2ReadOnly, social2AutoShareEnabled, social2Connectable, this.isChinese, wechatSharingSelected);
        // Any notes or tags change marks the run as modified, so it is saved on close.
        this.summaryNotes.setOnChangeTagsListener(new SummaryHowNotes.OnChangeTagsListener() {
            @Override
            public void onChange() {
                Log.d(SummaryBase.TAG, "Run notes or tags has been changed");
                Log.d(SummaryBase.TAG, "RUN ID " + SummaryBase.this.run.getId());
                Log.d(SummaryBase.TAG, "RUN HOW IT FELT " + SummaryBase.this.run.getHowItFelt());
                SummaryBase.this.runModified = true;
            }
        });
        this.summaryNotes.setOnChangeShareOptionsListener(new SummaryNotes.OnChangeShareOptionsListener() {
            @Override
            public void onShareButtonClick() {
                SummaryBase.this.trackManager.trackPage("summary>share_page");
                SummaryBase.this.showSharing();
            }
        });
        if (this.run.getShoe() != null) {
            shoe = this.run.getShoe();
        } else {
            shoe = null;
        }
        // nrRunsShoe is 0 for a run without a shoe; otherwise the shoe provider counts the runs
        // recorded with that shoe.
        this.nrRunsShoe = shoe != null ? this.shoeProvider.getNrRunsByShoe(shoe) : 0;
        Log.w(TAG, "IS AFTER RUN - REFRESH " + isAfterRun() + " / " + this.nrRunsShoe);
        this.summaryNotes.setRun(this.run, this.nrRunsShoe, isAfterRun());
    }

    /**
     * True when the run carries the level-achieved achievement and its value, truncated to int,
     * equals the orange level's id.
     */
    private boolean hasBecomeOrange() {
        Achievement achievement = this.run.findAchievement(RunningAchievements.RUNNING_GOAL_LEVEL_ACHIEVED.code);
        return achievement != null && ((int) achievement.getValue()) == LevelType.ORANGE.id;
    }

    /**
     * Its result comes back to onActivityResult under CODE_REQ_ORANGE_LEVEL.
     */
    private void showOrangeCelebration() {
        Intent intent = new Intent(this, OrangeLevelCelebrationActivity.class);
        startActivityForResult(intent, CODE_REQ_ORANGE_LEVEL);
    }

    /**
     * Counts the run's achievements that the catalog knows. With considerLevel, one is subtracted
     * for the level achievement, so a run whose only achievement is the level gives 1 - 1 = 0 and
     * shows nothing.
     */
    private boolean hasAchievementsToShow(boolean considerLevel) {
        int count = this.run.getKnownAchievements(this.achievementsCatalog).size();
        if (considerLevel) {
            count--;
        }
        return count > 0;
    }

    /**
     * Uses mile splits when the profile unit is miles and kilometer splits for any other unit.
     * Returns false when the run, its details or the chosen list are null or empty.
     */
    private boolean doesRunHaveDistanceSplits() {
        List<DistanceSplit> splits;
        boolean hasDistanceSplits = false;
        if (this.run != null) {
            Details runDetails = this.run.getDetails();
            if (runDetails != null) {
                Unit units = this.profileDao.getDistanceUnit();
                if (Unit.mi.equals(units)) {
                    splits = runDetails.getMileSplits();
                } else {
                    splits = runDetails.getKilometerSplits();
                }
                if (splits != null && !splits.isEmpty()) {
                    hasDistanceSplits = true;
                }
            }
        }
        return hasDistanceSplits;
    }

    private boolean isRunSynced() {
        return this.run != null && this.run.isSynced();
    }

    protected boolean isAfterRun() {
        return this.afterRun;
    }

    /**
     * The application performs the bind. syncService is set only later, when SyncServiceConnection
     * is called back.
     */
    protected void bindSyncService() {
        Log.w(TAG, "BIND SYNC SERVICE");
        ((NikePlusGPSApplication) getApplication()).bindToService(this, this.syncServiceConnection);
    }

    /**
     * Passes only the template pair for the current locale; ShareActivity replies with request
     * code CODE_REQ_SHARE.
     */
    final void showSharing() {
        Intent i = new Intent(getApplicationContext(), ShareActivity.class);
        i.putExtra("SHARE_RUN", this.run);
        i.putExtra("after_run", isAfterRun());
        if (!this.isChinese) {
            i.putExtra("FACEBOOK_TEMPLATE", this.facebookShareTemplate);
            i.putExtra("TWITTER_TEMPLATE", this.twitterShareTemplate);
        } else {
            i.putExtra("QQ_TEMPLATE", this.qqShareTemplate);
            i.putExtra("WEIBO_TEMPLATE", this.weiboShareTemplate);
        }
        startActivityForResult(i, CODE_REQ_SHARE);
    }

    /**
     * Builds only the template pair for the current locale; the other pair keeps its earlier
     * value, which is null if it was never built. Every reader must therefore branch on isChinese
     * the same way this method does.
     */
    protected void createShareTemplates() {
        if (!this.isChinese) {
            this.facebookShareTemplate = ShareTemplateFactory.buildFacebookShareTemplate(this.nikeServiceHostConfiguration.get(), getResources(), this.facebookDao, this.profileDao, this.run, isAfterRun(), this.socialProvider, this.nslDao);
            this.twitterShareTemplate = ShareTemplateFactory.buildTwitterShareTemplate(this.nikeServiceHostConfiguration.get(), getResources(), this.twitterDao, this.profileDao, this.run, isAfterRun(), this.socialProvider, this.nslDao);
            return;
        }
        this.qqShareTemplate = ShareTemplateFactory.buildQqShareTemplate(this.nikeServiceHostConfiguration.get(), getResources(), this.qqDao, this.profileDao, this.run, isAfterRun(), this.socialProvider, this.nslDao);
        this.weiboShareTemplate = ShareTemplateFactory.buildWeiboShareTemplate(this.nikeServiceHostConfiguration.get(), getResources(), this.weiboDao, this.profileDao, this.run, isAfterRun(), this.socialProvider, this.nslDao);
    }

    /**
     * A manually changed run gets neither map nor curve, until updatedMap clears the flag and
     * calls this again. Without details, DetailsAsyncTask loads them and its onPostExecute calls
     * createMap(details).
     */
    private void createMap() {
        if (!this.run.isManuallyChanged()) {
            initRunMap();
            // runCurve is looked up here, before either path that uses it.
            this.runCurve = (RunCurve) findViewById(R.id.run_curve);
            if (this.run.hasDetails()) {
                createMap(this.run.getDetails());
            } else {
                this.detailsAsyncTask = new DetailsAsyncTask();
                this.detailsAsyncTask.execute(new Void[0]);
            }
        }
    }

    /**
     * Chooses between the run curve and the map. The curve is used when there are no waypoints or
     * the map cannot be shown; the map is set up with the waypoints and details otherwise. Either
     * way it finishes by rebuilding the templates and refreshing the notes' run specs.
     */
    private void createMap(final Details details) {
        Log.w(TAG, "RUN CURVE?? " + (this.run.getGeo() == null || this.run.getGeo().getWaypoints().size() == 0));
        if (this.run.getGeo() == null || this.run.getGeo().getWaypoints().size() == 0 || !PlayServicesHelper.canShowMap(this)) {
            this.runCurve.setData(details, this.run.getDistanceUnitValue());
            this.dataLayout.setSecondaryStatsBackVisible(false);
            hideMap();
            this.runCurve.setVisibility(View.VISIBLE);
            // With only the curve shown, tapping the data panel does nothing.
            this.dataLayout.setOnClickListener(null);
            this.runCurve.invalidate();
            PlayServicesHelper.showAlertsIfNecessary(this, getFragmentManager(), false);
        } else {
            showMap();
            this.dataLayout.setSecondaryStatsBackVisible(true);
            this.runCurve.setVisibility(View.GONE);
            setupWaypoints(this.run.getGeo(), details);
            showMileMarkers(false);
            // The click handler captures these details, so the expanded map shows the same data
            // the summary was built from.
            this.dataLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SummaryBase.this.trackManager.trackPage("summary>expand_map");
                    Log.w(SummaryBase.TAG, "MAP CLICK");
                    Intent intent = new Intent(SummaryBase.this, SummaryMapExpanded.class);
                    intent.putExtra("geo", SummaryBase.this.run.getGeo());
                    intent.putExtra("details", details);
                    intent.putExtra("distanceUnit", SummaryBase.this.profileDao.getDistanceUnit());
                    SummaryBase.this.startActivityForResult(intent, CODE_REQ_EXPAND_MAP);
                }
            });
            // The persisted count limits the weak-GPS tooltip to MAX_WEAK_GPS_TOOLTIP_DISPLAYS
            // showings. Counts 0 and 1 show it and step the count to 1 and 2; after that it stays
            // hidden.
            if (this.run.hasWeakGps() && this.settings.getWeakGPSTooltipCount() < MAX_WEAK_GPS_TOOLTIP_DISPLAYS) {
                showMapTooltip();
                hideMapTooltipDelayed();
                this.settings.setWeakGPSTooltipCount(this.settings.getWeakGPSTooltipCount() + 1);
            }
        }
        // The templates are rebuilt with the run as it stands once its details are available.
        createShareTemplates();
        this.summaryNotes.refreshRunSpecs(this.run);
    }

    /**
     * Called from the sync menu item and after prepareForFinish saves the run. Sync progress only
     * reaches this screen when SyncChangedListener was registered, which happens after a run.
     */
    final void syncRun() {
        // Offline: a short toast, and the map is rebuilt if the run was manually
        // changed. Logged out or not bound: the sync icon is reset.
        if (Connectivity.isConnected(this)) {
            if (this.nslDao.isLoggedIn() && this.syncService != null) {
                this.syncService.sync();
            } else {
                changeSyncStatus(false);
            }
        } else {
            Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            updatedMap();
        }
    }

    /**
     * true starts the spinning sync icon. false reloads the run, sets the icon from its synced
     * flag and, once the run is synced, rebuilds the map if it was manually changed.
     */
    final void changeSyncStatus(boolean isSyncing) {
        Log.w(TAG, "RUN - IS SYNCING " + isSyncing);
        if (isSyncing) {
            updateSyncSymbolWhileSyncing();
            return;
        }
        refreshRun();
        Log.w(TAG, "RUN IS SYNCED??? " + this.run.isSynced());
        updateSyncSymbolAfterSyncing(this.run.isSynced());
        if (this.run.isSynced()) {
            updatedMap();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through endSummary so edits are saved and auto-posts are sent.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            endSummary();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The remove_level extra carries showLevel. The activity is started without waiting for a
     * result.
     */
    public void showAchievements(boolean showLevel) {
        Intent intent = new Intent(this, AchievementsActivity.class);
        intent.putExtra("extra_run", this.run);
        intent.putExtra("remove_level", showLevel);
        startActivity(intent);
    }

    /**
     * When no auto-post is pending, prepareForFinish runs now. When doAutoPostToSocialNetworks
     * starts a share task, the result is set and finish is called at once, and prepareForFinish
     * later runs from the task's completion callback.
     */
    protected void endSummary() {
        if (!this.isClosing) {
            this.isClosing = true;
            if (!doAutoPostToSocialNetworks()) {
                prepareForFinish();
                return;
            }
            setResult(RESULT_OK);
            cleanUpCurrentRun();
            finish();
        }
    }

    /**
     * Clears the provider's current run only after a run, so that onSafeCreate's getCurrentRun
     * fallback stops returning it.
     */
    final void cleanUpCurrentRun() {
        if (this.afterRun) {
            this.runProvider.setCurrentRun(null);
        }
    }

    /**
     * An unchanged run finishes at once. A changed run is reloaded through refreshRun, which keeps
     * the in-memory edits, saved, and then synced; the screen finishes on either save outcome.
     */
    protected void prepareForFinish() {
        Log.w(TAG, "// * PREPARE FOR FINISH " + this.runModified + " / " + this.shoeModified);
        boolean tagsSynced = false;
        if (!this.runModified && !this.shoeModified) {
            setResult(RESULT_OK);
            cleanUpCurrentRun();
            finish();
            return;
        }
        refreshRun();
        if (this.runModified) {
            // The local tagsSynced is always false, so edited tags are marked as not yet synced.
            this.run.setTagsSynced(tagsSynced);
        }
        // cleanUpCurrentRun and finish appear in both callbacks, so a failed save still closes the
        // screen.
        this.runProvider.saveRun(this.run, new ResultListener<Run>() {
            @Override
            public void onResponse(Run result) {
                Log.w(SummaryBase.TAG, "// * FINISHED SAVING RUN");
                SummaryBase.this.syncRun();
                SummaryBase.this.cleanUpCurrentRun();
                SummaryBase.this.finish();
            }

            @Override
            public void onFailure(int errorCode) {
                SummaryBase.this.cleanUpCurrentRun();
                SummaryBase.this.finish();
            }
        });
    }

    @Override
    public void finish() {
        // After a run, return to the main screen on the home section. FLAG_ACTIVITY_CLEAR_TOP
        // clears activities above it.
        if (this.afterRun) {
            this.settings.setLastMenuSection(MenuSection.HOME);
            Intent intent = new Intent(this, MainFragmentActivity.class);
            intent.putExtra("coming_from_run", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        super.finish();
    }

    /**
     * Caches the items that onPrepareOptionsMenu and the sync icon methods change.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        Log.d(TAG, "Summary onCreateOptionsMenu");
        getMenuInflater().inflate(R.menu.summary_menu, menu);
        this.deleteRunMenuItem = menu.findItem(R.id.delete_run);
        this.distanceSplitsMenuItem = menu.findItem(R.id.distance_splits_menu_button);
        this.syncMenuItem = menu.findItem(R.id.syncruns_menu_button);
        this.editRunMenuItem = menu.findItem(R.id.edit_run);
        this.debugElevationMenuItem = menu.findItem(R.id.run_summary_debug_elevation);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled, including ids this method does not match.
        super.onOptionsItemSelected(item);
        Intent intent = null;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            endSummary();
        } else if (id == R.id.syncruns_menu_button) {
            this.trackManager.trackLink("sync>manual");
            // When the user is not logged in, the login screen opens instead of a sync.
            if (this.nslDao.isLoggedIn()) {
                Log.w(TAG, "SYNC SERVICE " + this.syncService);
                syncRun();
            } else {
                intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            }
        } else if (id == R.id.distance_splits_menu_button) {
            this.trackManager.trackLink("menu>distance_splits");
            intent = new Intent(this, DistanceSplits.class);
            intent.putExtra("details", this.run.getDetails());
            intent.putExtra("isAfterRun", isAfterRun());
            startActivity(intent);
        } else if (id == R.id.edit_run) {
            intent = new Intent(this, ManualEntryActivity.class);
            intent.putExtra("edit_run", true);
            intent.putExtra(RUN_ID_EXTRA, this.run.getId());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The summary closes as soon as the editor is started.
            startActivityForResult(intent, 69);
            finish();
        } else if (id == R.id.delete_run) {
            buildDeleteDialog();
        } else if (id == R.id.run_summary_debug_elevation) {
            try {
                // The debug activity is resolved by class name; if it cannot be found, the error
                // is only logged. The item is visible only in debuggable builds.
                Class<?> debugActivityClass = Class.forName("com.jalsalix.plusgps.summary.DebugElevationActivity");
                intent = new Intent(this, debugActivityClass);
                intent.putExtra("run_model", this.run);
                startActivity(intent);
            } catch (ClassNotFoundException e) {
                Log.w(TAG, "ClassNotFoundException launching DebugElevationActivity");
            }
        }
        return true;
    }

    /**
     * Confirmation step before deleteRun; the cancel button only closes the dialog.
     */
    private void buildDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.manual_entry_delete_run_dialog_header));
        builder.setMessage(getString(R.string.manual_entry_delete_run_info));
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                SummaryBase.this.deleteRun();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showDeleteDialog() {
        // An indeterminate progress dialog that cannot be cancelled and stays up until onResult
        // hides it.
        this.deleteProgressDialog = ProgressDialog.show(this, getString(R.string.activity_delete_run_title), getString(R.string.activity_delete_run), true, false);
    }

    private void hideDeleteDialog() {
        if (this.deleteProgressDialog != null && this.deleteProgressDialog.isShowing()) {
            this.deleteProgressDialog.dismiss();
        }
    }

    /**
     * Clears the manually-changed flag before calling createMap, which skips runs that still carry
     * the flag.
     */
    final void updatedMap() {
        if (this.run != null && this.run.isManuallyChanged()) {
            this.run.setManuallyChanged(false);
            createMap();
        }
    }

    /**
     * The run's figures are removed from the profile stats, the stats are saved, and the
     * total-distance setting and the widgets are refreshed before the provider deletes the run.
     * Both the result handler and UnsyncedRunException end in onResult.
     */
    final void deleteRun() {
        showDeleteDialog();
        try {
            this.profileProvider.getProfile().updateRemovingRunStats(this.run);
            this.profileProvider.saveProfileStats();
            float newDistance = this.profileProvider.getProfile().getProfileStats().getDistance();
            this.settings.setTotalDistance(newDistance);
            this.mWidgetProvider.updateAll();
            this.runProvider.deleteRun(this.run, new ServiceResultHandler() {
                @Override
                public void handleServiceResult(ServiceResult result) {
                    SummaryBase.this.onResult(result.isOk());
                }
            }, true);
        } catch (ServerRunProvider.UnsyncedRunException e) {
            onResult(false);
        }
    }

    /**
     * On success, the local record's synced field is set to true and stats are refreshed through
     * the sync service if it is bound. On any outcome, the coaching program is updated for the
     * run's day and the screen closes.
     */
    final void onResult(boolean successful) {
        hideDeleteDialog();
        if (successful) {
            this.trackManager.trackPage("history>delete");
            Map<String, Object> fieldsToUpdate = new HashMap<>();
            fieldsToUpdate.put("synced", true);
            this.databaseRunProvider.updateFields(this.run, fieldsToUpdate);
            if (this.syncService != null) {
                this.syncService.updateStats(true, null, 5000, false);
            }
        }
        if (this.run != null) {
            this.coachProvider.updateProgramByDay(this.run, this.run.getRunCalendar(), false);
        }
        finish();
    }

    /**
     * For each network with auto-share on, in either locale, builds a post from the run and stores
     * it in socialProvider. doAutoPostToSocialNetworks later reads these posts back by network.
     */
    protected void createAutoSharingPosts() {
        if (this.facebookDao.isAutoShareEnabled()) {
            ShareMessageFactory socialFactory = ShareMessageFactory.getInstance();
            ShareMessage facebookMessage = socialFactory.buildFacebookPost(this.nikeServiceHostConfiguration.get(), getResources(), this.facebookDao, this.profileDao, this.run);
            this.socialProvider.setCurrentMessage(facebookMessage);
        }
        if (this.twitterDao.isAutoShareEnabled()) {
            ShareMessageFactory socialFactory = ShareMessageFactory.getInstance();
            ShareMessage twitterMessage = socialFactory.buildTwitterPost(this.nikeServiceHostConfiguration.get(), getResources(), this.twitterDao, this.profileDao, this.run, this.socialProvider);
            this.socialProvider.setCurrentMessage(twitterMessage);
        }
        if (this.qqDao.isAutoShareEnabled()) {
            ShareMessageFactory socialFactory = ShareMessageFactory.getInstance();
            ShareMessage qqMessage = socialFactory.buildQqPost(this.nikeServiceHostConfiguration.get(), getResources(), this.qqDao, this.profileDao, this.run, this.socialProvider);
            this.socialProvider.setCurrentMessage(qqMessage);
        }
        if (this.weiboDao.isAutoShareEnabled()) {
            ShareMessageFactory socialFactory = ShareMessageFactory.getInstance();
            ShareMessage weiboMessage = socialFactory.buildWeiboPost(this.nikeServiceHostConfiguration.get(), getResources(), this.weiboDao, this.profileDao, this.run, this.socialProvider);
            this.socialProvider.setCurrentMessage(weiboMessage);
        }
    }

    /**
     * Collects the stored post for each network that has auto-share on and has not yet been posted
     * for this run, then clears all stored posts. If any were collected, the run is reloaded and
     * saved synchronously before DoShareTask sends them, and the task's completion calls
     * prepareForFinish. Returns whether a share task was started.
     */
    protected boolean doAutoPostToSocialNetworks() {
        boolean runPostedToSocialNetwork = false;
        List<ShareMessage> messages = new Vector<>();
        if (this.facebookDao.isAutoShareEnabled() && !this.run.wasPostedToFacebook()) {
            this.trackManager.trackPage("share>facebook>success");
            messages.add(this.socialProvider.getCurrentMessage(SocialNetwork.FACEBOOK));
        }
        if (this.twitterDao.isAutoShareEnabled() && !this.run.wasPostedToTwitter()) {
            this.trackManager.trackPage("share>twitter>success");
            messages.add(this.socialProvider.getCurrentMessage(SocialNetwork.TWITTER));
        }
        if (this.qqDao.isAutoShareEnabled() && !this.run.wasPostedToQq()) {
            this.trackManager.trackPage("share>qq>success");
            messages.add(this.socialProvider.getCurrentMessage(SocialNetwork.QQ));
        }
        if (this.weiboDao.isAutoShareEnabled() && !this.run.wasPostedToWeibo()) {
            this.trackManager.trackPage("share>sina_weibo>success");
            messages.add(this.socialProvider.getCurrentMessage(SocialNetwork.SINA));
        }
        // The stored posts are cleared even when nothing was sent.
        this.socialProvider.clearCurrentMessages();
        if (messages.size() != 0) {
            refreshRun();
            this.runProvider.saveRunSync(this.run);
            DoShareTask shareTask = new DoShareTask(this, this.run, new DoShareTask.OnShareCompleteListener() {
                @Override
                public void onShareDone() {
                    SummaryBase.this.prepareForFinish();
                }
            }, true, false, false);
            shareTask.execute(messages.toArray(new ShareMessage[0]));
            runPostedToSocialNetwork = true;
        }
        return runPostedToSocialNetwork;
    }

    /**
     * Plays only when the engine finds an attaboy for the run and the music device is not already
     * playing. A failure to play is logged, not thrown.
     */
    protected void playAttaboy() {
        Attaboy attaboy = this.attaboyEngine.getAttaboyForRun(this.run);
        if (attaboy != null) {
            Log.d(TAG, "SummaryData attaboy:" + attaboy);
            Log.d(TAG, "SummaryData attaboy file path:" + attaboy.getFilePath());
            Log.d(TAG, "SummaryData attaboy type:" + attaboy.getType());
            MusicDeviceWithSpeechSupport musicDevice = this.musicDeviceProvider.get();
            if (!musicDevice.isState(AudioDeviceState.PLAYING)) {
                try {
                    musicDevice.play(attaboy);
                } catch (Exception e) {
                    Log.e(TAG, "Summary Data failed to play attaboy.", e);
                }
            }
        }
    }

    private void generateGPXFile() {
        GPXFileWriter writer = new GPXFileWriter();
        writer.writeFile(this, this.run.getRecordingId(), this.run.getGeo().getWaypoints());
        Log.d(TAG, "GPXFileWriter - Summary createGPXFile done.");
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }

    /**
     * Items are matched by title. Add-shoe opens AddShoeActivity. The none item removes the run's
     * distance from the old shoe and clears the shoe. Any other title is taken as a shoe name that
     * receives the run's distance.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getTitle().equals(getString(R.string.summary_shoe_add))) {
            startActivityForResult(new Intent(this, AddShoeActivity.class), CODE_REQ_ADD_SHOE);
        } else if (item.getTitle().equals(getString(R.string.summary_shoe_none))) {
            Shoe oldShoe = this.run.getShoe();
            Shoe storedOldShoe = this.shoeProvider.getShoe(oldShoe);
            this.shoeProvider.removeDistanceFromShoe(storedOldShoe, this.run.getDistance());
            setShoeForRun(null);
        } else {
            Shoe oldShoe = this.run.getShoe();
            Shoe storedOldShoe = this.shoeProvider.getShoe(oldShoe);
            this.shoeProvider.removeDistanceFromShoe(storedOldShoe, this.run.getDistance());
            Shoe newShoe = new Shoe();
            newShoe.setName(item.getTitle().toString());
            setShoeForRun(this.shoeProvider.addDistanceToShoe(newShoe, this.run.getDistance()));
        }
        return true;
    }

    /**
     * Marks both flags, so that prepareForFinish saves the run, and updates the shoe button to
     * match.
     */
    protected void setShoeForRun(Shoe shoe) {
        this.run.setShoe(shoe);
        this.shoeModified = true;
        this.runModified = true;
        this.summaryNotes.updateShoeButton(shoe);
    }

    /**
     * Reloads the run by id but copies weather, feel, terrain, notes, geo, shoe and details from
     * the in-memory copy, so unsaved edits and loaded data survive the reload. If the reload
     * returns null, the old object is kept. While the activity is not finishing, the shoe run
     * count and both panels are refreshed.
     */
    final void refreshRun() {
        if (this.run != null) {
            Run oldRun = this.run;
            this.run = this.runProvider.getRunById(this.run.getId());
            if (this.run != null) {
                Log.w(TAG, "RUN SHOE - " + this.run.getShoe());
                this.run.setWeather(oldRun.getWeather());
                this.run.setHowItFelt(oldRun.getHowItFelt());
                this.run.setTerrain(oldRun.getTerrain());
                this.run.setNotes(oldRun.getNotes());
                this.run.setGeo(oldRun.getGeo());
                this.run.setShoe(oldRun.getShoe());
                this.run.setDetails(oldRun.getDetails());
                if (!isFinishing()) {
                    this.nrRunsShoe = this.run.getShoe() != null ? this.runProvider.getNrRunsByShoe(this.run.getShoe()) : 0;
                    this.summaryNotes.setRun(this.run, this.nrRunsShoe, isAfterRun());
                    this.dataLayout.setData(this.run);
                    return;
                }
                return;
            }
            this.run = oldRun;
        }
    }

    /**
     * Acts only after a run. When the user is logged in and online, the listener is registered and
     * a sync started; otherwise changeSyncStatus(false) sets the icon from the run's stored synced
     * flag.
     */
    final void onSummaryServiceConnected() {
        if (this.afterRun) {
            if (this.nslDao.isLoggedIn() && Connectivity.isConnected(this)) {
                this.syncService.addOnChangeListener(this.syncServiceChangedListener);
                this.syncService.sync();
                return;
            }
            changeSyncStatus(false);
        }
    }

    /**
     * Replaces the title and home with a custom done view. Tapping it ends the summary and then
     * disables further taps on that view.
     */
    protected void createSecondaryActionBar() {
        final ActionBar actionBar = getActionBar();
        LayoutInflater inflater = (LayoutInflater) actionBar.getThemedContext().getSystemService("layout_inflater");
        View customDoneView = inflater.inflate(R.layout.actionbar_custom_view_done, null);
        final FrameLayout targetView = (FrameLayout) customDoneView.findViewById(R.id.actionbar_done);
        targetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SummaryBase.this.endSummary();
                targetView.setClickable(false);
            }
        });
        // The mask 26 covers DISPLAY_SHOW_CUSTOM (16), SHOW_TITLE (8) and SHOW_HOME (2), so the
        // custom view is shown and title and home are hidden.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, 26);
        actionBar.setCustomView(customDoneView);
        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    /**
     * The title is the run's date, then " @ ", then its time, in the device's formats, with
     * MM/dd/yy and HH:mm as fallbacks. With no run or date, the generic activity title is used.
     */
    public void setupTitle() {
        if (this.run == null || this.run.getDate() == null) {
            getActionBar().setTitle(getString(R.string.menu_activity));
            return;
        }
        SimpleDateFormat dateFormat = null;
        SimpleDateFormat timeFormat = null;
        if (DateFormat.getDateFormat(this) != null) {
            dateFormat = (SimpleDateFormat) DateFormat.getDateFormat(this);
            timeFormat = (SimpleDateFormat) DateFormat.getTimeFormat(this);
        } else {
            dateFormat = new SimpleDateFormat("MM/dd/yy");
            timeFormat = new SimpleDateFormat("HH:mm");
        }
        getActionBar().setTitle(dateFormat.format(this.run.getDate()) + " @ " + timeFormat.format(this.run.getDate()));
    }

    /**
     * Each call inflates a fresh ImageView as the sync item's action view and starts the shared
     * rotation on it.
     */
    private void updateSyncSymbolWhileSyncing() {
        LayoutInflater inflater = (LayoutInflater) getSystemService("layout_inflater");
        ImageView syncImageView = (ImageView) inflater.inflate(R.layout.summary_sync_icon_animated, null);
        // The icon spins until updateSyncSymbolAfterSyncing clears the animation.
        this.rotation.setRepeatCount(Animation.INFINITE);
        syncImageView.startAnimation(this.rotation);
        if (this.syncMenuItem != null) {
            this.syncMenuItem.setActionView(syncImageView);
        }
    }

    /**
     * Stops the spin. An unsynced run gets the static sync symbol back, and invalidating the menu
     * lets onPrepareOptionsMenu hide the item once the run is synced.
     */
    private void updateSyncSymbolAfterSyncing(boolean synced) {
        Log.w(TAG, "UPDATE - " + synced);
        if (this.syncMenuItem != null) {
            View syncView = this.syncMenuItem.getActionView();
            if (syncView != null && syncView.getAnimation() != null) {
                syncView.clearAnimation();
            }
            if (!synced && syncView != null) {
                syncView.setBackgroundResource(R.drawable.run_summary_sync_symbol);
            }
            invalidateOptionsMenu();
        }
    }

    private void fadeInView(View viewToFadeIn) {
        // The view is made visible first so that the fade-in animation has something to draw.
        viewToFadeIn.setVisibility(View.VISIBLE);
        viewToFadeIn.startAnimation(this.fadeIn);
    }

    private void fadeOutView(View viewToFadeOut) {
        viewToFadeOut.setVisibility(View.GONE);
        viewToFadeOut.startAnimation(this.fadeOut);
    }

    public void showMapTooltip() {
        fadeInView(this.mapTooltip);
    }

    public void hideMapTooltip() {
        if (this.mapTooltip != null) {
            fadeOutView(this.mapTooltip);
        }
    }

    /**
     * Loads the run's details while a cancelable progress dialog is shown, then builds the map on
     * the UI thread.
     */
    private class DetailsAsyncTask extends AsyncTask<Void, Void, Void> {
        private DetailsAsyncTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Any earlier dialog is dismissed before it is replaced, so that only one stays
            // referenced.
            if (SummaryBase.this.pd != null && SummaryBase.this.pd.isShowing()) {
                SummaryBase.this.pd.dismiss();
            }
            SummaryBase.this.pd = ProgressDialog.show(SummaryBase.this, SummaryBase.this.getString(R.string.summary_loading), SummaryBase.this.getString(R.string.summary_fetching_waypoint));
            SummaryBase.this.pd.setCancelable(true);
        }

        @Override
        protected Void doInBackground(Void... args) {
            // Fetches only when the details are absent or have no intervals. The listener ignores
            // the response object and only records, under lock, whether the run was created on
            // this device.
            if (SummaryBase.this.run.getDetails() == null || SummaryBase.this.run.getDetails().getIntervals() == null || SummaryBase.this.run.getDetails().getIntervals().size() <= 0) {
                SummaryBase.this.runProvider.getDetailsForRun(SummaryBase.this.run, new RunOnDeviceListener() {
                    @Override
                    public void onResponse(Model response) {
                    }

                    @Override
                    public void onFailure(int errorResId) {
                        Log.e(SummaryBase.TAG, "Could not receive the Details correctly: " + errorResId);
                    }

                    @Override
                    public void runCreatedOnDevice(boolean createdOnDevice) {
                        synchronized (SummaryBase.this.lock) {
                            SummaryBase.this.isRunCreatedOnDevice = createdOnDevice;
                        }
                    }
                });
                return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (!isCancelled()) {
                SummaryBase.this.pd.dismiss();
                // Invalidating the menu lets the edit item pick up isRunCreatedOnDevice.
                SummaryBase.this.invalidateOptionsMenu();
                SummaryBase.this.createMap(SummaryBase.this.run.getDetails());
            }
        }
    }
}
