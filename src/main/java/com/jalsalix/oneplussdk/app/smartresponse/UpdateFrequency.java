/*
 * Lists refresh intervals, declared from shortest (Secondly) to longest (Yearly).
 */
package com.jalsalix.oneplussdk.app.smartresponse;

public enum UpdateFrequency {
    Secondly,
    Minutely,
    Hourly,
    Daily,
    Weekly,
    Monthly,
    Yearly
}
