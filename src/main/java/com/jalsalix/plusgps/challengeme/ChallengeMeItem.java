/*
 * A list item view that shows one Record as an icon, a title and a formatted value, and hands the
 * record to a listener when tapped. Time values are shown as hours and minutes, and all other
 * values as distances in the unit set in the user's profile.
 */
package com.jalsalix.plusgps.challengeme;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.activity.Record;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.util.Utils;
import com.jalsalix.plusgps.util.ValueUtil;

public class ChallengeMeItem extends RelativeLayout
{
    private ImageView icon;
    private TextView challengeDescription;
    private TextView challengeValue;
    Record record;
    OnItemClickListener onItemClickedListener;
    private ProfileDao profileDao;

    public ChallengeMeItem(Context context, final Record record)
    {
        super(context);
        inflate(context, R.layout.challenge_me_item, this);

        icon = (ImageView) findViewById(R.id.challengeme_item_icon);
        challengeDescription = (TextView) findViewById(R.id.challengeme_item_description);
        challengeValue = (TextView) findViewById(R.id.challengeme_item_value);

        profileDao = ProfileDao.getInstance(context);
        this.record = record;

        icon.setImageResource(record.getIcon());
        challengeDescription.setText(record.getTitle());
        String challengeValueString;
        // Records measured in milliseconds or seconds count as times: they are converted to
        // minutes, and Utils.formatMinutesToHour formats the result.
        if (record.getValue().unit == Unit.ms || record.getValue().unit == Unit.s)
        {
            float timeUnitInMinutes =
                record.getValue().convertTo(Unit.min);
            challengeValueString = Utils.formatMinutesToHour(timeUnitInMinutes);
        }
        else
        {
            // Any other unit is treated as a distance: it is converted to the profile's distance
            // unit, rounded to two decimals, and followed by a space and the unit name.
            float distanceVal =
                record.getValue().convertTo(profileDao.getDistanceUnit());
            challengeValueString =
                Utils.roundTwoDecimals(distanceVal)
                    + " "
                    + ValueUtil.StringSource.getUnitName(getContext(),
                        profileDao.getDistanceUnit());
        }

        challengeValue.setText(challengeValueString);

        this.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The listener is called with no null check, so setOnItemClickListener has to run
                // before the item can be tapped.
                onItemClickedListener.itemClicked(record);
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickedListener)
    {
        this.onItemClickedListener = onItemClickedListener;
    }

    /**
     * Custom interface for communicating with the Activity that calls it
     * 
     */
    public interface OnItemClickListener
    {

        public void itemClicked(Record myRecord);

    }

}
