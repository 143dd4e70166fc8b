/*
 * Sends analytics data through the ADMS_Measurement library and leaves Crittercism breadcrumbs for
 * the same pages and links. A process-wide instance gathers the DAOs and the preference wrapper at
 * construction. init must then run before any tracking call, because getMeasurement passes the
 * context field that only init sets. init configures the measurement instance with the visitor ID,
 * report suite, server, SSL and persistent context data. Each track call fills a Hashtable of
 * context data with login status and "label:value|..." settings strings, sets the app state to the
 * page-name prefix plus ">" plus the page, sends it, logs it and records a breadcrumb.
 */
package com.jalsalix.plusgps.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.crittercism.app.Crittercism;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;
import com.jalsalix.plusgps.dao.FacebookDao;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dao.QqDao;
import com.jalsalix.plusgps.dao.TwitterDao;
import com.jalsalix.plusgps.dao.VoiceOverDao;
import com.jalsalix.plusgps.dao.WeiboDao;
import com.jalsalix.plusgps.dataprovider.OnePlusNikePlusApplication;
import com.jalsalix.plusgps.model.FeedbackFrequency;
import com.jalsalix.plusgps.model.challenge.RunChallenge;
import com.jalsalix.plusgps.model.run.RunType;
import com.jalsalix.plusgps.preference.SharedPreferencesWrapper;
import com.jalsalix.plusgps.run2.RunConfiguration;
import com.jalsalix.temp.Log;

import java.util.Hashtable;
import java.util.Locale;

/**
 * Provide easy access to Omniture.
 */
public class TrackManager {

    private static final String TAG = TrackManager.class.getSimpleName();

    public static final String ON = "on";
    public static final String OFF = "off";

    private static final boolean LIFE_CYCLE_TRACKING = true;

    /**
     * Volatile so the unlocked first check in getInstance sees a fully built instance.
     */
    private static volatile TrackManager sInstance;
    private static final Object sLock = new Object();

    private Context context;
    private Resources resources;
    private NslDao nslDao;
    private ProfileDao profileDao;
    private SharedPreferencesWrapper sharedPreferences;
    private VoiceOverDao voiceOverDao;
    private FacebookDao facebookDao;
    private TwitterDao twitterDao;
    private QqDao qqDao;
    private WeiboDao sinaWeiboDao;
    private NikeServiceHostConfiguration hostConfiguration;

    public static TrackManager getInstance(Context context) {
        if (sInstance != null) {
            return sInstance;
        }
        synchronized (sLock) {
            if (sInstance != null) {
                return sInstance;
            }
            // The application context is used so the shared instance does not hold on to an
            // Activity; it is not stored in the context field, so init is still needed.
            sInstance = new TrackManager(context.getApplicationContext());
            return sInstance;
        }
    }

    public TrackManager(Context ctx) {
        OnePlusNikePlusApplication.getSharedPrefs(ctx);
        resources = ctx.getResources();
        nslDao = NslDao.getInstance(ctx);
        profileDao = ProfileDao.getInstance(ctx);
        sharedPreferences = SharedPreferencesWrapper.getInstance(ctx);
        voiceOverDao = VoiceOverDao.getInstance(ctx);
        facebookDao = FacebookDao.getInstance(ctx);
        twitterDao = TwitterDao.getInstance(ctx);
        qqDao = QqDao.getInstance(ctx);
        sinaWeiboDao = WeiboDao.getInstance(ctx);
        hostConfiguration = NikeServiceHostConfiguration.getInstance(ctx);
    }

    public void init(Context ctx) {
        context = ctx;
        configureAppMeasurement(ctx);
    }

    /**
     * Builds a debug string like "om: [n.click:x>y,n.loginstatus:logged in,]", with a trailing
     * comma and keys in Hashtable order.
     */
    private String printOmniture(Hashtable<String, Object> data) {
        final StringBuilder sb = new StringBuilder();
        sb.append("om: [");
        for (String key : data.keySet()) {
            sb.append(key).append(":").append(data.get(key)).append(",");
        }
        sb.append("]");

        return sb.toString();
    }

    /**
     * Always adds n.loginstatus, and adds n.upmid only when logged in; a logged-out call leaves
     * any n.upmid already in the map untouched.
     */
    private void omnitureIsLoggedIn(Hashtable<String, Object> omData) {
        if (nslDao.isLoggedIn()) {
            omData.put("n.loginstatus", "logged in");
            omData.put("n.upmid", nslDao.getUPMId());
        } else {
            omData.put("n.loginstatus", "not logged in");
        }
    }

