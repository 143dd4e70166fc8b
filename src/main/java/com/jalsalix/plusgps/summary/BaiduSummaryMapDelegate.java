/*
 * Turns a run's waypoints and a sampled speed list into colored line segments, then draws them on
 * a Baidu map. The calculate method walks consecutive waypoint pairs, interpolates a speed for
 * each, maps it to a color (or to gray after a signal loss), stores a segment and passes the pair
 * to the inherited bounds tracking. The tracked extremes are then converted into the camera
 * bounds. The static draw method takes the stored route, converts each point from GPS coordinates,
 * and adds lines plus start and end markers.
 */
package com.jalsalix.plusgps.summary;

import android.content.Context;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class BaiduSummaryMapDelegate extends SummaryMapDelegate {
    private ArrayList<RawSegment> route = new ArrayList<RawSegment>();
    private LatLngBounds mBounds;
    private MapView mMapView;

    /**
     * Must be called before calculateAndDrawColorizedRouteSegments, which reads the map view
     * stored here.
     */
    public void init(Context context, MapView view) {
        super.init(context);
        mMapView = view;
    }

    @Override
    public void calculateAndDrawColorizedRouteSegments(List<ClippableWayPoint> waypoints, boolean updateOnlyBounds) {
        CoordinateConverter converter;
        // N waypoints give N-1 segments; with fewer than two, no segment is added and only the
        // bounds are built. Segments are appended to route, which is not cleared here.
        for (int index = 0; index < waypoints.size() - 1; index++) {
            // Maps the segment index onto the speed list so both ends line up, e.g. 5 waypoints
            // and 3 speeds: index 1 gives 1*2/4 = 0.5, so speeds 0 and 1 are blended half and
            // half.
            float index_diff = ((float) index * (float) (mSpeeds.size() - 1)) / (float) (waypoints.size() - 1) ;
            int index1 = (int) Math.floor(index_diff);
            int index2  = (int)Math.ceil(index_diff);
            float index_rest = index_diff - index1;
            double speed1 = 0;
            double speed2 = 0;
            // With no speeds both samples stay 0; with one speed the position is always 0 and that
            // speed is used.
            if (mSpeeds.size() != 0) {
                speed1 = mSpeeds.get(index1);
                speed2 = mSpeeds.get(index2);
            }

            double speed =  speed1 + (speed2 - speed1) * index_rest ;

            // A speed equal to fastestSpeed gives 0 and one equal to slowestSpeed gives 1, capped
            // at 1. When both limits are equal the division is 0/0, so a speed equal to them is
            // forced to 1.0.
            double val = Math.min((speed - fastestSpeed) / (slowestSpeed - fastestSpeed), 1.0);
            if (Utils.doubleEquals(speed, fastestSpeed) && Utils.doubleEquals(fastestSpeed, slowestSpeed)) {
                val = 1.0;
            }

            ClippableWayPoint p1 = waypoints.get(index);
            ClippableWayPoint p2 = waypoints.get(index+1);

            // The color follows the segment's end point: a segment ending where the signal was
            // reacquired is drawn gray whatever the speed.
            int color = p2.isSignalReadquired() ? context.getResources().getColor(R.color.in_run_map_no_gps_gray_line) : MapUtils.translateSpeedToColorValue(val);
            route.add(RawSegment.build(p1, p2, color));
            determineCameraBounds(p1, p2);
        }
        BaiduMap baiduMap = mMapView.getMap();
        converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        mBounds = new LatLngBounds.Builder()
                .include(converter.coord(new LatLng(minLat, minLon)).convert())
                .include(converter.coord(new LatLng(maxLat, maxLon)).convert())
                .build();

    }

    public static void drawRouteOverlays(Context context, MapView pMapView, ArrayList<RawSegment> route) {
        // Fewer than two segments draws nothing, not even the markers.
        if (route == null || route.size() < 2 || pMapView == null ) {
            return;
        }

        CoordinateConverter converter;

        converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);

        BaiduMap baiduMap = pMapView.getMap();
        for( int index = 0; index < route.size(); index++) {
            PolylineOptions line = new PolylineOptions();
            RawSegment seg = route.get(index);

            List<LatLng> list = new ArrayList<>();

            list.add(converter.coord(new LatLng(seg.startLat, seg.startLon)).convert());
            list.add(converter.coord(new LatLng(seg.endLat, seg.endLon)).convert());

            line.points(list);
            // Four density-independent pixels, e.g. 8 px at density 2.0.
            int width = (int)(context.getResources().getDisplayMetrics().density * 4.0f);
            line.width(width);

            line.color(seg.startColor);
            // Gray no-GPS lines sit below colored ones (zIndex 9 vs 10), and the markers at 20 and
            // 30 sit above all lines.
            if (seg.startColor == context.getResources().getColor(R.color.in_run_map_no_gps_gray_line)) {
                line.zIndex(9);
            } else {
                line.zIndex(10);
            }

            baiduMap.addOverlay(line);

        }

        // The start marker goes at the first segment's start and the end marker at the last
        // segment's end, both centered on the point.
        RawSegment firstSeg = route.get(0);

        LatLng startLatLng = new LatLng(firstSeg.startLat, firstSeg.startLon);
        baiduMap.addOverlay(
                new MarkerOptions().position(converter.coord(startLatLng).convert())
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_startpoint))
                        .zIndex(20)
                        .anchor(0.5f, 0.5f)
        );
        RawSegment lastSeg = route.get(route.size() - 1);
        LatLng endLatLng = new LatLng(lastSeg.endLat, lastSeg.endLon);
        baiduMap.addOverlay(
                new MarkerOptions().position(converter.coord(endLatLng).convert())
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_endpoint))
                        .zIndex(30)
                        .anchor(0.5f, 0.5f)
        );
    }

    public ArrayList<RawSegment> getRoute() {
        return route;
    }

    public LatLngBounds getBounds() {
        return mBounds;
    }

    private static class RawSegment {
        public final double startLat;
        public final double startLon;
        public final double endLat;
        public final double endLon;
        public final int startColor;
        public final byte style;

        public static final byte STYLE_NORMAL = 0;
        public static final byte STYLE_NO_GPS = 1;
        public static final byte STYLE_AUTO_PAUSE = 2;

        public static RawSegment build(ClippableWayPoint p1, ClippableWayPoint p2, int startColor) {
            return new RawSegment(p1.getLat(), p1.getLon(), p2.getLat(), p2.getLon(), startColor,
                    getStyle(p2));
        }

        /**
         * Stopwatch resume takes precedence over signal reacquisition when both are set.
         */
        private static byte getStyle(ClippableWayPoint endPoint) {
            byte style = STYLE_NORMAL;
            if (endPoint.isStopwatchResumed()) {
                style = STYLE_AUTO_PAUSE;
            }
            else if (endPoint.isSignalReadquired()) {
                style = STYLE_NO_GPS;
            }
            return style;
        }
        
        public RawSegment(double startLat, double startLon, double endLat, double endLon, int startColor, byte style) {
            this.startLat = startLat;
            this.startLon = startLon;
            this.endLat = endLat;
            this.endLon = endLon;
            this.startColor = startColor;
            this.style = style;
        }
    }
}
