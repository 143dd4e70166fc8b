/*
 * Wraps the run summary map view found by id in initRunMap, and passes visibility, waypoint, mile
 * marker, tooltip and redraw calls on to it. initRunMap must run before those calls because they
 * use runMap without a null check, and destroyMapObject only drops the reference.
 */
package com.jalsalix.plusgps.summary;

import android.view.View;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.model.Details;
import com.jalsalix.plusgps.model.Geo;

public class Summary extends SummaryBase
{
	protected RunSummaryMap runMap;

	public void initFragmentManager()
	{

	}

	public void initMapFragment()
	{
		
	}

	public void destroyMapObject()
	{
		if ( runMap != null )
		{
			runMap = null;
		}
	}

	public void hideMap()
	{
		runMap.setVisibility( View.GONE );
	}

	public void showMap()
	{
		runMap.setVisibility( View.VISIBLE );
	}

	public void setupWaypoints( Geo simplifiedGeo, Details details )
	{
		runMap.setupWaypoints( simplifiedGeo, details );
	}
	
	public void showMileMarkers( boolean showMarkers )
	{
		runMap.showMarkers( showMarkers );
	}

	public void hideMapTooltipDelayed()
	{
		// Queues the removeMapTooltip task on the map view's message queue to run 5000 ms from
		// now.
		runMap.postDelayed( removeMapTooltip, 5000 );
	}

	public void initRunMap()
	{
		runMap = ( RunSummaryMap ) findViewById( R.id.summary_map );
	}

	public void invalidateRunMap()
	{
		runMap.invalidate();	
	}
}
