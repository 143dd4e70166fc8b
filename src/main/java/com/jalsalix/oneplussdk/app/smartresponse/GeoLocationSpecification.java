package com.jalsalix.oneplussdk.app.smartresponse;

import android.location.Location;

import org.apache.commons.lang3.Validate;

/**
 * GeoLocationSpecification used to compare the distance and the range between
 * two latitude and longitude.
 * 
 */
public class GeoLocationSpecification implements Specification {
	
	public static final String SPECIFICATION_NAME = "GeoLocation";
	public static String CURRENT_LOCATION = "current_location";
	
	private Double latitude;
	private Double longitude;
	private Double range;
	
	public GeoLocationSpecification(Double latitude, Double longitude, Double range) {
		Validate.notNull(latitude, "latitude cannot be null");
		Validate.notNull(longitude, "longitude cannot be null");
		Validate.notNull(range, "range cannot be null");
		this.latitude = latitude;
		this.longitude = longitude;
		this.range = range;		
	}

	/**
	 * Satisfied if the current location lies within the range of the
	 * configured latitude and longitude.
	 * 
	 * @param dataProvider Candidate Responder
	 */
	@Override
	public boolean isSatisfiedBy(SmartDataProvider dataProvider) {
		Validate.notNull(dataProvider, "dataProvider cannot be null");

		// Data that is not a Location, including null when no fix is known, fails validation with
		// IllegalArgumentException instead of returning false.
		if(!(dataProvider.provideDataByType(CURRENT_LOCATION) instanceof Location)){
			Validate.isTrue(false, "data type should be android Location object");
		}
				
		Location currentLocation = (Location) dataProvider.provideDataByType(CURRENT_LOCATION);
		
		double currentLatitude = currentLocation.getLatitude();
		double currentLongitude = currentLocation.getLongitude();
		double distanceInMeterFromRange = findDistanceInMeter(latitude, longitude, currentLatitude, currentLongitude);
		
		// Inclusive: a point exactly at the range distance still satisfies. The range must be in
		// the same unit that findDistanceInMeter returns.
		return distanceInMeterFromRange <= range;
	}
	
	// Haversine distance; the radius constant is multiplied by 1000
	private Double findDistanceInMeter(double lat1, double lng1, double lat2, double lng2) {
	    double earthRadius = 6371.0;

	    double dLat = Math.toRadians(lat2-lat1);
	    double dLng = Math.toRadians(lng2-lng1);
	    double sindLat = Math.sin(dLat / 2);
	    double a = Math.sin(dLat / 2) * sindLat
	            + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) 
	            * Math.sin(dLng / 2) * Math.sin(dLng / 2);
	    // The atan2 form keeps c accurate for points that are very close together or nearly
	    // opposite.
	    double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
	    // Example: two points one degree of latitude apart give c ≈ 0.017453 and a result of about
	    // 111,195.
	    return earthRadius * c * 1000;
	}
}
