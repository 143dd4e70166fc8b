/*
 * Shows the GPS strength legend screen, filling three text views with a label and its description.
 */
package com.jalsalix.plusgps.runsetup;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.jalsalix.plusgps.NikePlusActivity;
import com.jalsalix.plusgps.R;

/**
 * Screen to describe GPS strength indicators.
 */
public class GpsStrengthActivity extends NikePlusActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each of the three text views below gets HTML with a bold black heading, a line break and
        // the description. For example, the strong view shows the run_setup_strong text in bold
        // with run_setup_strong_desc on the next line. The SPANNABLE buffer type lets spans be
        // attached to the text later.
        setContentView(R.layout.run_setup_gps_strength);

        ((TextView) findViewById(R.id.gps_strength_strong)).
                setText(
                        Html.fromHtml("<font color='black'><b>" + getString(R.string.run_setup_strong) + "</b></font><br />" + getString(R.string.run_setup_strong_desc)),
                        TextView.BufferType.SPANNABLE);

        ((TextView) findViewById(R.id.gps_strength_okay)).
                setText(
                        Html.fromHtml("<font color='black'><b>" + getString(R.string.run_setup_okay) + "</b></font><br />" + getString(R.string.run_setup_okay_desc)),
                        TextView.BufferType.SPANNABLE);

        ((TextView) findViewById(R.id.gps_strength_weak)).
                setText(
                        Html.fromHtml("<font color='black'><b>" + getString(R.string.run_setup_weak) + "</b></font><br />" + getString(R.string.run_setup_weak_desc)),
                        TextView.BufferType.SPANNABLE);
    }

    /**
     * Closes the screen. Its View parameter matches the layout onClick handler signature.
     */
    public void onClose(View v) {
        finish();
    }
}
