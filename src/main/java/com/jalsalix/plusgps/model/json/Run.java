/*
 * Builds the upload payload for a recorded run. build copies totals from the app's run model, then
 * appends, in order, a device entry, the user's profile figures, km and mile split snapshots,
 * interval data streams and a location tag. Field names double as JSON keys, with Gson's
 * @SerializedName overriding a few of them. Defaults set in field initialisers, such as type
 * "run", status "complete" and the 10-second stream spacing, go into every payload unchanged.
 */
package com.jalsalix.plusgps.model.json;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.jalsalix.plusgps.dao.DeviceDao;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.model.DeviceResponse;
import com.jalsalix.plusgps.model.DistanceSplit;
import com.jalsalix.plusgps.model.Gender;
import com.jalsalix.plusgps.model.Interval;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class Run {
	public String type = "run";
	public String timeZone;
	public String dstOffset;
	public String status = "complete";
	public String sourceType;
	public long startTime;
	private long calories;
	public float distance;
	public long duration;
	public long steps;
	private long fuel;
	public List<RunTag> tags = new Vector<RunTag>();
	private Summary summary = new Summary();
	private List<Detail> detail = new Vector<Detail>();

	public static class Summary {
		public List<DeviceConfig> deviceConfig = new Vector<DeviceConfig>();
		public User user = new User();
		public List<Snapshot> snapShots = new Vector<Snapshot>();
	}

	public static class Detail {
		public String objType = "dataStream";
		/**
		 * Every stream is labelled as starting at offset 0 with 10-second time intervals, whatever
		 * the source data.
		 */
		public int startTimeOffset = 0;
		public String intervalType = "time";
		public String intervalMetric = "10";
		public String intervalUnit = "sec";
		public String metricType;
		public List<Float> value;
	}

	public static class RunTag {
		@SerializedName("ActivityTag")
		public ActivityTag activityTag = new ActivityTag();
	}

	public static class ActivityTag {
		public String tagType;
		public String tagTypeDetail;
	}

	public static class DeviceConfig {
		public Component component;
	}

	public static class Component {
		public String category = "device";
		public String id;
		public String type = "GPSANDROID";
		public String version;
	}

	public static class User {
		public String gender;
		public int age;
		public int height;
		public int weight;
	}

	public static class Snapshot {
		public String name;
		public List<Serie> dataSeries = new Vector<Serie>();
	}

	public static class Serie {
		public String objType = "dataPoint";
		public Metrics metrics = new Metrics();
	}

	public static class Metrics {
		public long duration = 0;
		public float distance = 0;
		public long pace = 0;
		public long heartRate = 0;

		/**
		 * Boxed Float so that the coordinates can stay null when buildSplit skips GPS for indoor
		 * runs.
		 */
		@SerializedName("GPSLAT")
		public Float gpsLat;
		@SerializedName("GPSLON")
		public Float gpsLon;
	}

	/**
	 * Converts a recorded run into the upload format, including device, user,
	 * splits, intervals and tags.
	 */
	public static Run build(Context context, com.jalsalix.plusgps.model.run.Run runInfo, ProfileDao profileDao, DeviceDao deviceDao) {
		Run run = new Run();

		buildRun(runInfo, run);
		buildDevice(context, deviceDao, run, runInfo.isManualRun());
		buildUser(profileDao, run);
		// km splits are added before mile splits, so snapShots holds them in that order. Indoor
		// runs pass gps=false, so no coordinates are attached.
		buildSplit(run, runInfo.getDetails().getKilometerSplits(), "kmSplit", !runInfo.isIndoor());
		buildSplit(run, runInfo.getDetails().getMileSplits(), "mileSplit", !runInfo.isIndoor());
		buildIntervals(run, runInfo.getDetails().getIntervals());

		buildTags(run, runInfo);

		return run;
	}

	private static void buildTags(Run run, com.jalsalix.plusgps.model.run.Run runInfo) {
		RunTag tag = new RunTag();
		tag.activityTag.tagType = "LOCATION";
		tag.activityTag.tagTypeDetail = runInfo.isIndoor()
		                                ? "INDOORS"
		                                : "OUTDOORS";
		run.tags.add(tag);
	}

	private static void buildRun(com.jalsalix.plusgps.model.run.Run runInfo, Run run) {
		// Formatting the current time with pattern "Z" gives an offset such as "+0530", and the
		// next step inserts a colon to make "+05:30". The offset is taken at build time, not from
		// the run's own date.
		SimpleDateFormat iso8601Format = new SimpleDateFormat("Z", Locale.US);
		Calendar cal = Calendar.getInstance();
		String date = iso8601Format.format(cal.getTime());

		// Turn "+hhmm" into "+hh:mm"
		run.timeZone = date.substring(0, date.length() - 2) + ":" + date.substring(date.length() - 2);
		// dstOffset is always sent as "00:00", whatever the zone.
		run.dstOffset = "00:00";
		run.startTime = runInfo.getDate().getTime();
		run.duration = runInfo.getDuration();
		run.distance = runInfo.getDistance();
		run.steps = runInfo.getSteps();
		run.calories = runInfo.getCalories();
		run.fuel = runInfo.getFuel();
		run.sourceType = runInfo.isManualRun() ? "MANUAL" : "DEVICE";
	}

	private static void buildUser(ProfileDao profileDao, Run run) {
		// Any gender other than MALE is sent as "f".
		String gender = profileDao.getGender().equals(Gender.MALE) ? "m" : "f";
		int age = profileDao.getAge();
		// Height and weight are truncated, not rounded, by the int cast: 72.9 becomes 72.
		int height = (int) profileDao.getHeight().value;
		int weight = (int) profileDao.getWeight().value;

		run.summary.user.gender = gender;
		run.summary.user.age = age;
		run.summary.user.height = height;
		run.summary.user.weight = weight;
	}

	private static void buildDevice(Context context, DeviceDao deviceDao, Run run, boolean manual) {
		DeviceResponse deviceResponse = deviceDao.getDeviceResponse();

		DeviceConfig config = new DeviceConfig();
		Component component = new Component();

		// Component starts with category "device", and manual runs replace it with "MANUAL".
		if (manual) {
			component.category = "MANUAL";
		}

		config.component = component;

		// Without a stored device response, the component id stays null.
		if (deviceResponse != null) {
			config.component.id = deviceResponse.getUserDeviceId();
		}

		run.summary.deviceConfig.add(config);
	}

	private static void buildSplit(Run run, List<DistanceSplit> input, String splitType, boolean gps) {
		List<DistanceSplit> ks = input;

		// An empty split list adds no snapshot at all, rather than an empty one.
		if (ks.size() > 0) {
			Snapshot snap = new Snapshot();
			snap.name = splitType;

			for (DistanceSplit s : ks) {
				Serie serie = new Serie();
				Metrics m = serie.metrics;
				m.duration = (long) s.getDuration();
				m.distance = s.getDistance();
				// Duration and pace are cast to long, dropping any fraction.
				m.pace = (long) s.getPace();

				if (gps) {
					m.gpsLat = s.getLatitude();
					m.gpsLon = s.getLongitude();
				}

				snap.dataSeries.add(serie);
			}

			run.summary.snapShots.add(snap);

		}
	}

	/**
	 * Appends one dataStream Detail per interval to run.detail, keeping their order. metricType is
	 * lower-cased with Locale.ENGLISH, so "SPEED" becomes "speed" even on a device whose default
	 * locale would change the letter I.
	 */
	public static void buildIntervals(Run run, List<Interval> intervals)
	{
		for (Interval interval : intervals)
		{
			Detail detail = new Detail();
			detail.metricType = interval.getType().toLowerCase(Locale.ENGLISH);
			detail.value = interval.getValues();

			run.detail.add(detail);
		}
	}

	/**
	 * Same conversion as the overload above, but it returns a fresh list and touches no Run.
	 */
	public static List<Detail> buildIntervals(List<Interval> intervals)
	{
		List<Detail> buildIntervals = new Vector<Detail>();

		for (Interval interval : intervals)
		{
			Detail detail = new Detail();
			detail.metricType = interval.getType().toLowerCase(Locale.ENGLISH);
			detail.value = interval.getValues();

			buildIntervals.add(detail);
		}

		return buildIntervals;
	}
}
