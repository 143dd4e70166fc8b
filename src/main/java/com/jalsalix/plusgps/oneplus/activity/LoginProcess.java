/*
 * Runs the post-login data refresh in two stages: a profile-summary fetch from the server comes
 * first, and only when it succeeds does a parallel group of eight tasks start (challenges, friends
 * with leaderboard, social, widget settings, full profile, games, in-app notifications, coach
 * templates). Each task reports back through a TaskCompleteListener. The group records every
 * result and tells the caller once all eight have answered, posting that final callback through a
 * Handler. A first-stage failure goes straight to the caller and the group is not started. Several
 * tasks do their work on a fresh thread via executeAynsc, so callbacks can arrive on different
 * threads.
 */
package com.jalsalix.plusgps.oneplus.activity;

import android.content.Context;
import android.os.Handler;

import com.jalsalix.plusgps.dataprovider.ChallengeProvider;
import com.jalsalix.plusgps.dataprovider.CoachProvider;
import com.jalsalix.plusgps.dataprovider.ProfileProvider;
import com.jalsalix.plusgps.dataprovider.RunProvider;
import com.jalsalix.plusgps.dataprovider.SocialProvider;
import com.jalsalix.plusgps.friends.UserFriendsProvider;
import com.jalsalix.plusgps.model.challenge.RunChallenge;
import com.jalsalix.plusgps.model.friend.UserContact;
import com.jalsalix.plusgps.model.run.Profile;
import com.jalsalix.plusgps.model.run.ProfileStats;
import com.jalsalix.plusgps.preference.SharedPreferencesWrapper;
import com.jalsalix.plusgps.running.RequestExecutor;
import com.jalsalix.plusgps.running.RequestResponse;
import com.jalsalix.plusgps.running.database.HitType;
import com.jalsalix.plusgps.running.database.ResultListener;
import com.jalsalix.plusgps.running.games.model.Game;
import com.jalsalix.plusgps.running.games.provider.GamesProvider;
import com.jalsalix.plusgps.running.games.spice.RunningSpiceManager;
import com.jalsalix.plusgps.running.leaderboard.LeaderboardFetchTask;
import com.jalsalix.plusgps.running.notifications.model.json.NotificationListResponse;
import com.jalsalix.plusgps.running.notifications.provider.NotificationsProvider;
import com.jalsalix.plusgps.util.TimeFormatUtil;
import com.jalsalix.plusgps.widget.WidgetProvider;
import com.jalsalix.temp.Log;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Every call to start builds new task objects and replaces afterProfileTaskGroup, while the
 * provider instances fetched in the constructor are shared by all inner tasks.
 */
public class LoginProcess {
    private final static String TAG = LoginProcess.class.getSimpleName();

    /**
     * Assigned in buildLoginProcessTasks and read by the first stage's success callback, so it
     * must be set before the profile-summary task executes, which start ensures by building
     * everything first.
     */
    ParallelTaskGroup afterProfileTaskGroup;
    ProfileProvider profileProvider;
    ChallengeProvider challengeProvider;
    RunProvider runProvider;
    SharedPreferencesWrapper settings;
    WidgetProvider widgetProvider;
    SocialProvider socialProvider;
    /**
     * Built without a Looper argument, so it binds to the Looper of the thread that constructs
     * LoginProcess (that thread needs one); the group's final callbacks are posted there.
     */
    Handler handler = new Handler();
    private UserFriendsProvider friendsProvider;
    private CoachProvider coachProvider;
    private GamesProvider gamesProvider;
    private LeaderboardFetchTask leaderboardFetchTask;
    private NotificationsProvider notificationsProvider;
    private Context context;
    private RunningSpiceManager spiceManager;

