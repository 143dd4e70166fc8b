/*
 * Uploads an image file as the new profile picture in a multipart POST and returns the stored
 * image's file name, width and height. The constructor puts the file into a single multipart part
 * named Filedata and leaves the form post data null. getPostData and getMultipartData return these
 * two fields as they are.
 */
package com.jalsalix.oneplussdk.net.impl;

import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.NikePlusService;
import com.jalsalix.oneplussdk.net.spi.AbstractNslRequest;
import com.jalsalix.oneplussdk.net.spi.MultipartContent;
import com.jalsalix.oneplussdk.net.spi.NslPostRequest;
import com.jalsalix.oneplussdk.user.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileImageUploadRequest extends AbstractNslRequest<Image> implements NslPostRequest<Image> {

	private static final String JSON_PROFILE_IMAGE = "ProfileImage";
	private static final String JSON_FILE_NAME = "fileName";
	private static final String JSON_HEIGHT = "height";
	private static final String JSON_WIDTH = "width";

	private static final String PARAM_FILE = "Filedata";

	private final List<NameValuePair> postData;
	private final List<MultipartContent> multipartData;

	/**
	 * Ctor
	 *
	 * @param user_identity the current users identity
	 * @param image File for new profile image
	 */
	public ProfileImageUploadRequest(AbstractUserIdentity user_identity,File image) {
		super(NikePlusService.PROFILE_IMAGE_UPLOAD.getUri(), user_identity);
		multipartData = new ArrayList<MultipartContent>();
		// The list is mutable, and getMultipartData returns it directly rather than a copy.
		multipartData.add(new MultipartContent(PARAM_FILE, image));
		// Post data is null because the upload carries only the multipart file.
		postData = null;
		
	}

	@Override
	public List<NameValuePair> getPostData() {
		return postData;
	}

	@Override
	public List<MultipartContent> getMultipartData() {
		return multipartData;
	}

	@Override
	protected Image handleSuccess(JSONObject response) throws JSONException {
		JSONObject image_json = response.getJSONObject(JSON_PROFILE_IMAGE);
		// Width and height use optInt, so a missing value becomes 0 rather than an error. Only
		// ProfileImage and its fileName are required.
		return new Image(image_json.getString(JSON_FILE_NAME), image_json.optInt(JSON_WIDTH), image_json.optInt(JSON_HEIGHT));
	}
}
