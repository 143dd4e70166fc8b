/*
 * Reads a string or a long from a JSONObject, returning an empty string or 0 when the key is
 * missing or its value cannot be converted.
 */
package com.jalsalix.oneplussdk.util.json;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

	public static String checkStringJson(JSONObject json,String key){
		String val = "";

		try {
			val = json.has(key) ? json.getString(key) : "";
		} catch (JSONException e) {
			val = "";
		}

		return val;
	}

	public static Long checkLongJson(JSONObject json,String key){
		Long val = 0l;

		try {
			val = json.has(key) ? json.getLong(key) : 0l;
		} catch (JSONException e) {
			val = 0l;
		}

		return val;
	}

}
