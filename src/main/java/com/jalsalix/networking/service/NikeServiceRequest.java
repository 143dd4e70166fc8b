package com.jalsalix.networking.service;

import android.text.TextUtils;

import com.jalsalix.networking.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance per call. After execute() starts, every mutator and any further execute() throws
 * IllegalStateException.
 */
public final class NikeServiceRequest {
    public static final String HEADER_CONTENT_TYPE = "Content-Type";
    public static final String HEADER_ACCEPT = "Accept";
    public static final String MIMETYPE_APPLICATION_JSON = "application/json";
    public static final String MIMETYPE_APPLICATION_XML = "application/xml";
    public static final String MIMETYPE_FORM_URLENCODED_CONTENT_TYPE = "application/x-www-form-urlencoded";
    private static final String TAG = NikeServiceRequest.class.getSimpleName();
    /**
     * Ids start at 1 and are unique within the process, even across threads.
     */
    private static final AtomicLong ID_GENERATOR = new AtomicLong(0);
    private final long id = ID_GENERATOR.addAndGet(1);
    /**
     * Replaced when execute() runs. An asynchronous caller receives this later object and sees it
     * filled in by the worker thread.
     */
    ServiceResult result = new ServiceResult();
    List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
    private final HttpRequestBase request;
    private final ServiceRequestMode mode;
    private boolean executed;
    private MultipartEntity multipart;
    private String postData;
    private ServiceRequestMethod method;
    private HttpParams params;

    /**
     * Creates a new NikeServiceRequest object. Sets the Accept header to
     * application/json.
     *
     * @param url    the url to call
     * @param method the {@link NikeServiceRequest.ServiceRequestMethod} for this
     *               request
     * @param mode   the {@link NikeServiceRequest.ServiceRequestMode} for this
     *               request.
     */
    public NikeServiceRequest(String url, ServiceRequestMethod method, ServiceRequestMode mode) {
        this.mode = mode;
        this.method = method;

        // A null method matches no branch and reaches the exception below. All four enum values
        // are handled.
        if (method == ServiceRequestMethod.GET) {
            request = new HttpGet(url);
        } else if (method == ServiceRequestMethod.POST) {
            request = new HttpPost(url);
        } else if (method == ServiceRequestMethod.DELETE) {
            request = new HttpDelete(url);
        } else if (method == ServiceRequestMethod.PUT) {
            request = new HttpPut(url);
        } else {
            throw new RuntimeException("Invalid request method:" + method);
        }
        // This always sets Accept to JSON. addHeader() appends a second header rather than
        // replacing it.
        request.addHeader(HEADER_ACCEPT, MIMETYPE_APPLICATION_JSON);
    }

    public long getId() {
        return id;
    }

    /**
     * Creates a new NikeServiceRequest object. Sets the Accept header to
     * application/json.
     *
     * @param url     the url to call
     * @param method  the {@link NikeServiceRequest.ServiceRequestMethod} for this
     *                request
     * @param mode    the {@link NikeServiceRequest.ServiceRequestMode} for this
     *                request.
     * @param timeout timeout value for socket and connection
     */
    public NikeServiceRequest(String url, ServiceRequestMethod method, ServiceRequestMode mode, Integer timeout) {
        // A null timeout throws NullPointerException when it is unboxed.
        this(url, method, mode);
        params = request.getParams();
        HttpConnectionParams.setConnectionTimeout(params, timeout);
        HttpConnectionParams.setSoTimeout(params, timeout);
    }

    /**
     * Creates a new NikeServiceRequest object. Uses the
     * {@link NikeServiceRequest.ServiceRequestMode#ASYNCHRONOUS} mode for request
     * execution. Sets the Accept header to application/json.
     *
     * @param url    the url to call
     * @param method The {@link NikeServiceRequest.ServiceRequestMethod} for this
     *               request
     */
    public NikeServiceRequest(String url, ServiceRequestMethod method) {
        // Defaults to asynchronous, so execute() returns before the response has arrived.
        this(url, method, ServiceRequestMode.ASYNCHRONOUS);
    }


