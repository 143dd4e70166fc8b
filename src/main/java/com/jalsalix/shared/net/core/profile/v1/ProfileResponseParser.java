/*
 * Turns the profile JSON object into a GetProfileResponse by feeding a GetProfileResponse.Builder.
 * Scalars are read with lenient opt getters, so missing keys become defaults instead of errors.
 * Then three optional arrays are walked element by element into Address, Device and
 * UserAppPreference objects, and the result is built once at the end. A JSONException can still
 * escape from getJSONObject when an array element is not an object, and that abandons the whole
 * parse.
 */
package com.jalsalix.shared.net.core.profile.v1;

import com.jalsalix.shared.net.core.profile.ProfileKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * User profile response parser
 */
public class ProfileResponseParser implements ProfileKey {

    public static GetProfileResponse parseGetResponse(final JSONObject result) throws JSONException {

        GetProfileResponse.Builder builder = new GetProfileResponse.Builder();
        // Missing keys map as follows: optString(key, null) gives null, optLong and optInt give 0,
        // optBoolean gives false, and optDouble with no default gives NaN. So an absent "height"
        // becomes Double.NaN, not 0.0, while an absent "level" becomes 0.
        builder.setAvatar(result.optString("avatar", null))
               .setAvatarFullUrl(result.optString("avatarFullUrl", null))
               .setDailyGoal(result.optDouble("dailyGoal"))
               .setDateOfBirth(result.optLong("dateOfBirth"))
               .setEmail(result.optString("email", null))
               .setFirstDailyGoal(result.optLong("firstDailyGoal"))
               .setFirstName(result.optString("firstName", null))
               .setGender(result.optString("gender", null))
               .setHeight(result.optDouble("height"))
               .setFacebookLinked(result.optBoolean("isFacebookLinked"))
               .setLastName(result.optString("lastName", null))
               .setLevel(result.optInt("level"))
               .setPin(result.optString("pin", null))
               .setPlusId(result.optString("plusId", null))
               .setScreenName(result.optString("screenName", null))
               .setUnitOfMeasure(result.optString("unitOfMeasure", null))
               .setUpdateDate(result.optLong("updateDate"))
               .setUpmId(result.optLong("upmId"))
               .setWeight(result.optDouble("weight"));

        // optJSONArray returns null when the key is absent or holds a non-array, and then the loop
        // is skipped and addressList stays empty. The same pattern guards deviceList and
        // userAppPreferences.
        JSONArray addressArray = result.optJSONArray("addressList");
        if (addressArray != null) {
            for (int i = 0; i < addressArray.length(); i++) {
                JSONObject address = addressArray.getJSONObject(i);
                // optInt turns a missing postalCode, or a value that cannot be read as a number,
                // into 0. The three arguments must follow the Address constructor's order.
                builder.addAddress(new Address(address.optString("addressType", null),
                                               address.optString("country", null),
                                               address.optInt("postalCode")));
            }
        }

        JSONArray deviceArray = result.optJSONArray("deviceList");
        if (deviceArray != null) {
            for (int i = 0; i < deviceArray.length(); i++) {
                JSONObject device = deviceArray.getJSONObject(i);
                builder.addDevice(new Device(device.optString("userDeviceId", null)));
            }
        }

        JSONArray userAppPrefArray = result.optJSONArray("userAppPreferences");
        if (userAppPrefArray != null) {
            for (int i = 0; i < userAppPrefArray.length(); i++) {
                JSONObject userAppPref = userAppPrefArray.getJSONObject(i);
                builder.addUserAppPreference(new UserAppPreference(userAppPref.optString("application", null),
                                                                   userAppPref.optString("preferenceName", null),
                                                                   userAppPref.optString("preferenceValue", null)));
            }
        }

        return builder.build();
    }

}
