/*
 * Callback for an asynchronous load: the model on success, or an int failure code.
 */
package com.jalsalix.plusgps.dataprovider;

import com.jalsalix.plusgps.model.Model;

public interface ResultListener<T extends Model> {
    void onResponse(T data);
    void onFailure(int reason);
}
