/*
 * Supplies the current position by asking the Android LocationManager for its last known GPS fix,
 * which may be stale and is null when no fix exists.
 */
package com.jalsalix.oneplussdk.app.smartresponse;

import android.location.Location;
import android.location.LocationManager;

import org.apache.commons.lang3.Validate;

/**
 * AndroidLocationService implementation of location service. 
 */
class AndroidLocationService implements LocationService {

	private LocationManager locationManager;
	
	public AndroidLocationService(LocationManager locationManager) {
		Validate.notNull(locationManager, "locationManager manager cannot be null");
		this.locationManager = locationManager;
	}
	
	@Override
	public Location getCurrentLocation() {
		return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	}

}
