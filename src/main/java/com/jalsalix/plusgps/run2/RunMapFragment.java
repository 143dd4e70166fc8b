package com.jalsalix.plusgps.run2;

import android.content.Context;
import android.location.Location;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.run2.service.TrackPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * The in-run map on a Baidu MapView: the runner's position, and the route as one polyline per pair
 * of consecutive track points (gray where the signal was reacquired, red otherwise), as run/RunMap
 * draws it.
 */
public class RunMapFragment extends AbstractRunMapFragment {

    private MapView mMapView;

    private final CoordinateConverter mConverter = new CoordinateConverter();

    /**
     * Number of track points drawn last, so an update with the same count skips the redraw.
     */
    private int mRouteSize;

    @Override
    protected View onCreateMapView(Context context) {
        // The Baidu SDK has to be initialized before a MapView is created.
        SDKInitializer.initialize(context.getApplicationContext());

        BaiduMapOptions mapOptions = new BaiduMapOptions();
        mapOptions.zoomControlsEnabled(false);
        mapOptions.compassEnabled(false);

        mMapView = new MapView(context, mapOptions);
        mMapView.getMap().setMapStatus(MapStatusUpdateFactory.zoomTo(18));
        mConverter.from(CoordinateConverter.CoordType.GPS);
        mRouteSize = 0;
        return mMapView;
    }

    @Override
    protected void onUpdateMap() {
        Location location = getLastLocation();
        if (mMapView == null || location == null) {
            return;
        }
        LatLng position = convert(location.getLatitude(), location.getLongitude());
        BaiduMap map = mMapView.getMap();
        map.setMyLocationData(new MyLocationData.Builder()
                .latitude(position.latitude)
                .longitude(position.longitude)
                .build());
        map.setMyLocationEnabled(true);
        if (isFollowUserEnabled()) {
            map.setMapStatus(MapStatusUpdateFactory.newLatLng(position));
        }
        mMapView.invalidate();
    }

    @Override
    protected void onFollowUserChanged(boolean followUser) {
        if (followUser) {
            onUpdateMap();
        }
    }

    @Override
    protected void onTrackPointsUpdated(TrackPoint[] points) {
        if (mMapView == null || !isAdded() || points.length < 2 || points.length == mRouteSize) {
            return;
        }
        BaiduMap map = mMapView.getMap();
        map.clear();
        for (int i = 0; i < points.length - 1; i++) {
            List<LatLng> segment = new ArrayList<LatLng>();
            segment.add(convert(points[i].latitude, points[i].longitude));
            segment.add(convert(points[i + 1].latitude, points[i + 1].longitude));

            PolylineOptions polyline = new PolylineOptions();
            polyline.points(segment);
            polyline.width(getPolylineWidth());
            // The segment takes its color from its end point.
            polyline.color(getResources().getColor(points[i + 1].isSignalReacquired
                    ? R.color.in_run_map_no_gps_gray_line : R.color.in_run_map_gps_red_line));
            polyline.zIndex(10);
            polyline.visible(true);
            map.addOverlay(polyline);
        }
        mRouteSize = points.length;
        mMapView.invalidate();
    }

    private LatLng convert(double latitude, double longitude) {
        return mConverter.coord(new LatLng(latitude, longitude)).convert();
    }
}
