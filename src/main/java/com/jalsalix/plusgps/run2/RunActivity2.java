/*
 * Hosts a run: it builds the run configuration from shared preferences, keeps the screen on,
 * applies the configured orientation, adds an optional map fragment and the run fragment to one
 * container, and binds to the run service. When the binding connects, the binder is cast to a
 * RunController and handed to whichever fragments exist; on destroy they are told to unregister
 * before the service is unbound. A back press hides the map while it is refreshing, and otherwise
 * offers to cancel the run unless the run fragment is locked. The map and run fragments coordinate
 * through notifyMapResume and notifyMapPause.
 */
package com.jalsalix.plusgps.run2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.WindowManager;

import com.jalsalix.plusgps.MusicSelectionActivity;
import com.jalsalix.plusgps.NikePlusActivity;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dataprovider.ProfileProvider;
import com.jalsalix.plusgps.fragment.PlayServicesHelper;
import com.jalsalix.plusgps.run2.service.RunController;
import com.jalsalix.plusgps.run2.service.RunService;
import com.jalsalix.plusgps.summary.Summary;
import com.jalsalix.plusgps.util.Constants;
import com.jalsalix.temp.Log;

public class RunActivity2 extends NikePlusActivity {

    private static final String TAG = RunActivity2.class.getSimpleName();

    private static final String MAP_FRAGMENT_TAG = "map_fragment";

    private static final String RUN_FRAGMENT_TAG = "run_fragment";

    /**
     * Request code for the music picker, matched in onActivityResult.
     */
    private static final int MUSIC_SETTINGS = 1001;

    /**
     * Placed above RESULT_FIRST_USER so it cannot collide with the platform's result codes.
     */
    public static final int RUN_CANCELED = RESULT_FIRST_USER + 1;

    AbstractRunMapFragment mMapFragment;

    RunFragment mRunFragment;

    private RunConfiguration mRunConfiguration;

    RunController mRunController;

    public interface RunServiceConnectionListener {

        public void onServiceConnected(RunController runController);

        public void onServiceDisconnecting();

    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The service's binder must itself be a RunController; both fragments are created in
            // onCreate before binding, so they are normally set by the time this arrives.
            mRunController = (RunController) service;
            if (mRunFragment != null) {
                mRunFragment.onServiceConnected(mRunController);
            }
            if (mMapFragment != null) {
                mMapFragment.onServiceConnected(mRunController);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mRunController = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        setContentView(R.layout.content_frame);
        mRunConfiguration = RunConfiguration.fromSharedPreferences(this).build();

        setKeepAwake(true);
        correctOrientation();

        // The map exists only for outdoor runs where Play Services can show one; otherwise
        // mMapFragment stays null and isMapAvailable returns false.
        if (!mRunConfiguration.isIndoorRun && PlayServicesHelper.canShowMap(this)) {
            // After the activity is recreated, the fragment manager restores fragments under their
            // tags, so looking them up first avoids adding a duplicate.
            mMapFragment = (AbstractRunMapFragment) getFragmentManager()
                    .findFragmentByTag(MAP_FRAGMENT_TAG);
            // no saved fragment so create a new instance
            if (mMapFragment == null) {
                mMapFragment = createMapFragment();
                getFragmentManager()
                        .beginTransaction()
                        .add(R.id.content_frame, mMapFragment, MAP_FRAGMENT_TAG)
                        .commit();
            }
        }

        // Added after the map, so it comes later in the container's child order.
        mRunFragment = (RunFragment) getFragmentManager()
                .findFragmentByTag(RUN_FRAGMENT_TAG);
        // no saved fragment so create a new instance
        if (mRunFragment == null) {
            mRunFragment = createRunFragment();
            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.content_frame, mRunFragment, RUN_FRAGMENT_TAG)
                    .commit();
        }

        // BIND_AUTO_CREATE starts the service if needed; the connection callback arrives later,
        // never inside this call.
        bindService(new Intent(this, RunService.class), mServiceConnection,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Run any fragment transactions that are still queued.
        getFragmentManager().executePendingTransactions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Fragments are told only while a controller exists, because onServiceDisconnecting uses
        // that controller to remove the listener.
        if (mRunController != null) {
            if (mRunFragment != null) {
                mRunFragment.onServiceDisconnecting();
            }
            if (mMapFragment != null) {
                mMapFragment.onServiceDisconnecting();
            }
        }
        unbindService(mServiceConnection);
    }

    private RunFragment createRunFragment() {
        // Lifetime distance in km that decides the palette.
        float totalDistanceKm = ProfileProvider.getInstance(this).getProfileStats().getDistance();

        RunActivityPalette palette;
        // For example, a profile at 300 km with levels shown gets GREEN.
        if (ProfileDao.getInstance(this).getShowLevelState() == Constants.SHOW_LEVEL_STATE_SHOW) {
            // show level aware activity
            palette = RunActivityPalette.get(totalDistanceKm);
        } else {
            // show solid black background
            palette = RunActivityPalette.NONE;
        }
        return RunFragment.newInstance(mRunConfiguration, palette);
    }

    private AbstractRunMapFragment createMapFragment() {
        return new RunMapFragment();
    }

    @Override
    public void onBackPressed() {
        // If neither branch applies, e.g. the run fragment is locked and the map is not
        // refreshing, the back press is consumed and nothing happens.
        if (mMapFragment != null && mMapFragment.isUpdating()) {
            mMapFragment.hideMap();
        } else if (mRunFragment != null && !mRunFragment.isLocked()) {
            mRunFragment.showCancelDialog();
        }
    }

    /**
     * Called when the map should become active; it starts the map's two-second refresh.
     */
    public void notifyMapResume() {
        if (mMapFragment != null) {
            mMapFragment.startUpdates();
        }
    }

    /**
     * Called from the map fragment's hideMap so that the run fragment takes over the screen.
     */
    public void notifyMapPause() {
        if (mRunFragment != null) {
            mRunFragment.hideMap();
        }
    }

    public void onRequestMusicSettings() {
        Intent intent = new Intent(this, MusicSelectionActivity.class);
        startActivityForResult(intent, MUSIC_SETTINGS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case MUSIC_SETTINGS:
                // A cancelled picker leaves the run fragment unchanged.
                if (resultCode == RESULT_OK) {
                    mRunFragment.onMusicSettingsResult();
                }
                break;
        }
    }

    private void correctOrientation() {
        // The configured orientation is applied only when it differs from the current request.
        int requestedOrientation = mRunConfiguration.screenOrientation.value();
        if (getRequestedOrientation() != requestedOrientation) {
            setRequestedOrientation(requestedOrientation);
        }
    }

    public boolean isMapAvailable() {
        return mMapFragment != null;
    }

    public void setKeepAwake(boolean keepAwake) {
        if (keepAwake) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * finish() removes the run screen, so going back from the summary does not return to it.
     */
    public void onRunFinished() {
        Intent intent = new Intent(this, Summary.class);
        intent.putExtra("after_run", true);
        startActivity(intent);
        finish();
    }
}
