package com.jalsalix.plusgps.model;

/**
 * The app settings file of the server (gps_android_settings.json), read with Gson: the version
 * code of the newest release.
 */
public class LatestVersion implements Model {

    private int versionCode;

    public int getVersionCode() {
        return versionCode;
    }

    @Override
    public void populateForStorage() {
    }

    @Override
    public void populateForLoad() {
    }
}
