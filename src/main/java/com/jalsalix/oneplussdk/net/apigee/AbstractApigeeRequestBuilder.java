/*
 * Turns a OnePlusRequest into an Apache HttpClient request. getRequest asks the subclass for a
 * method object with any body, sets its URI from the ServerConfig API host, the request path and a
 * query string, and then adds headers. The query string joins, in order, the subclass's base
 * parameters, the client credentials the request lists, the user's access_token, the request's own
 * parameters and finally the locale. The subclass constructor supplies the credential map, so MSP
 * and NSL builders differ only in that map, their base parameters and their HTTP method.
 */
package com.jalsalix.oneplussdk.net.apigee;

import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.ClientAuthentication;
import com.jalsalix.oneplussdk.net.ClientConfig;
import com.jalsalix.oneplussdk.net.ServerConfig;
import com.jalsalix.oneplussdk.net.spi.ClientServiceException;
import com.jalsalix.oneplussdk.net.spi.OnePlusRequest;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

abstract class AbstractApigeeRequestBuilder implements RequestBuilder<HttpUriRequest> {

    /**
     * A null fragment makes createURI leave out the '#' part.
     */
    private static final String NO_URI_FRAGMENT = null;

    private static final String HEADER_NAME_APP_ID = "appid";

    private static final Header HEADER_ACCEPT_JSON = new BasicHeader("Accept", "application/json");

    private static final Header HEADER_ACCEPT_GZIP = new BasicHeader("Accept-Encoding", "gzip");

    private static final String LOCALE_PARAM = "locale";

    private static final String AUTH_TOKEN_PARAM = "access_token";

    private final ServerConfig serverConfig;

    private final ClientConfig clientConfig;

    /**
     * Keyed by credential kind. A kind the request lists but the map lacks is skipped without
     * error.
     */
    private final Map<ClientAuthentication, NameValuePair> authenticationParams;

    private final OnePlusRequest<?> request;

    AbstractApigeeRequestBuilder(OnePlusRequest<?> request,
            ServerConfig serverConfig, ClientConfig clientConfig, Map<ClientAuthentication, NameValuePair> clientAuthenticationMap) {
        this.authenticationParams = clientAuthenticationMap;
        this.serverConfig = serverConfig;
        this.clientConfig = clientConfig;
        this.request = request;
    }

    /**
     * setHeaders replaces all existing headers, so it must run before the Accept and appid
     * additions, or they would be wiped out. Each call builds a fresh request object and rebuilds
     * the URI from current values.
     */
    @Override
    public HttpUriRequest getRequest() {
        HttpRequestBase apigeeRequest = getBaseRequest();

        apigeeRequest.setURI(getUri());
        apigeeRequest.setHeaders(request.getHeaders());
        apigeeRequest.addHeader(HEADER_ACCEPT_JSON);
        apigeeRequest.addHeader(HEADER_ACCEPT_GZIP);
        addAppIdHeader(apigeeRequest);

        return apigeeRequest;
    }

    /**
     * Returns only the method object and its body; getRequest sets the URI afterwards, so
     * subclasses need not set one.
     */
    abstract HttpRequestBase getBaseRequest();

    /**
     * Must return a new mutable list, since getUri appends to it.
     */
    List<NameValuePair> getQueryParams() {
        return new ArrayList<NameValuePair>();
    }

    /**
     * Example: an NSL request that lists CLIENT_ID, has a ticket and is locale aware gives
     * format=json&client_id=...&access_token=...&locale=..., encoded as UTF-8. A
     * URISyntaxException is rethrown as ClientServiceException, which is unchecked here because
     * getRequest declares no exceptions.
     */
    private URI getUri() {
        try {
            List<NameValuePair> queryParams = getQueryParams();
            addClientAuthenticationParams(queryParams);
            addUserAuthenticationParams(queryParams);
            addRequestQueryParams(queryParams);
            String queryString = URLEncodedUtils.format(queryParams, HTTP.UTF_8);
            HttpHost apiHost = serverConfig.getApiHost();

            return URIUtils.createURI(apiHost.getSchemeName(), apiHost.getHostName(),
                    apiHost.getPort(), request.getPath(), queryString, NO_URI_FRAGMENT);
        } catch (URISyntaxException e) {
            throw new ClientServiceException("Error constructing request URI", e);
        }

    }

    /**
     * A null list adds nothing. A kind listed twice adds its pair twice.
     */
    private void addClientAuthenticationParams(List<NameValuePair> queryParams) {
        if (request.getClientAuthentications() != null) {
            for (ClientAuthentication clientAuthentication : request.getClientAuthentications()) {
                NameValuePair nameValuePair = authenticationParams.get(clientAuthentication);
                if (nameValuePair != null) {
                    queryParams.add(nameValuePair);
                }
            }
        }
    }

    /**
     * Without both an identity and a ticket, nothing is added and the call goes out without
     * access_token.
     */
    private void addUserAuthenticationParams(List<NameValuePair> queryParams) {
        AbstractUserIdentity userIdentity = request.getUserIdentity();
        if (userIdentity != null && userIdentity.getAuthenticationTicket() != null) {
            NameValuePair nameValuePair = new BasicNameValuePair(AUTH_TOKEN_PARAM,
                    userIdentity.getAuthenticationTicket().getAccessToken());
            queryParams.add(nameValuePair);
        }
    }

    private void addRequestQueryParams(List<NameValuePair> queryParams) {
        if (request.getQueryParams() != null) {
            queryParams.addAll(request.getQueryParams());
        }
        if (request.isLocaleAware()) {
            queryParams.add(new BasicNameValuePair(LOCALE_PARAM, clientConfig.getLocale()));
        }
    }

    /**
     * Checks the request's list, not the credential map, so the appid header is added even for MSP
     * requests whose map has no app entry. The break limits it to one header.
     */
    private void addAppIdHeader(HttpRequestBase apigeeRequest) {
        if (request.getClientAuthentications() != null) {
            for (ClientAuthentication clientAuthentication : request.getClientAuthentications()) {
                if (clientAuthentication == ClientAuthentication.NSL_APPLICATION_ID) {
                    Header header = new BasicHeader(HEADER_NAME_APP_ID, clientConfig.getAppId());
                    apigeeRequest.addHeader(header);
                    break;
                }
            }
        }
    }

}
