/*
 * Runs HTTP requests through HttpURLConnection as described by a RequestSpec, and returns either
 * an Apache HttpResponse or a parsed JSONArray. Each perform method calls openConnection first,
 * optionally writes a form or JSON body, then hands the connection to getResponse or
 * getJsonResponse. getJsonResponse builds on getResponse: it reads the whole body, closes the
 * stream and disconnects. performRequest instead leaves the body stream open for the caller.
 * Redirects are not followed, so 3xx responses reach the caller unchanged.
 */
package com.jalsalix.plusgps.core;

import android.net.Uri;

import com.jalsalix.plusgps.core.PlusContract.Method;
import com.jalsalix.shared.net.core.RequestSpec;
import com.jalsalix.temp.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HurlClient {
    private static final String TAG = HurlClient.class.getSimpleName();

    // Headers
    private static final String HEADER_ACCEPT          = "Accept";
    private static final String HEADER_ACCEPT_CHARSET  = "Accept-Charset";
    private static final String HEADER_CONTENT_TYPE    = "Content-Type";

    // Content-Types
    private static final String CONTENT_TYPE_JSON = "application/json";
    private static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded";

    /**
     * Builds the body as key=value pairs joined by '&', in the map's iteration order: for example
     * {a=1, b=2} gives "a=1&b=2". Keys and values are appended exactly as given. If params is
     * null, no body is written and the spec's method is sent as is.
     */
    public static JSONArray performJsonForFormRequest(RequestSpec requestSpec,
                                          Map<String, String> params,
                                          int timeout) throws IOException {
        HttpURLConnection conn = openConnection(requestSpec.getUri(), requestSpec.getMethod(),
                requestSpec.getHeaders(), requestSpec.getAccept(), requestSpec.getAcceptCharset(), timeout);

        byte[] data;
        String key;
        if (params != null) {
            StringBuilder buffer = new StringBuilder();
            for (Iterator<String> i = params.keySet().iterator(); i.hasNext();) {
                key = i.next();
                buffer.append(key).append("=").append(params.get(key)).append("&");
            }
            // drop the trailing separator, if any
            if (buffer.length() > 0) {
                // Removes the '&' left after the last pair. With an empty map the buffer stays
                // empty, and an empty body is still sent with the form content type.
                buffer.deleteCharAt(buffer.length() - 1);
            }
            // Encoded with the spec's accept charset. An unsupported charset name throws
            // UnsupportedEncodingException, which is an IOException.
            data = buffer.toString().getBytes(requestSpec.getAcceptCharset());

            conn.setDoOutput(true);
            conn.addRequestProperty(HEADER_CONTENT_TYPE, CONTENT_TYPE_FORM);

            // Opening the output stream starts the request, so this must happen after all headers
            // are set and before the response is read.
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            out.write(data);
            out.close();
        }

        return getJsonResponse(conn, requestSpec.getAcceptCharset());
    }
	
	/**
	 * The JSON body is always encoded as UTF-8, while the response is decoded with the spec's
	 * accept charset.
	 */
	public static JSONArray performJsonRequest(RequestSpec requestSpec,
                                          JSONObject payload,
                                          int timeout) throws IOException {
		HttpURLConnection conn = openConnection(requestSpec.getUri(), requestSpec.getMethod(),
                requestSpec.getHeaders(), requestSpec.getAccept(), requestSpec.getAcceptCharset(), timeout);
		byte[] data;
        String urlString = requestSpec.getUri().toString();
        Log.d(TAG, urlString);
		if (payload != null) {
			String dataString = payload.toString();
            Log.d(TAG, dataString);
			data = dataString.getBytes("UTF-8");
			
			// Sets the same method openConnection already set. Both calls come before the output
			// stream is opened, and HttpURLConnection stops accepting changes once that happens.
			conn.setRequestMethod(methodFor(requestSpec.getMethod()));
			conn.setDoOutput(true);
			// setRequestProperty replaces any Content-Type taken from the spec's headers. The form
			// variant uses addRequestProperty, which adds alongside them.
			conn.setRequestProperty(HEADER_CONTENT_TYPE, CONTENT_TYPE_JSON);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.write(data);
            out.close();
		}
		
		return getJsonResponse(conn, requestSpec.getAcceptCharset());
	}
	
	/**
	 * Sends no body; the request goes out when getJsonResponse asks for the response code.
	 */
	public static JSONArray performJsonRequest(RequestSpec requestSpec, int timeout) throws IOException {
		HttpURLConnection conn = openConnection(requestSpec.getUri(), requestSpec.getMethod(),
				requestSpec.getHeaders(), requestSpec.getAccept(), requestSpec.getAcceptCharset(), timeout);
        
        return getJsonResponse(conn, requestSpec.getAcceptCharset());
	}

	/**
	 * The returned entity wraps the live connection stream. The caller must read and close it,
	 * because this path never disconnects.
	 */
	public static HttpResponse performRequest(RequestSpec requestSpec,
                                              int timeout) throws IOException {
        HttpURLConnection conn = openConnection(requestSpec.getUri(), requestSpec.getMethod(),
                requestSpec.getHeaders(), requestSpec.getAccept(), requestSpec.getAcceptCharset(), timeout);

        return getResponse(conn);
    }

    /**
     * Configures but does not connect. The same timeout, in milliseconds, applies to both
     * connecting and reading. methodFor throws IllegalArgumentException for an unknown method code
     * before any network I/O. Spec headers are added before Accept and Accept-Charset, so a spec
     * header with the same name ends up with both values.
     */
    public static HttpURLConnection openConnection(Uri uri, int method, Map<String, String> headers,
                                                   String accept, String acceptCharset, int timeout) throws IOException {
        URL url = new URL(uri.toString());
        HttpURLConnection conn = (HttpURLConnection)url.openConnection();

        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        conn.setUseCaches(false);
        conn.setDoInput(true);

		conn.setRequestMethod(methodFor(method));
        // Redirects are not followed, so 3xx responses are returned as they are.
        conn.setInstanceFollowRedirects(false);

        if (headers != null) {
            for (Iterator<String> i = headers.keySet().iterator(); i.hasNext();) {
                String key = i.next();
                conn.addRequestProperty(key, headers.get(key));
            }
        }

        if (accept != null) {
            conn.addRequestProperty(HEADER_ACCEPT, accept);
        }
        if (acceptCharset != null) {
            conn.addRequestProperty(HEADER_ACCEPT_CHARSET, acceptCharset);
        }

        return conn;
    }

    /**
     * getResponseCode sends the request if it has not been sent yet, and returns -1 when the reply
     * is not valid HTTP. The status line is always labelled HTTP/1.1, whatever version the server
     * used.
     */
    public static HttpResponse getResponse(HttpURLConnection conn) throws IOException {
        ProtocolVersion protocolVersion = new ProtocolVersion("HTTP", 1, 1);
        int responseCode = conn.getResponseCode();
        if (responseCode == -1) {
            throw new IOException("Could not retrieve response code");
        }
        StatusLine statusLine = new BasicStatusLine(protocolVersion, responseCode,
                conn.getResponseMessage());
        HttpResponse response = new BasicHttpResponse(statusLine);

        BasicHttpEntity entity = new BasicHttpEntity();
        InputStream tempStream;
        try {
            // Error responses have no input stream, so fall back to the error stream.
            tempStream = conn.getInputStream();
        } catch (IOException e) {
            tempStream = conn.getErrorStream();
        }
        entity.setContent(tempStream);
        entity.setContentLength(conn.getContentLength());
        entity.setContentEncoding(conn.getContentEncoding());
        entity.setContentType(conn.getContentType());
        response.setEntity(entity);

        Map<String, List<String>> headerFields = conn.getHeaderFields();
        Set<Entry<String, List<String>>> entries = headerFields.entrySet();

        // The null key holds the status line and is skipped. Only the first value of each header
        // is kept, so repeated headers lose their later values.
        for (Entry<String, List<String>> e : entries) {
            if (e.getKey() != null) {
                List<String> value = e.getValue();
                response.addHeader(new BasicHeader(e.getKey(), value.get(0)));
            }
        }

        return response;
	}

    /**
     * Reads the whole body in 1 KB chunks, decodes it with charset and parses it as a JSON array.
     * A body that is a JSON object fails to parse and surfaces as an IOException. The status code
     * is not checked, so an error response whose body is an array is returned like a success. It
     * returns null when there is no body stream. The finally block closes the stream and
     * disconnects on every path.
     */
    public static JSONArray getJsonResponse(HttpURLConnection conn, String charset) throws IOException {
        HttpResponse httpResponse = getResponse(conn);
        HttpEntity entity = httpResponse.getEntity();

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        InputStream in = entity.getContent();
        byte[] bytes = new byte[1024];
        int bytesRead;

        try {
            if (in != null) {
                while ((bytesRead = in.read(bytes)) != -1) {
                    buffer.write(bytes, 0, bytesRead);
                }

                try {
                    String string = new String(buffer.toByteArray(), charset);
                    Log.d(TAG, string);
                    return new JSONArray(string);
                } catch (UnsupportedEncodingException e) {
                    throw new IOException(e);
                } catch (JSONException e) {
                    throw new IOException(e);
                }
            }

            return null;
        } finally {
            if (in != null) {
                in.close();
            }
            conn.disconnect();
        }
    }
	
    /**
     * @param method Constant field of the HTTP request methods.
     * @return {@link java.net.HttpURLConnection}'s String representation of the HTTP method.
     */
	public static String methodFor(int method) {
		// Maps the PlusContract.Method codes 0 to 3 to the verbs HttpURLConnection accepts; any
		// other code throws.
		switch (method) {
		case Method.GET:
			return "GET";
		case Method.POST:
			return "POST";
		case Method.PUT:
			return "PUT";
		case Method.DELETE:
			return "DELETE";
		default:
			throw new IllegalArgumentException("Unknown request method.");
		}
	}
}
