/*
 * Describes one x-range section of a graph series, from startX to endX, with a name, a title,
 * separate subtitles for the actual and target series, and a flag marking the current section. All
 * values are set once in the constructor and are only read afterwards.
 */
package com.jalsalix.plusgps.gui.graph.line;

public class LineGraphSeriesSection
{
    private float startX;
    private float endX;

    private String sectionName;
    private String sectionTitle;
    private String actualSectionSubTitle;
    private String targetSectionSubTitle;

    private boolean isCurrent;

    /**
     * The constructor takes the title before the name, the reverse of the field order, so callers
     * must pass them in that order.
     */
    public LineGraphSeriesSection(float startX,
                                  float endX,
                                  String sectionTitle,
                                  String sectionName,
                                  String actualSectionSubTitle,
                                  String targetSectionSubTitle,
                                  boolean isCurrent)
    {
        this.startX = startX;
        this.endX = endX;
        this.sectionName = sectionName;
        this.sectionTitle = sectionTitle;
        this.actualSectionSubTitle = actualSectionSubTitle;
        this.targetSectionSubTitle = targetSectionSubTitle;
        this.isCurrent = isCurrent;
    }


    public float getStartX()
    {
        return startX;
    }

    public float getEndX()
    {
        return endX;
    }

    public String getSectionName()
    {
        return sectionName;
    }

    public String getSectionTitle()
    {
        return sectionTitle;
    }

    public String getActualSectionSubTitle()
    {
        return actualSectionSubTitle;
    }

    public String getTargetSectionSubTitle()
    {
        return targetSectionSubTitle;
    }

    public boolean isCurrent()
    {
        return isCurrent;
    }
}
