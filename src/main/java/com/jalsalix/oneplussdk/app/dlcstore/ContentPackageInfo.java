/*
 * Holds the server-side description of one downloadable content package: its latest and installed
 * versions, size figures, checksum, download url, title and locale. Instances are made only
 * through the nested ContentPackageInfoBuilder, whose build() passes itself to the private
 * constructor, which copies every builder field across. The class has no setters. Equality and
 * hashing cover ten of the eleven fields and leave out url, while toString prints all eleven.
 */
package com.jalsalix.oneplussdk.app.dlcstore;

import android.net.Uri;

import com.jalsalix.oneplussdk.DomainBuilder;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * ContentPackageInfo Resource Model
 */
public class ContentPackageInfo
{
    private String contentId;		//primary key in sdk server
    private String latestVersion;   //latest version in sdk service
    /**
     * An empty string, not null, marks a package with nothing installed. The builder starts this
     * field at "", and DefaultContentPackageInfoProcessor tests it with isEmpty() and compares it
     * to latestVersion.
     */
    private String installedVersion;//version of package installed in sdk service
    private String minimumSDKVersion; //min sdk version required to install the package
    private String minimumAppVersion; //min app version required to use the package
    private String fileChecksum; //file checksum
    private Uri url; //url to download package
    /**
     * Both sizes are plain longs and stay 0 when the builder's setter is never called, so a real
     * size of 0 cannot be told apart from an unset one.
     */
    private long downloadSizeKB; //size of package in KB
    private long installedSizeKB; //package size on device after installation.
    private String title; ///display Name of package ex. Fuel Rewards
    private String locale; //The content package locale. ex. String "en-US";



    /**
     * Reached only from ContentPackageInfoBuilder.build(). Values are copied at build time, so
     * setting a field on the builder afterwards leaves this instance unchanged. Nothing is
     * validated: any field the builder never set is null, or 0 for the sizes, apart from
     * installedVersion.
     */
    private ContentPackageInfo(ContentPackageInfoBuilder builder)
    {
        contentId = builder.contentId;
        latestVersion = builder.latestVersion;
        installedVersion = builder.installedVersion;
        minimumSDKVersion = builder.minimumSDKVersion;
        minimumAppVersion = builder.minimumAppVersion;
        fileChecksum = builder.fileChecksum;
        url = builder.url;
        downloadSizeKB = builder.downloadSizeKB;
        installedSizeKB = builder.installedSizeKB;
        title = builder.title;
        locale = builder.locale;
    }

