/*
 * Wraps a Baidu MapView that marks the runner's position and draws the current run's route as
 * colored segments. The owner sets a Run with setCurrentRun and then passes each raw GPS fix to
 * updateMap. updateMap converts the fix to Baidu coordinates, moves the marker through
 * showCurrentLocation, and redraws the route only when the waypoint count changes. All drawing is
 * gated by the enabled flag, which is false right after construction, and any touch on the map
 * unchecks the location toggle.
 */
package com.jalsalix.plusgps.run;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.VoiceOverActionListener;
import com.jalsalix.plusgps.model.WayPoint;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.temp.Log;

import java.util.ArrayList;
import java.util.List;

public class RunMap extends RelativeLayout {
    static final String TAG = RunMap.class.getSimpleName();
    private MapView mMapView;
    private Run currentRun;
    private boolean enabled = true;
    /**
     * Waypoint count at the last route redraw, 0 at first; it lets updateMap skip redrawing a
     * route that has not grown or shrunk.
     */
    int routeSize;
    ToggleButton myLocationButton;
    BitmapDescriptor mCurrentLocationBitmap;
    
    public RunMap(Context context, AttributeSet attrs) {
        super(context, attrs);
    	
    	SDKInitializer.initialize(context.getApplicationContext());
    	
    	BaiduMapOptions mapOptions = new BaiduMapOptions();
    	mapOptions.zoomControlsEnabled(true);
    	mapOptions.compassEnabled(false);      
    	
    	mMapView = new MapView(context, mapOptions);
        addView(mMapView);
        // The override below only sets the enabled field, so updateMap draws nothing until
        // setEnabled(true) is called.
        this.setEnabled(false);
        
        MapStatusUpdate zoomMapStatusUpdate = MapStatusUpdateFactory.zoomTo(18);
        mMapView.getMap().setMapStatus(zoomMapStatusUpdate);

        
        mMapView.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if ( myLocationButton.isChecked() ) {
					myLocationButton.setChecked(false);
				}
				return false;
			}
        	
        });
    }

    
    
	/**
	 * Takes coordinates already in the map's system (updateMap passes converted ones), places the
	 * marker with mCurrentLocationBitmap in NORMAL mode without direction, then recenters the map
	 * on that point.
	 */
	public void showCurrentLocation(double latitude, double longtitude) {

		BaiduMap mBaiduMap = mMapView.getMap();
		
		MyLocationData locData = new MyLocationData.Builder()
				.latitude(latitude)
				.longitude(longtitude)
				.build();
		
		// 设置定位数据
		mBaiduMap.setMyLocationData(locData);
		
		MyLocationConfiguration config 
        = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, false, mCurrentLocationBitmap); 
		mBaiduMap.setMyLocationConfigeration(config);
		
		mBaiduMap.setMyLocationEnabled(true);
		
		MapStatusUpdate centerMapStatusUpdate = MapStatusUpdateFactory.newLatLng(new LatLng(latitude, longtitude));
		mBaiduMap.setMapStatus(centerMapStatusUpdate);
    	
    }
    
    public MapView getMap() {
        return mMapView;
    }


    public void setCurrentRun(final Run currentRun) {
        this.currentRun = currentRun;
    }

    

	/**
	 * setCurrentRun must have been called first. The converter stays set to GPS, so it is reused
	 * below for every waypoint.
	 */
	public void updateMap(double latitude, double longitude) {
 		CoordinateConverter converter = new CoordinateConverter(); 
 		converter.from(CoordinateConverter.CoordType.GPS);
 		LatLng sourceLatLng = new LatLng(latitude, longitude);
 		converter.coord(sourceLatLng);
 		LatLng desLatLng = converter.convert(); 
    	
    	BaiduMap mBaiduMap = mMapView.getMap();
    	
        List<WayPoint> wayPoints = currentRun.getGeo().getWaypoints();
        // Nothing is drawn while disabled or before the run has its first waypoint.
        if (enabled && wayPoints.size() != 0) {
              	
        	showCurrentLocation(desLatLng.latitude, desLatLng.longitude);
        	
            // A redraw needs at least one segment and a new count. With routeSize 5 and 6
            // waypoints, 5 segments are redrawn; a later call still at 6 draws nothing.
            boolean routeHasChanged = wayPoints.size() > 1 && wayPoints.size() != routeSize;

            if (routeHasChanged) {
                // clear removes every overlay, so the whole route is rebuilt segment by segment
                // from waypoint 0.
                mBaiduMap.clear();
                for (int i =0; i < wayPoints.size()-1; i++) {
                    
                    PolylineOptions ooPolyline = new PolylineOptions();
                    
                    List<LatLng> points = new ArrayList<LatLng>();
                    points.add(converter.coord(new LatLng(wayPoints.get(i).getLat(), wayPoints.get(i).getLon())).convert());
                    points.add(converter.coord(new LatLng(wayPoints.get(i+1).getLat(), wayPoints.get(i+1).getLon())).convert());
                    ooPolyline.points(points);
                    // 4 dp converted to pixels, e.g. 8 px at density 2.
                    ooPolyline.width((int)(4 * getContext().getResources().getDisplayMetrics().density));
                    
                    // A segment is gray when its end waypoint returns true from
                    // isSignalReadquired, and red otherwise.
                    if (   (wayPoints.get(i+1).isSignalReadquired()   ) )
                    {
                    	ooPolyline.color(getResources().getColor(R.color.in_run_map_no_gps_gray_line));
                    }
                    else
                    {
                    	ooPolyline.color(getResources().getColor(R.color.in_run_map_gps_red_line));
                    }//end if poly line type (RED, Gray)
                    
                    ooPolyline.zIndex(10);
                    ooPolyline.visible(true);
                    mBaiduMap.addOverlay(ooPolyline);
                
                }//end for all paths
                
                // Recorded only after drawing, so a repeat call with the same count skips the
                // redraw.
                routeSize = wayPoints.size();
            }//end -if route has changed

            mMapView.invalidate();
	        
        }

    }

    @Override
    public void setEnabled(boolean enabled) {
    	Log.d(TAG, "RunMap: Setting Map Enabled: " + enabled );
        this.enabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }
    
    public void addVoiceOverActionListener(VoiceOverActionListener voiceOverActionListener) {
        Log.e(TAG, "addVoiceOverActionListener not yet implemented");
    }
    
    public void removeVoiceOverActionListener(VoiceOverActionListener voiceOverActionListener) {
        Log.e(TAG, "removeVoiceOverActionListener not yet implemented");
    }
}
