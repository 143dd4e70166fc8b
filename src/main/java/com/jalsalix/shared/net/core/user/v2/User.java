/*
 * Holds a snapshot of a user's profile data as public final fields that can only be filled through
 * the nested Builder. Callers create a Builder, chain its setters in any order, and call build,
 * which passes every current builder value by position into the private constructor. Fields whose
 * setter was never called stay null, and no value is checked, parsed or converted, so flags and
 * birth-date parts remain strings exactly as given. The builder keeps its values after build, so
 * each later build yields a new User carrying the same values plus any changes made since.
 */
package com.jalsalix.shared.net.core.user.v2;

/**
 * Class that represents a reduced subset of data that represents a User
 */
public class User {
    /**
     * Every field is assigned once in the constructor and cannot be reassigned, but homeAddress
     * and sitePreferences hold the very objects handed to the builder, so later changes to those
     * objects remain visible through this User.
     */
    public final String id;
    public final String profileId;
    public final String screenName;
    public final String firstName;
    public final String lastName;
    public final String isOwner;
    public final String isViewer;
    public final String profileUrl;
    public final String thumbnailUrl;
    public final String visibility;
    public final String locale;
    public final String email;
    public final String dobMonth;
    public final String dobDay;
    public final String dobYear;
    public final String login;
    public final String ageLimit;
    public final String membershipId;
    public final String registrationSiteId;
    public final Address homeAddress;
    public final SitePreferences sitePreferences;
    public final String autoFriend;
    public final String displayName;

    /**
     * Private so the Builder is the only way to create a User; the parameters must stay in this
     * order because build passes them by position.
     */
    private User(String id, String profileId, String screenName, String firstName, String lastName,
                 String isOwner, String isViewer, String profileUrl, String thumbnailUrl,
                 String visibility, String locale, String email, String dobMonth, String dobDay,
                 String dobYear, String login, String ageLimit, String membershipId,
                 String registrationSiteId, Address homeAddress, SitePreferences sitePreferences,
                 String autoFriend, String displayName) {
        this.id = id;
        this.profileId = profileId;
        this.screenName = screenName;
        this.firstName = firstName;
        this.lastName = lastName;
        this.isOwner = isOwner;
        this.isViewer = isViewer;
        this.profileUrl = profileUrl;
        this.thumbnailUrl = thumbnailUrl;
        this.visibility = visibility;
        this.locale = locale;
        this.email = email;
        this.dobMonth = dobMonth;
        this.dobDay = dobDay;
        this.dobYear = dobYear;
        this.login = login;
        this.ageLimit = ageLimit;
        this.membershipId = membershipId;
        this.registrationSiteId = registrationSiteId;
        this.homeAddress = homeAddress;
        this.sitePreferences = sitePreferences;
        this.autoFriend = autoFriend;
        this.displayName = displayName;
    }

    /**
     * Mutable collector of field values with no validation or synchronization; each setter returns
     * this so calls can be chained, for example new Builder().setId("7").setEmail(null).build()
     * gives a User with id "7" and every other field null.
     */
    public static class Builder {
        private String id;
        private String profileId;
        private String screenName;
        private String firstName;
        private String lastName;
        private String isOwner;
        private String isViewer;
        private String profileUrl;
        private String thumbnailUrl;
        private String visibility;
        private String locale;
        private String email;
        private String dobDay;
        private String dobMonth;
        private String dobYear;
        private String login;
        private String ageLimit;
        private String membershipId;
        private String registrationSiteId;
        private Address homeAddress;
        private SitePreferences sitePreferences;
        private String autoFriend;
        private String displayName;

        public Builder() {}

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setProfileId(String profileId) {
            this.profileId = profileId;
            return this;
        }

        public Builder setScreenName(String screenName) {
            this.screenName = screenName;
            return this;
        }

        public Builder setFirstName(String firstName) {
            this.firstName = firstName;
            return this;
        }

        public Builder setLastName(String lastName) {
            this.lastName = lastName;
            return this;
        }

        /**
         * Stored as a String rather than a boolean, and no text such as "true" is interpreted
         * here; isViewer and autoFriend are kept the same way.
         */
        public Builder setIsOwner(String isOwner) {
            this.isOwner = isOwner;
            return this;
        }

        public Builder setIsViewer(String isViewer) {
            this.isViewer = isViewer;
            return this;
        }

        public Builder setProfileUrl(String profileUrl) {
            this.profileUrl = profileUrl;
            return this;
        }

        public Builder setThumbnailUrl(String thumbnailUrl) {
            this.thumbnailUrl = thumbnailUrl;
            return this;
        }

        public Builder setVisibility(String visibility) {
            this.visibility = visibility;
            return this;
        }

        public Builder setLocale(String locale) {
            this.locale = locale;
            return this;
        }

        public Builder setEmail(String email) {
            this.email = email;
            return this;
        }

        /**
         * The three birth-date parts are stored separately and unchecked, so a month of "13" or a
         * missing year is accepted as is.
         */
        public Builder setDobMonth(String dob) {
            this.dobMonth = dob;
            return this;
        }

        public Builder setDobDay(String dob) {
            this.dobDay = dob;
            return this;
        }

        public Builder setDobYear(String dob) {
            this.dobYear = dob;
            return this;
        }

        public Builder setLogin(String login) {
            this.login = login;
            return this;
        }

        public Builder setAgeLimit(String ageLimit) {
            this.ageLimit = ageLimit;
            return this;
        }

        public Builder setMembershipId(String membershipId) {
            this.membershipId = membershipId;
            return this;
        }

        public Builder setRegistrationSiteId(String registrationSiteId) {
            this.registrationSiteId = registrationSiteId;
            return this;
        }

        public Builder setHomeAddress(Address homeAddress) {
            this.homeAddress = homeAddress;
            return this;
        }

        public Builder setSitePreferences(SitePreferences sitePreferences) {
            this.sitePreferences = sitePreferences;
            return this;
        }

        public Builder setAutoFriend(String autoFriend) {
            this.autoFriend = autoFriend;
            return this;
        }

        public Builder setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        /**
         * Almost every argument is a String, so swapping two of them here would still compile;
         * dobMonth is passed before dobDay to match the constructor even though the builder
         * declares those fields the other way round.
         */
        public User build() {
            return new User(id, profileId, screenName, firstName, lastName, isOwner, isViewer,
                            profileUrl, thumbnailUrl, visibility, locale, email, dobMonth, dobDay,
                            dobYear, login, ageLimit, membershipId, registrationSiteId,
                            homeAddress, sitePreferences, autoFriend, displayName);
        }
    }
}
