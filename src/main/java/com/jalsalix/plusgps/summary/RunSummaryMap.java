package com.jalsalix.plusgps.summary;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.common.util.CustomFont;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.model.Details;
import com.jalsalix.plusgps.model.DistanceSplit;
import com.jalsalix.plusgps.model.Geo;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.WayPoint;
import com.jalsalix.plusgps.util.ValueUtil;
import com.jalsalix.temp.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * A summary map that can be used to show a flattened RunSummaryMap.
 * <p/>
 * This view can optionally show markers for all of the Distance Splits.
 */
public class RunSummaryMap extends RelativeLayout {
    private static final String TAG = RunSummaryMap.class.getSimpleName();
    /**
     * Profile dao
     */
    private ProfileDao profileDao;

    private MapView mMapView;
    private MarkerOptions mMarker;
    private List<DistanceSplit> mDistanceSplits;
    private boolean mShowMarkers = false;

    private BaiduSummaryMapDelegate mDelegate;

    public RunSummaryMap(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The Baidu SDK has to be initialised before the MapView below is created.
        SDKInitializer.initialize(context.getApplicationContext());

        // Create map options
        BaiduMapOptions opts = new BaiduMapOptions();
        opts.zoomControlsEnabled(false);
        opts.compassEnabled(false);

        // Init dao
        profileDao = ProfileDao.getInstance(context);

        // Create the map
        mMapView = new MapView(context, opts);

        // Create the delegate
        mDelegate = new BaiduSummaryMapDelegate();
        mDelegate.init(context, mMapView);

        // The layout params are read from the view's own XML attributes.
        addView(mMapView, new RelativeLayout.LayoutParams(context, attrs));
    }

