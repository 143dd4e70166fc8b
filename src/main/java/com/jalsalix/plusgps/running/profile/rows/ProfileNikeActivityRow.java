/*
 * Inflates a fixed layout and caches its icon, title and amount views once, so buildView only has
 * to map an activity item onto them. The item's type selects one of four icon and title pairs, and
 * the amount is shown as a grouped integer.
 */
package com.jalsalix.plusgps.running.profile.rows;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.running.profile.model.NikeActivityDataItem;

/**
 * This row displays user activity from other Nike+ activities
 */
public class ProfileNikeActivityRow extends RelativeLayout {

    private ImageView imgvwIcon;
    private TextView txvwTitle;
    private TextView txvwFuelAmount;

    public ProfileNikeActivityRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.profile_row_nikeactivity, this);

        imgvwIcon = (ImageView)findViewById(R.id.prna_imgvw_icon);
        txvwTitle = (TextView)findViewById(R.id.prna_txvw_title);
        txvwFuelAmount = (TextView)findViewById(R.id.prna_txvw_amount);
    }

    public void buildView(NikeActivityDataItem dataItem) {
        setVisibility(VISIBLE);

        // Based on the type, we'll set the appropriate icon and title
        int icon = 0;
        String title = "";
        // Each case sets the drawable and the string together, so for the four listed types the
        // icon and title always describe the same activity.
        switch (dataItem.getType()) {
            case RUNNING:
                icon = R.drawable.runner_icon;
                title = getContext().getString(R.string.nikerunning);

                break;

            case FUELBAND:
                icon = R.drawable.walker_icon;
                title = getContext().getString(R.string.nikefuelband);

                break;

            case TRAINING:
                icon = R.drawable.training_icon;
                title = getContext().getString(R.string.niketraining);

                break;

            case BASKETBALL:
                icon = R.drawable.basketball_icon;
                title = getContext().getString(R.string.nikebasketball);

                break;
        }

        imgvwIcon.setImageDrawable(getResources().getDrawable(icon));
        txvwTitle.setText(title);
        // The format groups digits using the default locale, so an amount of 12345 shows as 12,345
        // in an English locale.
        txvwFuelAmount.setText(String.format("%1$,d", dataItem.getAmount()));
    }
}
