/*
 * Loading task that saves the user's privacy level to their profile in the background, then
 * reports success or failure to a SubmitPrivacyTaskListener. executeOnBackground sends the level's
 * enum name as the profile's visibility field. onPostExecute reads the error state kept by
 * LoadingAsyncTask. It shows the given connection-error text only when the failure was a missing
 * connection, then passes the outcome on.
 */
package com.jalsalix.plusgps.running.friends;

import android.app.Activity;
import android.widget.Toast;

import com.jalsalix.oneplussdk.user.ProfileInfo;
import com.jalsalix.oneplussdk.user.User;
import com.jalsalix.plusgps.model.friend.PrivacyLevel;
import com.jalsalix.plusgps.running.exception.NoInternetConnectionException;
import com.jalsalix.plusgps.running.gui.LoadingAsyncTask;
import com.jalsalix.plusgps.util.Connectivity;
import com.jalsalix.temp.Log;

import java.util.HashMap;

public class SubmitPrivacyAsyncTask extends LoadingAsyncTask {
	private PrivacyLevel privacyLevel;
	private User user;
	private SubmitPrivacyTaskListener listener;
	private String connectionErrorString;
	
	public SubmitPrivacyAsyncTask(Activity activity, PrivacyLevel privacy, User user, String connectionError) {
		super(activity);
		this.activity = activity;
		
		this.privacyLevel = privacy;
		this.user = user;
		this.connectionErrorString = connectionError;
	}
	
	public void setSubmitPrivacyTaskListener(SubmitPrivacyTaskListener listener) {
		this.listener = listener;
	}

	@Override
	public void executeOnBackground() {
		if (!Connectivity.isConnected(activity)) {
			// Failing early when offline lets onPostExecute recognise this exception type and show
			// the connection toast.
			throw new NoInternetConnectionException();
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("visibility", privacyLevel.name());
		ProfileInfo info = new ProfileInfo(params);
		user.getProfileService().updateProfile(info);
	}

	@Override
	public void onPostExecute() {
		super.onPostExecute();
		boolean executed = true;
		if(hadErrors()) {
			Log.d(TAG, "SubmitPrivacyAsyncTask had errors: ", getException());
			executed = false;
		}

		if(hadErrors()) {
			if(getException() instanceof NoInternetConnectionException) {
				Toast.makeText(activity, connectionErrorString, Toast.LENGTH_SHORT).show();
			}
		}
		
		// The listener is called without a null check, so it must be set before the task finishes.
		listener.onExecuted(executed);
	}

	//Listens to successful/failed completion of the asynchronous task
	public interface SubmitPrivacyTaskListener {
		public void onExecuted(boolean isSuccess);
	}

}
