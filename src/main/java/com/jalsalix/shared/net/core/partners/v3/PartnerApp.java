/*
 * Describes one partner app in final public fields: name and description, seven icon URLs, a brand
 * color int, optional Ios, Android and Web details, a category list and two flags. The private
 * constructor is reached only through PartnerAppBuilder, whose setters each store values and
 * return the builder for chaining. build passes every stored value straight to the constructor
 * without validation. Setters that are never called leave strings and platform objects null,
 * brandColor 0 and the flags false.
 */
package com.jalsalix.shared.net.core.partners.v3;

import java.util.ArrayList;
import java.util.List;

public class PartnerApp {

    public final String id;
    public final String appId;
    public final String name;
    public final String desc;
    public final String icon48;
    public final String icon64;
    public final String icon96;
    public final String icon128;
    public final String icon192;
    public final String icon256;
    public final String icon512;
    /**
     * Packed color int as returned by Color.parseColor in the parser, or 0 when never set.
     */
    public final int brandColor;
    public final Ios ios;
    public final Android android;
    public final Web web;
    public final boolean userConnection;
    public final List<String> categories;
    public final boolean discovery;

    private PartnerApp(final String id,
                       final String appId,
                       final String name,
                       final String desc,
                       final String icon48,
                       final String icon64,
                       final String icon96,
                       final String icon128,
                       final String icon192,
                       final String icon256,
                       final String icon512,
                       final int brandColor,
                       final Ios ios,
                       final Android android,
                       final Web web,
                       final boolean userConnection,
                       final List<String> categories,
                       final boolean discovery) {
        this.id = id;
        this.appId = appId;
        this.name = name;
        this.desc = desc;
        this.icon48 = icon48;
        this.icon64 = icon64;
        this.icon96 = icon96;
        this.icon128 = icon128;
        this.icon192 = icon192;
        this.icon256 = icon256;
        this.icon512 = icon512;
        this.brandColor = brandColor;
        this.ios = ios;
        this.android = android;
        this.web = web;
        this.userConnection = userConnection;
        this.categories = categories;
        this.discovery = discovery;
    }

    /**
     * Collects values for a PartnerApp; its fields mirror the PartnerApp fields one for one, with
     * bPartnerId feeding appId.
     */
    public static class PartnerAppBuilder {
        private String bId;
        private String bPartnerId;
        private String bName;
        private String bDesc;
        private String bIcon48;
        private String bIcon64;
        private String bIcon96;
        private String bIcon128;
        private String bIcon192;
        private String bIcon256;
        private String bIcon512;
        private int bBrandColor;
        private Ios bIos;
        private Android bAndroid;
        private Web bWeb;
        private boolean bUserConnection;
        /**
         * Starts as an empty list so addCategory works without a setter, and an app built with no
         * categories gets an empty list rather than null.
         */
        private List<String> bcategories = new ArrayList<>();
        private boolean bDiscovery;

        public PartnerAppBuilder setId(final String id) {
            this.bId = id;
            return this;
        }

        /**
         * Stores the value in bPartnerId, which build passes as the appId field; setId fills the
         * separate id field.
         */
        public PartnerAppBuilder setAppId(final String partnerId) {
            this.bPartnerId = partnerId;
            return this;
        }

        public PartnerAppBuilder setName(final String name) {
            this.bName = name;
            return this;
        }

        public PartnerAppBuilder setDescription(final String desc) {
            this.bDesc = desc;
            return this;
        }

        /**
         * Takes all seven icon URLs in one call, in ascending size order matching the
         * constructor's icon48 through icon512 parameters; each call overwrites all seven.
         */
        public PartnerAppBuilder setIconUrls(final String icon48,
                                             final String icon64,
                                             final String icon96,
                                             final String icon128,
                                             final String icon192,
                                             final String icon256,
                                             final String icon512) {
            this.bIcon48 = icon48;
            this.bIcon64 = icon64;
            this.bIcon96 = icon96;
            this.bIcon128 = icon128;
            this.bIcon192 = icon192;
            this.bIcon256 = icon256;
            this.bIcon512 = icon512;
            return this;
        }

        /**
         * The Integer is unboxed into an int field, so passing null throws NullPointerException.
         */
        public PartnerAppBuilder setBrandcolor(final Integer brandColor) {
            this.bBrandColor = brandColor;
            return this;
        }

        public PartnerAppBuilder setUserConnection(final boolean userConnection) {
            this.bUserConnection = userConnection;
            return this;
        }

        public PartnerAppBuilder setIos(final Ios ios) {
            this.bIos = ios;
            return this;
        }

        public PartnerAppBuilder setAndroid(final Android android) {
            this.bAndroid = android;
            return this;
        }

        public PartnerAppBuilder setWeb(final Web Web) {
            this.bWeb = Web;
            return this;
        }

        /**
         * As with setBrandcolor, the Boolean is unboxed, so null throws NullPointerException.
         */
        public PartnerAppBuilder setDiscovery(final Boolean discovery) {
            this.bDiscovery = discovery;
            return this;
        }

        /**
         * Appends in call order and keeps duplicates, since the backing list is an ArrayList.
         */
        public PartnerAppBuilder addCategory(final String category) {
            this.bcategories.add(category);
            return this;
        }

        /**
         * Passes bcategories itself, not a copy, so categories added after build also appear in
         * apps already built from this builder; calling build twice gives two apps sharing one
         * list.
         */
        public PartnerApp build() {
            return new PartnerApp(
                    this.bId,
                    this.bPartnerId,
                    this.bName,
                    this.bDesc,
                    this.bIcon48,
                    this.bIcon64,
                    this.bIcon96,
                    this.bIcon128,
                    this.bIcon192,
                    this.bIcon256,
                    this.bIcon512,
                    this.bBrandColor,
                    this.bIos,
                    this.bAndroid,
                    this.bWeb,
                    this.bUserConnection,
                    this.bcategories,
                    this.bDiscovery);
        }
    }
}
