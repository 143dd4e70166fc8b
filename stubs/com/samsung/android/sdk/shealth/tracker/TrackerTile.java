/*
 * Stand-in for com.samsung.android.sdk.shealth.tracker.TrackerTile of the Samsung S Health
 * tracker SDK: what a tile in S Health shows. With no S Health to show it, the setters only
 * chain.
 */
package com.samsung.android.sdk.shealth.tracker;

import android.content.Context;
import android.content.Intent;

import java.util.Date;

public class TrackerTile {

    public TrackerTile(Context context, String trackerId, String tileId, int template) {
    }

    public TrackerTile setTitle(int resourceId) {
        return this;
    }

    public TrackerTile setContentColor(int color) {
        return this;
    }

    public TrackerTile setContentIntent(int intentType, Intent intent) {
        return this;
    }

    public TrackerTile setIcon(int resourceId) {
        return this;
    }

    public TrackerTile setContentValue(String value) {
        return this;
    }

    public TrackerTile setContentUnit(String unit) {
        return this;
    }

    public TrackerTile setDate(Date date) {
        return this;
    }

    public TrackerTile setButtonIntent(String text, int intentType, Intent intent) {
        return this;
    }
}
