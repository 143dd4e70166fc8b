/*
 * Immutable holder for an account's id and its profile and location visibility strings.
 */
package com.jalsalix.shared.net.core.profile.classic;

public class GetPrivacyResponse {

    public final String id;

    public final String visibility;

    public final String locationVisibility;

    public GetPrivacyResponse(String id, String visibility, String locationVisibility) {
        this.id = id;
        this.visibility = visibility;
        this.locationVisibility = locationVisibility;
    }
}