    /**
     * Context is kept for CoachTask, and spiceManager is handed to the games and notifications
     * fetches.
     */
    public LoginProcess(final Context context, final RunningSpiceManager spiceManager) {
        profileProvider = ProfileProvider.getInstance(context);
        challengeProvider = ChallengeProvider.getInstance(context);
        runProvider = RunProvider.getInstance(context);
        settings = SharedPreferencesWrapper.getInstance(context);
        widgetProvider = WidgetProvider.getInstance(context);
        friendsProvider = UserFriendsProvider.getInstance(context);
        coachProvider = CoachProvider.getInstance(context);
        socialProvider = SocialProvider.getInstance(context);
        gamesProvider = GamesProvider.getInstance(context);
        leaderboardFetchTask = LeaderboardFetchTask.getInstance(context);
        notificationsProvider = NotificationsProvider.getInstance(context);
        this.spiceManager = spiceManager;
        this.context = context;
    }

    /**
     * Builds the whole chain but triggers only the first stage; the group is started from that
     * stage's success callback.
     */
    public void start(final TaskCompleteListener listener) {
        ProfileSummaryTask task = buildLoginProcessTasks(listener);
        task.execute();
    }

    private ProfileSummaryTask buildLoginProcessTasks(final TaskCompleteListener listener) {
        // First-stage listener: an error is forwarded to the caller unchanged and on the thread it
        // arrives on, while success starts the group instead of notifying the caller.
        ProfileSummaryTask task = new ProfileSummaryTask(new TaskCompleteListener() {
            @Override
            public void onError(Task task, Exception exception) {
                listener.onError(task, exception);
            }

            @Override
            public void onComplete(Task task) {
                afterProfileTaskGroup.execute();
            }
        });
        // This list order is not the start order, because the group stores its tasks as HashMap
        // keys and starts them in the map's iteration order.
        List<Task> list = new Vector<>();
        list.add(new ChallengesTask());
        list.add(new FriendsTask());
        list.add(new SocialTask());
        list.add(new WidgetSettingsTask());
        list.add(new ProfileTask());
        list.add(new GamesTask());
        list.add(new InAppNotificationTask());
        list.add(new CoachTask());

        // The group's outcome is the caller's only success signal; both outcomes are posted to
        // handler so the caller runs on the Looper thread, not on whichever worker thread finished
        // last.
        afterProfileTaskGroup = new ParallelTaskGroup(new TaskCompleteListener() {
            @Override
            public void onError(final Task task, final Exception exception) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(task, exception);
                    }
                });
            }

            @Override
            public void onComplete(final Task task) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete(task);
                    }
                });
            }
        }, list);

        return task;
    }

    /**
     * A step signals its end through completeListener; the group swaps in itself via
     * setCompleteListener before execute, which is why grouped tasks can use the no-argument
     * constructor.
     */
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

        /**
         * Starts a new unpooled thread per call, so any callback made inside the runnable runs on
         * that thread.
         */
        public void executeAynsc(final Runnable runnable) {
            new Thread(runnable).start();
        }
    }

    public interface TaskCompleteListener {
        public void onComplete(Task task);

        public void onError(Task task, Exception exception);
    }

    /**
     * First stage: only the fact that the summary call succeeded matters here; the returned
     * Profile is not used.
     */
    public class ProfileSummaryTask extends Task implements com.jalsalix.plusgps.dataprovider.ResultListener<Profile> {

        public ProfileSummaryTask(TaskCompleteListener listener) {
            super(listener);
        }

        @Override
        public void execute() {
            profileProvider.getProfileSummaryFromServer(this);
        }

        @Override
        public void onResponse(Profile profile) {
            completeListener.onComplete(this);
        }

        @Override
        public void onFailure(int errorCode) {
            // The numeric error code survives only inside the exception message.
            completeListener.onError(this, new RuntimeException("Exection retrieving profile from server: " + errorCode));
        }
    }

    public class ChallengesTask extends Task {

        @Override
        public void execute() {
            executeAynsc(new Runnable() {
                @Override
                public void run() {
                    // Challenges are loaded and updated from the current stats before getNext
                    // picks one, and the profile is saved only after that challenge is attached to
                    // it.
                    ProfileStats profileStats = profileProvider.getProfileStats();
                    challengeProvider.loadChallenges(profileStats);
                    challengeProvider.update(profileStats);
                    RunChallenge challenge = challengeProvider.getNext(null);
                    profileProvider.getProfile().setCurrentChallenge(challenge);
                    profileProvider.saveProfile();
                    // Reported from the worker thread; the group's callbacks are synchronized for
                    // this.
                    completeListener.onComplete(ChallengesTask.this);
                }
            });
        }
    }


    public class WidgetSettingsTask extends Task {

        @Override
        public void execute() {
            executeAynsc(new Runnable() {
                @Override
                public void run() {
                    // Stays 0 when there is no last run or it has no date, so the setting is
                    // always written.
                    float lastRunTime = 0;
                    if (runProvider != null && runProvider.getLastRun() != null &&
                            runProvider.getLastRun().getDate() != null) {
                        lastRunTime = TimeFormatUtil.getLastRunLapseFormat(runProvider.getLastRun().getDate());
                    }
                    settings.setTimeInMSOfLastRun(lastRunTime);
                    // Unlike lastRunTime, this reads the profile and its stats with no null
                    // checks, so both must already exist.
                    float distance = profileProvider.getProfile().getProfileStats().getDistance();
                    settings.setTotalDistance(distance);
                    // Widgets refresh only after both settings are written, so they read the new
                    // values.
                    widgetProvider.updateAll();
                    completeListener.onComplete(WidgetSettingsTask.this);
                }
            });

        }
    }

    /**
     * Starts every child at once and, by becoming each child's listener, collects their results in
     * taskList until none is pending.
     */
    public class ParallelTaskGroup extends Task implements TaskCompleteListener {

        private static final int STATUS_PENDING = 0;
        private static final int STATUS_OK = 1;
        private static final int STATUS_ERROR = 2;
        /**
         * Keyed by the task objects; Task does not override equals or hashCode, so each instance
         * is its own key and a task added twice would be held once.
         */
        private Map<Task, Integer> taskList = new HashMap<>();
        /**
         * Only the most recent error is kept; an earlier one is overwritten.
         */
        private Exception lastError;

        public ParallelTaskGroup(TaskCompleteListener completeListener, List<Task> tasks) {
            super(completeListener);
            for (Task task : tasks) {
                taskList.put(task, STATUS_PENDING);
            }
        }

        @Override
        public void execute() {
            // Tasks that report synchronously, such as GamesTask and CoachTask, call onComplete
            // while this loop is still iterating; that only replaces the value of an existing key,
            // which HashMap does not count as a structural change, so iteration continues.
            Iterator<Task> iterator = taskList.keySet().iterator();
            while (iterator.hasNext()) {
                Task task = iterator.next();
                task.setCompleteListener(this);
                task.execute();
            }
        }

        @Override
        public synchronized void onComplete(Task task) {
            taskList.put(task, STATUS_OK);
            checkForCompletion();
        }

        @Override
        public synchronized void onError(Task task, Exception exception) {
            taskList.put(task, STATUS_ERROR);
            lastError = exception;
            checkForCompletion();
        }

        /**
         * Any pending task ends the check early, so nothing is reported until the last task
         * answers; e.g. with seven OK and one ERROR, the final callback finds no PENDING,
         * hasErrors is true, and the caller gets onError with lastError.
         */
        private void checkForCompletion() {
            Iterator<Task> iterator = taskList.keySet().iterator();
            boolean hasErrors = false;
            while (iterator.hasNext()) {
                Task t = iterator.next();
                Integer status = taskList.get(t);
                Log.d(TAG, "Task: " + t.getClass().getSimpleName() + " Status: " + status);
                // Unboxing cannot meet null here, since every key was given a status in the
                // constructor.
                if (status == STATUS_ERROR) {
                    hasErrors = true;
                }
                if (status == STATUS_PENDING) {
                    return;
                }
            }
            if (!hasErrors)
                completeListener.onComplete(this);
            else {
                completeListener.onError(this, lastError);
            }

        }
    }

    /**
     * The full profile is fetched on a new thread; on success updateMyself runs before the task
     * reports, so it has finished by the time the task counts as complete.
     */
    public class ProfileTask extends Task implements com.jalsalix.plusgps.dataprovider.ResultListener<Profile> {

        @Override
        public void execute() {
            executeAynsc(new Runnable() {
                @Override
                public void run() {
                    profileProvider.getProfileFromServer(ProfileTask.this, true);
                }
            });
        }

        @Override
        public void onResponse(Profile profile) {
            friendsProvider.updateMyself();
            completeListener.onComplete(this);
        }

        @Override
        public void onFailure(int errorCode) {
            // The provider's error code is not passed on.
            completeListener.onError(this, new RuntimeException("Error retrieving user Profile"));
        }
    }

    /**
     * Chains two requests: the friends list, then a forced leaderboard fetch; the task completes
     * only when the leaderboard reports an update.
     */
    public class FriendsTask extends Task
            implements RequestExecutor.RequestExecutorListener<List<UserContact>>, LeaderboardFetchTask.OnLeaderboardUpdateListener {

        @Override
        public void execute() {
            friendsProvider.fetchNikeFriends(this, null);
        }

        @Override
        public void handleRequestListener(RequestResponse<List<UserContact>> requestResponse) {
            if (requestResponse.isOk()) {
                // Registered before execute so an update raised by this fetch reaches the task.
                leaderboardFetchTask.addLeaderboardUpdateListeners(this);
                leaderboardFetchTask.execute(true);
            } else {
                // A failed friends request ends the task without fetching the leaderboard.
                completeListener.onError(this, requestResponse.exception);
            }
        }

        @Override
        public void onLeaderboardFetchingStart() {
        }

        @Override
        public void onLeaderboardUpdated() {
            // Unregisters first so later leaderboard updates cannot complete this task again.
            leaderboardFetchTask.removeLeaderboardUpdateListeners(this);
            completeListener.onComplete(this);
        }
    }

    public class SocialTask extends Task {

        @Override
        public void execute() {
            executeAynsc(new Runnable() {
                @Override
                public void run() {
                    // Both calls run in order on one worker thread and the task completes after
                    // both return; this task has no error path.
                    socialProvider.connectToExternalNetworks();
                    socialProvider.getTokensFromNSL();
                    completeListener.onComplete(SocialTask.this);
                }
            });
        }
    }


    public class InAppNotificationTask extends Task implements RequestListener<NotificationListResponse> {

        @Override
        public void execute() {
            // Completion is reported as soon as the request is issued, not when it answers; the
            // response is persisted later in onRequestSuccess, and a failure is only logged, so
            // this task cannot fail the group.
            notificationsProvider.fetchNotificationsFromServer(spiceManager, this);
            completeListener.onComplete(this);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.e(TAG, "Failed to load games from the server");
        }

        @Override
        public void onRequestSuccess(NotificationListResponse notificationListResponse) {
            notificationsProvider.persist(notificationListResponse);
            Log.d(TAG, "InAppNotificationTask:onRequestSuccess");
        }
    }

    public class GamesTask extends Task implements ResultListener<List<Game>> {

        @Override
        public void execute() {
            // As with notifications, the task completes once the request is issued; onResponse and
            // onFailure only log.
            gamesProvider.getGames(spiceManager, this);
            completeListener.onComplete(this);
        }

        @Override
        public void onResponse(List<Game> response, HitType hitType) {
            // Only a response marked as coming from the server is logged.
            if (hitType == HitType.SERVER) {
                Log.d(TAG, "Games loaded correctly");
            }
        }

        @Override
        public void onFailure(Exception exception) {
            Log.e(TAG, "Failed to load games from the server");
        }
    }

    public class CoachTask extends Task {

        @Override
        public void execute() {
            // Runs on the thread calling the group's execute, with null as the second argument,
            // and completes right after.
            coachProvider.createSegmentTemplates(context, null);
            completeListener.onComplete(this);
        }
    }
}
