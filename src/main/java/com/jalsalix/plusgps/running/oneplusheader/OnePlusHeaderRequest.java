/*
 * Fetches the signed-in user's header summary with one synchronous GET and turns the JSON body
 * into a response object. The URL is built from the API host in the host configuration, which also
 * supplies the appId header. The access token is read from the DAO each time the request runs. A
 * missing or non-OK result gives null rather than an exception, while a stream failure or
 * malformed JSON is thrown to the caller.
 */
package com.jalsalix.plusgps.running.oneplusheader;

import com.jalsalix.networking.factory.URIFactory;
import com.jalsalix.networking.service.NikeServiceRequest;
import com.jalsalix.networking.service.ServiceResult;
import com.jalsalix.plusgps.common.net.NikeHostFacade;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.running.games.spice.RunningSpiceRequest;
import com.jalsalix.plusgps.running.oneplusheader.model.json.OnePlusHeaderResponse;
import com.jalsalix.temp.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class OnePlusHeaderRequest extends RunningSpiceRequest<OnePlusHeaderResponse> {
    private final static String TAG = OnePlusHeaderRequest.class.getSimpleName();
    private final NikeServiceHostConfiguration nikeServiceHostConfiguration;
    private final NslDao nslDao;
    private String locale;

    public OnePlusHeaderRequest(NikeServiceHostConfiguration nikeServiceHostConfiguration, NslDao nslDao, String locale) {
        super(OnePlusHeaderResponse.class);
        this.nikeServiceHostConfiguration = nikeServiceHostConfiguration;
        this.nslDao = nslDao;
        this.locale = locale;
    }

    @Override
    public OnePlusHeaderResponse loadDataFromNetwork() throws IOException, JSONException {
        Log.d(TAG, "start loadDataFromNetwork");

        String url = URIFactory.getResourceForOnePlusHeader(NikeHostFacade.getApiHostString(nikeServiceHostConfiguration));

        // Create new network request with needed parameters
        NikeServiceRequest request = new NikeServiceRequest(url, NikeServiceRequest.ServiceRequestMethod.GET, NikeServiceRequest.ServiceRequestMode.SYNCHRONOUS);
        request.addHeader("appId", nikeServiceHostConfiguration.get().getAppId());
        request.addHeader("requestType", "TO_UPM_ID");
        request.addQueryParameter("access_token", nslDao.getAccessToken());
        request.addQueryParameter("locale", locale);

        // Execute call
        ServiceResult result = request.execute(true);

        // If result was ok, set response to what was sent back.
        OnePlusHeaderResponse response = null;
        // A null result and a non-OK status both skip parsing, so the method returns null and
        // callers must treat null as a failed fetch.
        if (null != result && result.isOk()) {
            InputStream inputStreamResult = result.getInputStreamResult();
            StringWriter strWriter = new StringWriter();
            // copy(InputStream, Writer) decodes with the platform default charset and holds the
            // whole body in memory before parsing.
            IOUtils.copy(inputStreamResult, strWriter);
            String responseString = strWriter.toString();
            // The JSONObject constructor throws JSONException on a malformed body, and because the
            // object passed is never null, parse always returns a non-null response here.
            response = OnePlusHeaderResponse.parse(new JSONObject(responseString));
            Log.d(TAG, "done with network request" + request.toString());
        }
        return response;
    }

    @Override
    public long getDebugCacheExpiration() {
        return -1L;
    }

    @Override
    public long getReleaseCacheExpiration() {
        return -1L;
    }
}