    /**
     * Sends nothing: it only adds login status and sets the app state, e.g. page "in_run" becomes
     * the prefix plus ">in_run"; the caller must call track afterwards.
     */
    private void omTrack(Hashtable<String, Object> omData, String pageName) {
        final ADMS_Measurement measurement = getMeasurement();

        omnitureIsLoggedIn(omData);
        measurement.setAppState(resources.getString(R.string.om_pageNamePrefix) + ">" + pageName);
    }

    private String getRunType(RunChallenge run) {
        RunType type = run.getType();
        // A goal with a non-zero value turns the type into a challenge label, e.g. DISTANCE gives
        // challenge_beat_farthest; without one, the enum name is lowercased with Locale.US, so
        // DISTANCE gives "distance" whatever the device locale.
        if (run.getGoal() != null && run.getGoal().value != 0) {
            if (RunType.DISTANCE.equals(type)) {
                return "challenge_beat_farthest";
            } else if (RunType.TIMED.equals(type)) {
                return "challenge_beat_longest";
            } else if (RunType.PACE.equals(type)) {
                return "pace";
            } else {
                return "basic";
            }
        } else {
            return type.name().toLowerCase(Locale.US);
        }

    }

    public void trackRun(RunConfiguration configuration, String serviceName, String providerKey, String providerValue, boolean isStart) {
        final ADMS_Measurement measurement = getMeasurement();
        Hashtable<String, Object> omData = new Hashtable<String, Object>();

        omnitureIsLoggedIn(omData);
        omTrack(omData, "in_run");
        // The provider pair is added on every call, start or not, and overwrites an earlier value
        // under the same key.
        omData.put(providerKey, providerValue);

        // Settings strings are sent only on the start event; later calls carry just the login
        // status and the provider pair.
        if (isStart) {
            String notification = "friend request:" + (sharedPreferences.getFriendPushNotificationsEnabled() ? ON : OFF) + "|" +
                    "challenges" + ":" + (sharedPreferences.getGamesPushNotificationsEnabled() ? ON : OFF);

            omData.put("r.notificationssettings", notification);

            // E.g. an outdoor distance run with no goal, level colors shown and cheers off reads
            // "run type:distance|location:outdoors|music:" plus the service name, then the
            // orientation, then "|color:on|cheers:off".
            String settings = "run type:" + getRunType(configuration.challenge) + "|" +
                    "location" + ":" + (configuration.isIndoorRun ? "indoors" : "outdoors") + "|" +
                    "music" + ":" + serviceName + "|" +
                    "orientation" + ":" + sharedPreferences.getScreenOrientation().name().toLowerCase(Locale.ENGLISH) + "|" +
                    "color" + ":" + (showLevels() ? ON : OFF) + "|" +
                    "cheers" + ":" + (facebookDao.isCheersOn() ? ON : OFF);

            omData.put("r.runsettings", settings);

            // LIFE_CYCLE_TRACKING is a constant true, so the four settings groups are always added
            // at start.
            if (LIFE_CYCLE_TRACKING) {
                addAccountSettingsToContextData(omData);
                addFeedbackSettingsToContextData(omData);
                addAppSettingsToContextData(omData);
                addShareSettingsToContextData(omData);
            }
        }
        Log.d(TAG, "Omniture object: " + printOmniture(omData));
        measurement.track(omData);

        // Clears the events on the shared measurement instance after this send.
        measurement.setEvents("");

        trackBreadcrumbs("in_run");
    }

    /**
     * Each add*ToContextData method writes one pipe-joined string under its own key and returns
     * the same map, so calls can be chained.
     */
    public Hashtable<String, Object> addAccountSettingsToContextData(Hashtable<String, Object> omData) {
        String accountSettings = "units of measure" + ":" + profileDao.getDistanceUnit().name() + "|" +
                "gender" + ":" + profileDao.getGender();
        omData.put("r.accountsettings", accountSettings);
        return omData;
    }

    public Hashtable<String, Object> addAppSettingsToContextData(Hashtable<String, Object> omData) {
        String appSettings = "countdown" + ":" + sharedPreferences.getRunCountDownTime() + "|" +
                "pause" + ":" + (sharedPreferences.getPauseOnIncomingCalls() ? ON : OFF) + "|" +
                "music_run_controls" + ":" + (sharedPreferences.getMusicTiedToRunControls() ? ON : OFF) + "|" +
                "pause_indicator" + ":" + (sharedPreferences.getPauseInRunAlert() ? ON : OFF);
        omData.put("r.appsettings", appSettings);
        return omData;
    }

