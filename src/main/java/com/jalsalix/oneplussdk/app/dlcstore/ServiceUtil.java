package com.jalsalix.oneplussdk.app.dlcstore;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain HTTP reads of the DLC manifests, outside the Apigee client.
 */
class ServiceUtil {

    /**
     * Reads the whole reply as UTF-8 and parses it as one JSON object.
     */
    static JSONObject readJsonFromUrl(String url) throws IOException, JSONException {
        InputStream input = new URL(url).openStream();
        try {
            return new JSONObject(IOUtils.toString(input, "UTF-8"));
        } finally {
            input.close();
        }
    }
}
