package com.jalsalix.plusgps.levels;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.gui.ColorizeImageView;

/**
 * Flag image tinted with the level colour, with an optional row of milestone dots inside it.
 */
public class LevelFlagView extends ColorizeImageView {

    protected int numOfTotalMilestones;
    protected int numOfAchievedMilestones;

    public LevelFlagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void update(int levelColor, int numOfTotalMilestones, int numOfAchievedMilestones) {
        setColor(levelColor);
        // With a total of 0, no dots are drawn and only the colour is applied, as CurrentLevelView
        // does.
        setMilestones(numOfTotalMilestones, numOfAchievedMilestones);
    }

    /**
     * show the milstones to users with a given level flag;
     * NOTICE: all milestones are visible in level flag cause the level flag
     * only show the relative milestones of the current level
     *
     * @param numOfTotalMilestones
     * @param numOfAchievedMilestones
     */
    public void setMilestones(int numOfTotalMilestones, int numOfAchievedMilestones) {

        this.numOfTotalMilestones = numOfTotalMilestones;
        this.numOfAchievedMilestones = numOfAchievedMilestones;

        LinearLayout ll = new LinearLayout(getContext());

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.CENTER_IN_PARENT);

        // add 15dp padding to put the milestones on 2nd line of flag
        int marginBoundary = (int) (getResources().getDisplayMetrics().density * 15.0F + 0.5F);
        ll.setPadding(0, marginBoundary, 0, 0);

        for (int i = 0; i < this.numOfTotalMilestones; i++) {
            ImageView iv = new ImageView(getContext());
            // The first numOfAchievedMilestones dots are filled; if that exceeds the total, every
            // dot is filled.
            if (i < numOfAchievedMilestones) {
                iv.setBackgroundResource(R.drawable.level_flag_milestone);
            } else {
                iv.setBackgroundResource(R.drawable.level_flag_milestone_empty);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Raw 2 px margins, not dp, so spacing shrinks on dense screens.
            params.setMargins(2, 0, 2, 0);
            ll.addView(iv, params);
        }

        this.addView(ll, param);
    }
}
