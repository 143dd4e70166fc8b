/*
 * Holds the identity of one user together with the service objects that act for that user, and
 * hands each back unchanged through its getter. All ten references are set once in the constructor
 * and never reassigned, so every caller receives the same instances for as long as this object
 * lives.
 */
package com.jalsalix.oneplussdk.impl;

import com.jalsalix.oneplussdk.app.dlcstore.ContentPackageService;
import com.jalsalix.oneplussdk.app.dlcstore.ManifestService;
import com.jalsalix.oneplussdk.challenge.ChallengeService;
import com.jalsalix.oneplussdk.friend.FriendsService;
import com.jalsalix.oneplussdk.goal.GoalService;
import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.social.SocialAuditService;
import com.jalsalix.oneplussdk.social.SocialService;
import com.jalsalix.oneplussdk.user.NotificationService;
import com.jalsalix.oneplussdk.user.ProfileService;
import com.jalsalix.oneplussdk.user.User;

class DefaultUser implements User {

    /**
     * Identity carrying the upm id and authentication ticket for this user; getUserIdentity
     * exposes it, and the user service reads it when saving.
     */
    private final AbstractUserIdentity userIdentity;
    private final ProfileService profileService;
    private final FriendsService friendsService;
    private final NotificationService notificationService;
    private final SocialService socialService;
    private final GoalService goalService;
    private final ChallengeService challengeService;
    private final ManifestService manifestService;
    private final ContentPackageService contentPackageService;
    private final SocialAuditService socialAuditService;

    /**
     * No argument is checked here, unlike the services themselves. Any reference may be null, and
     * its getter then returns null, so whoever builds the user decides which services are present.
     */
    DefaultUser(AbstractUserIdentity userIdentity, ProfileService profileService, FriendsService friendsService,
            NotificationService notificationService, SocialService socialService, GoalService goalService,
            ChallengeService challengeService, ManifestService manifestService,
            ContentPackageService contentPackageService, SocialAuditService socialAuditService) {

        this.userIdentity = userIdentity;
        this.profileService = profileService;
        this.friendsService = friendsService;
        this.notificationService = notificationService;
        this.socialService = socialService;
        this.goalService = goalService;
        this.challengeService = challengeService;
        this.manifestService = manifestService;
        this.contentPackageService = contentPackageService;
        this.socialAuditService = socialAuditService;
    }

    /**
     * Plain accessor; each getter below likewise returns the instance given at construction, with
     * no lazy creation or copying.
     */
    @Override
    public AbstractUserIdentity getUserIdentity() {
        return userIdentity;
    }

    @Override
    public ProfileService getProfileService() {
        return profileService;
    }

    @Override
    public FriendsService getFriendsService() {
        return friendsService;
    }

    @Override
    public NotificationService getNotificationService() {
        return notificationService;
    }

    @Override
    public SocialService getSocialService() {
        return socialService;
    }

    @Override
    public GoalService getGoalService() {
        return goalService;
    }

    @Override
    public ChallengeService getChallengeService() {
        return challengeService;
    }

    @Override
    public ManifestService getManifestService() {
        return manifestService;
    }

    @Override
    public ContentPackageService getContentPackageService() {
        return contentPackageService;
    }

    @Override
    public SocialAuditService getSocialAuditService() {
        return socialAuditService;
    }

}
