/*
 * Fetches the content package catalogue JSON from the service endpoint and turns each asset into a
 * ContentPackageInfo. getContentPackagesInfo reads the JSON through ServiceUtil.readJsonFromUrl
 * and passes it to handleSuccess. Read or parse failures are printed and give null, which
 * updateStore rejects through Validate.notNull. The minimum SDK and app versions come from the
 * manifest level and are copied into every package. The remaining fields come from the asset and
 * from its first language entry.
 */
package com.jalsalix.oneplussdk.app.dlcstore;

import android.net.Uri;

import com.jalsalix.oneplussdk.net.NikePlusService;
import com.jalsalix.oneplussdk.net.spi.AbstractMspRequest;
import com.jalsalix.oneplussdk.net.spi.MspGetRequest;
import com.jalsalix.oneplussdk.util.json.JSONUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetContentPackageInfoRequest extends AbstractMspRequest<List<ContentPackageInfo>> implements MspGetRequest<List<ContentPackageInfo>>{
    /**
     * JSON keys for the expected shape: manifest holds minimumSDKVersion, minimumAppVersion and
     * assets; each asset holds id, version and languages; each language entry holds locale, url,
     * title, sizes and checksum.
     */
    public static final String JSON_MANIFEST = "manifest";
    public static final String JSON_MINIMUM_SDK_VERSION = "minimumSDKVersion";
    public static final String JSON_MINIMUM_APP_VERSION = "minimumAppVersion";
    public static final String JSON_ASSETS = "assets";
    public static final String JSON_ID = "id";
    public static final String JSON_ASSETS_VERSION = "version";
    public static final String JSON_LANGUAGES = "languages";
    public static final String JSON_URL = "url";
    public static final String JSON_TITLE = "title";
    public static final String JSON_LOCALE = "locale";
    public static final String JSON_DOWNLOAD_SIZE_KB = "downloadSizeKB";
    public static final String JSON_INSTALLED_SIZE_KB = "installedSizeKB";
    public static final String JSON_FILE_CHECKSUM = "fileChecksum";

    /**
     * The default constructor targets the content package endpoint of the service enum.
     */
    public GetContentPackageInfoRequest() {
        this(NikePlusService.DLC_CONTENT_PACKAGE.getUri());
    }

    protected GetContentPackageInfoRequest(String resourceUri) {
        super(resourceUri);
    }

    @Override
    protected List<ContentPackageInfo> handleSuccess(JSONObject json) throws JSONException {
        return extractContentPackageInfoFromJsonObject(json, JSON_MANIFEST);
    }

    public List<ContentPackageInfo> getContentPackagesInfo(){
        JSONObject json = null;
        try {
            // An IOException from reading or a JSONException from parsing is caught here, and the
            // method falls through to return null.
            json = ServiceUtil.readJsonFromUrl(NikePlusService.DLC_CONTENT_PACKAGE.getUri());
            return handleSuccess(json);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private List<ContentPackageInfo> extractContentPackageInfoFromJsonObject(JSONObject json, String tag) throws JSONException {
        List<ContentPackageInfo> contentPackageInfoList = new ArrayList<>();
        if(json.has(tag)){

            JSONObject minfestContent = json.getJSONObject(tag);
            // getJSONArray throws JSONException when assets is missing, and the exception
            // propagates to the caller.
            JSONArray assetsArray = minfestContent.getJSONArray(JSON_ASSETS);

            // One ContentPackageInfo is added per asset, in array order.
            for(int counter = 0; counter < assetsArray.length(); counter++){
                JSONObject asset = (JSONObject)assetsArray.get(counter);
                JSONArray lanugages = asset.getJSONArray(JSON_LANGUAGES);
                // Only the first language entry is used. An empty languages array makes get(0)
                // throw JSONException, and a non-object element fails the cast.
                JSONObject languageArrayObject = (JSONObject) lanugages.get(0);
                ContentPackageInfo contentPackageInfo =
                        new ContentPackageInfo.ContentPackageInfoBuilder()
                                .withMinimumSDKVersion(JSONUtil.checkStringJson(minfestContent, JSON_MINIMUM_SDK_VERSION))
                                .withMinimumAppVersion(JSONUtil.checkStringJson(minfestContent, JSON_MINIMUM_APP_VERSION))
                                .withContentId(JSONUtil.checkStringJson(asset, JSON_ID))
                                .withLatestVersion(JSONUtil.checkStringJson(asset, JSON_ASSETS_VERSION))
                                .withLocale(JSONUtil.checkStringJson(languageArrayObject, JSON_LOCALE))
                                .withDownloadSizeKB(JSONUtil.checkLongJson(languageArrayObject, JSON_DOWNLOAD_SIZE_KB))
                                .withInstalledSizeKB(JSONUtil.checkLongJson(languageArrayObject, JSON_INSTALLED_SIZE_KB))
                                .withFileChecksum(JSONUtil.checkStringJson(languageArrayObject, JSON_FILE_CHECKSUM))
                                .withUrl(Uri.parse(JSONUtil.checkStringJson(languageArrayObject, JSON_URL)))
                                .withTitle(JSONUtil.checkStringJson(languageArrayObject, JSON_TITLE))
                                .build();

                contentPackageInfoList.add(contentPackageInfo);
            }
        }
        return contentPackageInfoList;
    }
}
