/*
 * Shows a Samsung Health settings row with one button inside a LinearLayout. The constructor gets
 * the wrapper and provider singletons, sets up the health data store with a connection listener,
 * and only then inflates the layout, so the click handler always has a store. When the
 * "shealth_connected" flag is set, a click connects to the service and a successful connection
 * asks for user permission; otherwise the click opens SHealthDialogActivity.
 */
package com.jalsalix.plusgps.preference;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dataprovider.SHealthProvider;
import com.jalsalix.plusgps.shealth.SHealthDialogActivity;
import com.samsung.android.sdk.healthdata.HealthConnectionErrorResult;
import com.samsung.android.sdk.healthdata.HealthDataStore;

public class SHealthPreferenceView extends LinearLayout {
    private String TAG = SHealthPreferenceView.class.getSimpleName();
    SHealthProvider mSHealthProvider;
    private final SharedPreferencesWrapper mSharedPreferences;
    HealthDataStore mStore;


    public SHealthPreferenceView(Context context) {
        super(context);
        mSharedPreferences = SharedPreferencesWrapper.getInstance(context);
        mSHealthProvider = SHealthProvider.getInstance(context);
        // connectionListener is a field initializer, so it has already been assigned when the
        // constructor body runs and is not null here.
        mStore = mSHealthProvider.initSHealthDataService(context, connectionListener);
        createView(context);
    }

    private HealthDataStore.ConnectionListener connectionListener = new HealthDataStore.ConnectionListener() {

        @Override
        public void onConnected() {
            // Permission is requested only after the connection succeeds; failure and disconnect
            // callbacks do nothing.
            mSHealthProvider.requestUserPermission(mStore);
        }

        @Override
        public void onConnectionFailed(HealthConnectionErrorResult healthConnectionErrorResult) {
        }

        @Override
        public void onDisconnected() {

        }
    };

    private void createView(Context context) {
        inflate(context, R.layout.shealth_settings, this);
        Button button = (Button) findViewById(R.id.connection_button);
        button.setText(R.string.settings);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (isUserInitiatedToShealth()) {
                    mStore.connectService();
                } else {
                    getContext().startActivity(SHealthDialogActivity.getIntent(getContext()));
                }
            }
        });
    }

    final boolean isUserInitiatedToShealth() {
        // A missing key counts as false, so the dialog path is taken until the flag has been
        // written.
        return mSharedPreferences.get().getBoolean("shealth_connected", false);
    }
}
