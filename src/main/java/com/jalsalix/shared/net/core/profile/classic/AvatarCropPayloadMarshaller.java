package com.jalsalix.shared.net.core.profile.classic;

import com.jalsalix.shared.net.core.profile.ProfileKey;

import org.json.JSONException;
import org.json.JSONObject;

public class AvatarCropPayloadMarshaller {

    /**
     * Create a JSON string from a AvatarCropPayload entity.
     *
     * @param entity AvatarCropPayload entity to be serialized
     * @return the serialized JSON object
     * @throws org.json.JSONException
     */
    public static String marshallAvatarCropPayload(AvatarCropPayload entity) throws JSONException {
        // Produces {"crop":{xcoord, ycoord, cropHeight, cropWidth}, "preview":{filename}}.
        // org.json drops a key whose value is null, so a null filename leaves "preview" empty.
        JSONObject payload = new JSONObject();
        JSONObject cropObj = new JSONObject();
        cropObj.put(ProfileKey.XCOORD, entity.xcoord);
        cropObj.put(ProfileKey.YCOORD, entity.ycoord);
        cropObj.put(ProfileKey.CROP_HEIGHT, entity.cropHeight);
        cropObj.put(ProfileKey.CROP_WIDTH, entity.cropWidth);
        payload.put(ProfileKey.CROP, cropObj);

        JSONObject previewObj = new JSONObject();
        previewObj.put(ProfileKey.FILENAME, entity.filename);
        payload.put(ProfileKey.PREVIEW, previewObj);

        return payload.toString();
    }
}
