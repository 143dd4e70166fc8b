/*
 * Unlinks an external network from the user with a form POST holding one unlinkNetwork field, and
 * reads a Boolean back from the response.
 */
package com.jalsalix.oneplussdk.net.impl;

import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.NikePlusService;
import com.jalsalix.oneplussdk.net.spi.AbstractNslRequest;
import com.jalsalix.oneplussdk.net.spi.MultipartContent;
import com.jalsalix.oneplussdk.net.spi.NslPostRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UnlinkNetworkRequest extends AbstractNslRequest<Boolean> implements NslPostRequest<Boolean>{
	private static final String JSON_UNLINK_NETWORK = "unlinkNetwork";
	private List<NameValuePair> postData = new ArrayList<NameValuePair>();

	public UnlinkNetworkRequest(final AbstractUserIdentity identity, final String network){
		super(NikePlusService.UNLINK_NETWORK.getUri(), identity);
		// The network name goes into the field unchanged; the list is mutable, but this class adds
		// nothing to it after construction.
		this.postData.add(new BasicNameValuePair(JSON_UNLINK_NETWORK, network));
	}

	@Override
	public List<NameValuePair> getPostData() {
		return this.postData;
	}

	@Override
	public List<MultipartContent> getMultipartData() {
		return null;
	}

	@Override
	protected Boolean handleSuccess(JSONObject response) {
		try{
			// Any failure, such as a missing Boolean key, a non-Boolean value or a null response,
			// is caught and turned into false.
			return (Boolean)response.get("Boolean");
		}catch(Exception e){
			return false;
		}
	}
}
