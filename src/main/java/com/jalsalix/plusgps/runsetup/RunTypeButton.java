/*
 * A spinner-style button that shows an icon and a label for a run type, with its arrow hidden.
 * setInfo must be called after construction to fill the icon and the label.
 */
package com.jalsalix.plusgps.runsetup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.model.run.RunType;
import com.jalsalix.temp.Log;

import java.util.Locale;

public class RunTypeButton extends RelativeLayout {
    private static final String TAG = RunTypeButton.class.getSimpleName();

    private TextView buttonLabel;
    private ImageView buttonIcon;
    private ImageView buttonArrow;

    public RunTypeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // inflate the layout
        inflate(context, R.layout.runsetup_spinner_button, this);

        buttonIcon = (ImageView) findViewById(R.id.spinner_button_icon);
        buttonLabel = (TextView) findViewById(R.id.spinner_button_label);
        buttonArrow = (ImageView) findViewById(R.id.runsetup_spinner_arrow);

        buttonArrow.setVisibility(View.GONE);

    }

    public void setInfo(String resourceDrawable, RunType runType) {
        Log.w(TAG, "RESOURCE STRING " + runType.name() + " RESOURCE DRAWABLE " + resourceDrawable);
        // Looks up the drawable "run_setup_spinner_" plus the given suffix by name. A missing name
        // yields 0, which leaves the background unset.
        buttonIcon.setBackgroundResource(getResources().getIdentifier("run_setup_spinner_" + resourceDrawable, "drawable",
                getContext().getPackageName()));
        // For a RunType constant FOO this resolves the string "run_setup_foo_type". Locale.ENGLISH
        // keeps the lowercasing the same under locales such as Turkish.
        buttonLabel.setText(getResources().getIdentifier("run_setup_" + runType.name().toLowerCase(Locale.ENGLISH) + "_type", "string",
                getContext().getPackageName()));
    }

}
