package com.jalsalix.oneplussdk.user;

import com.jalsalix.oneplussdk.app.dlcstore.ContentPackageService;
import com.jalsalix.oneplussdk.app.dlcstore.ManifestService;
import com.jalsalix.oneplussdk.challenge.ChallengeService;
import com.jalsalix.oneplussdk.friend.FriendsService;
import com.jalsalix.oneplussdk.goal.GoalService;
import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.social.SocialAuditService;
import com.jalsalix.oneplussdk.social.SocialService;

/**
 * This interface represents a user within the One+ application
 * 
 */
public interface User {

  /**
   * Get the current user identity associated with this user
   * 
   * @return the user identity
   */
  AbstractUserIdentity getUserIdentity();

  /**
   * Get the friends service for this user
   * 
   * @return get the friends service for this user
   */
  public FriendsService getFriendsService();

  /**
   * Get the profile service related to this user
   * 
   * @return the profile service
   */
  public ProfileService getProfileService();

  /**
   * Get the notification service related to this user
   * 
   * @return the notification service
   */
  public NotificationService getNotificationService();

  /**
   * Gets the ONE+ DLC Store service associated with the current user
   * 
   * @return ONE+ DLC Store service associated with the current user
   */
  public ManifestService getManifestService();

  /**
   * Gets the content package service associated with the current user
   * 
   * @return content package service associated with the current user
   */
  public ContentPackageService getContentPackageService();

  /**
   * Get the goal service related to this user
   * 
   * @return the goal service
   */
  public GoalService getGoalService();

  /**
   * Get the social service related to this user
   * 
   * @return the social service
   */
  public SocialService getSocialService();

  /**
   * Get the social audit service related to this user
   * 
   * @return the social audit service
   */
  public SocialAuditService getSocialAuditService();

  /**
   * Get the challenge service related to this user.
   */
  public ChallengeService getChallengeService();
}
