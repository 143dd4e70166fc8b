/*
 * Holds one run as an ORMLite-persisted row. It keeps measured metrics in fixed units (kilometres,
 * milliseconds, milliseconds per kilometre), user tags as strings, sync and sharing flags, and a
 * serialized list of achievements. A run is created either by the no-argument constructor, which
 * assigns a random UUID, or by buildFrom, which copies a server activity and fills any missing
 * tags with defaults. Equality rests on getRunId, which falls back from the server id to the
 * temporary id. Share messages are routed into per-network fields by updateSharing, and
 * populateForLoad replaces each loaded one with its subclass object.
 */
package com.jalsalix.plusgps.model.run;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalsalix.plusgps.achievements.AchievementsCatalog;
import com.jalsalix.plusgps.attaboy.AttaboyType;
import com.jalsalix.plusgps.model.AbstractModel;
import com.jalsalix.plusgps.model.Achievement;
import com.jalsalix.plusgps.model.Details;
import com.jalsalix.plusgps.model.Geo;
import com.jalsalix.plusgps.model.RunningAchievements;
import com.jalsalix.plusgps.model.Shoe;
import com.jalsalix.plusgps.model.Tags;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.plusgps.model.challenge.RunChallenge;
import com.jalsalix.plusgps.model.json.ProfileResponse;
import com.jalsalix.plusgps.model.social.ShareMessage;
import com.jalsalix.plusgps.model.social.SocialNetwork;
import com.jalsalix.plusgps.util.CalendarHelper;
import com.jalsalix.temp.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.Vector;

@DatabaseTable
public class Run extends AbstractModel {
    private static final long serialVersionUID = 1788278413578173294L;
    private static final String TAG = Run.class.getSimpleName();
    /**
     * The stored units for distance, duration and pace; every UnitValue getter and conversion
     * below starts from these, so changing one changes how already stored numbers are read.
     */
    private static final Unit DISTANCE_UNIT = Unit.km;
    private static final Unit DURATION_UNIT = Unit.ms;
    private static final Unit PACE_UNIT = Unit.mspkm;
    /**
     * Public names matching the manualRun and manuallyChanged fields.
     */
    public static final String MANUAL_RUN = "manualRun";
    public static final String MANUALLY_CHANGED = "manuallyChanged";

    @DatabaseField
    private String runId;
    @DatabaseField
    private String runUUID;

    /**
     * With foreignAutoRefresh, ORMLite loads the whole challenge row when the run is loaded, not
     * just its id.
     */
    @DatabaseField(columnName = CHALLENGE_ID_FIELD, foreign = true, foreignAutoRefresh = true)
    private RunChallenge runChallenge;
    @DatabaseField
    private long recordingId = 0;
    /**
     * Defaults to true, so a new run counts as synced until setSynced(false) is called;
     * readyForSync and syncConfirmed instead default to false.
     */
    @DatabaseField(columnName = SYNCED_FIELD)
    private boolean synced = true;
    @DatabaseField(columnName = DELETED_FIELD)
    private boolean deleted;
    @DatabaseField
    private boolean indoor;
    @DatabaseField(columnName = TAGS_SYNCED_FIELD)
    private boolean tagsSynced = true;
    @DatabaseField
    private String partnerId;
    @DatabaseField
    private boolean manualRun;
    @DatabaseField(columnName = READY_FOR_SYNC_FIELD)
    private boolean readyForSync = false;
    @DatabaseField(columnName = SYNC_CONFIRMED_FIELD)
    private boolean syncConfirmed = false;
    @DatabaseField
    private boolean manuallyChanged;
    @DatabaseField
    private boolean mapShared;
    @DatabaseField
    private boolean allowCheers;
    @DatabaseField
    private String location;
    @DatabaseField
    private double firstLatitude;
    @DatabaseField
    private double firstLongitude;
    /**
     * Stored as the enum constant's name and never null, hence the NONE default.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.ENUM_STRING)
    private AttaboyType attaboyType = AttaboyType.NONE;
    @DatabaseField(canBeNull = true)
    private String attaboyTalent;
    @DatabaseField(columnName = SHARED_TO_WECHAT)
    private boolean sharedToWechat;
    @DatabaseField(columnName = SYNCED_TO_GFIT)
    private boolean syncedToGfit;
    @DatabaseField(columnName = SHEALTH_RECORD_UUID_FIELD)
    private String shealthRecordUuid;

    @DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private ShareMessage facebookShareMessage = null;
    @DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
    public ShareMessage cheersShareMessage = null;
    @DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
    public ShareMessage twitterShareMessage = null;
    @DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
    public ShareMessage qqShareMessage = null;
    @DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
    public ShareMessage weiboShareMessage = null;
    /**
     * Not a database field, so it survives only as long as this object.
     */
    private boolean taggedFacebook;

