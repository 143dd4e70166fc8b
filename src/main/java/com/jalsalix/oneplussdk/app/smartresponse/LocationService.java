package com.jalsalix.oneplussdk.app.smartresponse;

import android.location.Location;

/**
 * LocationService is a interface for getting current location. 
 */
public interface LocationService {
	/**
	 * May return null when no location is known; GeoLocationSpecification then fails validation.
	 */
	Location getCurrentLocation();
}
