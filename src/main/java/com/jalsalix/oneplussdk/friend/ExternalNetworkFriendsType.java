package com.jalsalix.oneplussdk.friend;

/**
 * Type of friends on your external network
 *
 */
public enum ExternalNetworkFriendsType {

    /**
     * All of your friends on the external network whether they are using Nike or not
     */
    All,
    /**
     * All of your friends on the external network who are using Nike
     */
    onNike

}
