package com.jalsalix.plusgps.dataprovider.helper;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Adapter for Gson to turn the date from the server into a Java Date object.
 * Dates come from the server in the format: 2011-12-16T18:12:55-08:00
 *
 */

class DateAdapter implements JsonDeserializer<Date> {

    /*
     * (non-Javadoc)
     * @see com.google.gson.JsonDeserializer#deserialize(com.google.gson.JsonElement, java.lang.reflect.Type, com.google.gson.JsonDeserializationContext)
     */
    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        String jsonDate = json.getAsString();
        // A new formatter per call because SimpleDateFormat is not thread-safe and this adapter
        // sits in the shared Gson instance. Z accepts "-0800" but not "-08:00".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        // We need to remove the colon from the timezone offset, ie 2011-12-16T18:12:55-08:00 goes
        // to 2011-12-16T18:12:55-0800 so that the date parser can convert it.
        String newDate = jsonDate.substring(0, 22) + jsonDate.substring(23);
        // The cut before this try assumes a colon at index 22, as in the example:
        // "2011-12-16T18:12:55-08" plus "00". A shorter value such as one ending in "Z" throws
        // StringIndexOutOfBoundsException there, not JsonParseException.
        try {
            return sdf.parse(newDate);
        } catch (ParseException e) {
            throw new JsonParseException("Could not make a date out of " + jsonDate);
        }
    }

}
