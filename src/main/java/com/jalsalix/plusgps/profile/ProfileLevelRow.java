package com.jalsalix.plusgps.profile;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.levels.LevelFlagView;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.util.ValueUtil;

/**
 * Profile row of the user's level: the level flag with its milestones, the level name and the
 * total distance.
 */
public class ProfileLevelRow extends RelativeLayout {

    public interface OnLevelClick {
        void onLevelClick();
    }

    public ProfileLevelRow(Context context) {
        super(context);
        inflate(context, R.layout.profile_row_level, this);
    }

    /**
     * @param totalDistance in km, shown in the given unit
     * @param listener      the row is clickable only with a listener
     */
    public void buildView(final OnLevelClick listener, int levelColor, int numOfTotalMilestones,
            int numOfAchievedMilestones, String levelName, double totalDistance, Unit unit) {
        ((LevelFlagView) findViewById(R.id.prl_flag)).update(levelColor, numOfTotalMilestones, numOfAchievedMilestones);
        ((TextView) findViewById(R.id.prl_txvw_name)).setText(levelName);
        UnitValue distance = new UnitValue(unit, UnitValue.convert(Unit.km, (float) totalDistance, unit));
        ((TextView) findViewById(R.id.prl_txvw_distance)).setText(new ValueUtil(getContext()).formatDistanceWithSmallUnit(distance, 0));

        if (listener != null) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onLevelClick();
                }
            });
        }
    }
}
