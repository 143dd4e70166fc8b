/*
 * Stand-in for com.samsung.android.sdk.shealth.tracker.TrackerTileManager of the Samsung S Health
 * tracker SDK. There is no S Health here to show a tile, so posting or removing one fails.
 */
package com.samsung.android.sdk.shealth.tracker;

import android.content.Context;

public class TrackerTileManager {

    public TrackerTileManager(Context context) {
    }

    public void post(TrackerTile tile) {
        throw new IllegalArgumentException("S Health is not installed");
    }

    public void remove(String trackerId, String tileId) {
        throw new IllegalArgumentException("S Health is not installed");
    }
}
