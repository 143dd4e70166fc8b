package com.jalsalix.plusgps.share;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.plusgps.model.social.ShareMessage;
import com.jalsalix.plusgps.social.facebook.FacebookProvider;
import com.jalsalix.temp.Log;

/**
 * Tags the friends of a Facebook share message on the post that sharingId names, once that post
 * exists. The Graph call is a POST of the friends' ids in "tags", as FacebookProvider sends them
 * with an open graph share, made in the background. The listener hears the outcome on the UI
 * thread: with no open session, or an authentication error, onAuthFailed; with any other error,
 * onTagFriendFailed.
 */
public class SendFriendsTask extends AsyncTask<ShareMessage, Void, Response> {
	private static final String TAG = SendFriendsTask.class.getSimpleName();

	public interface OnTagFriendCompleteListener {
		void onTagFriendComplete();

		void onTagFriendFailed();

		void onAuthFailed(String serviceName);
	}

	private Run run;
	private String sharingId;
	private boolean shareMap;
	private OnTagFriendCompleteListener listener;

	public SendFriendsTask(Context context, Run run, String sharingId, boolean shareMap, OnTagFriendCompleteListener listener) {
		this.run = run;
		this.sharingId = sharingId;
		this.shareMap = shareMap;
		this.listener = listener;
	}

	/**
	 * Returns null when no session is open, so no request is made.
	 */
	@Override
	protected Response doInBackground(ShareMessage... params) {
		if (!FacebookProvider.isConnected()) {
			return null;
		}
		// The message describes the post being tagged: its run and whether the map went with it.
		ShareMessage message = params[0];
		message.setRun(run);
		message.setShareMap(shareMap);

		Bundle tags = new Bundle();
		tags.putString("tags", message.getTags());
		Response response = new Request(Session.getActiveSession(), sharingId, tags, HttpMethod.POST).executeAndWait();
		Log.d(TAG, "Facebook tags response: " + response.getRawResponse() + " error: " + response.getError());
		return response;
	}

	@Override
	protected void onPostExecute(Response response) {
		FacebookRequestError error = response == null ? null : response.getError();
		if (response == null || (error != null && (error.getCategory() == FacebookRequestError.Category.AUTHENTICATION_RETRY
				|| error.getCategory() == FacebookRequestError.Category.AUTHENTICATION_REOPEN_SESSION))) {
			listener.onAuthFailed(FacebookProvider.NAME);
		} else if (error != null) {
			listener.onTagFriendFailed();
		} else {
			listener.onTagFriendComplete();
		}
	}
}
