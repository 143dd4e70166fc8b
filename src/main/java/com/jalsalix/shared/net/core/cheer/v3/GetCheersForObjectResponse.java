/*
 * Holds one parsed response of cheers for an object together with its links, keeping both lists as
 * given.
 */
package com.jalsalix.shared.net.core.cheer.v3;

import java.util.List;

public class GetCheersForObjectResponse {

    /**
     * Cheers in response
     */
    public final List<Cheer> cheers;

    /**
     * Links in response
     */
    public final List<Link> links;

    public GetCheersForObjectResponse(List<Cheer> cheers, List<Link> links) {
        this.cheers = cheers;
        this.links = links;
    }
}
