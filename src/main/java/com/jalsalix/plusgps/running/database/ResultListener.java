/*
 * Callback that receives either a result tagged with its source or a failure.
 */
package com.jalsalix.plusgps.running.database;

public interface ResultListener<T> {
    public void onResponse(T response, HitType hitType);
    public void onFailure(Exception fe);
}
