/*
 * Signs the user out and returns the app to an anonymous state in one LogoutTask: it clears
 * notifications and settings, ends social and fitness links, swaps in an anonymous profile with
 * its first challenge, refreshes widgets and clears the image cache. It then backs up coach
 * programs on the main thread through a chain of callbacks. Only when that chain ends does it
 * report completion, and then it deletes the file cache on external storage.
 */
package com.jalsalix.plusgps.oneplus.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.dataprovider.ChallengeProvider;
import com.jalsalix.plusgps.dataprovider.CoachProvider;
import com.jalsalix.plusgps.dataprovider.GFITProvider;
import com.jalsalix.plusgps.dataprovider.OnePlusNikePlusApplication;
import com.jalsalix.plusgps.dataprovider.ProfileProvider;
import com.jalsalix.plusgps.dataprovider.SocialProvider;
import com.jalsalix.plusgps.dataaccess.entity.coach.ProgramEntity;
import com.jalsalix.plusgps.model.social.SocialNetwork;
import com.jalsalix.plusgps.preference.SharedPreferencesWrapper;
import com.jalsalix.plusgps.running.database.HitType;
import com.jalsalix.plusgps.running.database.ResultListener;
import com.jalsalix.plusgps.running.games.spice.RunningSpiceManager;
import com.jalsalix.plusgps.running.version.provider.VersionProvider;
import com.jalsalix.plusgps.util.ImageManager;
import com.jalsalix.plusgps.widget.WidgetProvider;
import com.jalsalix.temp.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class LogoutProcess {
    private final static String TAG = LogoutProcess.class.getSimpleName();

    private ProfileProvider profileProvider;
    private SharedPreferencesWrapper settings;
    private WidgetProvider widgetProvider;
    private ChallengeProvider challengeProvider;
    private SocialProvider socialProvider;
    private NslDao nslDao;
    private ImageManager imageManager;
    private VersionProvider versionProvider;
    private OnePlusNikePlusApplication onePlusApplication;
    private Context context;
    CoachProvider coachProvider;
    private GFITProvider gfitProvider;
    /**
     * Bound to the main Looper taken from context, so backupPrograms runs on the main thread
     * whichever thread calls start.
     */
    private Handler mainHandler;

    public LogoutProcess(final Context context) {
        profileProvider = ProfileProvider.getInstance(context);
        challengeProvider = ChallengeProvider.getInstance(context);
        settings = SharedPreferencesWrapper.getInstance(context);
        widgetProvider = WidgetProvider.getInstance(context);
        socialProvider = SocialProvider.getInstance(context);
        nslDao = NslDao.getInstance(context);
        imageManager = ImageManager.getInstance(context);
        onePlusApplication = OnePlusNikePlusApplication.getInstance(context);
        versionProvider = VersionProvider.getInstance(context);
        coachProvider = CoachProvider.getInstance(context);
        gfitProvider = GFITProvider.getInstance(context);
        this.context = context;
        mainHandler = new Handler(context.getMainLooper());
    }

    /**
     * The synchronous steps of execute run on the caller's thread; only the backup stage is posted
     * elsewhere.
     */
    public void start(TaskCompleteListener listener) {
        Log.d(TAG, "Logging out...");
        new LogoutTask(listener).execute();
    }

    public abstract class Task {
        protected TaskCompleteListener completeListener;

        public Task() {

        }

        public Task(TaskCompleteListener listener) {
            completeListener = listener;
        }

        public void setCompleteListener(TaskCompleteListener listener) {
            completeListener = listener;
        }

        public abstract void execute();

        public void executeAynsc(final Runnable runnable) {
            new Thread(runnable).start();
        }
    }

    public interface TaskCompleteListener {
        public void onComplete(Task task);

        public void onError(Task task, Exception exception);
    }

    public class LogoutTask extends Task {

        public LogoutTask(TaskCompleteListener listener) {
            super(listener);
        }

        @Override
        public void execute() {
            removeNotifications();
            resetSettings();
            socialProvider.logoutFacebook(null);
            onePlusApplication.logout();
            gfitProvider.disableGoogleFit();
            // Created before challenges load, so the challenges are built from the anonymous
            // profile's stats and its first challenge becomes current.
            profileProvider.createAnonymousProfile();
            challengeProvider.loadChallenges(profileProvider.getProfileStats());
            profileProvider.getProfile().setCurrentChallenge(challengeProvider.getFirst());
            socialProvider.disconnect(SocialNetwork.TWITTER, null);
            widgetProvider.updateAll();
            imageManager.clearCache();
            // Completion and file-cache deletion wait for the backup; onFailure forwards to
            // onResponse with nulls, so a failed backup still completes the logout.
            backupPrograms(new ResultListener<String>() {
                @Override
                public void onResponse(String s, HitType hitType) {
                    // The caller is told before the directory delete runs.
                    completeListener.onComplete(LogoutTask.this);
                    deleteFileCache();
                }

                @Override
                public void onFailure(Exception e) {
                    onResponse(null, null);
                }
            });
        }
    }

    private void backupPrograms(final ResultListener<String> resultListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A fresh spice manager per backup, stopped in the final listener if it was
                // started.
                final RunningSpiceManager manager = new RunningSpiceManager();
                // Backs up unsynced programs first, then any single pending program from the
                // cache; a failure at the first step is handled like success and continues to the
                // second.
                coachProvider.backupUnsyncdPrograms(manager, new ResultListener<String>() {
                    @Override
                    public void onResponse(String s, HitType hitType) {
                        ResultListener<String> listener = new ResultListener<String>() {
                            @Override
                            public void onResponse(String s, HitType hitType) {
                                if (manager.isStarted()) {
                                    manager.shouldStop();
                                }
                                resultListener.onResponse(s, hitType);
                            }

                            @Override
                            public void onFailure(Exception e) {
                                onResponse(null, null);
                            }
                        };
                        // Read synchronously; null means nothing is pending, so the chain finishes
                        // at once with null values.
                        ProgramEntity programEntity = coachProvider.getPendingProgramFromCacheSync();
                        if (programEntity == null) {
                            listener.onResponse(null, null);
                        } else {
                            coachProvider.backupProgram(programEntity, manager, listener);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        onResponse(null, null);
                    }
                });
            }
        });
    }

    protected void resetSettings() {
        // The active host is read before settings.clear() and written back after it, so it
        // outlives the reset while the other settings are dropped.
        String activeHost = nslDao.getActiveHost();
        settings.clear();
        nslDao.setActiveHost(activeHost);
        versionProvider.setVersionSent(false);
    }

    private void removeNotifications() {
        // Cancels two notifications by their ids; any others stay.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1);
        notificationManager.cancel(3);
    }

    /**
     * Clear all images and cache files.
     */
    final void deleteFileCache() {
        // An IOException is only logged, so a failed delete does not affect the logout already
        // reported.
        try {
            // A fixed-name directory directly under the external storage root; deleteDirectory
            // removes it with all its contents.
            File delDir = new File(Environment.getExternalStorageDirectory(), "nikeplusgps");
            FileUtils.deleteDirectory(delDir);
        } catch (IOException e) {
            Log.e(TAG, "Cannot empty cache directory");
        }
    }
}
