/*
 * Posts a profile update as a single "object" form field holding the profile data as JSON, and
 * returns the raw response pretty-printed.
 */
package com.jalsalix.oneplussdk.net.impl;

import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.NikePlusService;
import com.jalsalix.oneplussdk.net.spi.AbstractNslRequest;
import com.jalsalix.oneplussdk.net.spi.MultipartContent;
import com.jalsalix.oneplussdk.net.spi.NslPostRequest;
import com.jalsalix.oneplussdk.user.ProfileInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Updates a users' profile
 * User is specified by auth token
 */
public class UpdateProfileRequest extends AbstractNslRequest<String> implements NslPostRequest<String> {
	private static final String OBJECT = "object";
	private List<NameValuePair> postData = new ArrayList<>();

	public UpdateProfileRequest(AbstractUserIdentity userIdentity, ProfileInfo profileInfo){
		super(NikePlusService.PROFILE_UPDATE.getUri(), userIdentity);
		createPostData(profileInfo);
	}

	private void createPostData(ProfileInfo profileInfo){
		final BasicNameValuePair upmIdPair = new BasicNameValuePair(OBJECT, profileInfoToJSONString(profileInfo));
		this.postData.add(upmIdPair);
	}

	private String profileInfoToJSONString(ProfileInfo profileInfo){
		// Whatever getProfileInfo returns is wrapped in a new JSONObject, so its keys become the
		// top-level keys of the object field.
		return new JSONObject(profileInfo.getProfileInfo()).toString();
	}

	@Override
	protected String handleSuccess(JSONObject response) throws JSONException {
		// Indents each nesting level by 2 spaces; a null response yields null instead of text.
		return response != null? response.toString(2) : null;
	}

	@Override
	public List<NameValuePair> getPostData() {
		return this.postData;
	}

	@Override
	public List<MultipartContent> getMultipartData() {
		// Null, because the request has no multipart parts, only the form field.
		return null;
	}
}