    //Run Tags
    @DatabaseField(columnName = DATE_FIELD, dataType = DataType.DATE_LONG)
    private Date date;
    @DatabaseField
    private long duration;      // milliseconds
    @DatabaseField
    private float distance;     // kilometers
    @DatabaseField
    private float averageHeartRate;
    @DatabaseField
    private float minimumHeartRate;
    @DatabaseField
    private float maximumHeartRate;
    @DatabaseField
    private float pace;         // milliseconds per kilometer
    @DatabaseField
    private long calories;
    @DatabaseField
    private long fuel;
    @DatabaseField
    private long steps;

    //User tags
    @DatabaseField
    private String notes;
    @DatabaseField
    private String terrain;
    @DatabaseField
    private float temperature;
    /**
     * Foreign without auto-refresh, so after a load only the profile's id is filled in.
     */
    @DatabaseField(columnName = PROFILE_ID_FIELD, foreign = true)
    public Profile profile;
    @DatabaseField
    private String howItFelt;
    @DatabaseField
    private String weather;
    @DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private Shoe shoe;

    /**
     * The whole list is serialized into a single column. The list instance itself is kept for the
     * object's life; setAchievements refills it rather than replacing it.
     */
    @DatabaseField(canBeNull = true, dataType = DataType.SERIALIZABLE)
    private ArrayList<Achievement> achievements = new ArrayList<>();

    private Geo geo = new Geo();
    private Details details = new Details();

    /**
     * Marked transient, so Java serialization skips it, and it has no column.
     */
    private transient boolean cancelled = false;
    //temp id of a run created on the phone, used while the run has no runId
    @DatabaseField(columnName = TEMP_RUN_ID)
    private String tempRunId;

    /**
     * Kept in memory only; unlike pace it is not a column and has no unit conversion.
     */
    private double currentPace;

    public boolean isManualRun() {
        return manualRun;
    }
    public void setManualRun(boolean value) {
        manualRun = value;
    }

    /**
     * Each construction, including the one inside buildFrom, gets a fresh random UUID.
     */
    public Run() {
        runUUID = UUID.randomUUID().toString();
    }

    public String getRunUUID() {
        return runUUID;
    }

    public double getCurrentPace() {
        return currentPace;
    }

    public void setCurrentPace(double pace) {
        this.currentPace = pace;
    }

    /**
     * Prefers the server id and falls back to the temporary id when runId is null or empty, so a
     * run recorded on the phone still has an id before it is uploaded.
     */
    public String getRunId() {
        if(runId != null && !runId.isEmpty()) {
            return runId;
        }
        return getTempRunId();
    }

    /** Returns the raw internal runId, including null and empty */
    public String getRawRunId() {
    	return runId;
    }
    
    public void setRunId(String runId) {
        this.runId = runId;
    }

    public RunChallenge getRunChallenge() {
        return runChallenge;
    }

    public void setRunChallenge(RunChallenge runChallenge) {
        this.runChallenge = runChallenge;
    }

    public long getRecordingId() {
        return recordingId;
    }

    public void setRecordingId(long recordingId) {
        this.recordingId = recordingId;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        Log.w(TAG, "DELETED "+deleted);
        this.deleted = deleted;
    }

    public boolean isIndoor() {
        return indoor;
    }

    /**
     * The Boolean argument is unboxed, so passing null throws a NullPointerException.
     */
    public void setIndoor(Boolean isIndoor) {
        this.indoor = isIndoor;
    }

