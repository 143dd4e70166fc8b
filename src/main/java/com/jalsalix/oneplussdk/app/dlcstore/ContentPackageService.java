package com.jalsalix.oneplussdk.app.dlcstore;

import java.util.List;

/**
 * ContentPackageService service for fetching all the content packages.
 */
public interface ContentPackageService
{

    /**
     * fetch and returns list of all Content Packages.
     * @return List<ContentPackageInfo>, the list of content packages.
     */
    List<ContentPackageInfo> getContentPackagesInfo();

}
