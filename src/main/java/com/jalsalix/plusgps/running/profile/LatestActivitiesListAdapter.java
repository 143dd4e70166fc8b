/*
 * Renders latest-activity items, each through a custom row view that is given the user's distance
 * unit before it builds itself from the item. getView reuses a recycled view only when it already
 * is that row type; otherwise it inflates a new row from the same layout that is passed to the
 * base ArrayAdapter. The inflater is looked up by the system service name, and the unit stays
 * fixed for the adapter's life.
 */
package com.jalsalix.plusgps.running.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.running.profile.model.LatestActivityDataItem;
import com.jalsalix.plusgps.running.profile.rows.LatestActivityRow;

import java.util.List;

/**
 * Custom adapter for latest-activities.
 */
public class LatestActivitiesListAdapter extends ArrayAdapter<LatestActivityDataItem>
{

    private LayoutInflater inflater;

    private static final String INFLATER_SVC = "layout_inflater";

    private Unit distanceUnit;

    /**
     * Constructor
     *
     * @param context
     * @param activities
     * @param distanceUnit User Set Distance Unit {@link com.jalsalix.plusgps.model.Unit}
     */
    public LatestActivitiesListAdapter(Context context, List<LatestActivityDataItem> activities,  Unit distanceUnit)
    {
        super(context, R.layout.activity_list_row, activities);

        inflater = (LayoutInflater) context.getSystemService(INFLATER_SVC);

        this.distanceUnit = distanceUnit;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LatestActivityRow row;

        if (convertView != null && convertView instanceof LatestActivityRow)
        {
            row = (LatestActivityRow) convertView;
        }
        else
        {
            row = (LatestActivityRow) inflater.inflate(R.layout.activity_list_row, null);
        }

        LatestActivityDataItem data = getItem(position);
        // The unit is set before buildView so the row already has it when it fills itself from the
        // item; a recycled row gets it again here.
        row.setDistanceUnit(distanceUnit);
        row.buildView(data);

        return row;
    }

}
