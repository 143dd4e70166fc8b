/*
 * Entry activity opened from the tracker tile. It records a visit and sends users who are not
 * logged in to the splash screen. For logged-in users it connects to the health data store, then
 * opens the main screen on the home section if exercise write permission exists, or the permission
 * dialog activity if not. After that it disconnects and finishes.
 */
package com.jalsalix.plusgps.shealth;

import android.content.Intent;
import android.os.Bundle;

import com.jalsalix.plusgps.MainFragmentActivity;
import com.jalsalix.plusgps.NikePlusActivity;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.SplashActivity;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.dataprovider.SHealthProvider;
import com.jalsalix.plusgps.menu.MenuSection;
import com.jalsalix.plusgps.util.TrackManager;
import com.jalsalix.temp.Log;
import com.samsung.android.sdk.healthdata.HealthConnectionErrorResult;
import com.samsung.android.sdk.healthdata.HealthDataStore;

public class SHealthDeepLinkActivity extends NikePlusActivity implements HealthDataStore.ConnectionListener
{
    private static final String TAG = SHealthDeepLinkActivity.class.getSimpleName();
    private HealthDataStore mStore;
    private SHealthProvider mSHealthProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shealth_deep_link);
        this.mSHealthProvider = SHealthProvider.getInstance(this);
        // The store is initialised here on every path, so onDestroy has one to disconnect even
        // when the user is sent to login. connectToShealth initialises a second store before
        // connecting.
        mStore = mSHealthProvider.initSHealthDataService(getBaseContext(), this);
        track();

        NslDao nslDao = NslDao.getInstance(this);
        boolean isUserLoggedIn = nslDao != null && nslDao.isLoggedIn();
        if (isUserLoggedIn)
        {
            connectToShealth();
        }
        else
        {
            Intent loginIntent = new Intent(this, SplashActivity.class);
            startActivity(loginIntent);
            finish();
        }
        // For logged-in users, navigation after connecting and finish happen later, in
        // onConnected, or finish alone in onConnectionFailed when the failure has no resolution.

    }

    private void connectToShealth()
    {
        mStore = mSHealthProvider.initSHealthDataService(getBaseContext(), this);
        mStore.connectService();
    }

    @Override
    public void onDisconnected()
    {
    }

    @Override
    public void onConnectionFailed(HealthConnectionErrorResult error)
    {
        // A null error is ignored and the activity stays open. A resolvable error hands control to
        // the SDK's resolve flow, and only an unresolvable one finishes the activity.
        if (error != null)
        {
            if (error.hasResolution())
            {
                error.resolve(this);
            }
            else
            {
                android.util.Log.e(TAG, "Unknown connection issue. Code = " + error.getErrorCode() + ": " + error.toString());
                finish();
            }
        }

    }

    private void track()
    {
        TrackManager.getInstance(getBaseContext()).trackLink("shealthdeeplink", "r.samsungHealthVisit",
                "visit");
    }

    @Override
    public void onConnected()
    {
        // In both branches the store is disconnected and the activity finished after the next
        // screen starts. onDestroy then calls disconnect once more on the same store.
        if (mSHealthProvider.isExerciseWritePermissionAcquired(mStore))
    {
            Log.d(TAG, "permission acquired");
            Intent mainIntent = new Intent(this, MainFragmentActivity.class);
            mainIntent.putExtra("home_selected_menu", MenuSection.HOME.id);
            startActivity(mainIntent);
        }
    else
    {
            Intent intent = new Intent(this, SHealthDialogActivity.class); 
            startActivity(intent);
        }
        mSHealthProvider.disconnect(mStore);
        finish();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        mSHealthProvider.disconnect(mStore);
    }
}
