/*
 * An Intent that carries a finished download's destination path, resource URL and user data as
 * string extras, with typed getters to read them back.
 */
package com.jalsalix.oneplussdk.app.resourcedownloader;

import android.content.Intent;
import android.net.Uri;

import org.apache.commons.lang3.Validate;

public class DownloadCompleteInfo extends Intent {

    protected static final String DOWNLOAD_FILE_PATH = "downloadFilePath";
    protected static final String RESOURCE_URL = "resourceUrl";
    protected static final String USER_DATA = "userData";

    public DownloadCompleteInfo(String action, String downloadFilePath, Uri resourceUrl, String userData) {
        super(action);
        // The path must be non-empty and the URL non-null; the user data may be null.
        Validate.notEmpty(downloadFilePath);
        Validate.notNull(resourceUrl);

        putExtra(DOWNLOAD_FILE_PATH, downloadFilePath);
        // The URL is stored as its string form and reparsed by getResourceUrl on every call, so
        // the getter returns an equal but new Uri.
        putExtra(RESOURCE_URL, resourceUrl.toString());
        putExtra(USER_DATA, userData);
    }

    public String getDownloadFilePath() {
        return getStringExtra(DOWNLOAD_FILE_PATH);
    }

    public Uri getResourceUrl() {
        return Uri.parse(getStringExtra(RESOURCE_URL));
    }

    public String getUserData() {
        return getStringExtra(USER_DATA);
    }

    @Override
    public java.lang.String toString() {
        return "DownloadCompleteInfo{" +
                "downloadFilePath='" + getDownloadFilePath() + '\'' +
                ", resourceUrl=" + getResourceUrl() +
                ", userData='" + getUserData() + '\'' +
                '}';
    }
}
