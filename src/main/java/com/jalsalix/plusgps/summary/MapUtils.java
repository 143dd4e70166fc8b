/*
 * Static helpers for route coloring: the mean and population standard deviation of speed lists, a
 * red-yellow-green gradient for a normalized value, linear interpolation between two channel
 * values, and a closeness test for two colors.
 */
package com.jalsalix.plusgps.summary;

import android.graphics.Color;

import java.util.List;

public class MapUtils {
    /**
     * Compared against the squared RGB distance, so colors count as similar when their Euclidean
     * distance is under 10.
     */
    private static double COLOR_THRESHHOLD = 100;
    public static float getMean(List<Double> speeds) {
        int len = speeds.size();
        float sum = 0;
        while(len-- > 0) {
            sum += speeds.get(len);
        }
        // An empty list gives 0/0, which is NaN in float arithmetic.
        return sum / speeds.size();
    }

    public static int translateSpeedToColorValue(double speed) {
        double percentage = -1;
        double[] startColor = null;
        double[] endColor = null;
        double [][] colors = new double[][] {{1.0,0.0,0.0},{1.0,1.0,0.0},{0.0,1.0,0.0}};
        // Values up to 0.65 blend red to yellow and values above it blend yellow to green; e.g.
        // 0.325 gives percentage 0.5 and rgb(255,127,0), and 0.825 gives rgb(127,255,0).
        if(speed > .65 ) {
            percentage = (speed-.65)/(1-.65); //   yellow to green interpolation
            startColor = colors[1];
            endColor = colors[2];
        } else {
            percentage = speed/.65; //  red to yellow interpolation
            startColor = colors[0];
            endColor = colors[1];

        }
        int r = (int)(255 * MapUtils.getPercentile(startColor[0],
                endColor[0], percentage));
        int g = (int)(255 *MapUtils.getPercentile(startColor[1],
                endColor[1], percentage));
        int b = (int) (255 * MapUtils.getPercentile(startColor[2],
                endColor[2], percentage));
        return Color.rgb(r,g,b);
    }

    public static double getPercentile(double start, double end, double percentage) {
        // When start exceeds end the percentage is flipped, so the result still moves from start
        // toward end: (1, 0, 0.25) gives 0 + 1*0.75 = 0.75.
        if(start > end) {
            percentage = 1.0 - percentage;
        }
        double min = Math.min(start,end);
        double max = Math.max(start, end);
        double range = max - min;
        return min + range * percentage;
    }

    public static float getStandardDeviation(List<Double> values, double mean) {
        int len = values.size();
        float sum = 0;
        while (len-- > 0) {
            sum += Math.pow(values.get(len) - mean, 2);
        }
        // Divides by the count, not the count minus one.
        sum = sum / values.size();
        return (float) Math.sqrt(sum);
    }

    public static boolean isSimilarColor(int color1, int color2) {

        // new color
        int newR = Color.red(color1);
        int newG = Color.green(color1);
        int newB = Color.blue(color1);

        // old color
        int oldR = Color.red(color2);
        int oldG = Color.green(color2);
        int oldB = Color.blue(color2);

        double colorDistance = (newR - oldR) * (newR - oldR)
                + (newG - oldG) * (newG - oldG) + (newB - oldB) * (newB - oldB);

        return colorDistance < COLOR_THRESHHOLD;

    }

}