    public Hashtable<String, Object> addFeedbackSettingsToContextData(Hashtable<String, Object> omData) {
        // Mixes voice-over settings with the milestones flag from shared preferences.
        String feedbackSettings = "gender" + ":" + voiceOverDao.getGender().name() + "|" +
                "time" + ":" + (voiceOverDao.isTimeFeedbackEnabled() ? ON : OFF) + "|" +
                "distance" + ":" + (voiceOverDao.isDistanceFeedbackEnabled() ? ON : OFF) + "|" +
                "pace" + ":" + (voiceOverDao.isPaceFeedbackEnabled() ? ON : OFF) + "|" +
                "milestones" + ":" + (sharedPreferences.isAttaboyEnabled() ? ON : OFF) + "|" +
                "frequency" + ":" + getAudioFeedbackFrequencyValue();
        omData.put("r.feedbacksettings", feedbackSettings);
        return omData;
    }

    public Hashtable<String, Object> addShareSettingsToContextData(Hashtable<String, Object> omData) {
        // Privacy is sent as the raw enum name, unlike the on/off flags.
        String shareSettings = "pace" + ":" + (facebookDao.includePace() ? ON : OFF) + "|" +
                "map share" + ":" + (facebookDao.isMapShareEnabled() ? ON : OFF) + "|" +
                "facebook share" + ":" + (facebookDao.isAutoShareEnabled() ? ON : OFF) + "|" +
                "twitter share" + ":" + (twitterDao.isAutoShareEnabled() ? ON : OFF) + "|" +
                "qq share" + ":" + (qqDao.isAutoShareEnabled() ? ON : OFF) + "|" +
                "sina weibo share" + ":" + (sinaWeiboDao.isAutoShareEnabled() ? ON : OFF) + "|" +
                "privacy" + ":" + profileDao.getGlobalPrivacy().name();
        omData.put("r.sharesettings", shareSettings);
        return omData;
    }

    public Hashtable<String, Object> addGoogleFitConnectionStatusToContextData(Hashtable<String, Object> omData) {
        // Reads the raw SharedPreferences flag and reports disconnected when it was never set.
        boolean isConnected = sharedPreferences.get().getBoolean("google_fit_connected", false);
        omData.put("n.googlefit", (isConnected) ? "connected" : "disconnected");
        return omData;
    }

    public Hashtable<String, Object> addShealthConnectionStatusToContextData(Hashtable<String, Object> omData) {
        // The preference key here is the same string as the context-data key.
        boolean isConnected = sharedPreferences.get().getBoolean("n.shealth", false);
        omData.put("n.shealth", (isConnected) ? "connected" : "disconnected");
        return omData;
    }

    private boolean showLevels() {
        int showLevels = profileDao.getShowLevelState();
        // Any state other than SHOW_LEVEL_STATE_NO_SHOW counts as shown and is reported as
        // color:on.
        if (showLevels != Constants.SHOW_LEVEL_STATE_NO_SHOW) {
            return true;
        } else {
            return false;
        }
    }

    private ADMS_Measurement getMeasurement() {
        // context is null until init runs.
        return ADMS_Measurement.sharedInstance(context);
    }

    /**
     * Sends a page whose only context data is the login status.
     */
    public void trackPage(String pageName) {
        trackPage(pageName, new Hashtable<String, Object>());
    }

    public void trackPage(String pageName, String omKey, String omValue) {
        Hashtable<String, Object> omData = new Hashtable<String, Object>();
        omData.put(omKey, omValue);
        trackPage(pageName, omData);
    }

    /**
     * The given map is changed in place: login status is added before it is sent.
     */
    public void trackPage(String pageName, Hashtable<String, Object> omData) {
        final ADMS_Measurement measurement = getMeasurement();

        omTrack(omData, pageName);
        measurement.track(omData);
        Log.d(TAG, String.format("Omniture page: [%s] %s", pageName, printOmniture(omData)));

        // Every page send also leaves a breadcrumb with the raw page name, without the prefix.
        trackBreadcrumbs(pageName);
    }

    public void trackBreadcrumbs(String breadcrumb) {
        Crittercism.leaveBreadcrumb(breadcrumb);
    }

    public void trackLink(String linkName) {
        trackLink(linkName, null, null);
    }

