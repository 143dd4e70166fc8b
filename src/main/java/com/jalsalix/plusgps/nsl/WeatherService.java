/*
 * Declares two weather lookups, one by device location alone and one by zip code plus location,
 * each reporting to the given handler.
 */
package com.jalsalix.plusgps.nsl;

import android.location.Location;

import com.jalsalix.networking.service.ServiceResult;
import com.jalsalix.networking.service.ServiceResultHandler;

public interface WeatherService {

    public ServiceResult getLocalWeather(Location location, ServiceResultHandler serviceResultHandler);

    public ServiceResult getWeatherUnderground(String zipCode, Location location, ServiceResultHandler serviceResultHandler);
}
