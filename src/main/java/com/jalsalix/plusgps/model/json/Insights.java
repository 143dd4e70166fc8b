/*
 * Parses an insights JSON object into a list of Progress entries. Each entry holds the status,
 * amount and trend strings read from one element of the "progressInsights" array.
 */
package com.jalsalix.plusgps.model.json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * See <Insights> node.
 */
public class Insights {
	public List<Progress> progressInsights;

	/**
	 * See <ProgressInsights> node.
	 */
	public static class Progress {
		public String status;
		public String amount;
		public String trend;

		public static Progress parse(JSONObject progressJson) {
			if (progressJson == null) {
				return null;
			}

			Progress progress = new Progress();

			// Absent keys come back as null rather than as an empty string.
			progress.status = progressJson.optString("status", null);
			progress.amount = progressJson.optString("amount", null);
			progress.trend = progressJson.optString("trend", null);

			return progress;
		}
	}

	public static Insights parse(JSONObject json) throws JSONException {
		if (json == null) {
			return null;
		}

		Insights insights = new Insights();

		// When the key is absent, progressInsights stays null; an empty array yields an empty
		// list.
		if (json.has("progressInsights")) {
			JSONArray progressInsightsArray = json.getJSONArray("progressInsights");
			insights.progressInsights = new ArrayList<Insights.Progress>(progressInsightsArray.length());

			for (int i = 0; i < progressInsightsArray.length(); i++) {
				Progress progress = Progress.parse(progressInsightsArray.getJSONObject(i));

				if (progress != null) {
					insights.progressInsights.add(progress);
				}
			}
		}

		return insights;
	}
}
