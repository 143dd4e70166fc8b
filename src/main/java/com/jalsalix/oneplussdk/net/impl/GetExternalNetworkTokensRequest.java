/*
 * Fetches the user's third-party network associations. Each JSON object in the reply's "ArrayList"
 * array becomes an ExternalNetworkTokenInfo built from a key/value map. The constructor only sets
 * the service URI and the identity, and handleSuccess does all the parsing.
 */
package com.jalsalix.oneplussdk.net.impl;

import com.jalsalix.oneplussdk.json.DataMapParser;
import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.NikePlusService;
import com.jalsalix.oneplussdk.net.spi.AbstractNslRequest;
import com.jalsalix.oneplussdk.net.spi.NslGetRequest;
import com.jalsalix.oneplussdk.user.ExternalNetworkTokenInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purpose: Retrieves a thirdparty associations for a user. <br>
 * Parameters: (none) <br>
 * Returns: List<ExternalNetworkTokenInfo>
 * 
 */
public class GetExternalNetworkTokensRequest extends AbstractNslRequest<List<ExternalNetworkTokenInfo>> implements
	NslGetRequest<List<ExternalNetworkTokenInfo>> {

	private static final String JSON_EXTERNAL_NETWORK_TOKENS_LIST = "ArrayList";

	public GetExternalNetworkTokensRequest(AbstractUserIdentity identity) {
		super(NikePlusService.USER_EXTERNAL_TOKENS.getUri(), identity);
	}

	@Override
	protected List<ExternalNetworkTokenInfo> handleSuccess(JSONObject jsonResponse) throws JSONException {
		// getJSONArray throws JSONException when the key is missing or is not an array. That fails
		// the whole response, unlike the per-element handling below.
		JSONArray extenrnalNetworkTokenArray = jsonResponse.getJSONArray(JSON_EXTERNAL_NETWORK_TOKENS_LIST);

		List<ExternalNetworkTokenInfo> returnList = new ArrayList<ExternalNetworkTokenInfo>();
		
		for (int i = 0; i < extenrnalNetworkTokenArray.length(); i++) {
			try {
				// Elements that are not JSON objects are skipped, and a JSONException while
				// reading or mapping one element drops only that element. For example, [object, 5,
				// object] yields two entries.
				if (extenrnalNetworkTokenArray.get(i) instanceof JSONObject) {
					returnList.add(new ExternalNetworkTokenInfo(DataMapParser.toMap(extenrnalNetworkTokenArray.getJSONObject(i))));
				}
			} catch (JSONException e) {
				// don't process
			}
		}
		return returnList;
	}
}
