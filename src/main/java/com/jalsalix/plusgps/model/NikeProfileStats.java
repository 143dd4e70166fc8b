/*
 * Builds the JSON body for a profile update from height, weight, gender and two unit preferences.
 * toJson adds height and weight only when they are above 0.01 and writes gender as a one-letter
 * code. It also wraps the distance and unit-format preferences, each tagged with the application
 * id, in the userAppPreferences array through the inner UnitPreference helper. JSON errors are
 * logged, and the partly built object is still returned.
 */
package com.jalsalix.plusgps.model;

import com.jalsalix.temp.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NikeProfileStats
{
	private static final String TAG = NikeProfileStats.class.getSimpleName();
	
	private static final String KEY_HEIGHT = "height";
	private static final String KEY_WEIGHT = "weight";
	private static final String KEY_GENDER = "gender";
	private static final String KEY_USER_APP_PREFS = "userAppPreferences";
	private static final String KEY_PREF_NAME = "preferenceName";
	private static final String KEY_PREF_VALUE = "preferenceValue";
	private static final String KEY_APPLICATION = "application";
	
	public static final String DISTANCE_FORMAT = "DISTANCE_UNIT";
	public static final String UNIT_FORMAT = "UNIT_FORMAT";
	
	private float mHeight;
	private float mWeight;
	private Gender mGender;
	private String mDistancePreference;
	private String mUnitPreference;
	private String mAppId;
	
	public NikeProfileStats(float height, float weight, Gender gender, String distancePreference,
			String unitPreference, String appId)
	{
		mHeight = height;
		mWeight = weight;
		mGender = gender;
		mDistancePreference = distancePreference;
		mUnitPreference = unitPreference;
		mAppId = appId;
	}
	
	public JSONObject toJson()
	{
		JSONObject json = new JSONObject();
		
		try
		{
			// Values of 0.01 or below, including an unset 0, leave the key out rather than sending
			// zero.
			if(mHeight > .01)
			{
				json.put(KEY_HEIGHT, mHeight);
			}
			
			if(mWeight > .01)
			{
				json.put(KEY_WEIGHT, mWeight);
			}
			
			if(mGender == Gender.MALE)
				json.put(KEY_GENDER, "m");
			else
				json.put(KEY_GENDER, "f");
			
			
			// The distance preference goes first in the array and the unit format second.
			JSONObject distancePrefs = new UnitPreference(DISTANCE_FORMAT, mDistancePreference, mAppId).toJson();
			JSONObject unitPrefs = new UnitPreference(UNIT_FORMAT, mUnitPreference, mAppId).toJson();
			JSONArray prefArray = new JSONArray();
			prefArray.put(distancePrefs);
			prefArray.put(unitPrefs);
			
			json.put(KEY_USER_APP_PREFS, prefArray);
		}
		catch(JSONException e)
		{
			Log.e(TAG, "error building json", e);
		}
		
		return json;
	}
	
	/**
	 * Non-static inner class, so it can reach the outer key constants and TAG; each instance
	 * serializes to one object with the preference name, value and application.
	 */
	private class UnitPreference
	{
		private String mPreferenceName;
		private String mPreferenceValue;
		private String mApplication;
		
		public UnitPreference (String preferenceName, String preferenceValue, String application)
		{
			mPreferenceName = preferenceName;
			mPreferenceValue = preferenceValue;
			mApplication = application;
		}
		
		 public JSONObject toJson()
		 {
			 JSONObject obj = new JSONObject();
			 
			 try
			 {
				 obj.put(KEY_PREF_NAME, mPreferenceName);
				 obj.put(KEY_PREF_VALUE, mPreferenceValue);
				 obj.put(KEY_APPLICATION, mApplication);
			 }
			catch(JSONException e)
			{
				Log.e(TAG, "error building json in unit preference", e);
			}
			 
			 return obj;
		 }
	}
}
