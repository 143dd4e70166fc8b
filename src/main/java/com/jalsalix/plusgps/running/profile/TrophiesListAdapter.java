/*
 * Binds a list of TrophyCase rows to a row layout with three ProfileTrophy slots, one per trophy
 * field of the case. getView reuses recycled rows through a ViewHolder, then fills each slot with
 * text from the TrophyResourceHelper and a bitmap from the ImageManager, or hides the slot when
 * the case has no trophy there. Tapping a filled slot reports the trophy's type, value, count and
 * timestamp to the TrophyClickedListener, except for super-goal trophies, which get no listener.
 */
package com.jalsalix.plusgps.running.profile;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.running.profile.model.TrophyDataItem;
import com.jalsalix.plusgps.running.profile.rows.ProfileTrophy;
import com.jalsalix.plusgps.running.profile.rows.TrophyCase;
import com.jalsalix.plusgps.running.profile.rows.TrophyResourceHelper;
import com.jalsalix.plusgps.util.ImageManager;

import java.util.List;

public class TrophiesListAdapter extends ArrayAdapter<TrophyCase> {
    
    private ImageManager imageManager;
    private LayoutInflater inflater;
    private TrophyResourceHelper trophyResHelper;
    TrophyClickedListener trophyClickedListener;
    /**
     * Same string as Context.LAYOUT_INFLATER_SERVICE.
     */
    private static final String INFLATER_SVC = "layout_inflater";
    
    public TrophiesListAdapter(Context context, List<TrophyCase> trophyCases, 
    		TrophyResourceHelper trophyResHelper, TrophyClickedListener trophyClickedListener) {
        super(context, R.layout.trophy_case_row_trophies, trophyCases);
        this.imageManager = ImageManager.getInstance(context);
        
        //initializing the layout inflater and saving a local copy of the trophy helper
        this.inflater = (LayoutInflater)context.getSystemService(INFLATER_SVC);
        this.trophyResHelper = trophyResHelper;
        this.trophyClickedListener = trophyClickedListener;
        
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        
        //init the view holder if there is none
        final ViewHolder holder;
        
        // A row is inflated only when no recycled view is given; the holder caches the three slot
        // views in the row's tag, so later calls skip findViewById.
        if(convertView == null) {        	
        	rowView = inflater.inflate(R.layout.trophy_case_row_trophies, null, false);
        	
        	holder = new ViewHolder();
        	holder.pt0 = (ProfileTrophy)rowView.findViewById(R.id.prt_trophy0);
        	
        	holder.pt1 = (ProfileTrophy)rowView.findViewById(R.id.prt_trophy1);
        	
        	holder.pt2 = (ProfileTrophy)rowView.findViewById(R.id.prt_trophy2);
            
            rowView.setTag(holder);
            // The row itself is marked not clickable; clicks are handled per slot through
            // clickTrophy.
            rowView.setClickable(false);
        } else {
        	holder = (ViewHolder) rowView.getTag();
        }
        
        // Every slot is rebound on each call, because a recycled row still shows the trophies and
        // listeners of the position it displayed last.
        TrophyCase tc = this.getItem(position);

        setTrophie(tc.trophy0, holder.pt0, trophyResHelper);
        setTrophie(tc.trophy1, holder.pt1, trophyResHelper);        
        setTrophie(tc.trophy2, holder.pt2, trophyResHelper);
        
        return rowView;
    }
    

	private void setTrophie(TrophyDataItem data, ProfileTrophy pt,
			TrophyResourceHelper trophyResHelper) {
		// A null trophy makes the slot INVISIBLE rather than GONE, so it keeps its space in the
		// row.
		if(data != null) {
			
			loadTrophy(data, pt, trophyResHelper);
			clickTrophy(pt,data);
        } else {
        	pt.setVisibility(View.INVISIBLE);

        }
	}
	

	/**
	 * Opens the trophy details on click, except for fuelband achievements.
	 * 
	 * @param pt
	 * @param data
	 */
	public void clickTrophy(ProfileTrophy pt, final TrophyDataItem data) {
		// Super-goal trophies get a null listener, so a recycled slot does not keep the listener
		// of a trophy it showed before.
		if(!this.isFuelbandAchievement(data))
		pt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A trophy without a date reports a timestamp of 0.
				long timestamp = (data.getDate()!= null) ? data.getDate().getTimeInMillis() : 0L;
				
				trophyClickedListener.handleTrophyClicked(data.getType(), data.getValue(), data.getCount(), timestamp);									
			}
		});
		else{
			pt.setOnClickListener(null);
			
		}
	}
	
	/**
	 * @param data
	 * @return true if the trophy is a fuelband super goal achievement
	 */
	private boolean isFuelbandAchievement(TrophyDataItem data) {
		// Matches the marker anywhere in the type string; a null or empty type never counts as a
		// super-goal trophy.
		return !TextUtils.isEmpty(data.getType()) && data.getType().contains("CHALLENGE.SUPERGOAL.ACHIEVED");
	
	}

	/**
	 * @param data
	 * @param pt
	 * @param trophyResHelper
	 */
	private void loadTrophy(TrophyDataItem data, ProfileTrophy pt,
			TrophyResourceHelper trophyResHelper) {
		// Visibility is reset here because a recycled slot may have been hidden for an empty
		// position.
		pt.setVisibility(View.VISIBLE);

		String title = trophyResHelper.getTitleForTrophy(data.getType(), data.getValue());
		String subtitle = trophyResHelper.getSubtitleForTrophy(data.getType(), data.getValue(), data.getCount(), data.getDate());
		// The helper gives a drawable id, which the shared ImageManager from getInstance turns
		// into a bitmap for the slot.
		int drawableId = trophyResHelper.getImageForTrophy(data.getType(), data.getValue());					
		pt.setTrophyData(title, subtitle, this.imageManager.getBitmap(getContext(), drawableId));
	}

	    
    /**
     * Our view holder pattern
     */
    static class ViewHolder {
        
        ProfileTrophy pt0;        
        ProfileTrophy pt1;
        ProfileTrophy pt2;
    }

    /**
     * Receives the tapped trophy's data; the timestamp is in milliseconds, or 0 when the trophy
     * has no date.
     */
    public static interface TrophyClickedListener { 
        void handleTrophyClicked(String type, int intValue, int count, long timestamp);
    } 
    
    
}
