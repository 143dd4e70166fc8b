/*
 * Fetches the manifest JSON from the service endpoint and builds one ManifestInfo from its
 * manifest object. getManifestInfo reads the JSON through ServiceUtil.readJsonFromUrl and gives
 * null on read or parse failure, as it also does when the manifest key is absent; updateStore
 * rejects that null. Each field is read leniently by checkStringJson, so missing keys do not stop
 * parsing.
 */
package com.jalsalix.oneplussdk.app.dlcstore;

import com.jalsalix.oneplussdk.net.NikePlusService;
import com.jalsalix.oneplussdk.net.spi.AbstractMspRequest;
import com.jalsalix.oneplussdk.net.spi.MspGetRequest;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetManifestInfoRequest extends AbstractMspRequest<ManifestInfo> implements MspGetRequest<ManifestInfo> {

    /**
     * Keys inside the manifest object. JSON_MANIFEST names the top-level object that holds them.
     */
    private static final String JSON_MANIFEST_URL = "manifestUrl";
    private static final String JSON_MANIFEST_LOCALE = "locale";
    private static final String JSON_MANIFEST_CHECKSUM = "manifestChecksum";
    private static final String JSON_MANIFEST_LATEST_VERSION = "latestVersion";
    private static final String JSON_MANIFEST_CURRENT_VERSION = "currentVersion";
    private static final String JSON_MANIFEST = "manifest";


    public GetManifestInfoRequest() {
        this(NikePlusService.DLC_MANIFEST.getUri());
    }

    public GetManifestInfoRequest(String resourceUri) {
        super(resourceUri);
    }


    @Override
    protected ManifestInfo handleSuccess(JSONObject json) throws JSONException {
        return extractManifestInfoFromJsonObject(json, JSON_MANIFEST);
    }


    public ManifestInfo getManifestInfo(){
        JSONObject json = null;
        try {
            // Both IOException and JSONException are caught below, so callers see null instead of
            // an exception.
            json = ServiceUtil.readJsonFromUrl(NikePlusService.DLC_MANIFEST.getUri());
            return handleSuccess(json);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    protected ManifestInfo extractManifestInfoFromJsonObject(JSONObject json, String tag) throws JSONException {
        ManifestInfo manifestInfo = null;
        // Without the manifest key, manifestInfo stays null.
        if(json.has(tag)){

            JSONObject minfestContent = json.getJSONObject(tag);

            manifestInfo =
                    new ManifestInfo.ManifestInfoBuilder().withManifestUrl(checkStringJson(minfestContent, JSON_MANIFEST_URL))
                            .withLocale(checkStringJson(minfestContent, JSON_MANIFEST_LOCALE))
                            .withManifestChecksum(checkStringJson(minfestContent, JSON_MANIFEST_CHECKSUM))
                            .withLatestVersion(checkStringJson(minfestContent, JSON_MANIFEST_LATEST_VERSION))
                            .withCurrentVersion(checkStringJson(minfestContent, JSON_MANIFEST_CURRENT_VERSION))
                            .build();
        }
        return manifestInfo;
    }

    /**
     * Returns the key's string value, or an empty string when the key is missing or getString
     * throws. For example, an object with only locale yields an empty URL, checksum and versions.
     */
    private static String checkStringJson(JSONObject json, String tag){
        String value = "";
        try {
            if (json.has(tag)) {
                value = json.getString(tag);
            }
        } catch(JSONException ex) {
            //catching the exception just to prevent the crash.
        }
        return value;
    }
}
