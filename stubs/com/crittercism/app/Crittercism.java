/*
 * Stand-in for com.crittercism.app.Crittercism of the Crittercism agent (crash reporting). The
 * served agent 5.0.6 sends app-load and user data to its servers as soon as it is initialized,
 * so a plain stand-in takes its place: nothing is recorded or sent.
 */
package com.crittercism.app;

import android.content.Context;

import org.json.JSONObject;

public final class Crittercism {

    private Crittercism() {
    }

    public static synchronized void initialize(Context context, String appID, CrittercismConfig config) {
    }

    public static void setUsername(String username) {
    }

    public static void setMetadata(JSONObject metadata) {
    }

    public static void leaveBreadcrumb(String breadcrumb) {
    }

    public static void logHandledException(Throwable exception) {
    }
}
