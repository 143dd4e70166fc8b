/*
 * Builds a 200-size avatar URL by replacing every "LRG" in the source URL. The current user's
 * photo comes from ProfileDao; any other user's photo comes from the passed URL. An empty or
 * missing source yields null.
 */
package com.jalsalix.plusgps.running.util;

import android.text.TextUtils;

import com.jalsalix.plusgps.dao.ProfileDao;

/**
 * Contains utility methods for image URLs.
 */
public class ImageUtil {

    private ImageUtil() {
    }

    public static String getAvatarUrl(String userPhotoUrl, boolean isMe, ProfileDao profileDao) {
        String imageUrl = null;
        if (isMe) {
            if (profileDao != null && !TextUtils.isEmpty(profileDao.getUserPhoto())) {
                imageUrl = profileDao.getUserPhoto().replace("LRG", "200");
            }
        } else {
            if (!TextUtils.isEmpty(userPhotoUrl)) {
                imageUrl = userPhotoUrl.replace("LRG", "200");
            }
        }
        return imageUrl;
    }
}
