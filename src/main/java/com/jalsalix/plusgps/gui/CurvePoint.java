package com.jalsalix.plusgps.gui;

/**
 * A point of the curve drawn by CurveView: x is the position along the chart, y the value (a
 * pace in seconds before scaling, a pixel row after).
 */
public class CurvePoint {

    private long x;
    private long y;

    public CurvePoint(long x, long y) {
        this.x = x;
        this.y = y;
    }

    public long getX() {
        return x;
    }

    public void setX(long x) {
        this.x = x;
    }

    public long getY() {
        return y;
    }

    public void setY(long y) {
        this.y = y;
    }
}
