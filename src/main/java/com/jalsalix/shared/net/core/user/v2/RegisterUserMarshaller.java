/*
 * Serialises a RegisterUserPayload into the JSON text of a registration request, wrapping every
 * user field in an object under the key "User". Scalar fields go through putOpt, so any null field
 * is left out of the output. The optional home address becomes a nested object.
 */
package com.jalsalix.shared.net.core.user.v2;

import com.jalsalix.shared.net.core.user.UserKey;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterUserMarshaller implements UserKey {
	
	/**
	 * A null payload is rejected with IllegalArgumentException before any JSON is built.
	 * JSONException is declared because the org.json put calls can throw it.
	 */
	public static String marshallRequest(RegisterUserPayload payload) throws JSONException {
		if(payload == null)
			throw new IllegalArgumentException("Null payload not allowed");
		
		JSONObject userJson = new JSONObject();

		// putOpt writes nothing when the value is null. For example, a payload with only
		// screenName and locale set serialises to a User object containing just those two keys.
		userJson.putOpt("email", payload.email);
		userJson.putOpt("screenName", payload.screenName);
		userJson.putOpt("firstName", payload.firstName);
		userJson.putOpt("lastName", payload.lastName);
		userJson.putOpt("password", payload.password);
		userJson.putOpt("passwordConfirm", payload.passwordConfirm);
		userJson.putOpt("dobDay", payload.dobDay);
		userJson.putOpt("dobMonth", payload.dobMonth);
		userJson.putOpt("dobYear", payload.dobYear);
		userJson.putOpt("locale", payload.locale);
		userJson.putOpt("ageLimit", payload.ageLimit);
		userJson.putOpt("birthplace", payload.birthplace);
		userJson.putOpt("school", payload.school);
		userJson.putOpt("position", payload.position);
		userJson.putOpt("favouriteGameMusic", payload.favouriteGameMusic);
		userJson.putOpt("strengthAndWeakness", payload.strengthAndWeakness);
		userJson.putOpt("spendFreeTimeIn", payload.spendFreeTimeIn);
		userJson.putOpt("playsGameLike", payload.playsGameLike);
		userJson.putOpt("gameRole", payload.gameRole);
		userJson.putOpt("coachView", payload.coachView);
		userJson.putOpt("teamKind", payload.teamKind);
		userJson.putOpt("teamPlayedFor", payload.teamPlayedFor);
		userJson.putOpt("bio", payload.bio);
		userJson.putOpt("membershipId", payload.membershipId);
		userJson.putOpt("registrationSiteId", payload.registrationSiteId);
		userJson.putOpt("receiveEmail", payload.receiveEmail);
		userJson.putOpt("mobileNumber", payload.mobileNumber);
		userJson.putOpt("mobileCarrier", payload.mobileCarrier);
		userJson.putOpt("mobileScreenName", payload.mobileScreenName);
		userJson.putOpt("temporaryPassword", payload.temporaryPassword);
		userJson.putOpt("gender", payload.gender);
		userJson.putOpt("passwordQuestion", payload.passwordQuestion);
		userJson.putOpt("passwordAnswer", payload.passwordAnswer);
		userJson.putOpt("jersey", payload.jersey);
		userJson.putOpt("favposition", payload.favposition);
		userJson.putOpt("height", payload.height);
		userJson.putOpt("shoesize", payload.shoesize);
		userJson.putOpt("playstyle", payload.playstyle);
		userJson.putOpt("gotomove", payload.gotomove);

		// The address parts use put, which in org.json removes rather than stores a key whose
		// value is null, so a null city simply does not appear. homeAddress itself is added only
		// when the payload has one.
		if (payload.homeAddress != null) {
			JSONObject addressJson = new JSONObject();
			addressJson.put("address1", payload.homeAddress.address1);
			addressJson.put("address2", payload.homeAddress.address2);
			addressJson.put("city", payload.homeAddress.city);
			addressJson.put("state", payload.homeAddress.state);
			addressJson.put("postalCode", payload.homeAddress.postalCode);
			addressJson.put("country", payload.homeAddress.country);

			userJson.put("homeAddress", addressJson);
		}

		JSONObject payloadBody = new JSONObject();
 
		// The output has exactly one top-level key, User, and toString renders it as compact text
		// without indentation.
		payloadBody.put("User", userJson);

		return payloadBody.toString();
	}
	
}
