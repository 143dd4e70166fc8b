/*
 * Asks the service to crop a previously uploaded profile image, identified by its file name, and
 * returns the file name of the resulting image. Post data is built once in the constructor with
 * both coordinates fixed, and no multipart parts are sent. The returned Image has width and height
 * 0, since only the file name is read from the response.
 */
package com.jalsalix.oneplussdk.net.impl;

import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.NikePlusService;
import com.jalsalix.oneplussdk.net.spi.AbstractNslRequest;
import com.jalsalix.oneplussdk.net.spi.MultipartContent;
import com.jalsalix.oneplussdk.net.spi.NslPostRequest;
import com.jalsalix.oneplussdk.user.Image;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileImageCropRequest extends AbstractNslRequest<Image> implements NslPostRequest<Image> {

	private static final String JSON_FILENAME = "fileName";
	private static final String JSON_PROFILE_IMAGE = "ProfileImage";

	protected static final String PARAM_FILENAME = "filename";
	protected static final String PARAM_XCOORD = "xcoord";
	protected static final String PARAM_YCOORD = "ycoord";

	private final List<NameValuePair> postData;

	/**
	 * Ctor
	 *
	 * @param user_identity the current users identity
	 * @param new_image Image for the users profile
	 */
	public ProfileImageCropRequest(AbstractUserIdentity user_identity, Image new_image) {
		super(NikePlusService.PROFILE_IMAGE_CROP.getUri(), user_identity);
		// Both coordinates are always the string "0", so this constructor cannot choose the crop
		// origin. new_image must not be null, because getFileName is called on it.
		postData = Collections.unmodifiableList(Arrays.asList(new NameValuePair[]{
					new BasicNameValuePair(PARAM_FILENAME, new_image.getFileName()),
					new BasicNameValuePair(PARAM_XCOORD, "0"),
					new BasicNameValuePair(PARAM_YCOORD, "0")
		}));
	}

	@Override
	public List<NameValuePair> getPostData() {
		return postData;
	}

	@Override
	public List<MultipartContent> getMultipartData() {
		return null;
	}

	@Override
	protected Image handleSuccess(JSONObject response) throws JSONException {
		JSONObject image_json = response.getJSONObject(JSON_PROFILE_IMAGE);
		// getJSONObject and getString throw JSONException if ProfileImage or its fileName is
		// missing.
		return new Image(image_json.getString(JSON_FILENAME), 0, 0);
	}
}
