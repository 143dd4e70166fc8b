/*
 * Result listener that also exposes a Handler for receiving progress messages.
 */
package com.jalsalix.plusgps.dataprovider;

import android.os.Handler;

import com.jalsalix.plusgps.model.Model;

public interface ProgressResultListener<T extends Model> extends ResultListener<T> {
   public Handler getHandle();
}
