/*
 * Contract that turns a package's JSON text, name, location and version into a
 * SmartResponsePackage, building its specifications through the given builder.
 */
package com.jalsalix.oneplussdk.app.smartresponse;

import java.text.ParseException;

import org.json.JSONException;

public interface SmartResponseParser {

    SmartResponsePackage getSmartResponsePackage(String name, final String packageJson, final String packageLocation, final String packageVersion, SpecificationBuilder specificationBuilder) throws ParseException, JSONException;

}
