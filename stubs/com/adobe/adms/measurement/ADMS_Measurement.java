/*
 * Stand-in for com.adobe.adms.measurement.ADMS_Measurement of Adobe's mobile measurement SDK
 * (analytics). Nothing is recorded or sent; it only keeps the visitor id that it is given, which
 * the app reads back.
 */
package com.adobe.adms.measurement;

import android.app.Activity;
import android.content.Context;

import java.util.Hashtable;

public final class ADMS_Measurement {

    private static ADMS_Measurement sharedInstance;

    private String visitorID;

    private ADMS_Measurement() {
    }

    public static synchronized ADMS_Measurement sharedInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new ADMS_Measurement();
        }
        return sharedInstance;
    }

    public void setVisitorID(String visitorID) {
        this.visitorID = visitorID;
    }

    public String getVisitorID() {
        return visitorID;
    }

    /**
     * Both arguments are dropped here, where the Adobe SDK keeps them as the report suite and
     * server that later track and trackLink calls go to.
     */
    public void configureMeasurement(String reportSuiteIDs, String trackingServer) {
    }

    public void setDebugLogging(boolean debugLogging) {
    }

    public void setSSL(boolean ssl) {
    }

    public void setAppSection(String appSection) {
    }

    public void setChannel(String channel) {
    }

    public void setCurrencyCode(String currencyCode) {
    }

    public void setOfflineTrackingEnabled(boolean enabled) {
    }

    public void setPersistentContextData(Hashtable<String, Object> contextData) {
    }

    public void setAppState(String appState) {
    }

    public void setEvents(String events) {
    }

    public void track(Hashtable<String, Object> contextData) {
    }

    public void trackLink(String linkURL, String linkType, String linkName, Hashtable<String, Object> contextData,
            Hashtable<String, Object> variables) {
    }

    public void startActivity(Activity activity) {
    }

    public void stopActivity() {
    }
}
