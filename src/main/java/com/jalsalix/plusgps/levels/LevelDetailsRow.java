/*
 * Builds one row of the levels list: the level name, its starting distance in km and miles, and a
 * flag coloured for the level with one mark per inner milestone. All setup runs from init during
 * construction. Only the four-argument constructor sets a level; rows from the other constructors
 * keep their layout defaults, because setupViews does nothing without a level. Rows for levels not
 * yet reached show their distances in a disabled colour.
 */
package com.jalsalix.plusgps.levels;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.util.ValueUtil;

public class LevelDetailsRow extends RelativeLayout {

    private TextView levelNameText;
    private TextView levelDistanceKmText;
    private TextView levelDistanceMiText;
    private LevelFlagView levelFlagView;
    private LevelType levelType;
    private boolean accomplished = false;
    private int numOfAchievedMilestones = 0;
    /**
     * Read from resources in init before setupViews, which uses it for levels not yet reached.
     */
    private int disabledColor;

    public LevelDetailsRow(Context context, LevelType levelType, boolean accomplished, int numOfAchievedMilestones) {
        super(context);
        this.levelType = levelType;
        this.accomplished = accomplished;
        this.numOfAchievedMilestones = numOfAchievedMilestones;
        init();
    }

    public LevelDetailsRow(Context context) {
        super(context);
        init();
    }

    public LevelDetailsRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public LevelDetailsRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.level_details_row, this);
        levelNameText = (TextView) findViewById(R.id.level_details_row_name);
        levelDistanceKmText = (TextView) findViewById(R.id.level_details_row_amount_km);
        levelDistanceMiText = (TextView) findViewById(R.id.level_details_row_amount_mi);
        disabledColor = getResources().getColor(R.color.nike_lightgray);
        setupViews();
    }

    public LevelType getLevelType() {
        return levelType;
    }

    private void setupViews() {
        if (levelType != null) {
            // The flag is later given milestones.length - 2 marks, leaving out the start and end
            // points, with the first numOfAchievedMilestones filled.
            levelFlagView = (LevelFlagView) findViewById(R.id.level_details_row_flag);

            ValueUtil vu = new ValueUtil(getContext());

            // level names
            String levelName = (String) getResources()
                    .getText(getResources().getIdentifier(levelType.name(), "string", getContext().getPackageName()));
            // The name comes from a string resource whose name equals the enum constant's name; a
            // missing resource makes getText throw Resources.NotFoundException.
            levelNameText.setText(levelName);

            // A level whose first milestone is 0 or less has no starting distance, so both
            // distance texts are hidden.
            if (levelType.milestones[0] > 0) {
                // distance km
                UnitValue kmValue = new UnitValue(Unit.km, levelType.milestones[0]);
                levelDistanceKmText.setText(vu.formatDistanceWithSmallUnit(kmValue, 0));

                // distance mi
                float miDistance = UnitValue.convert(Unit.km, levelType.milestones[0], Unit.mi);
                UnitValue miValue = new UnitValue(Unit.mi, miDistance);
                // The miles text is wrapped in parentheses and formatted with 2 as the last
                // argument, where the km text passes 0.
                levelDistanceMiText.setText("(" + vu.formatDistanceWithSmallUnit(miValue, 2) + ")");

                // Only not-yet-reached levels are greyed; reached rows keep the layout's colour.
                if (!accomplished) {
                    levelDistanceKmText.setTextColor(disabledColor);
                    levelDistanceMiText.setTextColor(disabledColor);
                }
            } else {
                //volt, the first level has no distance needs to be set
                levelDistanceKmText.setVisibility(View.GONE);
                levelDistanceMiText.setVisibility(View.GONE);
            }

            // flag
            levelFlagView.update(getResources().getColor(levelType.color), levelType.milestones.length - 2,
                    numOfAchievedMilestones);
        }
    }

}
