/*
 * Turns a JSON array of daily forecast objects into a list of WeatherUndergroundForecast entries
 * and lets callers look one up by calendar date. Each entry keeps the date's epoch, year, month
 * and day plus the icon name and icon URL. Parsing happens once in the constructor, and
 * getTenDayForecast and getDayForecast then read the list built there. ForecastType maps a fixed
 * set of lowercase strings to constants.
 */
package com.jalsalix.plusgps.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherUndergroundTenDayForecast extends AbstractModel {
    /**
     * Built in the constructor; the getter hands out this list itself, so changes made through it
     * show here too.
     */
    protected List<WeatherUndergroundForecast> tenDayForecast;

    public enum ForecastType {

        CHANCE_FLURRIES("chanceflurries"),
        CHANCE_RAIN("chancerain"),
        CHANCE_SLEET("chancesleet"),
        CHANCE_SNOW("chancesnow"),
        CHANCE_TSTORMS("chancetstorms"),
        CLEAR("clear"),
        CLOUDY("cloudy"),
        FLURRIES("flurries"),
        FOG("fog"),
        HAZY("hazy"),
        MOSTLY_CLOUDY("mostlycloudy"),
        MOSTLY_SUNNY("mostlysunny"),
        PARTLY_CLOUDY("partlycloudy"),
        PARTLY_SUNNY("partlysunny"),
        SLEET("sleet"),
        RAIN("rain"),
        SNOW("snow"),
        SUNNY("sunny"),
        TSTORMS("tstorms"),
        UNKNOWN("unknown");

        private String forecast;

        private ForecastType(String forecast) {
            this.forecast = forecast;
        }

        public String stringValue() {
            return forecast;
        }

        /**
         * Matching ignores case, so "Clear" gives CLEAR; null input or an unmatched string returns
         * null rather than UNKNOWN.
         */
        public static ForecastType fromString(String forecast) {
            if (forecast != null) {
                for (ForecastType f : ForecastType.values()) {
                    if (forecast.equalsIgnoreCase(f.forecast)) return f;
                }
            }
            return null;
        }
    }

    public WeatherUndergroundTenDayForecast(JSONArray tenDayForecastJson) {
        parseJsonArray(tenDayForecastJson);
    }

    /**
     * Each element needs a date object with epoch, year, month and day, plus icon and icon_url
     * strings. If any is missing, JSONException is printed and that element is skipped, so the
     * list can be shorter than the array.
     */
    protected void parseJsonArray(JSONArray tenDayForecastJson) {

        //convert to list of WeatherUndergroundForecast
        tenDayForecast = new ArrayList<>();
        for (int i = 0; i < tenDayForecastJson.length(); i++) {
            try {
                JSONObject forecastJson = (JSONObject) tenDayForecastJson.get(i);
                long timestamp = forecastJson.getJSONObject("date").getLong("epoch");
                final int year = forecastJson.getJSONObject("date").getInt("year");
                final int month = forecastJson.getJSONObject("date").getInt("month");
                final int day = forecastJson.getJSONObject("date").getInt("day");
                String icon = forecastJson.getString("icon");
                String iconUrl = forecastJson.getString("icon_url");
                WeatherUndergroundForecast forecast = new WeatherUndergroundForecast(timestamp, year, month, day, icon, iconUrl);
                tenDayForecast.add(forecast);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public List<WeatherUndergroundForecast> getTenDayForecast() {
        return tenDayForecast;
    }

    /**
     * Linear scan that returns the first entry whose year, month and day match the arguments
     * exactly as the JSON supplied them, or null if none does.
     */
    public WeatherUndergroundForecast getDayForecast(int year, int month, int day) {

        for (WeatherUndergroundForecast forecast : tenDayForecast) {
            if (forecast.getYear() == year && forecast.getMonth() == month && forecast.getDay() == day) {
                return forecast;
            }
        }
        return null;
    }

    /**
     * An inner class, not static, so each entry holds a reference to its enclosing forecast object
     * and needs one to be created.
     */
    public class WeatherUndergroundForecast {
        private long timestamp;
        private String icon;
        private String iconUrl;

        private int year;
        private int month;
        private int day;

        public WeatherUndergroundForecast(long timestamp, int year, int month, int day, String icon, String iconUrl) {
            this.timestamp = timestamp;
            this.icon = icon;
            this.iconUrl = iconUrl;
            this.year = year;
            this.month = month;
            this.day = day;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public String getIcon() {
            return icon;
        }

        public int getYear() {
            return year;
        }

        public int getMonth() {
            return month;
        }

        public int getDay() {
            return day;
        }
    }
}
