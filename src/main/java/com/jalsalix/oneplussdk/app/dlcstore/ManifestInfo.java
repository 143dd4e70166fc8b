package com.jalsalix.oneplussdk.app.dlcstore;

import com.jalsalix.oneplussdk.DomainBuilder;

/**
 * Manifest metadata holding the URL, locale, checksum, and latest and current version strings.
 * Fields are private and have no setters.
 */
public class ManifestInfo {
    private String manifestUrl;
    private String locale;
    private String manifestChecksum;
    private String latestVersion;
    private String currentVersion;

    /**
     * Copies the builder's fields, so later changes to the builder do not affect this object.
     */
    public ManifestInfo(ManifestInfoBuilder manifestInfoBuilder) {
        this.manifestUrl = manifestInfoBuilder.manifestUrl;
        this.locale = manifestInfoBuilder.locale;
        this.manifestChecksum = manifestInfoBuilder.manifestChecksum;
        this.latestVersion = manifestInfoBuilder.latestVersion;
        this.currentVersion = manifestInfoBuilder.currentVersion;
    }

    public String getManifestUrl() {
        return manifestUrl;
    }

    public String getLocale() {
        return locale;
    }

    public String getManifestChecksum() {
        return manifestChecksum;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    @Override
    public String toString() {
        return "ManifestInfo{" +
                "manifestUrl='" + manifestUrl + '\'' +
                ", locale='" + locale + '\'' +
                ", manifestChecksum='" + manifestChecksum + '\'' +
                ", latestVersion='" + latestVersion + '\'' +
                ", currentVersion='" + currentVersion + '\'' +
                '}';
    }



    /**
     * Used to create {@link com.jalsalix.oneplussdk.app.dlcstore.ManifestInfo} objects.
     */
    public static final class ManifestInfoBuilder implements DomainBuilder<ManifestInfo> {
        /**
         * Fluent builder; any field left unset stays null in the built object.
         */
        private String manifestUrl;
        private String locale;
        private String manifestChecksum;
        private String latestVersion;
        private String currentVersion;

        public ManifestInfoBuilder() {
        }

        /**
         * Sets the manifest url for this builder.
         *
         * @param manifestUrl The manifest url.
         * @return This builder.
         */
        public ManifestInfoBuilder withManifestUrl(String manifestUrl) {
            this.manifestUrl = manifestUrl;
            return this;
        }

        /**
         * Sets the locale for this builder.
         *
         * @param locale The locale.
         * @return This builder.
         */
        public ManifestInfoBuilder withLocale(String locale) {
            this.locale = locale;
            return this;
        }

        /**
         * Sets the manifest checksum for this builder.
         *
         * @param manifestChecksum The manifest checksum.
         * @return This builder.
         */
        public ManifestInfoBuilder withManifestChecksum(String manifestChecksum) {
            this.manifestChecksum = manifestChecksum;
            return this;
        }

        /**
         * Sets the latest version for this builder.
         *
         * @param latestVersion The latest version.
         * @return This builder.
         */
        public ManifestInfoBuilder withLatestVersion(String latestVersion) {
            this.latestVersion = latestVersion;
            return this;
        }

        /**
         * Sets the current version for this builder.
         *
         * @param currentVersion The current version.
         * @return This builder.
         */
        public ManifestInfoBuilder withCurrentVersion(String currentVersion) {
            this.currentVersion = currentVersion;
            return this;
        }

        @Override
        public ManifestInfo build(){
            // Each call returns a new instance built from the current field values.
            return new ManifestInfo(this);
        }
    }
}
