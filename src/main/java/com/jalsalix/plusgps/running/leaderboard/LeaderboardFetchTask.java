package com.jalsalix.plusgps.running.leaderboard;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalsalix.plusgps.common.net.BackgroundFetchTask;
import com.jalsalix.plusgps.friends.UserFriendsProvider;
import com.jalsalix.temp.Log;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * This class is responsible for the management of the {@link LeaderboardBackgroundFetchTask}.
 */
public class LeaderboardFetchTask extends BackgroundFetchTask
{
    private static final String TAG = LeaderboardFetchTask.class.getSimpleName();

    // Sync objects
    private static final Object sLock = new Object();

    // Singleton instance
    private static volatile LeaderboardFetchTask sInstance;

    /**
     * Method to get the reference to singleton instance of this class.
     *
     *  @param context
     *  @return LeaderboardFetchTask
     */
    public static LeaderboardFetchTask getInstance(Context context)
    {
        // The unlocked check returns an existing instance without taking the lock. The second
        // check under sLock stops two threads that both saw null from each building an instance.
        if (sInstance != null)
        {
            return sInstance;
        }
        synchronized (sLock)
        {
            if (sInstance != null)
            {
                return sInstance;
            }
            // Only the application context is kept, so the singleton never holds the Activity or
            // other short-lived context the caller passed in.
            sInstance = new LeaderboardFetchTask(context.getApplicationContext());
            return sInstance;
        }
    }

    // Posts notifications on the main thread.
    private Handler handler = new Handler(Looper.getMainLooper());

    private Context mContext;

    // Listeners notified about leaderboard fetching and updates.
    Set<OnLeaderboardUpdateListener> leaderboardUpdateListeners;

    /**
     * Constructor
     * @param context
     */
    private LeaderboardFetchTask(Context context)
    {
        // 2 * 60 * 1000 = 120000 ms, which is two minutes, passed as the first superclass
        // argument.
        super(2 * 60 * 1000, context);
        mContext = context;
        // A copy-on-write set lets the main thread and the fetch thread iterate while listeners
        // are added or removed, because each loop walks a snapshot. Adding the same listener twice
        // keeps one entry.
        leaderboardUpdateListeners = new CopyOnWriteArraySet<>();
    }

    /**
     * Add a new listener
     * @param listener
     */
    public void addLeaderboardUpdateListeners(OnLeaderboardUpdateListener listener)
    {
        leaderboardUpdateListeners.add(listener);
    }

    /**
     * Remove a listener
     * @param listener
     */
    public void removeLeaderboardUpdateListeners(OnLeaderboardUpdateListener listener)
    {
        try {
            // Removing a listener that was never added leaves the set unchanged.
            leaderboardUpdateListeners.remove(listener);
        } catch (Exception e) {
            Log.w(TAG, "Trying to remove a non-existent listener");
        }
    }

    /**
     * Notify the subscribers that the list update has occurred.
     */
    public void publishOnUpdate()
    {
        // Post a notification that the leaderboard has changed.  This is done on the main thread.
        handler.post(new Runnable()
        {
            // This runs on the main looper, so onLeaderboardUpdated always reaches listeners on
            // the main thread, whatever thread called publishOnUpdate.
            @Override
            public void run()
            {
                if (leaderboardUpdateListeners != null && leaderboardUpdateListeners.size() > 0)
                {
                    for (OnLeaderboardUpdateListener listener : leaderboardUpdateListeners)
                    {
                        listener.onLeaderboardUpdated();
                    }
                }
            }
        });
    }

    /**
     * This is the task that will fetch the friend leaderboards from the server.
     */
    private class LeaderboardBackgroundFetchTask implements FetchTask
    {
        /**
         * Constructor
         * @param shouldForceRotate
         */
        public LeaderboardBackgroundFetchTask(boolean shouldForceRotate)
        {
        }

        /**
         * Fetch the friend leaderboards from the server and then publish to observers
         */
        @Override
        public void execute()
        {
            synchronized (this)
            {
                // First call onLeaderboardFetchingStart for all observers
                if (leaderboardUpdateListeners != null && leaderboardUpdateListeners.size() > 0)
                {
                    // Unlike the update callback, fetching-start callbacks run directly on the
                    // thread that calls execute, not on the main thread.
                    for (OnLeaderboardUpdateListener listener : leaderboardUpdateListeners)
                    {
                        listener.onLeaderboardFetchingStart();
                    }
                }

                // The update is published only after this call returns, so every listener sees
                // onLeaderboardFetchingStart before onLeaderboardUpdated.
                UserFriendsProvider.getInstance(mContext).fetchFriendLeaderboardsFromServer();

                // Should be last call
                publishOnUpdate();
            }
        }
    }

    /**
     * Creates the task that fetches the leaderboards.
     *
     * @return FetchTask
     */
    @Override
    protected FetchTask getFetchTask(boolean shouldForceUpdate)
    {
        // Each call returns a new task instance.
        return new LeaderboardBackgroundFetchTask(shouldForceUpdate);
    }

    /**
     * Listeners are registered through addLeaderboardUpdateListeners and held until removed.
     */
    public interface OnLeaderboardUpdateListener
    {
        /**
         * Callback to inform observers that the list has been updated.
         */
        void onLeaderboardUpdated();

        /**
         * Callback to inform observers that a new fetching has started.
         */
        void onLeaderboardFetchingStart();
    }
}
