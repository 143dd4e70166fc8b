/*
 * Supplies the MSP set of client credentials to the shared builder: a map from
 * ClientAuthentication to the client_id and client_secret query pairs, read from ClientConfig once
 * per builder. The map has no NSL_APPLICATION_ID entry, so an MSP request that lists it gets no
 * app query parameter, though the parent still adds the appid header.
 */
package com.jalsalix.oneplussdk.net.apigee;

import com.jalsalix.oneplussdk.net.ClientAuthentication;
import com.jalsalix.oneplussdk.net.ClientConfig;
import com.jalsalix.oneplussdk.net.ServerConfig;
import com.jalsalix.oneplussdk.net.spi.OnePlusRequest;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

abstract class AbstractApigeeMspRequestBuilder extends AbstractApigeeRequestBuilder {

    private static final String PARAM_CLIENT_SECRET = "client_secret";

    private static final String PARAM_CLIENT_ID = "client_id";

    AbstractApigeeMspRequestBuilder(OnePlusRequest<?> mspRequest, ServerConfig serverConfig,
            ClientConfig clientConfig) {
        super(mspRequest, serverConfig, clientConfig, getClientAuthenticationMap(clientConfig));
    }

    /**
     * Static because it runs inside the super(...) call, before the instance exists. The returned
     * map is unmodifiable, so the parent's lookups always see the same entries.
     */
    private static Map<ClientAuthentication, NameValuePair> getClientAuthenticationMap(ClientConfig config) {
        EnumMap<ClientAuthentication, NameValuePair> paramMap = new EnumMap<ClientAuthentication, NameValuePair>(
                ClientAuthentication.class);

        paramMap.put(ClientAuthentication.CLIENT_ID, new BasicNameValuePair(PARAM_CLIENT_ID, config.getClientId()));
        paramMap.put(ClientAuthentication.CLIENT_SECRET,
                new BasicNameValuePair(PARAM_CLIENT_SECRET, config.getClientSecret()));

        return Collections.unmodifiableMap(paramMap);
    }

}
