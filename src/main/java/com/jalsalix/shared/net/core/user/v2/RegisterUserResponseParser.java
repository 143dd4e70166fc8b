/*
 * Converts a registration response into a RegisterUserResponse. The token fields and pin are read
 * from the top level, then the required User object is mapped field by field. The optional
 * homeAddress and sitePreferences are attached only when present. Every User field is kept as a
 * string, including isOwner, isViewer and the date-of-birth parts.
 */
package com.jalsalix.shared.net.core.user.v2;

import com.jalsalix.shared.net.core.user.UserKey;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterUserResponseParser implements UserKey {

	public static RegisterUserResponse parseResponse(JSONObject jsonObject) throws JSONException {
		//create builder
		RegisterUserResponse.Builder responseBuilder = new RegisterUserResponse.Builder();

		//set simple values
		responseBuilder.setAccessToken(jsonObject.optString("access_token", null))
			.setExpiresIn(jsonObject.optString("expires_in", null))
			.setRefreshToken(jsonObject.optString("refresh_token", null))
			.setPin(jsonObject.optString("pin", null));
		
		//get user
		JSONObject userJO = jsonObject.getJSONObject("User");
		// The User lookup just above uses getJSONObject, which throws JSONException when User is
		// absent or not an object, so such a response yields no result even if its tokens were
		// present.
		User.Builder userBuilder = new User.Builder();
		
		//populate user
		userBuilder.setId(userJO.optString("id", null))
			.setDisplayName(userJO.optString("displayName", null))
			.setAutoFriend(userJO.optString("autoFriend", null))
			.setProfileId(userJO.optString("profileId", null))
			.setScreenName(userJO.optString("screenName", null))
			.setFirstName(userJO.optString("firstName", null))
			.setLastName(userJO.optString("lastName", null))
			.setIsOwner(userJO.optString("isOwner", null))
			.setIsViewer(userJO.optString("isViewer", null))
			.setProfileUrl(userJO.optString("profileUrl", null))
			.setThumbnailUrl(userJO.optString("thumbnailUrl", null))
			.setVisibility(userJO.optString("visibility", null))
			.setLocale(userJO.optString("locale", null))
			.setEmail(userJO.optString("email", null))
			.setDobMonth(userJO.optString("dobMonth", null))
			.setDobDay(userJO.optString("dobDay", null))
			.setDobYear(userJO.optString("dobYear", null))
			.setLogin(userJO.optString("login", null))
			.setAgeLimit(userJO.optString("ageLimit", null))
			.setMembershipId(userJO.optString("membershipId", null))
			.setRegistrationSiteId(userJO.optString("registrationSiteId", null));
		
		//get and populate homeAddress
		JSONObject homeAddressJO = userJO.optJSONObject("homeAddress");
		if(homeAddressJO != null) {
			// Address here is this package's own type, since it is not imported. Its postalCode
			// stays a string, unlike the int read by the snapshot parser.
			Address.Builder addressBuilder = new Address.Builder();
			addressBuilder.setAddress1(homeAddressJO.optString("address1", null))
				.setAddress2(homeAddressJO.optString("address2", null))
				.setCity(homeAddressJO.optString("city", null))
				.setCountry(homeAddressJO.optString("country", null))
				.setPostalCode(homeAddressJO.optString("postalCode", null))
				.setState(homeAddressJO.optString("state", null));
			
			userBuilder.setHomeAddress(addressBuilder.build());
		}
		
		//get and set sitePreferences
		JSONObject sitePreferencesJO = userJO.optJSONObject("sitePreferences");
		if(sitePreferencesJO != null) {
			// Constructor order is dateFormat, distanceUnit, weightUnit, dayOfWeek, and each value
			// falls back to null when missing.
			SitePreferences sitePreferences = new SitePreferences(sitePreferencesJO.optString("dateFormat", null), 
					sitePreferencesJO.optString("distanceUnit", null), sitePreferencesJO.optString("weightUnit", null), 
					sitePreferencesJO.optString("dayOfWeek", null));
			userBuilder.setSitePreferences(sitePreferences);
		}
		
		//set user to the response
		responseBuilder.setUser(userBuilder.build());
		
		// Built last so the response carries the fully populated User set just above.
		return responseBuilder.build();
	}
	
}
