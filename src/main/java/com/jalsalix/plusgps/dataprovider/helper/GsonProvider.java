package com.jalsalix.plusgps.dataprovider.helper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalsalix.plusgps.model.Unit;

import java.util.Date;

/**
 * Provides the GSON object that will be used to deserailize the object.
 *
 */

public class GsonProvider {

    /**
     * Singleton instance.
     */
    private static final GsonProvider INSTANCE = new GsonProvider();
    /**
     * The gson object we will use to deserialize the data.
     */
    private final Gson gson;

    /**
     * Private construction for singleton.
     */
    private GsonProvider() {
        // Built once here. Gson is thread-safe, so this single instance can be shared. The
        // registered adapters replace default handling of Date and Unit.
        gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, new DateAdapter())
            .registerTypeAdapter(Unit.class, new UnitAdapter())
            .create();
    }

    /**
     * Returns the singleton instance of this class.
     * @return the singleton instance of this class.
     */
    public static GsonProvider instance() {
        // Created eagerly at class load, so no locking is needed.
        return INSTANCE;
    }

    /**
     * Gets the GSON object that is used to convert the data.
     * @return the GSON object used to convert the data.
     */
    public Gson getGson() {
        return gson;
    }

}
