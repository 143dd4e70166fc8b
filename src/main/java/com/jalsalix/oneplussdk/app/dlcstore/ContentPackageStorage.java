package com.jalsalix.oneplussdk.app.dlcstore;

import java.util.List;

/**
 * ContentPackageStorage responsible for storing the retrieved packages.
 */
public interface ContentPackageStorage
{

    /**
     * Insert a ContentPackageInfo into DB.
     * @param contentPackageInfo content package details.
     * @return Id of inserted row.
     */
    long insert(ContentPackageInfo contentPackageInfo);

    /**
     * Update a ContentPackageInfo into DB.
     * @param contentPackageInfo content package details.
     * @return whether was there a row updated.
     */
    boolean update(ContentPackageInfo contentPackageInfo);

    /**
     * Read the ContentPackageInfo matching to contentId and locale.
     * @param contentId content package id.
     * @param locale content package locale.
     * @return the matching ContentPackageInfo.
     */
    ContentPackageInfo read(String contentId, String locale);

    /**
     * Read the ContentPackageInfo matching to url.
     * @param url content package download url.
     * @return the matching ContentPackageInfo.
     */
    ContentPackageInfo readByUrl(String url);

    /**
     * Read all the contentPackageInfo stored in the DB.
     * @return List<ContentPackageInfo>.
     */
    List<ContentPackageInfo> readAll();

}
