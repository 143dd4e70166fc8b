package com.jalsalix.oneplussdk.user;

import com.jalsalix.oneplussdk.Results;

import java.io.File;
import java.util.List;

/**
 * This service is responsible for providing a profile for the user
 */
public interface ProfileService {

    /**
     * Get the potential user's profile.
     *
     * @return user profile object
     */
    Profile getProfile();

    /**
     * Get the potential user's events. 
     *
     * @return Results of profile Events
     */
    Results<Event> getEvents();

    /**
     * Put the user's profile information
     *
     * @param info
     *            profile information
     */
    void updateProfile(ProfileInfo info);

    /**
     * Upload an image as a users profile image
     *
     * @param imageFile
     * @return image
     */
    Image uploadProfileImage(File imageFile);

    /**
     * Get a list of the users external network tokens.
     *
     * @return - external network tokens
     */
    List<ExternalNetworkTokenInfo> getExternalNetworkTokens();
}
