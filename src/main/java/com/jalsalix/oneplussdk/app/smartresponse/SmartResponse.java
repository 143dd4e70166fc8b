/*
 * Defines the entry point for loading smart-response packages, either one package by path or all
 * of them at once, each using a SpecificationBuilder. getInstance lazily creates one shared
 * DefaultSmartResponse and returns that same object on every later call. It wires in a default
 * specification builder, a parser backed by Android location services, and the DLC store.
 */
package com.jalsalix.oneplussdk.app.smartresponse;

import android.content.Context;
import android.location.LocationManager;

import com.jalsalix.oneplussdk.app.dlcstore.DefaultDLCStore;

import java.io.IOException;
import java.text.ParseException;
import java.util.List;

import org.json.JSONException;

public abstract class SmartResponse {

    /**
     * Cached by the first getInstance call; the context passed on any later call is ignored.
     */
    private static SmartResponse defaultSmartResponse;

    public abstract SmartResponsePackage getSmartResponsePackage(final String path, final SpecificationBuilder specificationBuilder) throws IOException, ParseException, JSONException;
    public abstract List<SmartResponsePackage> getSmartResponsePackages(final SpecificationBuilder specificationBuilder) throws IOException, ParseException, JSONException;

    public static SmartResponse getInstance(Context context){

        if(defaultSmartResponse == null){

            // Only the application context is passed on, so the long-lived singleton keeps no
            // reference to the caller's Activity or other short-lived context.
            Context appContext = context.getApplicationContext();

            DefaultSpecificationBuilder specificationBuilder = new DefaultSpecificationBuilder();

            LocationManager locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
            AndroidLocationService locationService = new AndroidLocationService(locationManager);

            DefaultSmartResponseParser smartResponseParser = new DefaultSmartResponseParser(locationService);

            DefaultDLCStore dlcStore = DefaultDLCStore.getInstance(appContext);

            defaultSmartResponse = new DefaultSmartResponse(specificationBuilder, smartResponseParser, dlcStore);
        }

        return defaultSmartResponse;
    }

}
