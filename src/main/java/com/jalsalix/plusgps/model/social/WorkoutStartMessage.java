package com.jalsalix.plusgps.model.social;

import android.os.Bundle;

import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;

import java.util.Date;

/**
 * Implementation of {@link ShareMessage} for messages used to notify about workout start.
 */
public class WorkoutStartMessage extends ShareMessage {

    private static final long serialVersionUID = -3858631585365405821L;

    /**
     * Full constructor
     *
     * @param runId the run unique identifier whose information will be shared
     * @param title the message title
     * @param description the message description
     * @param linkUrl the link url
     * @param imageUrl the image url
     * @param imagePath the local image path
     * @param shareLink true if the link url will be shared
     * @param shareImage true if the image url will be shared
     */
    public WorkoutStartMessage(String runId, String title, String description, String linkUrl, String imageUrl,
                               String imagePath, boolean shareLink, boolean shareImage) {

        // Both trailing superclass arguments are always empty strings for this message.
        super(SocialNetwork.FACEBOOK, runId, title, description,
                linkUrl, imageUrl, imagePath, shareLink,
                shareImage, "", "");

        setType(SHARE_MESSAGE_TYPE.WORKOUT_START);
        // The date is the moment this message object is built.
        setDate(new Date());
        setPublishedId("me/fitness.run");
    }

    @Override
    public Bundle getExtraParams(NikeServiceHostConfiguration nikeServiceHostConfiguration) {
        Bundle extrasParams = new Bundle();
        String linkUrl = getLinkUrl();
        // The test namespace flag is appended with '&', so a link ending in "?id=5" becomes
        // "?id=5&ecn=true". A null link is still stored under "run" as null.
        extrasParams.putString("run", nikeServiceHostConfiguration.get().getFacebookAppNamespace().contains("nike_test_app") && linkUrl != null ? linkUrl + "&ecn=true" : linkUrl);
        // Unlike "run", "course" is added only when a link exists.
        if (getLinkUrl() != null) {
            extrasParams.putString("course", getLinkUrl());
        }
        return extrasParams;
    }
}
