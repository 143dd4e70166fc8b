package com.jalsalix.oneplussdk;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class has helper methods for parsing objects and including them in HTTP requests
 */
public class RequestUtils {

    /**
     * Returns a JSONObject for the given KeyedParameters
     *
     * @param keyedParameters the KeyedParameters object for which a JSONObject equivalent will be generated
     * @throws JSONException if the KeyedParameters cannot be converted into a JSONObject
     */
    public static JSONObject keyedDataToJson(KeyedParameters keyedParameters) throws JSONException {
        // A null KeyedParameters, or one with a null map, yields an empty object rather than an
        // exception.
        JSONObject json = new JSONObject();

        if (hasParameters(keyedParameters)) {
            for (String key : keyedParameters.parameters.keySet()) {
                // Keys arrive in HashMap order, not in the order they were added.
                json.put(key, keyedParameters.parameters.get(key));
            }
        }

        return json;
    }

    /**
     * Shared by both converters so that null input always produces empty output.
     */
    private static boolean hasParameters(KeyedParameters keyedParameters) {
        return keyedParameters != null && keyedParameters.parameters != null;
    }

    /**
     * Returns a JSONArray from an iterable collection of KeyedParameters
     *
     * @param keyedParametersCollection the collection of keyed params to convert
     * @return a JSONArray for any keyed params object
     * @throws JSONException if a KeyedParameters object cannot be converted to a JSONObject
     */
    public static JSONArray collectionOfKeyedDataToJson(Iterable<? extends KeyedParameters> keyedParametersCollection) throws JSONException {

        JSONArray jsonArray = new JSONArray();

        // A null element becomes an empty object. A null collection throws NullPointerException.
        for (KeyedParameters keyedParameters : keyedParametersCollection) {
            jsonArray.put(keyedDataToJson(keyedParameters));
        }

        return jsonArray;
    }

    /**
     * Transforms KeyedData into a list of query params.
     * This method is useful when you want to use a GET request with your keyedParameters object.
     *
     * @param keyedParameters the KeyedParameters object used to create the query parameters for the GET request
     * @return a list of BasicNameValuePair that represents key-value pairs of the original KeyedParameters object.
     */
    public static List<NameValuePair> keyedDataToQueryParams(KeyedParameters keyedParameters) {
        // Null input yields an empty list. Pairs hold the raw strings, in HashMap iteration order.
        List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
        if (hasParameters(keyedParameters)) {
            for (String key : keyedParameters.parameters.keySet()) {
                queryParams.add(new BasicNameValuePair(key, keyedParameters.parameters
                        .get(key)));
            }
        }
        return queryParams;
    }
}
