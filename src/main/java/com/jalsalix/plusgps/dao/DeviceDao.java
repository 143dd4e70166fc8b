/*
 * getInstance returns one DeviceDao per process, built on the application context.
 * setDeviceResponse saves each of a DeviceResponse's three fields under its own key, and
 * getDeviceResponse rebuilds a DeviceResponse from those keys.
 */
package com.jalsalix.plusgps.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalsalix.plusgps.dataprovider.OnePlusNikePlusApplication;
import com.jalsalix.plusgps.model.DeviceResponse;

/**
 * Data Access Object for device info, cached locally in shared preferences.
 */
public class DeviceDao {

    private static final String ID_DEVICE_ID = "device.id";
    private static final String ID_DEVICE_DIN = "device.din";
    private static final String ID_DEVICE_SERIAL = "device.serial";

    /**
     * Shared preferences instance.
     */
    protected final SharedPreferences sharedPreferences;


   /**
     * Lock for use in acquiring the instance.
     */
    private static final Object sLock = new Object();

    /**
     * Instance used in the singleton pattern.
     */
    private static volatile DeviceDao sInstance;

    /**
     * Same double-checked locking singleton as the other DAOs; the context given on later calls is
     * ignored.
     */
    public static DeviceDao getInstance(Context context) {
        if (sInstance != null) {
            return sInstance;
        }

        synchronized (sLock) {
            if (sInstance != null) {
                return sInstance;
            }

            sInstance = new DeviceDao(context.getApplicationContext());

            return sInstance;
        }
    }

    private DeviceDao(Context appContext) {
        sharedPreferences = OnePlusNikePlusApplication.getSharedPrefs(appContext);
    }


    /**
     * All three fields are written in one editor commit, so they are saved together. A null field
     * makes putString remove that key, and it then reads back as an empty string.
     */
    public void setDeviceResponse(DeviceResponse deviceResponse) {
        sharedPreferences.edit()
                .putString(ID_DEVICE_DIN, deviceResponse.getDin())
                .putString(ID_DEVICE_ID, deviceResponse.getUserDeviceId())
                .putString(ID_DEVICE_SERIAL, deviceResponse.getSerial())
                .commit();

    }

    public DeviceResponse getDeviceResponse() {
        // The argument order (din, user device id, serial) must match the DeviceResponse
        // constructor. Missing keys become empty strings, so this returns a filled object even
        // before anything has been stored.
        return new DeviceResponse(
            sharedPreferences.getString(ID_DEVICE_DIN, ""),
            sharedPreferences.getString(ID_DEVICE_ID, ""),
            sharedPreferences.getString(ID_DEVICE_SERIAL, "")
        );
    }


}
