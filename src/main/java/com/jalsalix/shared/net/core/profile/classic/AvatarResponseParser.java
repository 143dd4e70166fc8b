/*
 * Reads an avatar service response into an AvatarResponse, using defaults instead of throwing when
 * parts are missing.
 */
package com.jalsalix.shared.net.core.profile.classic;

import com.jalsalix.shared.net.core.profile.ProfileKey;
import com.jalsalix.shared.net.core.util.ParseUtils;

import org.json.JSONObject;

public class AvatarResponseParser {

    public static AvatarResponse parseResponse(JSONObject json) {
        AvatarResponse.Builder builder = new AvatarResponse.Builder();

        // With no entity object, no setter runs and the result has every string null and both
        // sizes 0.
        JSONObject entityJson = json.optJSONObject(ProfileKey.ENTITY);
        if (entityJson != null) {
            builder.setPrefix(ParseUtils.optString(entityJson, ProfileKey.PREFIX, ""));
            builder.setBase(ParseUtils.optString(entityJson, ProfileKey.BASE, ""));
            builder.setSuffix(ParseUtils.optString(entityJson, ProfileKey.SUFFIX, ""));
            builder.setId(ParseUtils.optString(entityJson, ProfileKey.ID, ""));
            builder.setFullUrl(ParseUtils.optString(entityJson, ProfileKey.FULL_URL, ""));

            // A missing preview leaves only the preview fields unset; the entity fields above are
            // already filled.
            JSONObject previewJson = entityJson.optJSONObject(ProfileKey.PREVIEW);
            if (previewJson != null) {
                builder.setPreviewPrefix(ParseUtils.optString(previewJson, ProfileKey.PREFIX, ""));
                builder.setPreviewFilename(ParseUtils.optString(previewJson, ProfileKey.FILENAME, ""));
                builder.setPreviewWidth(previewJson.optInt(ProfileKey.WIDTH));
                builder.setPreviewHeight(previewJson.optInt(ProfileKey.HEIGHT));
            }
        }

        return builder.build();
    }
}
