/*
 * Callback that receives either the result or the error of an update check.
 */
package com.jalsalix.oneplussdk.app.dlcstore;

public interface UpdateStoreDelegate {

	void onUpdateCheckComplete(Object sender, UpdateCheckCompleteEventArgs args);

	void onUpdateCheckError(Object o, UpdateCheckErrorEventArgs args);

}
