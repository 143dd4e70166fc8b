/*
 * Adapts the shared builder for NSL calls in two ways: every query string starts with format=json,
 * and the credential map covers client_id, client_secret and the app id under the name "app". The
 * parent uses only the entries a request lists, in that request's order.
 */
package com.jalsalix.oneplussdk.net.apigee;

import com.jalsalix.oneplussdk.net.ClientAuthentication;
import com.jalsalix.oneplussdk.net.ClientConfig;
import com.jalsalix.oneplussdk.net.ServerConfig;
import com.jalsalix.oneplussdk.net.spi.OnePlusRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

abstract class AbstractApigeeNslRequestBuilder extends AbstractApigeeRequestBuilder {

    private static final String PARAM_APP_ID = "app";

    private static final String PARAM_CLIENT_ID = "client_id";

    private static final String PARAM_CLIENT_SECRET = "client_secret";

    /**
     * One shared pair object, added by reference to each new parameter list.
     */
    private static final NameValuePair JSON_FORMAT_PARAM = new BasicNameValuePair("format", "json");

    AbstractApigeeNslRequestBuilder(OnePlusRequest<?> nslRequest, ServerConfig serverConfig,
            ClientConfig clientConfig) {
        super(nslRequest, serverConfig, clientConfig, getClientAuthenticationMap(clientConfig));
    }

    /**
     * Returns a new list on each call because getUri appends to it; with a shared list, parameters
     * would pile up across requests. format=json stays first, ahead of the credentials.
     */
    @Override
    List<NameValuePair> getQueryParams() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(JSON_FORMAT_PARAM);

        return params;
    }

    /**
     * Runs as the super(...) argument, before the instance exists. Config values are read once
     * here, so later ClientConfig changes to these three values do not reach this builder's map.
     */
    private static Map<ClientAuthentication, NameValuePair> getClientAuthenticationMap(ClientConfig config) {
        EnumMap<ClientAuthentication, NameValuePair> paramMap = new EnumMap<ClientAuthentication, NameValuePair>(
                ClientAuthentication.class);

        paramMap.put(ClientAuthentication.CLIENT_ID, new BasicNameValuePair(PARAM_CLIENT_ID, config.getClientId()));
        paramMap.put(ClientAuthentication.CLIENT_SECRET,
                new BasicNameValuePair(PARAM_CLIENT_SECRET, config.getClientSecret()));
        paramMap.put(ClientAuthentication.NSL_APPLICATION_ID,
                new BasicNameValuePair(PARAM_APP_ID, config.getAppId()));

        return Collections.unmodifiableMap(paramMap);
    }

}
