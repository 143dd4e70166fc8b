package com.jalsalix.plusgps.model.social;

import com.jalsalix.oneplussdk.social.GenericShareItem;

/**
 * Represents a single share message to one social network
 */
public class ShareItem extends GenericShareItem {
	
	/**
	 * The social network that the message is shared to
	 */
	private SocialNetwork socialNetwork;
	
	/**
	 * Store whether a post went successfully
	 */
	private boolean wasPosted = false;
	
	public ShareItem(ShareMessage shareMessage) {
		// The generic item is keyed by the network's constant name, e.g. TWITTER; setSocialNetwork
		// later does not change that key.
		super(shareMessage.getSocialNetwork().name());
		this.socialNetwork = shareMessage.getSocialNetwork();
	}

	public SocialNetwork getSocialNetwork() {
		return socialNetwork;
	}

	public void setSocialNetwork(SocialNetwork socialNetwork) {
		this.socialNetwork = socialNetwork;
	}
	
	/**
	 * Returns true if it was posted successfully, or false if it was still in pending state or failed
	 */
	public boolean wasPosted() {
		return wasPosted;
	}

	public void setWasPosted(boolean wasPosted) {
		this.wasPosted = wasPosted;
	}

}
