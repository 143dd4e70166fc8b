/*
 * Base view for the run-tagging pages; it holds the listener that subclasses notify when the user
 * picks a feeling or a terrain.
 */
package com.jalsalix.plusgps.summary;

import android.content.Context;
import android.widget.LinearLayout;

import com.jalsalix.plusgps.model.Tags;

public class SummaryHowNotesPage extends LinearLayout {
   
    public SummaryHowNotesPage(Context context) {
        super(context);
    }
    
    public interface OnChangeTagListener {
        public void onChangeEmotion(Tags.HowItFelt howItFelt);
        public void onChangeTerrain(Tags.Terrain terrain);        
    }

    /**
     * Null until setOnChangeTagsListener is called; subclasses call it without a check.
     */
    protected OnChangeTagListener onChangeTagListener = null;
    
    public void setOnChangeTagsListener(OnChangeTagListener lis) {
        this.onChangeTagListener = lis;
    }

}
