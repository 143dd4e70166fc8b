package com.jalsalix.plusgps.gui.graph.line;

/**
 * Plain holder with public, mutable fields. A series reads the colour once, when it builds its
 * paint.
 */
public class LineGraphStyle
{
    public int color;
    public int thickness;
    public GraphVertexStyle graphPointStyle;

    /**
     * Graph Point styles:
     * <p/>
     * CIRCLE: Draw the real points as tiny circles
     * BITMAP: Draw the real points as the bitmaps
     * NONE: Don't draw the real points.
     */
    public enum GraphVertexStyle
    {
        CIRCLE, BITMAP, NONE
    }

    public LineGraphStyle(int color, int thickness, GraphVertexStyle graphPointStyle)
    {
        this.color = color;
        this.thickness = thickness;
        this.graphPointStyle = graphPointStyle;
    }
}