    public void trackLink(String linkName, String omKey, String omValue) {
        final ADMS_Measurement measurement = getMeasurement();
        Hashtable<String, Object> omCustomData = new Hashtable<String, Object>();
        // Link clicks put the same prefix>name form under n.click instead of setting the app
        // state.
        omCustomData.put("n.click", resources.getString(R.string.om_pageNamePrefix) + ">" + linkName);

        // The pair is added only when omKey is non-null; the one-argument overload passes null to
        // skip it.
        if (omKey != null) {
            omCustomData.put(omKey, omValue);
        }
        // Only the custom data map is passed, with link type "o" and the other arguments null.
        measurement.trackLink(null, "o", null, omCustomData, null);
        Log.d(TAG, String.format("Omniture link: [%s] %s", linkName, printOmniture(omCustomData)));

        trackBreadcrumbs(linkName);
    }

    public void trackEventShare(String omKey, String omValue, String shareIdBase) {
        Hashtable<String, Object> omData = new Hashtable<String, Object>();

        // E.g. base "facebook" sends n.sharetype "facebook:share:running app" on page
        // "facebook>signin".
        omData.put("n.sharetype", shareIdBase + ":share:running app");
        omData.put(omKey, omValue);
        trackPage(shareIdBase + ">signin", omData);
    }

    /**
     * Returns the feedback frequency type name, prefixed with "set_" for time or distance.
     */
    private String getAudioFeedbackFrequencyValue() {

        FeedbackFrequency.Type type = voiceOverDao.getFeedbackFrequency().getType();

        String frequency = type.name();
        if (type.equals(FeedbackFrequency.Type.TIME) || type.equals(FeedbackFrequency.Type.DISTANCE)) {
            frequency = "set_" + type.name();
        }

        return frequency;

    }

    // Shortcut for life cycle start
    public void startActivity(Activity activity) {
        getMeasurement().startActivity(activity);
    }

    // Shortcut for life cycle stop
    public void stopActivity() {
        getMeasurement().stopActivity();
    }

    public void configureAppMeasurement(Context ctx) {
        ADMS_Measurement adobeMeasurement = getMeasurement();

        // The visitor ID must be set before setPersistentContext runs, because that method reads
        // it back into n.appvisitorid.
        adobeMeasurement.setVisitorID(Installation.id(ctx));

        String s_account, s_trackingServer;
        // If in debug mode, send Omniture data to QA report suite, otherwise send to production report suite
        if (hostConfiguration.get().isOmnitureDebug()) {
            // Debug mode pairs the dev report suite with the plain server string and, below, SSL
            // off; otherwise the production suite, the SSL server and SSL on.
            adobeMeasurement.setDebugLogging(true);
            s_account = resources.getString(R.string.om_report_suite_dev);
            s_trackingServer = resources.getString(R.string.om_server);
        } else {
            adobeMeasurement.setDebugLogging(false);
            s_account = resources.getString(R.string.om_report_suite);
            s_trackingServer = resources.getString(R.string.om_ssl_server);
        }

        adobeMeasurement.configureMeasurement(s_account, s_trackingServer);

        // SSL should be disabled on QA only
        if (hostConfiguration.get().isOmnitureDebug()) {
            adobeMeasurement.setSSL(false);
        } else {
            adobeMeasurement.setSSL(true);
        }

        // The report suite name doubles as the app section.
        adobeMeasurement.setAppSection(s_account);

        adobeMeasurement.setChannel(resources.getString(R.string.om_channel));
        adobeMeasurement.setCurrencyCode("USD");
        adobeMeasurement.setOfflineTrackingEnabled(true);

        setPersistentContext(adobeMeasurement, s_account);
    }

    public void setPersistentContext(ADMS_Measurement adobeMeasurement, String s_account) {
        // Collects fixed device and app values once, at configuration time.
        Hashtable<String, Object> cache = new Hashtable<String, Object>();

        cache.put("n.division", "digital sport");
        cache.put("n.appname", resources.getString(R.string.om_suiteName));
        cache.put("n.sdkversion", resources.getString(R.string.om_sdk_version));
        // Language comes from the default locale, while country comes from the resources
        // configuration and is lowercased, e.g. a US configuration gives "us".
        cache.put("n.language", Locale.getDefault().getLanguage());
        cache.put("n.country", resources.getConfiguration().locale.getCountry().toLowerCase(Locale.ENGLISH));
        cache.put("n.appvisitorid", adobeMeasurement.getVisitorID());
        // Reported as "manufacturer:X|model:Y" from the Build fields.
        cache.put("n.device", "manufacturer" + ":" + Build.MANUFACTURER + "|" + "model" + ":" + Build.MODEL);

        adobeMeasurement.setPersistentContextData(cache);
    }
}
