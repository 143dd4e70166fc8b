package com.jalsalix.oneplussdk.net.apigee;

import com.jalsalix.oneplussdk.net.ClientConfig;
import com.jalsalix.oneplussdk.net.ServerConfig;
import com.jalsalix.oneplussdk.net.spi.ClientServiceException;
import com.jalsalix.oneplussdk.net.spi.MultipartContent;
import com.jalsalix.oneplussdk.net.spi.NslPostRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;

/**
 * POST sending either a UTF-8 form or a multipart body. Query and headers come from the base
 * classes.
 */
class ApigeeNslPostRequestBuilder extends AbstractApigeeNslRequestBuilder {

    private final NslPostRequest<?> request;

    ApigeeNslPostRequestBuilder(NslPostRequest<?> nslRequest, ServerConfig serverConfig, ClientConfig clientConfig) {
        super(nslRequest, serverConfig, clientConfig);
        this.request = nslRequest;
    }

    /**
     * The body is attached here because the base getRequest calls this before setting URI and
     * headers.
     */
    @Override
    HttpRequestBase getBaseRequest() {
        try {
            HttpPost apigeeRequest = new HttpPost();
            apigeeRequest.setEntity(getEntity());

            return apigeeRequest;
        } catch (UnsupportedEncodingException e) {
            throw new ClientServiceException("Error constructing NSL request entity", e);
        }
    }

    /**
     * Form data wins: multipart is used only when form data is null, and if both are null there is
     * no body. The form is UTF-8, like the query string. Each multipart item is
     * sent as a file part under its name, and an empty list gives a multipart body with no parts.
     */
    private HttpEntity getEntity() throws UnsupportedEncodingException {
        HttpEntity entity = null;

        if (request.getPostData() != null) {
            entity = new UrlEncodedFormEntity(request.getPostData(), "utf-8");
        } else if (request.getMultipartData() != null) {
            entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            for (MultipartContent content : request.getMultipartData()) {
                FileBody part = new FileBody(content.getContent());
                ((MultipartEntity) entity).addPart(content.getName(), part);
            }
        }

        return entity;
    }

}
