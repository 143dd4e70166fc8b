package com.jalsalix.oneplussdk.app.dlcstore;

import android.net.Uri;

/**
 * ContentPackage Resource Model
 */
public class ContentPackage
{

    private String contentId; //primary key in sdk server
    private PackageStatus packageStatus; //PackageStatus
    private String version; //version of a package
    private String locale; //locale
    private Uri url; //url to download

    /**
     * Constructor
     * @param contentId String Id matching package info.
     * @param packageStatus Status of the package.
     * @param version Package version.
     * @param locale Locale.
     * @param url package url for download.
     */
    public ContentPackage(String contentId, PackageStatus packageStatus, String version, String locale, Uri url)
    {
        this.contentId = contentId;
        this.packageStatus = packageStatus;
        this.version = version;
        this.locale = locale;
        this.url = url;
    }

    /**
     * Get the package Id.
     * @return String packageId.
     */
    public String getContentId()
    {
        return contentId;
    }

    /**
     * Get the package status.
     * @return PackageStatus.
     */
    public PackageStatus getPackageStatus()
    {
        return packageStatus;
    }

    /**
     * Get the package version.
     * @return String version.
     */
    public String getVersion()
    {
        return version;
    }

    /**
     * Get the locale for the content package.
     * @return String locale.
     */
    public String getLocale()
    {
        return locale;
    }

    /**
     * Get the url to download the Package.
     * @return Uri url.
     */
    public Uri getUrl()
    {
        return url;
    }

    @Override
    public String toString() {
        return "ContentPackage{" +
                "contentId='" + contentId + '\'' +
                ", packageStatus=" + packageStatus +
                ", version='" + version + '\'' +
                ", locale='" + locale + '\'' +
                ", url=" + url +
                '}';
    }

    /**
     * Set the content package status.
     * @param packageStatus PackageStatus.
     */
    public void setPackageStatus(PackageStatus packageStatus)
    {
        // packageStatus is the only field that can change after construction.
        this.packageStatus = packageStatus;
    }

    /**
     * Equality uses contentId only. Two packages with the same id but a different status, version,
     * locale or url compare equal. A null id equals only another null id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ContentPackage that = (ContentPackage) o;

        return contentId != null ? contentId.equals(that.contentId) : that.contentId == null;

    }

    @Override
    public int hashCode() {
        // Matches equals: hashes contentId alone and gives 0 for a null id. Changing the status
        // through setPackageStatus does not change the hash, so the package stays findable in a
        // hash-based set.
        return contentId != null ? contentId.hashCode() : 0;
    }


}
