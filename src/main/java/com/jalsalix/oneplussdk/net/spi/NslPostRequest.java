package com.jalsalix.oneplussdk.net.spi;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Identifies this {@link OnePlusRequest} as using POST for http method.
 * @param <Response> - The type that {@link #handleResponse(int, JSONObject, ILog)} should return.
 */
public interface NslPostRequest<Response> extends OnePlusRequest<Response> {

	/**
	 * Name/value pairs sent with the POST request.
	 */
	List<NameValuePair> getPostData();

	/**
	 * Parts for a multipart POST body.
	 */
	List<MultipartContent> getMultipartData();
}
