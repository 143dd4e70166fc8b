package com.jalsalix.oneplussdk.app.dlcstore;

/**
 * ContentPackageInfoProcessor has the logic to identify the status of a given contentPackageInfo.
 */
public interface ContentPackageInfoProcessor
{

    /**
     * process a contentPackageInfo to get the content package with its status.
     * @param contentPackageInfo package for which we are determining status.
      * @return ContentPackage.
     */
    ContentPackage process(final ContentPackageInfo contentPackageInfo);

}
