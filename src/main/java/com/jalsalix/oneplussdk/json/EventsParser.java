/*
 * Turns event JSON from the service into Event objects, either one object or a whole array.
 * toEvents walks the array and hands each object to toEvent. toEvent reads the plain fields with
 * org.json's opt accessors and resolves the two timestamps and the localized text through helpers
 * that look at a primary key and fall back to an alternate key. A timestamp is taken as epoch
 * milliseconds when it is positive; otherwise it is parsed from its string form with one shared
 * formatter, locked around each parse.
 */
package com.jalsalix.oneplussdk.json;

import com.jalsalix.oneplussdk.user.Event;
import com.jalsalix.oneplussdk.util.CalendarUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsParser {

	protected final static String JSON_APP_ID = "appId";
	protected final static String JSON_COMMENTING_ALLOWED = "commentingAllowed";
	protected final static String JSON_PAYLOAD = "payload";
	protected final static String JSON_EVENT_DATE = "eventDate";
	protected final static String JSON_EVENT_DTTM = "eventDtTm";
	protected final static String JSON_DEFAULT_IMAGE_URL = "defaultImageUrl";
	protected final static String JSON_ENTITY_DATE = "entityDate";
	protected final static String JSON_ENTITY_DTTM = "entityDtTm";
	protected final static String JSON_ENTITY_ID = "entityId";
	protected final static String JSON_EVENT_GROUP = "eventGroup";
	protected final static String JSON_EVENT_TYPE = "eventType";
	protected final static String JSON_EVENT_ID = "eventId";
	protected final static String JSON_LOCALISED_TEXT = "localizedText";
	protected final static String JSON_FRIEND_LOCALISED_TEXT = "friendLocalizedText";

	/**
	 * The trailing Z is matched as a literal character, not as a zone, so the formatter is set to
	 * UTC below.
	 */
	private final static DateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
	static {
		DATE_FORMATTER.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	
	/**
	 * A null array returns an empty, mutable list; an element that is not a JSON object makes
	 * getJSONObject throw, which ends the whole parse.
	 */
	public static List<Event> toEvents(final JSONArray array) throws JSONException {
		final List<Event> result = new ArrayList<Event>();
		
		if (array != null) {
			for (int index = 0; index < array.length(); index++) {
				result.add(toEvent(array.getJSONObject(index)));
			}
		}
		
		return result;
	}

	/**
	 * Returns null for null input, so a caller such as ProfileParser can pass an absent object
	 * straight through.
	 */
	public static Event toEvent(final JSONObject json) throws JSONException {
		Event result = null;

		if (json != null) {
			Calendar eventDate = null;
			Calendar entityDate = null;

			try {
				eventDate = getCalendarValueForJsonPropertyNameThatVaries(json, JSON_EVENT_DATE, JSON_EVENT_DTTM);
				entityDate = getCalendarValueForJsonPropertyNameThatVaries(json, JSON_ENTITY_DATE, JSON_ENTITY_DTTM);
			} catch (ParseException e) {
				// A date string that does not match the formatter's pattern surfaces as a
				// JSONException carrying the ParseException text, so callers handle one exception
				// type.
				throw new JSONException(e.toString());
			}
			
			// Uses localizedText whenever that key exists, even with an empty value, and only
			// otherwise reads friendLocalizedText.
			final String localizedText = getStringValueForJsonPropertyNameThatVaries(json, JSON_LOCALISED_TEXT, JSON_FRIEND_LOCALISED_TEXT);
			
			result = new Event.Builder()
								.appId(json.optString(JSON_APP_ID))
								.commentingAllowed(json.optBoolean(JSON_COMMENTING_ALLOWED))
								.payload(DataMapParser.toStringMap(json.optJSONObject(JSON_PAYLOAD))) 
								.date(eventDate) 
								.defaultImageUri(json.optString(JSON_DEFAULT_IMAGE_URL)) 
								.entityDate(entityDate)
								.entityId(json.optString(JSON_ENTITY_ID))
								.group(json.optString(JSON_EVENT_GROUP)) 
								.type(json.optString(JSON_EVENT_TYPE)) 
								.id(json.optString(JSON_EVENT_ID)) 
								.localizedText(localizedText)
							.build();
		}
		return result;
	}

	/*
	 * Dates arrive either as milliseconds or as a formatted string, under one of two property names.
	 */
	private static Calendar getCalendarValueForJsonPropertyNameThatVaries(final JSONObject json, final String firstPropertyName, final String secondPropertyName) throws ParseException {
		// The key is chosen by presence, not by value: if the first key exists its value is used
		// even when it is zero or not numeric, and optLong yields 0 for a missing key or a value
		// it cannot read as a number.
		long dateAsLong = json.has(firstPropertyName) ? 
				json.optLong(firstPropertyName)
				:  json.optLong(secondPropertyName);

		// Example: a value of 1500, or the string "1500", gives a Calendar 1500 ms after the
		// epoch; a formatted timestamp string reads as 0 through optLong and is parsed as text
		// from the same key instead; with both keys absent the text is empty and the Calendar is
		// null.
		return dateWasSuppliedInMilliseconds(dateAsLong) ? 
				CalendarUtils.convertMillisToCalendar(dateAsLong)
				: convertStringToCalendar(getStringValueForJsonPropertyNameThatVaries(json, firstPropertyName, secondPropertyName));
	}
	
	private static boolean dateWasSuppliedInMilliseconds(final long date) {
		// Zero and negative values count as not in milliseconds, so they fall through to string
		// parsing of the same value.
		return date > 0;
	}
	
	private static Calendar convertStringToCalendar(final String date) throws ParseException {
		Calendar result = null;
		
		// Blank or empty text returns null rather than throwing, so an event without either date
		// key gets a null date.
		if (StringUtils.isNotBlank(date)) {
			// The Calendar uses the JVM's default zone and locale; only its instant comes from the
			// UTC-parsed text.
			result = Calendar.getInstance();
			final Date formattedDate;
			// SimpleDateFormat keeps mutable state while parsing, so the single static instance is
			// locked for each parse in case events are parsed on several threads.
			synchronized (DATE_FORMATTER) {
				formattedDate = DATE_FORMATTER.parse(date);
			}
			result.setTime(formattedDate);
		}
		
		return result;
	}

	private static String getStringValueForJsonPropertyNameThatVaries(final JSONObject json, final String firstPropertyName, final String secondPropertyName) {
		return json.has(firstPropertyName) ? 
				json.optString(firstPropertyName)
				:  json.optString(secondPropertyName);
	}
}
