package com.jalsalix.plusgps.common.net;

import android.content.Context;

import com.jalsalix.plusgps.util.Connectivity;

/**
 * Encapsulation of a server get request. Ensures that it's not too soon since last
 * request and that there isn't a server call already in progress.
 * 
 */
public class BackgroundFetchTask
{
    /** The thread that performs the service call in the background. */
    volatile Thread workerThread;

    /** The time that the server was last called. */
    volatile long lastServerCallTime;

    private Context mContext;
    private FetchTask fetchTask;

    /** The minimum interval (in milliseconds) by which to separate server calls. */
    private int minServiceCallInterval;

    public static final int TWO_MIN = 120 * 1000; // 2 min

    /**
     * Leaves fetchTask null, so getFetchTask must be overridden for a fetch to run.
     */
    public BackgroundFetchTask(int minInterval, Context context)
    {
        mContext = context;
        minServiceCallInterval = minInterval;
    }

    public BackgroundFetchTask(FetchTask fetchTaskImpl, int teamServiceCallInterval, Context context)
    {
        mContext = context;
        minServiceCallInterval = teamServiceCallInterval;
        fetchTask = fetchTaskImpl;

    }

    public void execute() {
        execute(false);
    }

    /**
     * Kicks off the fetch handling thread, if valid.
     */
    public synchronized void execute(boolean force)
    {
        // Set up and start the background thread if there isn't one and it's been
        // long enough since the last call.
        if (shouldExecute(force))
        {
            // The runnable clears this when the fetch ends, which lets the next execute through.
            workerThread = new Thread(getFetchRunnable(force));
            workerThread.start();
        }
    }

    /**
     * Ensures that no fetch tasks are currently running and that the last call was made more than
     * {@link #minServiceCallInterval} milliseconds ago.
     * @param force whether to skip the minServiceCall check and go straight to a network call.
     * @return true if this object is in a state in which it can execute successfully.  False if it should NOT
     */
    private boolean shouldExecute(boolean force)
    {
        // No fetch starts while one is running or when offline. Force only bypasses the interval
        // check.
        return workerThread == null && Connectivity.isConnected(mContext) && (force || !isLastCallRecent());
    }

    /**
     * Build the background thread.
     * @return an anonymous implementation of {@link Runnable} that executes the specified fetch task.
     */
    protected Runnable getFetchRunnable(final boolean force) {
        return new Runnable()
        {
            @Override
            public void run()
            {
                try {
                    getFetchTask(force).execute();
                    // Set after the fetch returns, so the interval counts from the end of the last
                    // fetch, not its start.
                    lastServerCallTime = System.currentTimeMillis();
                } finally {
                    workerThread = null;
                }
            }
        };
    }

    /**
     * Subclasses can override this to choose a task per force flag. The default ignores force and
     * returns the task given to the constructor.
     */
    protected FetchTask getFetchTask(final boolean force) {
        return fetchTask;
    }

    /**
     * @return True if last server call was less than minServiceCallInterval milliseconds ago.
     */
    private boolean isLastCallRecent()
    {
        // lastServerCallTime starts at 0, so the first unforced call passes. With TWO_MIN, a call
        // made 90000 ms after the last one is still recent because 90000 < 120000.
        return System.currentTimeMillis() - lastServerCallTime < minServiceCallInterval;
    }

    /**
     * Inner interface for clarifying what needs to be overridden to create a new fetch task.
     */
    public interface FetchTask
    {
        void execute();
    }

}
