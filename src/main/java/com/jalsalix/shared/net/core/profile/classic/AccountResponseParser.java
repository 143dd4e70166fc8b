/*
 * Turns profile-service JSON into the GetAccountResponse and Avatar value objects.
 * parseGetResponse requires an "entity" object and hands it to parseEntity. parseEntity fills an
 * Entity.Builder field by field and attaches an Account and an Avatar only when those nested
 * objects are present. The avatar step reuses the public parseAvatar. Missing string fields mostly
 * become "", so callers can usually avoid null checks on them.
 */
package com.jalsalix.shared.net.core.profile.classic;

import com.jalsalix.shared.net.core.profile.ProfileKey;
import com.jalsalix.shared.net.core.util.ParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a GetAccountResponse from JSON
 */
public class AccountResponseParser {

    /**
     * Build a GetAccountResponse from the passed JSON.
     *
     * @param jsonObject valid JSON representation of a GetAccountResponse
     * @return a valid GetAccountResponse object
     * @throws JSONException if the entity object is missing
     */
    public static GetAccountResponse parseGetResponse(JSONObject jsonObject) throws JSONException {
        // getJSONObject throws JSONException when "entity" is absent or not an object, which is
        // the only failure this method reports.
        JSONObject entityJson = jsonObject.getJSONObject(ProfileKey.ENTITY);
        return new GetAccountResponse(parseEntity(entityJson));
    }

    /**
     * Build an Avatar from the passed JSON.
     *
     * @param json The JSON of an Avatar entity.
     * @return an Avatar object
     */
    public static Avatar parseAvatar(JSONObject json) {
        Avatar.Builder avatarBuilder = new Avatar.Builder();
        avatarBuilder.setPrefix(ParseUtils.optString(json, ProfileKey.PREFIX, ""));
        avatarBuilder.setBase(ParseUtils.optString(json, ProfileKey.BASE, ""));
        avatarBuilder.setSuffix(ParseUtils.optString(json, ProfileKey.SUFFIX, ""));
        avatarBuilder.setId(ParseUtils.optString(json, ProfileKey.ID, ""));
        // Unlike the other avatar fields, this uses the two-argument ParseUtils overload, so an
        // absent fullUrl yields that helper's default rather than an explicit "".
        avatarBuilder.setFullUrl(ParseUtils.optString(json, ProfileKey.FULL_URL));
        return avatarBuilder.build();
    }

    private static Entity parseEntity(JSONObject jsonObject) {
        Entity.Builder entityBuilder = new Entity.Builder();
        entityBuilder.setPostalCode(ParseUtils.optString(jsonObject, ProfileKey.POSTAL_CODE, ""));
        entityBuilder.setCountry(ParseUtils.optString(jsonObject, ProfileKey.COUNTRY, ""));
        // optInt yields 0 when gender is missing or not numeric, so 0 cannot be told apart from an
        // absent value.
        entityBuilder.setGender(jsonObject.optInt(ProfileKey.GENDER));
        // optDouble yields NaN when the key is missing, and the cast keeps Float.NaN; an absent
        // height or weight therefore arrives as NaN, not 0.
        entityBuilder.setHeight((float) jsonObject.optDouble(ProfileKey.HEIGHT));
        entityBuilder.setWeight((float) jsonObject.optDouble(ProfileKey.WEIGHT));
        entityBuilder.setDistanceUnit(ParseUtils.optString(jsonObject, ProfileKey.DISTANCE_UNIT, ""));
        entityBuilder.setCity(ParseUtils.optString(jsonObject, ProfileKey.CITY, ""));
        entityBuilder.setState(ParseUtils.optString(jsonObject, ProfileKey.STATE, ""));
        entityBuilder.setCountyDistrict(ParseUtils.optString(jsonObject, ProfileKey.COUNTY_DISTRICT, ""));
        entityBuilder.setFirstName(ParseUtils.optString(jsonObject, ProfileKey.FIRST_NAME, ""));
        entityBuilder.setLastName(ParseUtils.optString(jsonObject, ProfileKey.LAST_NAME, ""));
        entityBuilder.setDateOfBirth(ParseUtils.optString(jsonObject, ProfileKey.DATE_OF_BIRTH, ""));
        entityBuilder.setId(ParseUtils.optString(jsonObject, ProfileKey.ID, ""));
        entityBuilder.setMiddleName(ParseUtils.optString(jsonObject, ProfileKey.MIDDLE_NAME, ""));
        entityBuilder.setLocale(ParseUtils.optString(jsonObject, ProfileKey.LOCALE, ""));
        entityBuilder.setBio(ParseUtils.optString(jsonObject, ProfileKey.BIO, ""));

        // The account is optional; when the object is missing, no setter is called and the builder
        // keeps its default.
        JSONObject accountJson = jsonObject.optJSONObject(ProfileKey.ACCOUNT);
        if (accountJson != null) {
            // Arguments are passed positionally as id, email, screen name; reordering them would
            // silently swap the values.
            Account account = new Account(ParseUtils.optString(accountJson, ProfileKey.ID, ""),
                                            ParseUtils.optString(accountJson, ProfileKey.EMAIL, ""),
                                            ParseUtils.optString(accountJson, ProfileKey.SCREEN_NAME, ""));
            entityBuilder.setAccount(account);
        }

        // Delegates to parseAvatar so nested avatars and standalone avatar JSON follow the same
        // defaults.
        JSONObject avatarJSON = jsonObject.optJSONObject(ProfileKey.AVATAR);
        if (avatarJSON != null) {
            Avatar avatar = parseAvatar(avatarJSON);
            entityBuilder.setAvatar(avatar);
        }
        return entityBuilder.build();
    }

}
