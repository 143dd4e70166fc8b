/*
 * Holds a four-square summary area whose two sub-rows are set to half the screen width in height
 * on every layout pass. The inflation and view lookups happen only in the AttributeSet
 * constructor, and onLayout uses the fields that constructor assigns.
 */
package com.jalsalix.plusgps.coach;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.jalsalix.plusgps.R;

public class CoachCompletedSummaryBottomLayout extends LinearLayout
{
    LinearLayout coachSummaryBottom;
    LinearLayout coachSummaryBottomSub1;
    LinearLayout coachSummaryBottomSub2;

    /**
     * This constructor inflates nothing and leaves the sub-row fields unset, while onLayout uses
     * them.
     */
    public CoachCompletedSummaryBottomLayout(Context context)
    {
        super(context);
    }

    public CoachCompletedSummaryBottomLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.coach_four_square_layout, this, true);
        coachSummaryBottom = (LinearLayout) findViewById(R.id.coach_completion_summary_bottom);
        coachSummaryBottomSub1 = (LinearLayout) findViewById(R.id.coach_completion_summary_bottom_sub1);
        coachSummaryBottomSub2 = (LinearLayout) findViewById(R.id.coach_completion_summary_bottom_sub2);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        final DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        final int screenWidth = dm.widthPixels;
        // Each sub-row keeps its existing width, and its height becomes half the screen width. On
        // a 1080-pixel-wide screen, both rows get a height of 540. The LayoutParams here are
        // LinearLayout's nested class.
        coachSummaryBottomSub1.setLayoutParams(new LayoutParams(coachSummaryBottomSub1.getLayoutParams().width, screenWidth / 2));
        coachSummaryBottomSub2.setLayoutParams(new LayoutParams(coachSummaryBottomSub2.getLayoutParams().width, screenWidth / 2));
        // The parent layout runs after the new heights are assigned and is always told that
        // changed is true.
        super.onLayout(true, l, t, r, b);
    }
}
