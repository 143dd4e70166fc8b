package com.jalsalix.plusgps.model;

import java.io.Serializable;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The weather at a place as the weather service reports it: a condition name and a temperature
 * text such as "21 C".
 */
public class Weather implements Model, Serializable {

    private static final long serialVersionUID = -1497826502296371190L;

    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");

    private final Date date;
    private final String condition;
    private final String temperatureStr;

    public Weather(Date date, String condition, String temperatureStr) {
        this.date = date;
        this.condition = condition;
        this.temperatureStr = temperatureStr;
    }

    public Date getDate() {
        return date;
    }

    public String getCondition() {
        return condition;
    }

    /**
     * The first number of the temperature text, or 0 when it holds none.
     */
    public float getTemperature() {
        Matcher matcher = NUMBER.matcher(temperatureStr != null ? temperatureStr : "");
        return matcher.find() ? Float.parseFloat(matcher.group()) : 0;
    }

    @Override
    public void populateForStorage() {
    }

    @Override
    public void populateForLoad() {
    }
}
