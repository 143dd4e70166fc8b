/*
 * Adds, lists and deletes comments, shares items, and unlinks networks for one user. Each
 * operation builds a request object from the identity held by the base class, runs it through the
 * shared client, and returns the client's result unchanged. Three of the share overloads go
 * through one private helper, and the Open Graph share uses its own request type. External token
 * lookups go to the profile service instead: they scan its stored network tokens for a name match
 * that ignores case. The refresh method reports a token only when it differs from the one the
 * caller already has.
 */
package com.jalsalix.oneplussdk.impl;

import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.OnePlusClient;
import com.jalsalix.oneplussdk.net.impl.CreateCommentRequest;
import com.jalsalix.oneplussdk.net.impl.DeleteCommentRequest;
import com.jalsalix.oneplussdk.net.impl.GetCommentListRequest;
import com.jalsalix.oneplussdk.net.impl.PublishActivityRequest;
import com.jalsalix.oneplussdk.net.impl.PublishOpenGraphActivityRequest;
import com.jalsalix.oneplussdk.net.impl.UnlinkNetworkRequest;
import com.jalsalix.oneplussdk.social.CommentInfo;
import com.jalsalix.oneplussdk.social.CommentResult;
import com.jalsalix.oneplussdk.social.FacebookOpenGraphShareItem;
import com.jalsalix.oneplussdk.social.FacebookShareItem;
import com.jalsalix.oneplussdk.social.GenericShareItem;
import com.jalsalix.oneplussdk.social.ShareableItem;
import com.jalsalix.oneplussdk.social.SocialService;
import com.jalsalix.oneplussdk.social.TwitterShareItem;
import com.jalsalix.oneplussdk.user.ExternalNetworkTokenInfo;
import com.jalsalix.oneplussdk.user.ProfileService;

import java.util.List;

import org.apache.commons.lang3.Validate;

/**
 * Default implementation of the {@code SocialService}
 */
class DefaultSocialService extends BaseService implements SocialService {

    /**
     * Source of the user's linked-network tokens; it is queried on each lookup and nothing is
     * cached here.
     */
    private final ProfileService profileService;
    
    public DefaultSocialService(AbstractUserIdentity userIdentity, OnePlusClient onePlusClient, ProfileService profileService) {
        // The base class keeps these as userIdentity and onePlusClient, which every request below
        // is built from and executed on.
        super(userIdentity, onePlusClient);
        Validate.notNull(profileService, "profileService cannot be null");
        this.profileService = profileService;
    }
    
    @Override
    public CommentResult addUserComment(CommentInfo commentInfo, String itemType, String entryType,
            String reverenceId) {
        // A null comment or a blank item type, entry type or reference id fails before any request
        // is built. The three strings reach the request in the order they were received.
        Validate.notNull(commentInfo, "commentInfo cannot be null");
        Validate.notBlank(itemType, "context cannot be null");
        Validate.notBlank(entryType, "experience cannot be null");
        Validate.notBlank(reverenceId, "referenceId cannot be null");
        CreateCommentRequest request = new CreateCommentRequest(this.userIdentity, commentInfo,
                itemType, entryType, reverenceId);
        return this.onePlusClient.execute(request);
    }

    @Override
    public List<CommentResult> getUserComment(String itemType, String entryType, String referenceId) {
        Validate.notBlank(itemType, "context cannot be null");
        Validate.notBlank(entryType, "experience cannot be null");
        Validate.notBlank(referenceId, "referenceId cannot be null");
        // Comments for one item are fetched in a single request; the list comes straight from the
        // client.
        GetCommentListRequest request = new GetCommentListRequest(this.userIdentity, itemType, entryType,
                referenceId);
        return this.onePlusClient.execute(request);
    }

    @Override
    public Boolean deleteUserComment(String commentId) {
        Validate.notBlank(commentId, "commentId cannot be null");
        DeleteCommentRequest request = new DeleteCommentRequest(this.userIdentity, commentId);
        return this.onePlusClient.execute(request);
    }

    @Override
    public String share(FacebookShareItem shareableItem) {
        Validate.notNull(shareableItem, "shareableItem cannot be null");
        return commonShare(shareableItem);
    }
    
    @Override
    public String share(GenericShareItem shareableItem) {
        Validate.notNull(shareableItem, "shareableItem cannot be null");
        return commonShare(shareableItem);
    }
    
    @Override
    public String share(TwitterShareItem shareItem) {
        Validate.notNull(shareItem, "shareableItem cannot be null");
        return commonShare(shareItem);
    }

    /**
     * Shared path for the Facebook, generic and Twitter items: each is sent as a
     * PublishActivityRequest, and the client's string result is returned as-is.
     */
    private String commonShare(ShareableItem shareableItem) {
        PublishActivityRequest request = new PublishActivityRequest(this.userIdentity, shareableItem);
        return this.onePlusClient.execute(request);
    }
    

    @Override
    @Deprecated
    public String share(FacebookOpenGraphShareItem shareItem) {
        Validate.notNull(shareItem, "shareItem cannot be null");
        // Open Graph items bypass commonShare and use a dedicated request type.
        PublishOpenGraphActivityRequest request = new PublishOpenGraphActivityRequest(this.userIdentity, shareItem);
        return this.onePlusClient.execute(request);
    }

    @Override
    public ExternalNetworkTokenInfo getExternalAuthInfoForNetwork(String network) {
        Validate.notBlank(network, "network cannot be null");
        ExternalNetworkTokenInfo networkToken = null;
        
        if (network ==null){
            throw new RuntimeException("No Network Defined");
        }
        
        // Linear scan of the profile service's tokens, fetched fresh on each call. The first entry
        // whose name matches with case ignored wins, so asking for "Facebook" finds a stored
        // "facebook". If nothing matches, null is returned.
        for(ExternalNetworkTokenInfo externalTokenInfo:  this.profileService.getExternalNetworkTokens()) {
            if (externalTokenInfo.getNetworkName().toLowerCase().equals(network.toLowerCase())) {
                networkToken = externalTokenInfo;
                break;
            }
        }
        
        return networkToken;
    }

    @Override
    public ExternalNetworkTokenInfo refreshExternalAuthInfoForNetwork(String network, String currentAuthToken) {
        Validate.notBlank(network, "network cannot be null");
        Validate.notBlank(currentAuthToken, "currentAccessToken cannot be null");

       // Reuses the lookup above, so a network that is not linked yields null here as well.
       ExternalNetworkTokenInfo networkInfo = getExternalAuthInfoForNetwork(network);

        /* Only a token that differs from the input token counts as refreshed
         */
        if (networkInfo == null) {
            return null;
        }
        // A missing stored token, or one equal to currentAuthToken, counts as not refreshed. For
        // example, passing "abc" while the stored token is still "abc" returns null, but a stored
        // "xyz" returns the whole info object.
        if (networkInfo.getAccessToken() == null || networkInfo.getAccessToken().equals(currentAuthToken)) {
            return null;
        }
        return networkInfo;       
    }

    /* (non-Javadoc)
     * @see com.jalsalix.oneplussdk.social.SocialService#unlink(java.lang.String)
     */
    @Override
    public Boolean unlink(String unlinkNetwork) {
        Validate.notBlank(unlinkNetwork, "unlinkNetwork cannot be null");
        // The Boolean result of the unlink request is returned exactly as the client gives it.
        UnlinkNetworkRequest request = new UnlinkNetworkRequest(this.userIdentity, unlinkNetwork);
        return this.onePlusClient.execute(request);
    }


}