    /**
     * Adds a query parameter to be encoded with the request. Once calling
     * execute() no more query parameters may be added.
     *
     * @param name  the query parameter name
     * @param value the query parameter value
     * @throws IllegalStateException if called after execute() method
     */
    public synchronized void addQueryParameter(String name, Object value) {
        checkState();
        // A null name or value is skipped silently. Duplicate names are all sent.
        if (name != null && value != null && value.toString() != null) {
            Log.d(TAG, "NAME - " + name + " / " + value.toString());
            queryParams.add(new BasicNameValuePair(name, value.toString()));
        }
    }


    /**
     * Adds a request header to the service request. Once calling execute() no
     * more headers may be added.
     *
     * @param name  header name
     * @param value header value
     * @throws IllegalStateException if called after execute() method
     */
    public synchronized void addHeader(String name, String value) {
        checkState();
        request.addHeader(name, value);
    }

    /**
     * Sets the post payload for the request. Once calling execute() this may
     * not be changed.
     *
     * @param data the post payload to send
     * @throws IllegalStateException if called after execute() method
     */
    public synchronized void setPostData(String data) {
        // With no content type given, the entity's default content type is used.
        postData = data;
        setPostData(data, null);
    }

    /**
     * Sets the post payload for the request. Once calling execute() this may
     * not be changed.
     *
     * @param data        the post payload to send
     * @param contentType the contentType to add
     * @throws IllegalStateException if called after execute() method
     */
    public synchronized void setPostData(String data, String contentType) {
        checkState();
        try {
            postData = data;
            StringEntity entity = new StringEntity(data, HTTP.UTF_8);
            if (contentType != null) {
                entity.setContentType(contentType);
            }

            // Only POST and PUT can carry a body. For GET or DELETE this cast throws
            // ClassCastException.
            HttpEntityEnclosingRequestBase req = (HttpEntityEnclosingRequestBase) request;
            req.setEntity(entity);
        } catch (UnsupportedCharsetException e) {
            Log.e(TAG, e.getMessage());
        }
    }


    /**
     * Adds a Multipart File to the request.
     *
     * @param file     the file to send
     * @param title    the name of the multipart
     * @param filename the filename
     * @param mimeType the file content type
     * @throws IllegalStateException if called after execute() method
     */
    public synchronized void addMultipart(File file, String title, String filename, String mimeType) {
        checkState();
        // Multipart parts collect into one shared entity. It replaces any body set by
        // setPostData(), and a later setPostData() replaces it in turn. Like setPostData(), this
        // requires POST or PUT.
        if (multipart == null) {
            multipart = new MultipartEntity();
            ((HttpEntityEnclosingRequestBase) request).setEntity(multipart);
        }
        multipart.addPart(title, new FileBody(file, filename, mimeType, HTTP.UTF_8));
    }


