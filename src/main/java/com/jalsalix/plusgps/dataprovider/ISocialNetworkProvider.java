/*
 * Contract for a social network integration: several ways to connect, disconnect, share or delete
 * a post, and report whether a user is authenticated and who they are. Some methods report
 * progress through SocialProvider's listener types.
 */
package com.jalsalix.plusgps.dataprovider;

import android.app.Activity;
import android.content.Context;

import com.jalsalix.plusgps.dataprovider.SocialProvider.OnLoggedInListener;
import com.jalsalix.plusgps.dataprovider.SocialProvider.OnShareStatusChangeListener;
import com.jalsalix.plusgps.model.social.ShareMessage;
import com.jalsalix.plusgps.model.social.SocialUser;

public interface ISocialNetworkProvider {

	public abstract void connect(Activity activity,
			OnShareStatusChangeListener onShareStatusChangeListener);

	public abstract void connect(OnLoggedInListener onLoggedInListener);

	public abstract void connect(String token, String secret, long expiryTime);

	public abstract void connect();

	public abstract void disconnect(OnShareStatusChangeListener onShareStatusChangeListener);

	public abstract void share(Context context, ShareMessage message,
				OnShareStatusChangeListener onShareStatusChangeListener,
				boolean uploadImage);

    public abstract void deletePost(Context context, ShareMessage message);

	public abstract boolean isAuthenticated();

	public abstract SocialUser getUser();

}
