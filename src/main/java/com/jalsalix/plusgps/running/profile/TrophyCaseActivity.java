/*
 * Abstract trophy-case screen that takes a serialized list of trophy items from its Intent, groups
 * them into TrophyCase rows and shows them through a TrophiesListAdapter. The activity is both the
 * adapter's TrophyResourceHelper and its click listener, so concrete subclasses supply trophy
 * text, images and click handling.
 */
package com.jalsalix.plusgps.running.profile;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.running.profile.model.DataItem;
import com.jalsalix.plusgps.running.profile.model.TrophyDataItem;
import com.jalsalix.plusgps.running.profile.rows.TrophyCase;
import com.jalsalix.plusgps.running.profile.rows.TrophyResourceHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class TrophyCaseActivity extends ItemListActivity implements TrophiesListAdapter.TrophyClickedListener, TrophyResourceHelper {

    /**
     * Extra holding a serializable List of DataItem whose elements must all be TrophyDataItem.
     */
    public static final String EXTRA_TROPHIES = "extra_trophies";
    
    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        // An Intent without the extra yields a null list, which getTrophieCases turns into an
        // empty case list, so the adapter shows no rows.
        List<TrophyDataItem> trophyList = convertToTrophyData((List<DataItem>)intent.getSerializableExtra(EXTRA_TROPHIES));
        //init the trophies here
        List<TrophyCase> trophies = getTrophieCases(trophyList);
        
        listvw.setAdapter(new TrophiesListAdapter(TrophyCaseActivity.this, 
        		trophies, TrophyCaseActivity.this, TrophyCaseActivity.this));
    }
    
    public void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setTitle(getString(R.string.profile_trophy_case));
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
    }
    
    public List<TrophyDataItem> convertToTrophyData(List<DataItem> rowData) {
        // Returns null for a null input; otherwise the same items in the same order, cast one by
        // one, so any element that is not a TrophyDataItem throws ClassCastException.
        List<TrophyDataItem> trophyList = null;
        if(rowData != null) {
            //get the objects as a trophy
            trophyList = new ArrayList<TrophyDataItem>();
            TrophyDataItem trophy;
            for(int i = 0; i < rowData.size(); i++) {
                trophy = (TrophyDataItem) rowData.get(i);
                trophyList.add(trophy);                
            }
            
            getTrophieCases(trophyList);
        }  
        
        return trophyList;
    }
    
    /**
     * Groups the trophies into trophy cases, filling each case before starting the next one.
     * 
     * @param trophies a list of trophies
     * @return list of trophy cases
     */
    protected List<TrophyCase> getTrophieCases(List<TrophyDataItem> trophies) {
        ArrayList<TrophyCase> trophyCases = new ArrayList<TrophyCase>();
        if(trophies != null) {
            TrophyDataItem trophy;
            TrophyCase trophyCase = null;
            Iterator<TrophyDataItem> it = trophies.iterator();
            while(it.hasNext()) {
                trophy = it.next();
                // A new case is opened only after the previous one became full, so every case but
                // the last is full; if a case fills at three trophies, seven trophies give cases
                // of three, three and one, and an empty list gives no cases.
                if(trophyCase == null) {
                    trophyCase = new TrophyCase();
                    trophyCases.add(trophyCase);
                }
                
                trophyCase.addTrophy(trophy);
                if(trophyCase.isFull()) {
                    trophyCase = null;
                }
            }
        }
        
        return trophyCases;
    }
}
