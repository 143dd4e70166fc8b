/*
 * Stand-in for com.samsung.android.sdk.shealth.tracker.TrackerEventListener of the Samsung S
 * Health tracker SDK: what S Health tells a tracker. Without S Health nothing calls it.
 */
package com.samsung.android.sdk.shealth.tracker;

import android.content.Context;

public interface TrackerEventListener {

    void onCreate(Context context, String trackerId);

    void onSubscribed(Context context, String trackerId);

    void onUnsubscribed(Context context, String trackerId);

    void onPaused(Context context, String trackerId);

    void onTileRequested(Context context, String trackerId, String tileId);

    void onTileRemoved(Context context, String trackerId, String tileId);
}