    /**
     * Returns false for a null geo as well as for one with no waypoints.
     */
    public boolean hasGpsData() {
        if(getGeo() == null || getGeo().getWaypoints().size() <= 0) {
            return false;
        }
        return true;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public float getAverageHeartRate() {
        return averageHeartRate;
    }

    public void setAverageHeartRate(float averageHeartRate) {
        this.averageHeartRate = averageHeartRate;
    }

    public float getMinimumHeartRate() {
        return minimumHeartRate;
    }

    public void setMinimumHeartRate(float minimumHeartRate) {
        this.minimumHeartRate = minimumHeartRate;
    }

    public float getMaximumHeartRate() {
        return maximumHeartRate;
    }

    public void setMaximumHeartRate(float maximumHeartRate) {
        this.maximumHeartRate = maximumHeartRate;
    }

    public float getPace() {
        return pace;
    }

    public void setPace(float pace) {
        this.pace = pace;
    }

    public long getCalories() {
        return calories;
    }

    public void setCalories(long calories) {
        this.calories = calories;
    }

    public long getFuel() {
        return fuel;
    }

    public void setFuel(long fuel) {
        this.fuel = fuel;
    }

    public long getSteps() {
        return steps;
    }

    public void setSteps(long steps) {
        this.steps = steps;
    }

    public Details getDetails() {
        return details;
    }

    /**
     * These wrap the stored value with its fixed unit; the get...Value(Unit) methods below convert
     * the same value to the requested unit instead.
     */
    public UnitValue getDistanceUnitValue() {
        return new UnitValue(DISTANCE_UNIT,distance);
    }

    public UnitValue getDurationUnitValue() {
        return new UnitValue(DURATION_UNIT,duration);
    }

    public UnitValue getPaceUnitValue() {
        return new UnitValue(PACE_UNIT,pace);
    }

    public float getDistanceValue(Unit unit) {
        return UnitValue.convert(DISTANCE_UNIT,distance,unit);
    }

    public float getDurationValue(Unit unit) {
        return UnitValue.convert(DURATION_UNIT,duration,unit);
    }

    public float getCaloriesValue(Unit unit) {
        // Calories are treated as stored in Unit.cal.
        return UnitValue.convert(Unit.cal,calories,unit);
    }

    public float getPaceValue(Unit unit) {
        return UnitValue.convert(PACE_UNIT,pace,unit);
    }

    public Geo getGeo() {
        return geo;
    }

    public void setDetails(Details details) {
        this.details = details;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public String getHowItFelt() {
        Log.w(TAG, "GET HOW IT FELT "+howItFelt);
        return howItFelt;
    }

    /**
     * Enum.valueOf throws IllegalArgumentException if the stored string names no constant, and a
     * NullPointerException if it is null. Locale.ENGLISH keeps the upper-casing independent of the
     * device language; the terrain and weather tag getters work the same way.
     */
    public Tags.HowItFelt getHowItFeltTag() {
        return Tags.HowItFelt.valueOf(howItFelt.toUpperCase(Locale.ENGLISH));
    }

    public void setHowItFelt(String howItFelt) {
        Log.d(TAG, "Setting How it Felt "+howItFelt+" / "+getId());
        this.howItFelt = howItFelt;
    }

    public String getTerrain() {
        return terrain;
    }

    public Tags.Terrain getTerrainTag() {
        return Tags.Terrain.valueOf(terrain.toUpperCase(Locale.ENGLISH));
    }

    public void setTerrain(String terrain) {
        this.terrain = terrain;
    }

    public Shoe getShoe() {
        Log.w(TAG, "RUN GET SHOE " + shoe + " RUN ID " + id);
        return shoe;
    }

    public void setShoe(Shoe shoe) {
        this.shoe = shoe;
        Log.w(TAG, "RUN SET SHOE " + shoe + " RUN ID " + id);
    }

    public String getWeather() {
        return weather;
    }

    public Tags.Weather getWeatherTag() {
        return Tags.Weather.valueOf(weather.toUpperCase(Locale.ENGLISH));
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    public String getPartner() {
        return partnerId;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public float getTemperature() {
        return temperature;
    }

    public Boolean getIndoor() {
        return indoor;
    }

    public void setGeo(Geo geo) {
        this.geo = geo;
    }

    public boolean areTagsSynced() {
        return tagsSynced;
    }

    public void setTagsSynced(boolean tagsSynced) {
        this.tagsSynced = tagsSynced;
    }

    /**
     * Both the run data and the tags must be synced; either flag being false makes this false.
     */
    public boolean isFullySynced() {
        return tagsSynced && synced;
    }

    public boolean isReadyForSync() {
        return readyForSync;
    }
    public void setReadyForSync(boolean val) {
        readyForSync = val;
    }

    public boolean isSyncConfirmed() {
        return syncConfirmed;
    }

    public void setSyncConfirmed(boolean syncConfirmed) {
        this.syncConfirmed = syncConfirmed;
    }

    public boolean isMapShared() {
        return mapShared;
    }

    public void setMapShared(boolean mapShared) {
        this.mapShared = mapShared;
    }

    public boolean isAllowCheers() {
        return allowCheers;
    }

    public void setAllowCheers(boolean allowCheers) {
        this.allowCheers = allowCheers;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public double getFirstLatitude() {
        return firstLatitude;
    }

    public void setFirstLatitude(double firstLatitude) {
        this.firstLatitude = firstLatitude;
    }

    public double getFirstLongitude() {
        return firstLongitude;
    }

    public void setFirstLongitude(double firstLongitude) {
        this.firstLongitude = firstLongitude;
    }

    /**
     * Uses the default time zone. Hours 7 through 19 count, so 07:00 to 19:59 is daylight: 19:45
     * gives hour 19 and true, while 20:05 gives false. The date must be set, since
     * Calendar.setTime dereferences it.
     */
    public boolean isDaylight() {
        Calendar runCal = Calendar.getInstance();
        runCal.setTime(getDate());
        int hour = runCal.get(Calendar.HOUR_OF_DAY);
        return (hour >= 7 && hour <= 19);
    }

    public AttaboyType getAttaboyType() {
        return attaboyType;
    }

    public void setAttaboyType(AttaboyType attaboyType) {
        this.attaboyType = attaboyType;
    }

    public String getAttaboyTalent() {
        return attaboyTalent;
    }

    public void setAttaboyTalent(String attaboyTalent) {
        this.attaboyTalent = attaboyTalent;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public String getTempRunId() {
        return tempRunId;
    }

    public void setTempRunId(String tempRunId) {
        this.tempRunId = tempRunId;
    }
    
    /** Gets a Java Calendar that represents the date that this run occurred */
	public Calendar getRunCalendar() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(getDate());
		return cal;
	}

	/**
	 * Reads source.metrics and source.tags without null checks, so both must be present. When the
	 * start time is absent the date stays null. The run is marked synced because it comes from the
	 * server.
	 */
	public static Run buildFrom(ProfileResponse.Activity source) {
		Run run = new Run();
		run.averageHeartRate = source.metrics.averageHeartRate;
		run.calories = source.metrics.totalCalories;
		if(source.startTimeUtc != null) {
			run.date = CalendarHelper.parse(source.startTimeUtc).getTime();
		}
		run.manualRun = (source.sourceType != null) && source.sourceType.equalsIgnoreCase("manual");
		run.distance = source.metrics.totalDistance;
		run.duration = source.metrics.totalDuration;
		run.fuel = source.metrics.totalFuel;
		run.maximumHeartRate = source.metrics.maximumHeartRate;
		run.minimumHeartRate = source.metrics.minimumHeartRate;
		run.pace = source.metrics.averagePace;
		run.runId = source.activityId;
		run.partnerId = source.appId;
		run.steps = source.metrics.totalSteps;
		run.synced = true;
		
		// Only a location equal to "outdoors", ignoring case, makes the run outdoor; any other
		// value, or none at all, makes it indoor.
		if(source.tags.location != null) {
			run.indoor = !"outdoors".equals(source.tags.location.toLowerCase(Locale.ENGLISH));
		} else {
			run.indoor = true;
		}
		// Missing emotion, terrain and weather tags fall back to the AMPED constant's name, so the
		// tag getters can still resolve them.
		run.howItFelt = source.tags.emotion != null ? source.tags.emotion : Tags.HowItFelt.AMPED.name();
		run.notes = source.tags.note != null ? source.tags.note : "";
		run.terrain = source.tags.terrain != null ? source.tags.terrain : Tags.Terrain.AMPED.name();
		run.weather = source.tags.weather != null ? source.tags.weather : Tags.Weather.AMPED.name();
		run.temperature = source.tags.temperature != null ? parseTemperature(source.tags.temperature) : 0;
		// The shoe built here holds only the name and distance from the activity.
		if (source.tags.shoe != null) {
			final Shoe shoe = new Shoe();
			shoe.setName(source.tags.shoe.name);
			shoe.setDistance(source.tags.shoe.distance);
			run.shoe = shoe;
		}
		
		return run;
	}

	/**
	 * Drops the character before the "C" along with everything after it. For "20 C", indexOf gives
	 * 3 and the substring is "20", which parses as 20.0. With no "C", the end index becomes -2 and
	 * substring throws, which the catch turns into 0, as it does any parse failure.
	 */
	private static float parseTemperature(String temperature) {
		try {
			return Float.parseFloat(temperature.substring(0, temperature.indexOf("C") - 1));
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * False when no Facebook message exists; otherwise the message's own sent flag decides. The
	 * QQ, Weibo and Twitter checks below follow the same pattern.
	 */
	public boolean wasPostedToFacebook() {
		return facebookShareMessage != null && facebookShareMessage.wasSent();
	}

	/**
	 * The setPostedTo... methods set the sent flag of the network's message, which wasPostedTo...
	 * reads; a run without that message is left as it is.
	 */
	public void setPostedToFacebook(boolean posted) {
		if (facebookShareMessage != null) {
			facebookShareMessage.setSent(posted);
		}
	}

	/**
	 * Whether the friends tagged in the Facebook message were tagged on its post. Kept with this
	 * object only: the run table has no column for it.
	 */
	public void setTaggedFacebook(boolean tagged) {
		taggedFacebook = tagged;
	}

	public static final String RUN_ID_FIELD = "runId";

	public static final String GEO_ID_FIELD = "geo_id";
	public static final String CHALLENGE_ID_FIELD = "challenge_id";
	public static final String DATE_FIELD = "date";
	public static final String PROFILE_ID_FIELD = "profile_id";
	public static final String HOW_IT_FELT_FIELD = "howItFelt";
	public static final String TERRAIN_FIELD = "terrain";
	public static final String SHOE_FIELD = "shoe_id";
	public static final String WEATHER_FIELD = "weather";
	public static final String DELETED_FIELD = "deleted";
	public static final String SYNCED_FIELD = "synced";
	public static final String ACHIEVEMENTS_FIELD = "achievements";
	public static final String PARTNER_ID_FIELD = "partnerId";
	public static final String TEMP_RUN_ID = "tempRunId";
	public static final String TAGS_SYNCED_FIELD = "tags_synced";
	public static final String READY_FOR_SYNC_FIELD = "ready_for_sync";
	public static final String SYNC_CONFIRMED_FIELD = "sync_confirmed";
	public static final String SHARED_TO_WECHAT = "shared_to_wechat";
	public static final String SYNCED_TO_GFIT = "synced_to_gfit";
	public static final String SHEALTH_RECORD_UUID_FIELD = "shealthRecordUuid";

    public ShareMessage getFacebookPost() {
		return facebookShareMessage;
	}

	public ShareMessage getCheersPost() {
		return cheersShareMessage;
	}

    public ShareMessage getTwitterPost() {
		return twitterShareMessage;
    }

    /**
     * Unlike the other networks, WeChat sharing is a plain column flag rather than a ShareMessage.
     */
    public boolean wasPostedToWeChat() {
		return sharedToWechat;
	}

	public void setPostedToWeChat(boolean posted) {
		sharedToWechat = posted;
	}

    public boolean wasPostedToQq() {
		return qqShareMessage != null && qqShareMessage.wasSent();
    }
    public ShareMessage getQqPost() {
		return qqShareMessage;
    }
    public boolean wasPostedToWeibo() {
		return weiboShareMessage != null && weiboShareMessage.wasSent();
    }
    public ShareMessage getWeiboPost() {
		return weiboShareMessage;
    }
    public boolean wasPostedToTwitter() {
		return twitterShareMessage != null && twitterShareMessage.wasSent();
	}

	public void setPostedToTwitter(boolean posted) {
		if (twitterShareMessage != null) {
			twitterShareMessage.setSent(posted);
		}
	}

	public void setPostedToQq(boolean posted) {
		if (qqShareMessage != null) {
			qqShareMessage.setSent(posted);
		}
	}

	public void setPostedToWeibo(boolean posted) {
		if (weiboShareMessage != null) {
			weiboShareMessage.setSent(posted);
		}
	}

	/**
	 * The cheers message is set only here; updateSharing never routes a message into this field.
	 */
	public void setCheersMessage(ShareMessage message) {
        cheersShareMessage = message;
    }

    /**
     * Picks the field by the message's network. A network other than these four stores nothing.
     * Even then mapShared is overwritten from the message, so the last message passed in decides
     * it.
     */
    public void updateSharing(ShareMessage message) {
        if (message.getSocialNetwork() == SocialNetwork.FACEBOOK) {
            facebookShareMessage = message;
        }
        else if (message.getSocialNetwork() == SocialNetwork.TWITTER) {
            twitterShareMessage = message;
        }
        else if (message.getSocialNetwork() == SocialNetwork.QQ) {
            qqShareMessage = message;
        }
        else if (message.getSocialNetwork() == SocialNetwork.SINA) {
            weiboShareMessage = message;
        }
        mapShared = message.isShareMap();
    }
    
    /**
     * Calls the parent hook first. It then swaps each non-null share message for the subclass
     * object that ShareMessage builds from it, so later calls act on the network-specific type.
     */
    @Override
    public void populateForLoad() {
    	super.populateForLoad();
    	//Get correct subclass object for share message fields
        if (facebookShareMessage != null) {
            facebookShareMessage = ShareMessage.createSubclassedObjectFromObject(facebookShareMessage);
        }
        if (twitterShareMessage != null) {
            twitterShareMessage = ShareMessage.createSubclassedObjectFromObject(twitterShareMessage);
        }
        if (qqShareMessage != null) {
            qqShareMessage = ShareMessage.createSubclassedObjectFromObject(qqShareMessage);
        }
        if (weiboShareMessage != null) {
            weiboShareMessage = ShareMessage.createSubclassedObjectFromObject(weiboShareMessage);
        }
        if (cheersShareMessage != null) {
            cheersShareMessage = ShareMessage.createSubclassedObjectFromObject(cheersShareMessage);
        }
    }
    
    /**
     * Returns the live list, so changes a caller makes to it change this run.
     */
    public List<Achievement> getAchievements() {
		return achievements;
	}

    /**
     * @return A List of record {@link Achievement} for this run.
     */
	public List<Achievement> getRecordAchievements() {
		final List<Achievement> recordAchievements = new Vector<>();
		for (Achievement achievement : achievements) {
			if(isAggregateAchievement(achievement)) {
				recordAchievements.add(achievement);
			}
		}
		return recordAchievements;
	}

	/**
	 * Uses contains rather than equals, so any name embedding one of these codes counts as a
	 * record.
	 */
	private boolean isAggregateAchievement(Achievement achievement) {
		return achievement.getName().contains(RunningAchievements.RUNNING_AGG_FASTEST.code)
				|| achievement.getName().contains(RunningAchievements.RUNNING_AGG_FURTHEST.code)
				|| achievement.getName().contains(RunningAchievements.RUNNING_AGG_LONGEST_DURATION.code)
				|| achievement.getName().contains(RunningAchievements.RUNNING_AGG_MOST_CALORIES_BURNT.code)
				|| achievement.getName().contains(RunningAchievements.PR_HALF_MARATHON.code)
				|| achievement.getName().contains(RunningAchievements.PR_FIRST_MARATHON.code);
	}

    /**
     * Keeps an achievement only if the catalog has a celebration for its simple name and
     * isAchievementValid accepts it. The result is a new list in the original order.
     */
    public List<Achievement> getKnownAchievements(AchievementsCatalog catalog) {
        final List<Achievement> knownAchievements = new Vector<>();
        for (Achievement achievement : achievements) {
            Log.d(TAG, "Achievement: "+achievement.getName()+" / "+achievement.getName()+" / "+achievement.getValue());
            if (!catalog.containsCelebration(achievement.getSimpleName())) {
                continue;
            }
            if(isAchievementValid(achievement)) {
                knownAchievements.add(achievement);
            }
        }
        return knownAchievements;
    }

	/**
	 * Rejects only an achievement whose name starts with the fastest code and whose value is 0. A
	 * null name or any other code is always accepted.
	 */
	public boolean isAchievementValid(Achievement achievement) {
		// a fastest-run achievement with a 0 value is spurious and not a valid one
		return !(achievement.getName() != null
				&& achievement.getName().startsWith(RunningAchievements.RUNNING_AGG_FASTEST.code)
				&& achievement.getValue() == 0);
	}

	/**
	 * A null collection is logged and ignored, leaving the current achievements in place.
	 * Otherwise the contents are replaced within the same list instance, so lists already obtained
	 * from getAchievements see the new contents.
	 */
	public void setAchievements(final Collection<Achievement> achievements) {
		if (achievements == null) {
			Log.w(TAG, "Attempted to set all achievements to null!");
		} else {
			this.achievements.clear();
			this.achievements.addAll(achievements);
		}
	}

	/**
	 * Appends without checking names, so an achievement with an existing name is added alongside
	 * the old one. ArrayList.add always returns true.
	 */
	public boolean updateAchievement(Achievement achievement) {
		if(achievement == null) {
			throw new RuntimeException("Attempting to add a null achievement");
		}
		return achievements.add(achievement);
	}

	/**
	 * Finds the RunningAchievements.RUNNING_AGG_FURTHEST achievement within this run and updates its value
	 * with a new value (generally larger).
	 * @param newFurthestDistance The newFurthestDistance to update the value with.
	 * @return True if the record's new value was set.
	 */
	public boolean updateRunningFurthestAchievement(float newFurthestDistance){
		boolean found = false;
		Iterator<Achievement> iterator = achievements.iterator();
		while(iterator.hasNext() && !found){
			Achievement achievement = iterator.next();
			if(achievement.getName().equalsIgnoreCase(RunningAchievements.RUNNING_AGG_FURTHEST.code)){
				achievement.setValue(newFurthestDistance);
				found = true;
			}
		}
		return found;
	}

	/**
	 * Matching is exact and case-sensitive and returns the first hit or null. The name argument
	 * must not be null, since equals is called on it.
	 */
	public Achievement findAchievement(String name) {
		for (Achievement achievement : achievements) {
			if (name.equals(achievement.getName())) {
				return achievement;
			}
		}
		return null;
	}

	/**
	 * Reads details directly, so it needs a non-null Details, which setDetails does not check.
	 */
	public boolean hasDetails() {
		return details.getIntervals().size() > 0;
	}

	/**
	 * A run without a geo reports false rather than failing.
	 */
	public boolean hasWeakGps() {
		return geo == null ? false : geo.hasWeakGPS();
	}

	/**
	 * Replaces the UUID assigned by the constructor with a new random one.
	 */
	public void generateNewRunUUID() {
		runUUID = UUID.randomUUID().toString();
	}
	
	public boolean isManuallyChanged() {
		return manuallyChanged;
	}

	public void setManuallyChanged(boolean manuallyChanged) {
		this.manuallyChanged = manuallyChanged;
	}

	@Override
	public String toString() {
		// The pattern's quote characters put literal double quotes around the date. The format
		// uses the default locale, and the date must be non-null.
		SimpleDateFormat fmt = new SimpleDateFormat("\"EEE, MMM d, yyyy, hh:mm a\"");
		return String.format("RunDate = %s, Id = %s, isManual = %s, isManuallyChanged = %s, deleted = %s, distance (km) = %.2f",
				fmt.format(date),
				id,
				manualRun,
				manuallyChanged,
				deleted,
				getDistanceValue(Unit.km));
	}

	/**
	 * Compares only getRunId values, so two runs with the same temporary id and no server id are
	 * equal. If the other run's id is null the result is false, even against itself.
	 */
	public boolean equals(Run other) {
		return other != null
				&& other.getRunId() != null
				&& other.getRunId().equals(this.getRunId());
	}

	/**
	 * Sends any Run to the overload above; every other type, and null, gives false.
	 */
	@Override
	public boolean equals(Object other) {
		if (other instanceof Run) {
			return equals((Run) other);
		} else {
			return false;
		}
	}

	public boolean isSyncedToGfit() {
		return syncedToGfit;
	}

	public void setSyncedToGfit(boolean syncedToGfit) {
		this.syncedToGfit = syncedToGfit;
	}

	/**
	 * Converts kilometres per millisecond to metres per second: 5 km in 1,500,000 ms gives 5 ×
	 * 1,000,000 / 1,500,000 ≈ 3.33. A zero duration returns 0 instead of an infinite or NaN float.
	 */
	public float getAvgSpeed() {
		if (getDuration() == 0) {
			return 0;
		} else {
			return getDistance() * 1000f * 1000f / getDuration();
		}
	}

	public String getShealthRecordUuid() {
		return shealthRecordUuid;
	}

	public void setShealthRecordUuid(String shealthRecordUuid) {
		this.shealthRecordUuid = shealthRecordUuid;
	}
}
