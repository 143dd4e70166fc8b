package com.jalsalix.plusgps.util;

import android.graphics.Point;

/**
 * Shapes the points of a curve (distance on x, elevation on y) before it is drawn.
 */
public final class GraphUtil {

    private GraphUtil() {
    }

    /**
     * Smooths the curve in place: each pass sets every inner point to the mean of itself and its
     * two neighbours. The end points stay where they are.
     */
    public static void normalizeData(Point[] points, int depth) {
        for (int pass = 0; pass < depth; pass++) {
            int previous = points[0].y;
            for (int i = 1; i < points.length - 1; i++) {
                int current = points[i].y;
                points[i].y = Math.round((previous + current + points[i + 1].y) / 3f);
                previous = current;
            }
        }
    }

    /**
     * Picks count points spread evenly over the curve, first and last included.
     */
    public static Point[] downsample(Point[] points, int count) {
        Point[] result = new Point[count];
        for (int i = 0; i < count; i++) {
            int index = count > 1 ? Math.round(i * (points.length - 1) / (float) (count - 1)) : 0;
            result[i] = new Point(points[index]);
        }
        return result;
    }
}
