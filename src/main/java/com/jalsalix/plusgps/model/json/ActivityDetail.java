/*
 * Turns an activity-detail JSON response into plain public-field objects. ActivityDetail.parse
 * hands the "activity" object to Activity.parse, which delegates to the Snapshots, Snapshot, Data,
 * Interval and Geo parsers. Each nested parser returns null for null input and leaves a field null
 * when its key is absent. A present key holding the wrong JSON type lets JSONException escape. The
 * result is a fresh tree built in one pass, with no shared state.
 */
package com.jalsalix.plusgps.model.json;

import com.jalsalix.plusgps.model.Geo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDetail {
	public Activity activity;

	public static class Activity {
		public Snapshots snapshots;
		/**
		 * Filled from the "dataStreams" array. It stays null when the key is absent and becomes an
		 * empty list for an empty array.
		 */
		public List<Interval> dataStreams;
		public Geo geo;

		public static Activity parse(JSONObject activityJson) throws JSONException {
			if (activityJson == null) {
				return null;
			}

			Activity activity = new Activity();

			if (activityJson.has("snapshots")) {
				activity.snapshots = Snapshots.parse(activityJson.getJSONObject("snapshots"));
			}

			if (activityJson.has("dataStreams")) {
				JSONArray array = activityJson.getJSONArray("dataStreams");
				// Sized to the array length up front. Entries whose parse returns null are
				// skipped, so the list can end up shorter than the array.
				activity.dataStreams = new ArrayList<Interval>(array.length());

				for (int i = 0; i < array.length(); i++) {
					Interval interval = Interval.parse(array.getJSONObject(i));

					if (interval != null) {
						activity.dataStreams.add(interval);
					}
				}
			}

			if (activityJson.has("geo")) {
				activity.geo = Geo.parse(activityJson.getJSONObject("geo"));
			}

			return activity;
		}
	}

	public static class Snapshots {
		public Snapshot kmSplits;
		public Snapshot mileSplits;

		public static Snapshots parse(JSONObject snapshotsJson) throws JSONException {
			if (snapshotsJson == null) {
				return null;
			}

			Snapshots snapshots = new Snapshots();

			if (snapshotsJson.has("kmSplits")) {
				snapshots.kmSplits = Snapshot.parse(snapshotsJson.getJSONObject("kmSplits"));
			}

			if (snapshotsJson.has("mileSplits")) {
				snapshots.mileSplits = Snapshot.parse(snapshotsJson.getJSONObject("mileSplits"));
			}

			return snapshots;
		}
	}

	public static class Snapshot {
		public List<Data> datasets;

		public static Snapshot parse(JSONObject snapshotJson) throws JSONException {
			if (snapshotJson == null) {
				return null;
			}

			Snapshot snapshot = new Snapshot();

			// Without a "datasets" key the list stays null rather than empty, so callers must
			// handle both cases.
			if (snapshotJson.has("datasets")) {
				JSONArray array = snapshotJson.getJSONArray("datasets");

				snapshot.datasets = new ArrayList<Data>(array.length());

				for (int i = 0; i < array.length(); i++) {
					Data data = Data.parse(array.getJSONObject(i));

					if (data != null) {
						snapshot.datasets.add(data);
					}
				}
			}

			return snapshot;
		}
	}

	public static class Data {
		public long duration;
		public float distance;
		public int heartRate;
		public float paceMsPerKm;
		/**
		 * Coordinates are narrowed from double to float, which keeps only about seven significant
		 * digits. Near 51 degrees, a latitude is held only to steps of roughly 0.000004.
		 */
		public float gpsLat;
		public float gpsLong;
		public long time;

		public static Data parse(JSONObject dataJson) {
			if (dataJson == null) {
				return null;
			}

			Data data = new Data();

			data.duration = dataJson.optLong("duration", 0);
			data.distance = (float) dataJson.optDouble("distance", 0);
			// The one-argument optInt also yields 0 when the key is missing or not numeric.
			data.heartRate = dataJson.optInt("heartRate");
			data.paceMsPerKm = (float) dataJson.optDouble("paceMsPerKm", 0);
			data.gpsLat = (float) dataJson.optDouble("gpsLat", 0);
			data.gpsLong = (float) dataJson.optDouble("gpsLong", 0);
			data.time = dataJson.optLong("time", 0);

			return data;
		}
	}

	public static class Interval {
		public long startTimeOffset;
		public int intervalMetric;
		public String intervalUnit;
		public String type;
		public List<Float> values;

		public static Interval parse(JSONObject intervalJson) throws JSONException {
			if (intervalJson == null) {
				return null;
			}

			Interval interval = new Interval();

			interval.startTimeOffset = intervalJson.optLong("startTimeOffset");
			interval.intervalMetric = intervalJson.optInt("intervalMetric");
			// optString with a null default leaves unit and type null when their keys are absent.
			interval.intervalUnit = intervalJson.optString("intervalUnit", null);
			interval.type = intervalJson.optString("type", null);

			if (intervalJson.has("values")) {
				JSONArray array = intervalJson.getJSONArray("values");
				interval.values = new ArrayList<Float>(array.length());

				for (int i = 0; i < array.length(); i++) {
					// Each element must be numeric, or getDouble throws JSONException and the
					// whole parse is aborted.
					interval.values.add((float) array.getDouble(i));
				}
			}

			return interval;
		}
	}

	public static ActivityDetail parse(JSONObject json) throws JSONException {
		if (json == null) {
			return null;
		}

		ActivityDetail detail = new ActivityDetail();

		// Without an "activity" key the detail is returned with a null activity instead of
		// failing.
		if (json.has("activity")) {
			detail.activity = Activity.parse(json.getJSONObject("activity"));
		}

		return detail;
	}
}
