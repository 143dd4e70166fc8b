/*
 * Shows a check-system row using either the checked or the unchecked layout, rebuilt on each
 * setDistance call. An optional distance label is filled in and shown.
 */
package com.jalsalix.plusgps.coach;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.R;

public class CoachCheckSystemView extends LinearLayout
{
    View checkedView;
    View uncheckedView;
    TextView distance;

    final LayoutInflater inflater;

    public CoachCheckSystemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
    }

    public void setDistance(String distance, boolean checked)
    {
        // Clearing first means repeated calls leave only one inflated layout inside this view.
        removeAllViews();
        if (checked)
        {
            checkedView = inflater.inflate(R.layout.coach_checksystem_checked, this, true);
        } else
        {
            uncheckedView = inflater.inflate(R.layout.coach_checksystem_unchecked, this, true);
        }

        // With null, the label keeps its layout's default text and visibility. Otherwise the
        // distance view is looked up in whichever layout was just inflated.
        if (distance != null)
        {
            this.distance = (TextView) findViewById(R.id.distance);
            this.distance.setText(distance);
            this.distance.setVisibility(View.VISIBLE);
        }
    }
}
