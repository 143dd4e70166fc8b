package com.jalsalix.oneplussdk.social;

import com.jalsalix.oneplussdk.user.ExternalNetworkTokenInfo;

import java.util.List;

/**
 * The share overloads are picked at compile time from the argument's declared type.
 * GenericShareItem extends FacebookShareItem, so a GenericShareItem held in a FacebookShareItem
 * variable goes to share(FacebookShareItem). FacebookOpenGraphShareItem and TwitterShareItem
 * extend ShareableItem directly, so each matches only its own overload, and Open Graph items can
 * only use the deprecated one. Note that unlink takes a network name while the token methods take
 * a network id.
 */
public interface SocialService {
    /**
     * Unlinks (removes the link between) a social service to the OnePlus account.
     *
     * @param networkName The name of the network to disconnect
     * @return true if the social network has been unlinked
     */
    public Boolean unlink(String networkName);

    /**
     * Retrieves the information need to complete the authorization flow necessary to link a user's OnePlus account to a supported social network.
     *
     * @param networkId The id of the network to link
     * @return The authorization information for the social network.
     */
    public ExternalNetworkTokenInfo getExternalAuthInfoForNetwork(String networkId);

    /**
     * Updates the token information of a social network that is linked with the OnePlus account
     *
     * @param networkId    The id of the network to update
     * @param accessToken Access token previously retrieved from requesting authorization to the social network
     * @return the newly updated token information
     */
    public ExternalNetworkTokenInfo refreshExternalAuthInfoForNetwork(String networkId, String accessToken);

    /**
     * Shares an item to a social network. This is a Facebook-specific shared item. Use {@link #share(GenericShareItem)} instead, since it allows you to specify the network on a per-call basis.
     *
     * @param share Wrapper for sharing items to social networks
     * @return the result of the share
     * @deprecated {@link #share(GenericShareItem)} should be used instead, since it does not force the share with Facebook options onto other networks.
     */
    @Deprecated
    public String share(FacebookOpenGraphShareItem share);

    /**
     * Shares an item to a social network.
     *
     * @param share Wrapper for sharing items to social networks
     * @return the result of the share
     */
    public String share(FacebookShareItem share);

    /**
     * Shares an item to a social network.
     *
     * @param share Wrapper for sharing items to social networks
     * @return the result of the share
     */
    public String share(GenericShareItem share);

    /**
     * Shares an item to the Twitter social network.
     *
     * @param share Wrapper for sharing items to Twitter
     * @return the result of the share
     */
    public String share(TwitterShareItem share);

    /**
     * Adds a user comment
     * @param usrComment The comment to add
     * @return the result of adding the comment
     */
    public CommentResult addUserComment(CommentInfo usrComment, String socialId, String shareIdStr, String sessionId);


    /**
     * Delete a user comment
     *
     * @param commentId  The id of the comment to delete
     * @return true, if the comment was successfully deleted
     */
    public Boolean deleteUserComment(String commentId);


    /**
     * User comments
     *
     */
    public List<CommentResult> getUserComment(String userId, String activityId, String sessionId);
}
