/*
 * Supplies the content package list by building a new GetContentPackageInfoRequest on every call
 * and returning what its getContentPackagesInfo() gives back.
 */
package com.jalsalix.oneplussdk.app.dlcstore;

import com.jalsalix.oneplussdk.net.OnePlusClient;

import java.util.List;

/**
 * Default Implementation of ContentPackageService.
 */
public class DefaultContentPackageServiceImpl implements ContentPackageService
{

    private final OnePlusClient onePlusClient;

    public DefaultContentPackageServiceImpl(OnePlusClient onePlusClient)
    {
        this.onePlusClient = onePlusClient;

    }

    @Override
    public List<ContentPackageInfo> getContentPackagesInfo()
    {
        // A fresh request per call means no state carries over between fetches.
        GetContentPackageInfoRequest getContentPackageInfoRequest = new GetContentPackageInfoRequest();
        return getContentPackageInfoRequest.getContentPackagesInfo();
    }
}
