/*
 * Turns an Apache HttpClient response into a JsonResponse holding the status code and the body
 * parsed as a JSON object. The body is read as text, gunzipped when the entity declares gzip
 * encoding, and an absent or blank body yields an empty JSONObject. A body that is not a JSON
 * object is reported as an IOException, thrown through SneakyThrows because this override declares
 * none, so callers treat it like a transport failure.
 */
package com.jalsalix.oneplussdk.net.apigee;

import com.jalsalix.oneplussdk.ILog;

import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Token response handler for HttpUriRequests determines whether a response contains a JSON or not, and converts
 * to a JSONObject.
 *
 */
class JsonResponseHandler implements ResponseHandler<JsonResponse> {
    /**
     * \A matches only at the start of input, so as a Scanner delimiter it makes next() return the
     * whole stream as one token.
     */
    private static final Pattern BEGINNING = Pattern.compile("\\A");
    private static final String GZIP_ENCODING = "gzip";
    private static final String TAG = JsonResponseHandler.class.getName();

    private final ILog log;

    public JsonResponseHandler(ILog log) { this.log = log; }

    @Override
    @SneakyThrows
    public JsonResponse handleResponse(final HttpResponse response) {
        logResponse(response);

        // Starts empty so a null or blank body still yields an object; for a body of "  " the
        // result is the status plus {}.
        JSONObject jsonObject = new JSONObject();
        final String responseContent = getEntityContent(response.getEntity());
        log.v(TAG, String.format("HttpResponse.entity.content=%s", responseContent));

        if (StringUtils.isNotBlank(responseContent)) {

            try {
                jsonObject = new JSONObject(responseContent);
            } catch (JSONException e) {
                log.w(TAG, String.format("Error parsing JSON response: %s", e.getMessage()));
                // A body such as a JSON array or an HTML page fails here; as an IOException it is
                // wrapped by ApigeeOperation as a NetworkOperationException.
                throw new IOException("Error deserialising JSON response - " + e.getMessage());
            }
        }

        return new JsonResponse(response.getStatusLine().getStatusCode(), jsonObject);
    }

    /**
     * Attempt to retrieve the HttpEntity content from an HttpResponse
     * @param entity
     * @return response content
     * @throws IOException
     */
    private static String getEntityContent(final HttpEntity entity) throws IOException {
        String result = null;
        if (entity != null) {
            if (entity.getContentEncoding() != null && GZIP_ENCODING.equals(entity.getContentEncoding().getValue())) {
                result = readGzipEntity(entity);
            } else {
                // ISO-8859-1 is used only when the entity names no charset.
                result = EntityUtils.toString(entity, "ISO-8859-1");
            }
        }
        return result;
    }

    private void logResponse(final HttpResponse response) {
        log.d(TAG, response.getStatusLine().toString());
        HttpEntity entity = response.getEntity();
        if (entity != null) {
            log.v(TAG, entity.toString());
        }
    }

    private static String readGzipEntity(final HttpEntity entity) throws IOException {
        String result;
        Scanner scanner = new Scanner(new GZIPInputStream(entity.getContent()), getCharSet(entity));
        scanner.useDelimiter(BEGINNING);
        try {
            // An empty decompressed stream has no token, so next throws and null is returned,
            // which the caller treats as a blank body.
            result = scanner.next();
        } catch (NoSuchElementException e) {
            result = null;
        } finally {
            scanner.close();
        }
        return result;
    }

    private static String getCharSet(final HttpEntity entity) {
        final String charSet = EntityUtils.getContentCharSet(entity);
        return charSet == null ? "ISO-8859-1" : charSet;
    }
}
