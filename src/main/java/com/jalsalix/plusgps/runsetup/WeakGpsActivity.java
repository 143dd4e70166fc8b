/*
 * A warning screen for weak GPS. Continuing starts either the countdown screen or the run screen,
 * depending on the stored countdown setting, and then closes this screen. Close only finishes it.
 */
package com.jalsalix.plusgps.runsetup;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jalsalix.plusgps.NikePlusActivity;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.common.util.CustomFont;
import com.jalsalix.plusgps.preference.SharedPreferencesWrapper;
import com.jalsalix.plusgps.run.RunCountDown;
import com.jalsalix.plusgps.run2.RunActivity2;

public class WeakGpsActivity extends NikePlusActivity {

  private SharedPreferencesWrapper mSettings;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mSettings = SharedPreferencesWrapper.getInstance(WeakGpsActivity.this);
    // The layout must be set before the button can be looked up to apply the custom font.
    setContentView(R.layout.run_setup_weak_gps);
    Typeface font = CustomFont.getTradegothic(this);
    ((Button) findViewById(R.id.weak_gps_continue_run)).setTypeface(font);
  }

  public void onContinueRunClick(View view) {

    // start the count-down screen only if it's set
    Intent nextIntent;
    // A countdown time of zero or less skips the countdown and starts the run directly.
    if (mSettings.getRunCountDownTime() > 0) {
      nextIntent = new Intent(WeakGpsActivity.this, RunCountDown.class);
    } else {
      nextIntent = new Intent(WeakGpsActivity.this, RunActivity2.class);
    }

    startActivity(nextIntent);
    // Finishing removes this screen from the back stack, so back does not return to the warning.
    finish();
  }

  public void onClose(View view) {
    finish();
  }
}
