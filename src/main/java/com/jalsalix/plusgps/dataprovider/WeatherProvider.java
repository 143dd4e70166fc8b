package com.jalsalix.plusgps.dataprovider;

import android.content.Context;
import android.location.Location;
import android.text.format.DateUtils;

import com.jalsalix.networking.service.ServiceResult;
import com.jalsalix.networking.service.ServiceResultHandler;
import com.jalsalix.plusgps.model.Weather;
import com.jalsalix.plusgps.model.WeatherUndergroundTenDayForecast;
import com.jalsalix.plusgps.nsl.NikeServiceFactory;
import com.jalsalix.plusgps.util.Connectivity;
import com.jalsalix.temp.Log;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * API for getting Weather data.  Has a generic method for retrieving weather data at the provided coordinates, as well as a specialized method for weather underground 10day forecasts
 */
public class WeatherProvider
{
    private static final String TAG = WeatherProvider.class.getSimpleName();

    private static final Object sLock = new Object();

    private static volatile WeatherProvider sInstance;

    private Context mContext;

    private Weather localWeather;

    private final NikeServiceFactory serviceFactory;

    /**
     * Returns the singleton instance
     */
    public static WeatherProvider getInstance(Context context)
    {
        // Double-check lock idiom
        if (sInstance != null)
        {
            return sInstance;
        }

        synchronized (sLock)
        {
            if (sInstance != null)
            {
                return sInstance;
            }

            sInstance = new WeatherProvider(context.getApplicationContext());

            return sInstance;
        }
    }

    private WeatherProvider(Context context)
    {
        // The context arrives here from getInstance as the application context, so the singleton
        // outlives no Activity.
        mContext = context;
        serviceFactory = NikeServiceFactory.getInstance(mContext);
    }

    /**
     * Gets the weather data for the provided GPS location.
     * @param location The WGS84 position to retrieve forecast weather data for
     * @param listener The listener whose onResponse method will be called if the operation is successful, and onFailure otherwise
     */
    public void getWeather(Location location, final ResultListener<Weather> listener)
    {
        // When online, the service is always queried and the cache is not consulted.
        if (Connectivity.isConnected(mContext))
        {
            serviceFactory.getWeatherServiceAsync().getLocalWeather(location, new WeatherListenerAdapter(listener));
        }
        else if (localWeather != null && DateUtils.isToday(localWeather.getDate().getTime()))
        {
            listener.onResponse(localWeather);
        }
        else
        {
            // -1 marks "offline with no usable cache", as distinct from the 1 used for service and
            // parse failures.
            listener.onFailure(-1);
        }
    }

    /**
     * Gets the 10day forecast from the weather underground weather provider
     * @param location The WGS84 position to retrieve forecast weather data for
     * @param listener The listener whose onResponse method will be called if the operation is successful, and onFailure otherwise
     */
    public void getWeatherUndergroundTenDayForecast(final Location location, final ResultListener<WeatherUndergroundTenDayForecast> listener)
    {
        // Makes no connectivity check and keeps no cache. Failures reach the listener as
        // onFailure(1).
        serviceFactory.getWeatherServiceAsync().getWeatherUnderground("forecast10day", location, new WeatherUndergroundTenDayForecastListener(listener));
    }

    /**
     * Adapts the service callback to ResultListener and caches each successful result in
     * localWeather.
     */
    private class WeatherListenerAdapter implements ServiceResultHandler
    {
        private ResultListener<Weather> resultListener;

        public WeatherListenerAdapter(ResultListener<Weather> listener)
        {
            this.resultListener = listener;
        }

        @Override
        public void handleServiceResult(ServiceResult result)
        {
            if (result.isOk())
            {
                try
                {
                    // Expects serviceResponse.body.Weather. A missing key throws JSONException,
                    // which is reported as failure 1.
                    JSONObject body = result.getJsonResult().getJSONObject("serviceResponse").getJSONObject("body");
                    JSONObject weatherObject = body.getJSONObject("Weather");
                    Weather weather = new Weather(new Date(), weatherObject.getString("weatherCondition"), weatherObject.getString("temperatureStr"));
                    // The cache is updated before notifying and only on success, so a failed
                    // request keeps the previous value.
                    localWeather = weather;
                    resultListener.onResponse(weather);
                }
                catch (JSONException e)
                {
                    Log.e(TAG, "Could not retrieve weather information. Error parsing weather response");
                    resultListener.onFailure(1);
                }
            }
            else
            {
                Log.e(TAG, "Could not retrieve weather information.");
                resultListener.onFailure(1);
            }
        }
    }

    /**
     * Adapts the ten-day forecast response. Nothing from it is cached.
     */
    private class WeatherUndergroundTenDayForecastListener implements ServiceResultHandler
    {
        private ResultListener<WeatherUndergroundTenDayForecast> resultListener;

        public WeatherUndergroundTenDayForecastListener(ResultListener<WeatherUndergroundTenDayForecast> listener)
        {
            this.resultListener = listener;
        }

        @Override
        public void handleServiceResult(ServiceResult result)
        {
            if (result.isOk())
            {
                try
                {
                    // This log reads the same path as the parse below, so a missing key already
                    // fails here and is reported as failure 1.
                    Log.d(TAG, "forecast: " + result.getJsonResult().getJSONObject("forecast").getJSONObject("simpleforecast"));
                    // Only forecast.simpleforecast.forecastday is handed to the model. The rest of
                    // the response is dropped.
                    JSONArray body = result.getJsonResult().getJSONObject("forecast").getJSONObject("simpleforecast").getJSONArray("forecastday");
                    WeatherUndergroundTenDayForecast weather = new WeatherUndergroundTenDayForecast(body);
                    resultListener.onResponse(weather);
                }
                catch (JSONException e)
                {
                    Log.e(TAG, "Could not retrieve weather underground information. Error parsing weather underground response");
                    resultListener.onFailure(1);
                }
            }
            else
            {
                Log.e(TAG, "Could not retrieve weather underground information.");
                resultListener.onFailure(1);
            }
        }
    }
}
