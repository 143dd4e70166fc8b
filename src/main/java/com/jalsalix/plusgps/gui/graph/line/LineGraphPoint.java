package com.jalsalix.plusgps.gui.graph.line;

/**
 * Helper class that contains the X and Y values for graph point, and whether
 * its a dotted style or continuous.
 */
public class LineGraphPoint{

    /**
     * Provides enough information to handle the drawing of the GraphedEdgeStyle.
     */
    public static enum GraphEdgeStyle{
        /**
         * Read by LineGraphContentView: DOTTED draws a dashed segment, CONTINUOUS a solid one,
         * START no segment, and DONTDRAW neither segment nor point.
         */
        DOTTED,DONTDRAW,CONTINUOUS,START
    }

    float x;
    float y;
    /**
     * Stays 0 when not given. Click handling treats 0 as no date.
     */
    long date;
    /**
     * Default for constructors without a style. Passing null makes toString() throw.
     */
    private GraphEdgeStyle graphEdgeStyle = GraphEdgeStyle.CONTINUOUS;


    public LineGraphPoint(float x, float y){
        this.x = x;
        this.y = y;
    }

    public LineGraphPoint(float x, float y,long date) {
        this.x = x;
        this.y = y;
        this.date = date;
    }

    public LineGraphPoint(float x, float y, long date, GraphEdgeStyle graphEdgeStyle) {
        this.x = x;
        this.y = y;
        this.date = date;
        this.graphEdgeStyle = graphEdgeStyle;
    }

    public LineGraphPoint(float x, float y,GraphEdgeStyle graphEdgeStyle){
        this.x = x;
        this.y = y;
        this.graphEdgeStyle = graphEdgeStyle;
    }

    public GraphEdgeStyle getGraphEdgeStyle(){
        return graphEdgeStyle;
    }

    public float getX(){ return this.x; }
    public float getY(){ return this.y; }

    @Override
    public String toString(){
        // The date is not included.
        return "LineGraphPoint{" +
                "x=" + x +
                ", y=" + y +
                ", GraphEdgeStyle=" + graphEdgeStyle.name() +
                '}';
    }
}
