/*
 * Fetches weather in two ways. getLocalWeather sends a GET to the configured API host with
 * latitude and longitude as separate query parameters, plus the app id and access token.
 * getWeatherUnderground builds its URI from the class key, the zip code and a single lat,lon
 * string. Both use the request mode given to the constructor and return whatever execute yields
 * for the caller's handler.
 */
package com.jalsalix.plusgps.nsl;

import android.location.Location;

import com.jalsalix.networking.factory.URIFactory;
import com.jalsalix.networking.service.NikeServiceRequest;
import com.jalsalix.networking.service.ServiceResult;
import com.jalsalix.networking.service.ServiceResultHandler;
import com.jalsalix.plusgps.common.net.NikeHostFacade;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;
import com.jalsalix.plusgps.dao.NslDao;

public class WeatherServiceImpl implements WeatherService {

    private static final String WEATHER_UNDERGROUND_KEY = "YOUR_WEATHER_UNDERGROUND_KEY";

    private final NikeServiceRequest.ServiceRequestMode mode;

    private final NslDao nslDao;

    private final NikeServiceHostConfiguration nikeServiceHostConfiguration;

    public WeatherServiceImpl(NikeServiceHostConfiguration nikeServiceHostConfiguration, NikeServiceRequest.ServiceRequestMode mode, NslDao nslDao) {
        this.mode = mode;
        this.nslDao = nslDao;
        this.nikeServiceHostConfiguration = nikeServiceHostConfiguration;
    }

    @Override
    public ServiceResult getLocalWeather(Location location, ServiceResultHandler serviceResultHandler) {
        NikeServiceRequest nikeServiceRequest = new NikeServiceRequest(URIFactory.getResourceForWeather(NikeHostFacade.getApiHostString(nikeServiceHostConfiguration)),
                NikeServiceRequest.ServiceRequestMethod.GET, mode);

        // Here the app id travels as the app query parameter, not as the appid header that the tag
        // requests use.
        nikeServiceRequest.addQueryParameter("app", nikeServiceHostConfiguration.get().getAppId());
        nikeServiceRequest.addQueryParameter("format", "json");
        nikeServiceRequest.addQueryParameter("querytype", "LATLONG");
        nikeServiceRequest.addQueryParameter("lat", location.getLatitude());
        nikeServiceRequest.addQueryParameter("lon", location.getLongitude());
        nikeServiceRequest.addQueryParameter("access_token", nslDao.getAccessToken());

        return nikeServiceRequest.execute(serviceResultHandler);
    }

    @Override
    public ServiceResult getWeatherUnderground(String zipCode, Location location, ServiceResultHandler serviceResultHandler) {
        // This is plain double concatenation, so latitude 45.5 and longitude -122.6 give
        // "45.5,-122.6"; no rounding or formatting is applied.
        String coordinates = location.getLatitude() + "," + location.getLongitude();

        // This request goes to the URI the factory builds rather than to the configured API host,
        // and it adds no token or app id.
        NikeServiceRequest nikeServiceRequest = new NikeServiceRequest(URIFactory.getResourceForWeatherUnderground(WEATHER_UNDERGROUND_KEY, zipCode, coordinates, "json"),
                NikeServiceRequest.ServiceRequestMethod.GET, mode);

        return nikeServiceRequest.execute(serviceResultHandler);
    }
}
