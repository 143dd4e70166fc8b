/*
 * Logged-out landing screen that shows a welcome tour, records a welcome page view and sends Get
 * Started taps to LoginActivity, finishing itself. In debuggable builds a second button opens the
 * environment preferences screen, whose class is looked up by name at runtime.
 */
package com.jalsalix.plusgps;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.jalsalix.plusgps.home.TourStandalone;
import com.jalsalix.plusgps.oneplus.activity.LoginActivity;
import com.jalsalix.temp.Log;

public class WelcomeActivity extends NikePlusActivity {

    public static final String WELCOME = "WELCOME";

    final static String TAG = WelcomeActivity.class.getSimpleName();
    private Button getStartedButton;
    private Button environmentButton;
    private TourStandalone tour;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_logged_out);

        getStartedButton = (Button) findViewById(R.id.home_loggedout_getstarted_button);
        environmentButton = (Button) findViewById(R.id.home_loggedout_environment_button);
        tour = (TourStandalone) findViewById(R.id.welcome_tour_standalone);
        // trackManager is not declared here and comes from the base activity.
        trackManager.trackPage("welcome");

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void init() {
        LayoutInflater inflater = getLayoutInflater();
        View v = inflater.inflate(R.layout.welcome_page, null);
        tour.addWelcomePage(v);

        getStartedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackManager.trackLink("welcome>get_started");

                Intent login = new Intent(WelcomeActivity.this,
                        LoginActivity.class);
                // Calling finish removes this screen from the back stack, so pressing Back from
                // login does not return here.
                login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(login);
                finish();
            }
        });

        // The environment button gets a listener and is made visible only in debuggable builds;
        // otherwise its visibility stays as the layout sets it.
        boolean isDebuggable = ((NikePlusGPSApplication) this.getApplication())
                .isDebuggable();

        if (isDebuggable) {
            environmentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Now, let's start the Activity that contains all the
                    // Environment settings
                    try {
                        // Because the class is looked up by name, a build without it only logs a
                        // warning on tap; the WELCOME extra tells the preferences screen it was
                        // opened from here.
                        Intent preferences = new Intent(WelcomeActivity.this, Class
                                .forName("com.jalsalix.plusgps.preference.EnvironmentPreferencesActivity"));
                        preferences.putExtra(WelcomeActivity.WELCOME, true);
                        WelcomeActivity.this.startActivity(preferences);

                    } catch (ClassNotFoundException e) {
                        Log.w(TAG, "ClassNotFoundException launching EnvironmentPreferencesActivity");
                    }
                }
            });
            environmentButton.setVisibility(View.VISIBLE);
        }
    }
}
