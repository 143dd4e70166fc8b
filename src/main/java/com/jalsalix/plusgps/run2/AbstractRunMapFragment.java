/*
 * Base for the in-run map screen: it inflates a shared layout, wraps the map widget a subclass
 * supplies in a touch-watching frame, and drives a periodic refresh on the main thread. While
 * updates run, a repeating task reads the last known GPS fix every two seconds and calls
 * onUpdateMap, re-posting itself only while the updating flag stays set. Track points arrive
 * separately, through a listener registered with the main handler once the host activity hands
 * over the run controller. The newest point stands in for a location when GPS has none.
 * Follow-user mode starts on, dragging the map turns it off and the toggle button turns it back
 * on; subclasses react through the on-hooks.
 */
package com.jalsalix.plusgps.run2;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.run2.service.RunController;
import com.jalsalix.plusgps.run2.service.TrackPoint;
import com.jalsalix.temp.Log;

public abstract class AbstractRunMapFragment extends Fragment
    implements RunActivity2.RunServiceConnectionListener {

    /**
     * Provider name stamped on Locations that are built from run-service track points rather than
     * read from GPS.
     */
    public static final String RUN_SERVICE_PROVIDER = "run_service";

    /**
     * Delay between map refresh ticks while updates are running.
     */
    private static final long UPDATE_INTERVAL_MS = 2000;

    /**
     * Width in dp; it is converted to pixels once, in onCreateView.
     */
    private static final int POLYLINE_WIDTH_DP = 6;

    static final String TAG = AbstractRunMapFragment.class.getSimpleName();

    /**
     * Runs the refresh ticks on the UI thread and is also handed to the run controller along with
     * the track listener.
     */
    Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mIsFollowUser = true;
    /**
     * Set on each tick from the GPS provider and may be null; getLastLocation then fills it from
     * mLastTrackPoint.
     */
    Location mLastLocation;
    private boolean mIsUpdating = false;
    private Runnable mUpdater;

    TrackPoint mLastTrackPoint;
    /**
     * Carries the running state from onPause to onResume, so updates restart only if they were
     * active before the pause.
     */
    private boolean mResumeUpdates = false;
    RunActivity2 mRunActivity;

    private int mPolylineWidth;

    private RunController mRunController;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Not attached here; the framework attaches the returned root itself.
        View root = inflater.inflate(R.layout.fragment_run_map, container, false);

        FrameLayout mapFrame = (FrameLayout) root.findViewById(R.id.in_run_map_frame);
        View mapView = onCreateMapView(mapFrame.getContext());

        // Wrapping the map lets DragWrapper see each touch before the map does, because a parent's
        // dispatchTouchEvent runs before its children receive the event.
        DragWrapper dragWrapper = new DragWrapper(container.getContext());
        dragWrapper.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        dragWrapper.addView(mapView);
        mapFrame.addView(dragWrapper);

        ImageButton followToggle = (ImageButton) root.findViewById(R.id.in_run_map_location_toggle);
        followToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button only turns following on; dragging the map is what turns it off.
                setFollowUserEnabled(true);
            }
        });

        ImageButton closeButton = (ImageButton) root.findViewById(R.id.in_run_hide_map_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "hiding map");
                hideMap();
            }
        });

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Truncated to whole pixels, e.g. density 2.0 gives 12 px and density 1.33 gives 7.98,
        // stored as 7.
        mPolylineWidth = (int) (POLYLINE_WIDTH_DP * metrics.density);

        return root;
    }

    /**
     * Called during {@link android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)}
     * to create the map view.
     *
     * @param context The context of the container this view will be added to.
     * @return The map widget to display.
     */
    protected abstract View onCreateMapView(Context context);

    /**
     * Called when the map should be updated with the provided track {@code points}.
     */
    protected abstract void onTrackPointsUpdated(TrackPoint[] points);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the fragment is hosted by any activity other than
        // RunActivity2.
        mRunActivity = (RunActivity2) activity;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must be read before stopUpdates, because stopUpdates clears mIsUpdating.
        mResumeUpdates = mIsUpdating;
        stopUpdates();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mResumeUpdates) {
            startUpdates();
        }
        // Reset so that a later resume does not restart updates that were stopped on purpose.
        mResumeUpdates = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mRunActivity = null;
    }

    /**
     * Does nothing if updates already run; otherwise it sets the flag, calls onStartUpdates and
     * runs the first tick at once, and each tick then re-posts itself 2000 ms later until
     * stopUpdates clears the flag.
     */
    public final void startUpdates() {
        if (!isUpdating()) {
            mUpdater = new Runnable() {
                @Override
                public void run() {
                    // After onDetach there is no activity, so the location read and the map update
                    // are skipped while the chain of ticks continues.
                    if (mRunActivity != null) {
                        LocationManager manager = (LocationManager) mRunActivity.getSystemService
                                (Context.LOCATION_SERVICE);
                        mLastLocation = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        onUpdateMap();
                    }

                    if (isUpdating()) {
                        mMainHandler.postDelayed(this, UPDATE_INTERVAL_MS);
                    }
                }
            };

            // Has to be set before the first run, or that tick's isUpdating check would fail and
            // nothing would be re-posted.
            mIsUpdating = true;
            Log.d(TAG, "starting updates...");
            onStartUpdates();
            mUpdater.run();
        }
    }

    protected void onStartUpdates() {
    }

    /**
     * Logs every time but otherwise does nothing when not running, so onPause and hideMap can both
     * call it.
     */
    public final void stopUpdates() {
        Log.d(TAG, "stopping updates...");
        // Clears the flag and drops the pending tick, then calls onStopUpdates().
        if (mIsUpdating) {
            mIsUpdating = false;
            mMainHandler.removeCallbacks(mUpdater);
            Log.d(TAG, "updates stopped");
            onStopUpdates();
        }
    }

    protected void onStopUpdates() {
    }

    public final boolean isUpdating() {
        return mIsUpdating;
    }

    protected final Location getLastLocation() {
        // If the location is null and we have a position from the run service, synthesize a
        // location object from it.
        if (mLastLocation == null && mLastTrackPoint != null) {
            mLastLocation = new Location(RUN_SERVICE_PROVIDER);
            mLastLocation.setLatitude(mLastTrackPoint.latitude);
            mLastLocation.setLongitude(mLastTrackPoint.longitude);
        }
        // The synthesized value stays cached until the next tick overwrites it; the result is null
        // when neither GPS nor the run service has supplied a position.
        return mLastLocation;
    }

    protected final int getPolylineWidth() {
        return mPolylineWidth;
    }

    /**
     * Stops the refresh, then lets the activity tell the run fragment to hide the map through
     * notifyMapPause.
     */
    protected final void hideMap() {
        stopUpdates();
        if (mRunActivity != null) {
            mRunActivity.notifyMapPause();
        }
    }

    protected final void setFollowUserEnabled(boolean follow) {
        // The hook fires only on a real change, so many drag moves in a row produce a single
        // onFollowUserChanged(false).
        if (mIsFollowUser != follow) {
            mIsFollowUser = follow;
            onFollowUserChanged(mIsFollowUser);
        }
    }

    protected final boolean isFollowUserEnabled() {
        return mIsFollowUser;
    }

    protected void onUpdateMap() {
    }

    protected void onFollowUserChanged(boolean followUser) {
    }

    /**
     * Keeps the newest point for getLastLocation; an empty array leaves the previous point in
     * place but is still passed on to the subclass.
     */
    private RunController.RunTrackUpdateListener mRunTrackUpdateListener =
            new RunController.RunTrackUpdateListener() {
                @Override
                public void onRunUpdated(RunController controller, TrackPoint[] points) {
                    Log.v(TAG, "track points updated (" + points.length + ")");
                    if (points.length > 0) {
                        mLastTrackPoint = points[points.length - 1];
                    }
                    onTrackPointsUpdated(points);
                }
            };

    @Override
    public final void onServiceConnected(RunController runController) {
        mRunController = runController;
        mRunController.addUpdateListener(mRunTrackUpdateListener, mMainHandler);
    }

    @Override
    public final void onServiceDisconnecting() {
        // Relies on onServiceConnected having stored the controller; the activity calls this only
        // while it holds one.
        mRunController.removeUpdateListener(mRunTrackUpdateListener);
        mRunController = null;
    }

    // Turns off follow-user mode once the user drags the map beyond the touch slop.
    private class DragWrapper extends FrameLayout {

        /**
         * Scaled touch slop in pixels for this display.
         */
        private final int mSlop;

        /**
         * mX and mY hold the ACTION_DOWN position, the origin that drag distance is measured from.
         */
        private float mX;

        private float mY;

        public DragWrapper(Context context) {
            super(context);
            mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mX = ev.getX();
                    mY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float xDiff = Math.abs(ev.getX() - mX);
                    float yDiff = Math.abs(ev.getY() - mY);
                    // Each axis is checked on its own: with a slop of 16 px, a 20 px horizontal
                    // move turns following off, but a 12/12 diagonal move of about 17 px does not.
                    if ((xDiff > mSlop || yDiff > mSlop) && isFollowUserEnabled()) {
                        setFollowUserEnabled(false);
                    }
                    break;
            }
            // The event is always passed on, so the map still pans while following is switched
            // off.
            return super.dispatchTouchEvent(ev);
        }

    }

}
