/*
 * Data model for a device record with din, userDeviceId and serial. Gson maps the first two from
 * JSON keys of the same names; serial has no annotation, so Gson uses its field name. The Model
 * storage and load hooks do nothing here.
 */
package com.jalsalix.plusgps.model;

import com.google.gson.annotations.SerializedName;

public class DeviceResponse implements Model {

    // Check this is the correct field based on what is returned from the web service

    @SerializedName("din")
    private String din;
    @SerializedName("userDeviceId")
    private String userDeviceId;
    
    private String serial;
    /**
     * Leaves every field null.
     */
    public DeviceResponse(){     
    }
    
    public DeviceResponse(String din, String userDeviceId, String serial) {
        this.din = din;
        this.userDeviceId = userDeviceId;
        this.serial = serial;
    }

    public String getDin() {
        return din;
    }
    
    public void setDin(String din) {
        this.din = din;
    }

    public String getUserDeviceId() {
        return userDeviceId;
    }
    
    public void setUserDeviceId(String userDeviceId) {
        this.userDeviceId = userDeviceId;
    } 

    public String getSerial() {
        return serial;
    }
    
    public void setSerial(String serial) {
        this.serial = serial;
    } 

    public boolean isLoaded() {
        // Only an empty din counts as not loaded; a null din, as after the no-arg constructor,
        // counts as loaded because "".equals(null) is false.
        return !"".equals(din);
    }

    @Override
    public void populateForStorage() {
    }

    @Override
    public void populateForLoad() {
    }    
}