    /**
     * Get the package Id.
     * @return String packageId.
     */
    public String getContentId()
    {
        return contentId;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public String getInstalledVersion() {
        return installedVersion;
    }

    public String getMinimumSDKVersion()
    {
        return minimumSDKVersion;
    }
    public String getMinimumAppVersion()
    {
        return minimumAppVersion;
    }
    public String getFileChecksum()
    {
        return fileChecksum;
    }
    public Uri getUrl()
    {
        return url;
    }
    public long getDownloadSizeKB()
    {
        return downloadSizeKB;
    }
    public long getInstalledSizeKB()
    {
        return installedSizeKB;
    }

    public String getTitle()
    {
        return title;
    }

    public String getLocale()
    {
        return locale;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Starts false, so a null argument or an object of another runtime class returns false.
        // The exact class check means a subclass instance never equals a ContentPackageInfo.
        boolean result = false;
        if (obj != null)
        {
            if (obj == this)
            {
                result = true;
            }
            else
            {
                if (obj.getClass() == getClass())
                {
                    ContentPackageInfo compareTo = (ContentPackageInfo) obj;
                    // Compares every field except url. For example, two infos with the same
                    // contentId, versions, checksum, sizes, title and locale but different
                    // download urls are equal.
                    result = new EqualsBuilder()
                            .append(contentId, compareTo.contentId)
                            .append(installedVersion, compareTo.installedVersion)
                            .append(latestVersion, compareTo.latestVersion)
                            .append(minimumSDKVersion, compareTo.minimumSDKVersion)
                            .append(minimumAppVersion, compareTo.minimumAppVersion)
                            .append(fileChecksum, compareTo.fileChecksum)
                            .append(downloadSizeKB, compareTo.downloadSizeKB)
                            .append(installedSizeKB, compareTo.installedSizeKB)
                            .append(title, compareTo.title)
                            .append(locale, compareTo.locale)
                            .isEquals();
                }
            }
        }
        return result;
    }

    @Override
    public int hashCode()
    {
        // Uses the same ten fields as equals, with url left out, so equal objects always produce
        // the same hash. Changing the field set in one of these methods needs the same change in
        // the other.
        return new HashCodeBuilder()
                .append(contentId)
                .append(installedVersion)
                .append(latestVersion)
                .append(minimumSDKVersion)
                .append(minimumAppVersion)
                .append(fileChecksum)
                .append(downloadSizeKB)
                .append(installedSizeKB)
                .append(title)
                .append(locale)
                .toHashCode();
    }

    @Override
    public String toString() {
        // Unlike equals and hashCode, the text includes url, so two equal objects can print
        // differently.
        return "ContentPackageInfo{" +
                "contentId='" + contentId + '\'' +
                ", minimumSDKVersion='" + minimumSDKVersion + '\'' +
                ", minimumAppVersion='" + minimumAppVersion + '\'' +
                ", fileChecksum='" + fileChecksum + '\'' +
                ", url=" + url +
                ", downloadSizeKB=" + downloadSizeKB +
                ", installedSizeKB=" + installedSizeKB +
                ", title='" + title + '\'' +
                ", locale='" + locale + '\'' +
                ", latestVersion='" + latestVersion + '\'' +
                ", installedVersion='" + installedVersion + '\'' +
                '}';
    }

    /**
     * A mutable, chainable builder: each with* method stores one value and returns the same
     * builder. build() can be called repeatedly, and each call yields a new ContentPackageInfo
     * holding the values set so far.
     */
    public static final class ContentPackageInfoBuilder implements DomainBuilder<ContentPackageInfo>
    {
        private String contentId;		//primary key in sdk server
        private String latestVersion;   //latest version in sdk service
        /**
         * Defaults to the empty string, so a package built without withInstalledVersion reads as
         * not installed rather than holding null.
         */
        private String installedVersion = "";//version of package installed in sdk service
        private String minimumSDKVersion; //min sdk version required to install the package
        private String minimumAppVersion; //min app version required to use the package
        private String fileChecksum; //file checksum
        private Uri url; //url to download package
        private long downloadSizeKB; //size of package in KB
        private long installedSizeKB; //package size on device after installation
        private String title;///display name of package ex. Fuel Rewards
        private String locale; //The content package locale. ex. String "en-US";

        public ContentPackageInfoBuilder withContentId(String contentId)
        {
            this.contentId = contentId;
            return this;
        }

        public ContentPackageInfoBuilder withLatestVersion(String latestVersion)
        {
            this.latestVersion = latestVersion;
            return this;
        }

        public ContentPackageInfoBuilder withMinimumSDKVersion(String minimumSDKVersion)
        {
            this.minimumSDKVersion = minimumSDKVersion;
            return this;
        }

        public ContentPackageInfoBuilder withMinimumAppVersion(String minimumAppVersion)
        {
            this.minimumAppVersion = minimumAppVersion;
            return this;
        }

        public ContentPackageInfoBuilder withFileChecksum(String fileChecksum)
        {
            this.fileChecksum = fileChecksum;
            return this;
        }

        public ContentPackageInfoBuilder withUrl(Uri url)
        {
            this.url = url;
            return this;
        }

        public ContentPackageInfoBuilder withDownloadSizeKB(long downloadSizeKB)
        {
            this.downloadSizeKB = downloadSizeKB;
            return this;
        }

        public ContentPackageInfoBuilder withInstalledSizeKB(long installedSizeKB)
        {
            this.installedSizeKB = installedSizeKB;
            return this;
        }

        public ContentPackageInfoBuilder withTitle(String title)
        {
            this.title = title;
            return this;
        }

        public ContentPackageInfoBuilder withLocale(String locale)
        {
            this.locale = locale;
            return this;
        }

        /**
         * Passing null replaces the empty default with null. The default processor calls isEmpty()
         * on this value, so pass "" for a package that is not installed.
         */
        public ContentPackageInfoBuilder withInstalledVersion(String installedVersion)
        {
            this.installedVersion = installedVersion;
            return this;
        }



        @Override
        public ContentPackageInfo build()
        {
            // Hands the builder itself to the private constructor, which reads its fields
            // directly.
            return new ContentPackageInfo(this);
        }
    }

}
