/*
 * Shows a full-screen popup over a dimmed background that closes when tapped, and reports its
 * start and stop to the analytics helper.
 */
package com.jalsalix.plusgps.running.profile;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.jalsalix.plusgps.NikeUrbanAirshipAnalyticsHelper;
import com.jalsalix.plusgps.R;

public class NikeFuelInfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The content fills the whole screen and is not focusable, so the inflated popup covers
		// everything while the dim flag darkens what lies behind it.
		LayoutParams params=new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
		    LayoutParams.FLAG_LAYOUT_IN_SCREEN
		        | LayoutParams.FLAG_NOT_FOCUSABLE
		        | LayoutParams.FLAG_DIM_BEHIND,
		    PixelFormat.TRANSLUCENT);
		
		View v = getLayoutInflater().inflate(R.layout.nikefuel_info_popup, null);
		
		// dimAmount is written into the window's own attribute object, and addFlags then applies
		// the dim flag; 0.75 leaves the content behind mostly dark.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
	     lp.dimAmount=0.75f;
	     getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	     
		this.setContentView(v, params);
		
		// tapping anywhere on the popup closes it
		v.setOnClickListener(new View.OnClickListener()
		  {
		      @Override
		      public void onClick(View v)
		      {
		    	  finish();
		      }
		  });
		
	}
	
    /**
     * Each start and stop is reported to the analytics helper, so the two calls must stay paired.
     */
    @Override
    public void onStart() {
        super.onStart();
        NikeUrbanAirshipAnalyticsHelper.activityStarted(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        NikeUrbanAirshipAnalyticsHelper.activityStopped(this);
    }
}