    /**
     * Sets up the route segments for the path.
     *
     * @param run     The run to be drawn
     * @param details The run's detail object
     */
    public void setupWaypoints(Geo run, Details details) {

        // Reset the route and the map
        mDelegate.getRoute().clear();
        mMapView.getMap().clear();

        // Get distanceSplits & pass data to delegate
        mDistanceSplits = profileDao.getDistanceUnit().equals(Unit.mi) ? details.getMileSplits() : details.getKilometerSplits();
        mDelegate.setupSpeedSegments(run, details);

        // Get points
        List<WayPoint> waypoints = run.getWaypoints();
        // Setup clippable waypoints
        List<ClippableWayPoint> clippableWaypoints = new ArrayList<ClippableWayPoint>();
        for (int i = 0; i < waypoints.size(); i++)
            clippableWaypoints.add(new ClippableWayPoint(waypoints.get(i)));

        // Calculate and store segments for drawing
        if (waypoints.size() != 0) {
            mDelegate.calculateAndDrawColorizedRouteSegments(clippableWaypoints, false);

            // Map overlays
            drawTintOverlay(mMapView);
            BaiduSummaryMapDelegate.drawRouteOverlays(getContext(), mMapView, mDelegate.getRoute());

            // Map markers
            if (mShowMarkers)
                drawMarkerOverlays(getContext(), mMapView, mDistanceSplits, profileDao.getDistanceUnit());

            centerMap();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The 100 ms delay lets the new size settle before centerMap reads getWidth() and
        // getHeight().
        postDelayed(new Runnable() {
            @Override
            public void run() {
                centerMap();
            }
        }, 100);
    }

    /**
     * Draw a dark tint fill over the whole map
     *
     * @param mapView
     */
    private static void drawTintOverlay(MapView mapView) {
        PolygonOptions opts = new PolygonOptions();
        List<LatLng> locs = new ArrayList<>(4);
        // These corners span every latitude and longitude, so the tint covers the whole map. The
        // colour 0x99 is about 60% opaque black.
        locs.add(new LatLng(90.0, -180.0));
        locs.add(new LatLng(90.0, 180.0));
        locs.add(new LatLng(-90.0, 180.0));
        locs.add(new LatLng(-90.0, -180.0));
        opts.points(locs);
        opts.fillColor(0x99000000);
        opts.visible(true);
        opts.zIndex(0);
        mapView.getMap().addOverlay(opts);
    }

    /**
     * Draw the distance split markers
     *
     * @param mapView
     */
    private static void drawMarkerOverlays(Context context, MapView mapView, List<DistanceSplit> distanceSplits, Unit unit) {
        if (mapView == null || distanceSplits == null || distanceSplits.size() <= 0) {
            Log.w(TAG, "No distance splits present");
            return;
        }

        Log.d(TAG, "Distance split count: " + distanceSplits.size());

        // Setup distance markers
        View scrapView;
        BitmapDescriptor markerIcon;
        String unitName;
        int splitNumber;
        MarkerOptions newMarker;
        String contentDescription;
        LatLng locationInBaiduWsg;

        // Translate from GCJ to BD09
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.from(CoordinateConverter.CoordType.COMMON);

        // Add split number markers
        BaiduMap map = mapView.getMap();
        Typeface tradegothicCond = CustomFont.getTradegothic(context);

        for (DistanceSplit split : distanceSplits) {
            // Round split number
            splitNumber = (int) Math.ceil(split.getDistanceValue(unit));

            // Get unit name as string
            unitName = ValueUtil.StringSource.getUnitName(context, unit).toUpperCase();

            // Content label for split marker
            contentDescription = context.getResources().getString(R.string.summary_map_split_marker_label, splitNumber, unitName);

            // Translate to baidu coordinates
            locationInBaiduWsg = converter.coord(new LatLng(split.getLatitude(), split.getLongitude())).convert();

            // Inflate view
            scrapView = inflate(context, R.layout.map_distance_marker_small, null);
            TextView text = (TextView) scrapView.findViewById(R.id.marker_label);
            text.setTypeface(tradegothicCond);
            text.setText(Integer.toString(splitNumber));
            // A fresh view is inflated and rendered into an icon for every split.
            markerIcon = BitmapDescriptorFactory.fromView(scrapView);

            // Add marker
            newMarker = new MarkerOptions()
                    .position(locationInBaiduWsg)
                    .icon(markerIcon)
                    .perspective(false)
                    .anchor(0.5f, 1f)
                    .zIndex(40)
                    .draggable(false);

            Log.d(TAG, "Adding overlay for offset: " + locationInBaiduWsg.latitude + ", " + locationInBaiduWsg.longitude + " label: " + contentDescription);

            map.addOverlay(newMarker);
        }
    }

    /**
     * Checks to see if we have markers or not;
     *
     * @return True if markers exist, false if not.
     */
    public boolean hasMarkers() {
        // This is true whenever splits exist, whether or not markers are shown.
        return (mDistanceSplits != null && mDistanceSplits.size() > 0);
    }

    /**
     * Center map on run
     */
    public void centerMap() {
        LatLngBounds mBounds = mDelegate.getBounds();
        if (mBounds != null) {
            mMapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLngBounds(mBounds, getWidth(), getHeight()));
            Log.d(TAG, "Set map bounds to: " + mBounds.southwest.latitude + ", " + mBounds.southwest.longitude + " -- " + mBounds.northeast.latitude + ", " + mBounds.northeast.longitude + " -- w: " + getWidth() + " h: " + getHeight());
        } else {
            Log.w(TAG, "Can't center map, no bounds set");
        }
    }

    /**
     * Hides the distance split markers.
     */
    public void hideMarkers() {
        showMarkers(false);
    }

    /**
     * Shows the distance split markers.
     */
    public void showMarkers() {
        showMarkers(true);
    }

    /**
     * Shows or hides the distance split markers.
     *
     * @param show True to show the markers, false to hide them.
     */
    public void showMarkers(boolean show) {
        Log.d(TAG, "Show Markers: " + show);
        // The flag is still stored when there are no splits, so a later setupWaypoints draws
        // markers if it was set to true.
        if (mShowMarkers == show || mDistanceSplits == null || mDistanceSplits.size() == 0) {
            // no change
            mShowMarkers = show;
            return;
        } else {
            // Markers need to be removed. It seems like the only way to do this is to clear the entire map and re-add everything except
            // for the markers.
            mMapView.getMap().clear();
            mShowMarkers = show;
            drawTintOverlay(mMapView);
            BaiduSummaryMapDelegate.drawRouteOverlays(getContext(), mMapView, mDelegate.getRoute());

            if (mShowMarkers) {
                drawMarkerOverlays(getContext(), mMapView, mDistanceSplits, profileDao.getDistanceUnit());
            }

            // Update the view
            invalidate();
        }
    }

    public SummaryMapDelegate getDelegate() {
        return mDelegate;
    }
}