    /**
     * Adds a Multipart post field to the request.
     *
     * @param content the value
     * @param title   the content title
     * @param type    the content type
     * @throws IllegalStateException if called after execute() method
     */
    public synchronized void addMultipart(String content, String title, String type) {
        checkState();
        if (multipart == null) {
            multipart = new MultipartEntity();
            ((HttpEntityEnclosingRequestBase) request).setEntity(multipart);
        }
        try {
            multipart.addPart(title, new StringBody(content, type, Charset.forName(HTTP.UTF_8)));
            ((HttpEntityEnclosingRequestBase) request).setEntity(multipart);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, e.getMessage());
        }
    }


    /**
     * Adds a Multipart File to the request.
     *
     * @param data     a byte array containing the multipart data
     * @param title    the name of the multipart
     * @param filename the filename
     * @param type     the file content type
     * @throws IllegalStateException if called after execute() method
     */
    public synchronized void addMultipart(byte[] data, String title, String filename, String type) {
        checkState();
        if (multipart == null) {
            multipart = new MultipartEntity();
            ((HttpEntityEnclosingRequestBase) request).setEntity(multipart);
        }
        multipart.addPart(title, new ByteArrayBody(data, type, filename));
    }

    /**
     * Checks the state of the request Should verify all conditions in one place
     * for better readability
     */
    void checkState() {
        // The single guard that makes the builder methods and execute() one-shot.
        if (executed) {
            throw new IllegalStateException(String.format("%s id:%d has already been executed!",
                    getClass().getCanonicalName(), id));
        }
    }

    /**
     * Rebuilds the URI from its parts, with the collected parameters as the query. A query already
     * in the constructor url is not carried over, and with no parameters the query is empty. A
     * port of -1 means none was given and is left out.
     */
    public void addQueryParamsToRequest() {
        URI uri = request.getURI();
        try {
            request.setURI(URIUtils.createURI(uri.getScheme(), uri.getHost(), uri.getPort(), uri.getRawPath(),
                    URLEncodedUtils.format(queryParams, HTTP.UTF_8), uri.getRawFragment()));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * <p>
     * Executes the request with the configured URL, headers and query
     * parameters.
     * </p>
     *
     * @param asStream Will return the InputStream object as the result instead
     *                 of JSONObject.
     * @return the NikeServiceResult which contains the result of the call or an
     * error description
     * @throws IllegalStateException if called more than once per request object
     */
    public synchronized ServiceResult execute(boolean asStream) {
        return execute(null, asStream);
    }

    /**
     * <p>
     * Executes the request with the configured URL, headers and query
     * parameters.
     * </p>
     *
     * @param handler a handler that will be triggered when the result has been
     *                generated
     * @return the NikeServiceResult which contains the result of the call or an
     * error description
     * @throws IllegalStateException if called more than once per request object
     */
    public synchronized ServiceResult execute(ServiceResultHandler handler) {
        return execute(handler, false);
    }

    /**
     * <p>
     * Executes the request with the configured URL, headers and query
     * parameters. Depending on the mode of the request it will be
     * executed in a synchronous or asynchronous fashion.
     * </p>
     *
     * @param handler  a handler that will be triggered when the result has been
     *                 generated
     * @param asStream Will return the InputStream object as the result instead
     *                 of JSONObject.
     * @return the NikeServiceResult which contains the result of the call or an
     * error description
     */
    public synchronized ServiceResult execute(final ServiceResultHandler handler,
                                              final boolean asStream) {
        checkState();

        // The flag is set before any work, so a second execute() throws even if this one fails.
        executed = true;
        result = new ServiceResult();
        // Parameters are appended once here. Appending again would duplicate them.
        addQueryParamsToRequest();
        Log.d(TAG, "NikeServiceRequest Executing request id (" + id + "): " + method.name() + " " + request.getURI());
        Log.d(TAG, "NikeServiceRequest (" + id + ") Headers: " + Arrays.toString(request.getAllHeaders()));
        Log.d(TAG, "NikeServiceRequest (" + id + ") Query params: " + Arrays.toString(queryParams.toArray()));
        if (!TextUtils.isEmpty(postData)) {
            Log.d(TAG, "NikeServiceRequest (" + id + ") Data: " + postData);
        }

        return mode == ServiceRequestMode.ASYNCHRONOUS ? executeAsynchronous(handler, asStream)
                : executeSynchronousAndHandleResult(handler, asStream);
    }

    /**
     * Executes the request asynchronously.
     *
     * @param handler  The {@link ServiceResultHandler} used to handle the
     *                 response from the service
     * @param asStream Will return the InputStream object as the result
     *                 instead of JSONObject.
     * @return the {@link ServiceResult}
     */
    private ServiceResult executeAsynchronous(final ServiceResultHandler handler, final boolean asStream) {
        // A new thread for each request. The handler runs on that thread, not the caller's.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Passing null here keeps the handler from being called twice. It is called once
                // below.
                executeSynchronousAndHandleResult(null, asStream);

                if (handler != null) {
                    handler.handleServiceResult(result);
                }
            }
        });

        thread.start();
        // Returned at once. Its fields stay unset until the worker finishes.
        return result;
    }

    private String debugRemoveNewlines(String str) {
        // Keeps a logged response on one line, e.g. "{\n}" becomes "{}".
        return str.replace("\n", "").replace("\r", "");
    }

    private String[] debugSplitPerLine(String r) {
        return r.split(",");
    }

    /**
     * Executes the request synchronously and also handles the handler callback.
     *
     * @param handler  The {@link ServiceResultHandler} used to handle the
     *                 response from the service
     * @param asStream Will return the InputStream object as the result instead
     *                 of JSONObject.
     * @return the {@link ServiceResult}
     */
    final ServiceResult executeSynchronousAndHandleResult(ServiceResultHandler handler, boolean asStream) {
        // executeSynchronous() fills and returns the same object held in result. The object handed
        // to an asynchronous caller is therefore the one completed here.
        result = executeSynchronous(asStream);

        if (handler != null) {
            handler.handleServiceResult(result);
        }

        return result;
    }

    /**
     * Execute the request using the existing HTTP client. If any error occurred
     * during the execution, the result will contain a description of the
     * condition.
     *
     * @param asStream Will return the InputStream object as the result instead
     *                 of JSONObject.
     * @return the {@link ServiceResult} for this request
     */
    private ServiceResult executeSynchronous(boolean asStream) {
        try {
            DefaultHttpClient httpClient = HttpClientFactory.getThreadSafeHttpClient();

            // send request
            HttpResponse resp = httpClient.execute(request);

            Log.d(TAG, "NikeServiceRequest Executing request id (" + id + "): " + method.name() + " " + request.getURI());
            Log.d(TAG, "NikeServiceRequest (" + id + ") Headers: " + Arrays.toString(request.getAllHeaders()));
            Log.d(TAG, "NikeServiceRequest (" + id + ") Query params: " + Arrays.toString(queryParams.toArray()));
            if (!TextUtils.isEmpty(postData)) {
                Log.d(TAG, "NikeServiceRequest (" + id + ") Data: " + postData);
            }
            Log.d(TAG, "NikeServiceRequest (" + id + ") Status: " + resp.getStatusLine().getStatusCode());

            // get status code
            result.setStatusCode(resp.getStatusLine().getStatusCode());

            // For stream results the caller must call consume() on the result to release the
            // single pooled connection. Otherwise later requests wait.
            if (asStream) {
                try {
                    InputStream input = resp.getEntity().getContent();
                    result.setEntity(resp.getEntity());
                    result.setResult(input);
                } catch (IllegalStateException e) {
                    Log.e(TAG, "NikeServiceRequest (" + id + ")", e);
                    request.abort();
                } catch (IOException e) {
                    Log.e(TAG, "NikeServiceRequest (" + id + ")", e);
                    result.setError(e);
                    request.abort();
                }
            } else {
                // Reads the whole body, which releases the connection. If the response has no
                // entity, the exception lands in the catch below.
                String r = EntityUtils.toString(resp.getEntity());
                Log.d(TAG, "NikeServiceRequest (" + id + ") Response:" + debugRemoveNewlines(r));
                JSONObject json;
                try {
                    // Bodies that are a top-level array are wrapped, e.g. [1,2] becomes
                    // {"response":[1,2]}. Text that is neither object nor array throws from the
                    // fallback and is recorded as an error.
                    json = new JSONObject(r);
                } catch (JSONException e) {
                    // puts the jsonarray in a jsonobject with response key
                    json = new JSONObject();
                    json.put(NikeServiceConstants.JSON_ELEMENT_RESPONSE, new JSONArray(r));
                }
                result.setResult(json);
            }

        } catch (Exception e) {
            Log.e(TAG, "NikeServiceRequest (" + id + ")", e);
            result.setError(e);
        }
        return result;
    }

    /**
     * The type of HTTP request to send.
     *
     */
    public enum ServiceRequestMethod {
        GET, POST, PUT, DELETE
    }

    /**
     * The mode of request execution from a synchronous standpoint.
     *
     */
    public enum ServiceRequestMode {
        SYNCHRONOUS, ASYNCHRONOUS
    }

    @Override
    public String toString() {
        return request != null && request.getURI() != null ? request.getURI().toString() : super.toString();
    }

}
