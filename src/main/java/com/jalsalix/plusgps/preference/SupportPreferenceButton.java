/*
 * Lays out one support entry by inflating a layout into itself and filling an image, a label and
 * an optional extra line from resource ids. SupportPreference creates it, and setExtraText can
 * later replace the extra line with a plain string.
 */
package com.jalsalix.plusgps.preference;

import android.content.Context;
import android.preference.Preference;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.R;

public class SupportPreferenceButton extends LinearLayout {
    private ImageView image;
    private TextView label;
    private TextView extraText;

    public SupportPreferenceButton(Preference parent, Context context, int imageId, int labelId, int extraTextId) {
        super(context);
        // Inflating with this as the root attaches the layout's views to this LinearLayout, so the
        // findViewById calls below find them.
        inflate(context, R.layout.support_settings_button, this);

        image = (ImageView) findViewById(R.id.support_settings_button_image);
        label = (TextView) findViewById(R.id.support_settings_button_label);
        extraText = (TextView) findViewById(R.id.support_settings_button_extratext);

        label.setText(labelId);
        image.setImageResource(imageId);
        // An id of 0 means there is no extra text, so the layout's own text is left as it is.
        if (extraTextId != 0) {
            extraText.setText(extraTextId);
        }
    }

    public void setExtraText(String str) {
        extraText.setText(str);
    }
}
