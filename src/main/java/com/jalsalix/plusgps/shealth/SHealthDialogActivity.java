/*
 * Permission screen for linking the app with the health data store. The store is set up in init
 * but connected only when the get-started button is pressed. On connection it requests user
 * permission, saves a connected flag and the acceptance time in shared preferences, and finishes
 * with RESULT_OK. The done button and the back press disconnect and finish with RESULT_CANCELED,
 * and onDestroy disconnects again.
 */
package com.jalsalix.plusgps.shealth;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalsalix.plusgps.NikePlusActivity;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dataprovider.SHealthProvider;
import com.jalsalix.plusgps.preference.SharedPreferencesWrapper;
import com.samsung.android.sdk.healthdata.HealthConnectionErrorResult;
import com.samsung.android.sdk.healthdata.HealthDataStore;

import java.util.Date;

public class SHealthDialogActivity extends NikePlusActivity implements HealthDataStore.ConnectionListener
{
    protected ProfileDao profileDao;
    private SharedPreferencesWrapper sharedPreferences;
    private Button getStartedButton;
    private SHealthProvider mSHealthProvider;
    HealthDataStore mStore;

    private final static String TAG = SHealthDialogActivity.class.getSimpleName();

    /**
     * Builds the same explicit intent that the deep-link activity creates inline.
     */
    public static Intent getIntent(Context context)
    {
        return new Intent(context, SHealthDialogActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shealth_dialog_layout);
        createSecondaryActionBar();
        init();
    }

    private void init()
    {
        profileDao = ProfileDao.getInstance(this);
        sharedPreferences = SharedPreferencesWrapper.getInstance(this);

        mSHealthProvider = SHealthProvider.getInstance(this);
        mStore = mSHealthProvider.initSHealthDataService(getBaseContext(), this);
        TextView doneButton = (TextView) this.findViewById(R.id.done_button_text);
        getStartedButton = (Button) this.findViewById(R.id.get_started);
        getStartedButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                // Nothing reaches onConnected until this tap starts the connection.
                mStore.connectService();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                onBackPressed();
            }
        });
        doneButton.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // A press shows white text on black, and release or cancel restores black text on
                // dark gray.
                switch (event.getAction())
                {

                case MotionEvent.ACTION_DOWN:
                    ((TextView) v).setTextColor(Color.WHITE);
                    v.setBackgroundColor(getResources().getColor(android.R.color.black));

                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    ((TextView) v).setTextColor(Color.BLACK);
                    v.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
                    break;
                }
                // Returning false leaves the event unconsumed, so the click listener still runs
                // and calls onBackPressed.
                return false;
            }
        });

    }

    @Override
    public void onBackPressed()
    {
        mSHealthProvider.disconnect(mStore);
        setResult(RESULT_CANCELED);
        finish();
    }

    protected void createSecondaryActionBar()
    {
        final ActionBar actionBar = getActionBar();
        // The bar gets a transparent background and is then hidden, leaving the layout to draw its
        // own done button.
        actionBar.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        actionBar.hide();
    }

    @Override
    public void onConnected()
    {
        Log.d(TAG, "Connected! to SHealth onConnected");

        // RESULT_OK is set once the connection succeeds, straight after the permission request
        // call; this method does not itself check whether permission was granted.
        mSHealthProvider.requestUserPermission(mStore);

        // Each value goes through its own edit and apply, and onDisconnected clears the flag
        // again.
        sharedPreferences.get().edit().putBoolean("shealth_connected", true).apply();
        sharedPreferences.get().edit().putLong("shealth_accepted_date", System.currentTimeMillis()).apply();

        Log.d(TAG, "Connected! to SHEALTH onConnected and saved teh accepted date" + new Date(System.currentTimeMillis()));

        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onDisconnected()
    {
        sharedPreferences.get().edit().putBoolean("shealth_connected", false).apply();
    }

    @Override
    public void onConnectionFailed(HealthConnectionErrorResult error)
    {
        if (error != null)
        {
            // Unlike the deep-link activity, an unresolvable failure here only logs. The screen
            // stays open, so the user can press get started again or back out.
            if (error.hasResolution())
            {
                error.resolve(this);
            }
            else
            {
                Log.e(TAG, "Unknown connection issue. Code = " + error.getErrorCode() + ": " + error.toString());
            }
        }

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        mSHealthProvider.disconnect(mStore);

    }
}
