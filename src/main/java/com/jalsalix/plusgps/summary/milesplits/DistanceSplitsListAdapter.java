/*
 * Binds DistanceSplit items to rows of the given layout, caching each row's TextViews in a
 * MileSplitHolder on the view tag. Each row shows its ordinal with the profile's unit name, and a
 * fastest marker and icon when the split is flagged. It also shows the cumulative duration, the
 * split's own time and a signed, colored change from the previous split. All of these values come
 * from the fields DistanceSplits.populate() sets before building the adapter.
 */
package com.jalsalix.plusgps.summary.milesplits;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.model.DistanceSplit;
import com.jalsalix.plusgps.util.Utils;

import java.util.List;

public class DistanceSplitsListAdapter extends ArrayAdapter<DistanceSplit> {

	private int layoutResourceId;
	private List<DistanceSplit> items;
	
    private final ProfileDao profileDao;
	
	public DistanceSplitsListAdapter(Context context, int textViewResourceId, List<DistanceSplit> objects, ProfileDao profileDao) {
		super(context, textViewResourceId, objects);
    	
    	this.layoutResourceId = textViewResourceId;
    	this.items = objects;
    	this.profileDao = profileDao;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        MileSplitHolder holder;

        // Only newly inflated rows look up their views; recycled rows reuse the holder stored in
        // their tag.
        if(row == null) {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new MileSplitHolder();

            holder.mileNumberTextView = (TextView)row.findViewById(R.id.milesplits_milenumber_text);
            holder.fastestMileTextView = (TextView)row.findViewById(R.id.milesplits_milenumber_fastest_text);
            holder.durationTextView = (TextView)row.findViewById(R.id.milesplits_duration_text);
            holder.paceTextView = (TextView)row.findViewById(R.id.milesplits_pace_text);
            holder.paceDiffTextView = (TextView)row.findViewById(R.id.milesplits_pacediff_text);

            row.setTag(holder);
        } else {
            holder = (MileSplitHolder)row.getTag();
        }

        DistanceSplit split = items.get(position);

        // The label is position + 1, so the first row reads 1 followed by the unit name in smaller
        // text via Html.fromHtml.
        String mileNumber = (position + 1) + "<small><small>" + profileDao.getDistanceUnit().name() + "<small><small>";
		holder.mileNumberTextView.setText(Html.fromHtml(mileNumber));
		
		if (split.getIsFastestSplit()) {
			holder.fastestMileTextView.setVisibility(View.VISIBLE);

			Drawable d = getContext().getResources().getDrawable(R.drawable.mile_splits_mile_number_fastest_icon);
			// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
			// minimum size first.
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			holder.mileNumberTextView.setCompoundDrawables(d, null, null, null);
		} else {
			// INVISIBLE rather than GONE keeps the marker's space, so rows stay aligned.
			holder.fastestMileTextView.setVisibility(View.INVISIBLE);

			Drawable d = getContext().getResources().getDrawable(R.drawable.mile_splits_mile_number_icon);
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			holder.mileNumberTextView.setCompoundDrawables(d, null, null, null);
		}
		
		// getDuration is the cumulative total and goes through the milliseconds-to-hours
		// formatter. The per-split time below goes through the pace formatter.
		float duration = split.getDuration();
		String durationText = Utils.formatMiliSecondsToHour(duration);
		holder.durationTextView.setText(durationText);

		float split_time = split.getDurationSincePrevSplit();
		String paceText = Utils.formatPaceFromTime(split_time);
		holder.paceTextView.setText(paceText);
		
		// The first row's diff is measured from zero, so it is hidden.
		if (position == 0) {
			holder.paceDiffTextView.setVisibility(View.INVISIBLE);
		} else { 
			// a recycled first row may still have the pace difference hidden
			holder.paceDiffTextView.setVisibility(View.VISIBLE);

			float pace_diff = split.getPaceDiffFromPrevSplit();
			
			// A positive diff (slower) gets "+" and red. Zero or negative gets "-" and green. For
			// example, -10 is shown as "-" plus the formatted 10.
			String sign = pace_diff > 0 ? "+" : "-";
			if (pace_diff > 0) {
				holder.paceDiffTextView.setTextColor(getContext().getResources().getColor(R.color.nike_red));
			} else {
				holder.paceDiffTextView.setTextColor(getContext().getResources().getColor(R.color.nike_green));
			}
			
			pace_diff = (pace_diff < 0) ? -pace_diff : pace_diff;

			// A diff of exactly zero shows empty text, although the color has already been set to
			// green.
			if (pace_diff != 0) {
				String paceDiffText = sign + Utils.formatPaceFromTime(pace_diff);
				holder.paceDiffTextView.setText(paceDiffText);
			} else {
				holder.paceDiffTextView.setText("");
			}
		}
        return row;
    }
	
    static class MileSplitHolder
    {
        TextView mileNumberTextView;
        TextView fastestMileTextView;

        TextView durationTextView;
        TextView paceTextView;
        TextView paceDiffTextView;
    }
}
