/*
 * Profile operations for one user identity. Each method builds a request carrying the identity
 * held by BaseService and runs it synchronously through the shared client, returning the result.
 * Image upload takes two requests in sequence, and events are returned as a paging cursor.
 */
package com.jalsalix.oneplussdk.impl;

import com.jalsalix.oneplussdk.Results;
import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.OnePlusClient;
import com.jalsalix.oneplussdk.net.impl.GetEventsRequest;
import com.jalsalix.oneplussdk.net.impl.GetExternalNetworkTokensRequest;
import com.jalsalix.oneplussdk.net.impl.GetProfileRequest;
import com.jalsalix.oneplussdk.net.impl.ProfileImageCropRequest;
import com.jalsalix.oneplussdk.net.impl.ProfileImageUploadRequest;
import com.jalsalix.oneplussdk.net.impl.UpdateProfileRequest;
import com.jalsalix.oneplussdk.user.Event;
import com.jalsalix.oneplussdk.user.ExternalNetworkTokenInfo;
import com.jalsalix.oneplussdk.user.Image;
import com.jalsalix.oneplussdk.user.Profile;
import com.jalsalix.oneplussdk.user.ProfileInfo;
import com.jalsalix.oneplussdk.user.ProfileService;

import java.io.File;
import java.util.List;

import org.apache.commons.lang3.Validate;

class DefaultProfileService extends BaseService implements ProfileService {

	/**
	 * Number of events asked for in each loadMore request.
	 */
	private static final int DEFAULT_EVENTS_PAGE_SIZE = 50;

	DefaultProfileService(AbstractUserIdentity userIdentity,
	                      OnePlusClient onePlusClient) {
		super(userIdentity, onePlusClient);
	}

	@Override
	public Profile getProfile() {
		GetProfileRequest getProfileRequest = new GetProfileRequest(userIdentity);
		return onePlusClient.execute(getProfileRequest);
	}

	@Override
	public void updateProfile(ProfileInfo profileInfo) {
		// Validate.notNull throws NullPointerException with this message before any request is
		// sent.
		Validate.notNull(profileInfo, "profileInfo cannot be null");
		UpdateProfileRequest updateProfileRequest = new UpdateProfileRequest(userIdentity, profileInfo);
		onePlusClient.execute(updateProfileRequest);
	}

	@Override
	public Image uploadProfileImage(File image) {
		Validate.notNull(image, "image cannot be null");
		// upload the image
		ProfileImageUploadRequest uploadReq = new ProfileImageUploadRequest(userIdentity, image);
		// The crop request needs the image returned by the upload, so the upload must finish
		// first; the method returns the cropped image, not the uploaded one.
		Image uploadedImage = onePlusClient.execute(uploadReq);
		// crop the uploaded image
		ProfileImageCropRequest cropReq = new ProfileImageCropRequest(userIdentity, uploadedImage);
		return onePlusClient.execute(cropReq);
	}

	@Override
	public Results<Event> getEvents() {
		// Every call returns a new cursor that starts over at index 1, so separate cursors never
		// share position.
		return new Results<Event>() {
			// One-based index of the first event that the next loadMore asks for.
			private int startIndex = 1;

			@Override
			public List<Event> loadMore() {
				GetEventsRequest eventsReq = new GetEventsRequest(userIdentity, startIndex, DEFAULT_EVENTS_PAGE_SIZE);
				List<Event> events = onePlusClient.execute(eventsReq);
				// Advances by the number actually returned: the first call asks for 1..50 and, on
				// a full page, the next asks from 51; a short page of 20 moves the start to 71; an
				// empty page leaves it unchanged, so the same start is asked for again.
				startIndex += events.size();
				return events;
			}
		};
	}

	@Override
	public List<ExternalNetworkTokenInfo> getExternalNetworkTokens() {
		GetExternalNetworkTokensRequest networkTokensReq = new GetExternalNetworkTokensRequest(userIdentity);
		return onePlusClient.execute(networkTokensReq);
	}

}
