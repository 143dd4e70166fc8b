package com.jalsalix.oneplussdk.app.dlcstore;

import android.net.Uri;
import android.util.Log;

import com.jalsalix.oneplussdk.app.resourcedownloader.DownloadProgressUpdateInfo;
import com.jalsalix.oneplussdk.app.resourcedownloader.DownloadStatus;
import com.jalsalix.oneplussdk.app.resourcedownloader.ResourceDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * Default ContentPackageInfoProcessor implementation.
 */
public class DefaultContentPackageInfoProcessor implements ContentPackageInfoProcessor
{
    ResourceDownloader resourceDownloader;

    public DefaultContentPackageInfoProcessor(ResourceDownloader resourceDownloader)
    {
        this.resourceDownloader = resourceDownloader;
    }

    /**
     * The checks run in order and the first match wins. Take latest "3". Installed "3" gives
     * INSTALLED. Installed empty with a started or completed download gives INSTALLING. Installed
     * empty otherwise gives NOT_INSTALLED. Installed "2" with a started or completed
     * download gives INSTALLED_AND_UPDATING. Installed "2" otherwise gives INSTALLED_HAS_UPDATE.
     */
    @Override
    public ContentPackage process(ContentPackageInfo contentPackageInfo)
    {
        PackageStatus packageStatus = null;

        if (isInstalled(contentPackageInfo))
        {
            packageStatus = PackageStatus.INSTALLED;
        }
        else if(notInstalled(contentPackageInfo) && !isDownloading(contentPackageInfo))
        {
            packageStatus = PackageStatus.NOT_INSTALLED;
        }
        else if (notInstalled(contentPackageInfo) && isDownloading(contentPackageInfo))
        {
            packageStatus = PackageStatus.INSTALLING;
        }
        else if(isInstalledHasUpdate(contentPackageInfo) && isDownloading(contentPackageInfo))
        {
            packageStatus = PackageStatus.INSTALLED_AND_UPDATING;
        }
        else if(isInstalledHasUpdate(contentPackageInfo))
        {
            packageStatus = PackageStatus.INSTALLED_HAS_UPDATE;
        }
        return createContentPackage(contentPackageInfo, packageStatus);
    }

    private boolean isInstalled(ContentPackageInfo contentPackageInfo)
    {
        // latestVersion must not be null, or this throws NullPointerException.
        return contentPackageInfo.getLatestVersion().equals(contentPackageInfo.getInstalledVersion());
    }

    private boolean isInstalledHasUpdate(ContentPackageInfo contentPackageInfo)
    {
        return !contentPackageInfo.getInstalledVersion().isEmpty() && !contentPackageInfo.getInstalledVersion().equals(contentPackageInfo.getLatestVersion());
    }

    private boolean notInstalled(ContentPackageInfo contentPackageInfo)
    {
        return contentPackageInfo.getInstalledVersion().isEmpty();
    }

    private boolean isDownloading(ContentPackageInfo contentPackageInfo)
    {
        DownloadStatus status = getDownloadStatus(contentPackageInfo);
        // Both STARTED and COMPLETED count as downloading. Any other status, or no status, does
        // not.
        return status != null && (status == DownloadStatus.COMPLETED || status == DownloadStatus.STARTED);
    }

    ContentPackage createContentPackage(ContentPackageInfo contentPackageInfo, PackageStatus packageStatus)
    {
        return new ContentPackage(contentPackageInfo.getContentId(), packageStatus,
                contentPackageInfo.getLatestVersion(), contentPackageInfo.getLocale(), contentPackageInfo.getUrl());
    }

    DownloadStatus getDownloadStatus(ContentPackageInfo contentPackageInfo)
    {
        // No downloader yet (DefaultDLCStore builds this processor with none) means no download.
        if (resourceDownloader == null)
        {
            return null;
        }
        List<Uri> uriList = new ArrayList<>();
        uriList.add(contentPackageInfo.getUrl());
        List<DownloadProgressUpdateInfo> downloadProgressUpdateInfoList = resourceDownloader.getDownloadTicketProgress(uriList);
        Log.d("DefaultContentPackageInfoProcessor : downloadProgressUpdateInfoList size", downloadProgressUpdateInfoList.size() + "");
        // Only one url is requested, so only the first entry is read. An empty list means the url
        // has no download ticket.
        return downloadProgressUpdateInfoList.isEmpty() ? null : downloadProgressUpdateInfoList.get(0).getDownloadStatus();
    }

}
