package com.telnonex.location;

/**
 * Estimates the altitude of the area as the running mean of the GPS altitudes it is given.
 */
public class AltitudeCalculator
{
    private int count;
    private double sum;

    public double estimate(double lat, double lon, double alt)
    {
        count++;
        sum += alt;
        return sum / count;
    }
}
