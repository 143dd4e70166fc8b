/*
 * Stand-in for com.crittercism.app.CrittercismConfig of the Crittercism agent (crash reporting).
 * The served agent 5.0.6 sends app-load and user data to its servers as soon as it is
 * initialized, so a plain stand-in takes its place.
 */
package com.crittercism.app;

public class CrittercismConfig {

    public final void setVersionCodeToBeIncludedInVersionString(boolean included) {
    }

    public final void setLogcatReportingEnabled(boolean enabled) {
    }
}
