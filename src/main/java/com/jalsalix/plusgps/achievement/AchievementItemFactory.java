/*
 * Turns an Achievement into a displayable AchievementItem. build checks its arguments and looks up
 * the catalog entry by the achievement's simple name. It then picks the sub-factory whose key
 * appears inside the entry's id, falling back to the generic one. Each sub-factory fills a Record
 * from string and drawable resources named after the catalog entry or the achievement, then wraps
 * it in a view. Subclasses override buildRecord to change the title or description and reuse the
 * generic resource lookup.
 */
package com.jalsalix.plusgps.achievement;

import android.content.Context;
import android.content.res.Resources;

import com.jalsalix.plusgps.achievements.AchievementsCatalog;
import com.jalsalix.plusgps.achievements.AchievementsCatalog.AchievementCatalogItem;
import com.jalsalix.plusgps.activity.Record;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.levels.LevelType;
import com.jalsalix.plusgps.model.Achievement;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.UnitValue;
import com.jalsalix.temp.Log;

import java.security.InvalidParameterException;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.TreeMap;

public class AchievementItemFactory {
	private static final String TAG = AchievementItemFactory.class.getSimpleName();

	private static final String RUNNING_AGG = "running_agg";
	private static final String PR_RUNNING_RACE_FINISHER = "pr_running_race_finisher";
	private static final String ELSE = "{else}";
	private static final String RUNNING_GOAL_LEVEL_ACHIEVED = "running_goal_level_achieved";

	// Put AchievementItemFactory instances (Generic Factories)
	private static TreeMap<String, GenericAchievementItemFactory> factories = new TreeMap<String, AchievementItemFactory.GenericAchievementItemFactory>();
	static {
		// Keys are matched as substrings of a catalog id, and the TreeMap's sorted order decides
		// which key wins.
		factories.put(RUNNING_AGG, new AggregatesAchievementItemFactory());
		factories.put(RUNNING_GOAL_LEVEL_ACHIEVED, new LevelAchievementItemFactory());
		factories.put(PR_RUNNING_RACE_FINISHER, new FinishAchievementItemFactory());
		factories.put(ELSE, new GenericAchievementItemFactory());
	}

	public static AchievementItem build(Context context, AchievementsCatalog achievementsCatalog,
			Achievement achievement, boolean removeLevelAchievements, ProfileDao profileDao) {
		if (context == null) {
			throw new InvalidParameterException("context is null");
		}
		if (achievementsCatalog == null) {
			throw new InvalidParameterException("achievementsCatalog is null");
		}
		if (achievement == null) {
			throw new InvalidParameterException("achievement is null");
		}
		if (profileDao == null) {
			throw new InvalidParameterException("profileDao is null");
		}

		// Get achievement catalog item from achievement simple name
		AchievementCatalogItem achievementCatalogItem = achievementsCatalog.getAchievementItem(achievement
				.getSimpleName());
		// An unknown simple name yields null rather than an item; the activity skips null items.
		if (achievementCatalogItem == null) {
			Log.e(TAG, "could not load achievementCatalogItem with " + achievement.getSimpleName());
			return null;
		}

		// Depending on AchievementCatalogItem.id create the appropriate Achievement
		// Item
		for (String key : factories.navigableKeySet()) {
			// Keys come in natural String order: pr_running_race_finisher, running_agg,
			// running_goal_level_achieved, then {else}, because '{' sorts after every lowercase
			// letter. So {else} applies only when no other key is a substring of the id, and an id
			// containing two keys gets the earlier one.
			if (achievementCatalogItem.id.contains(key) || key.equals(ELSE)) {
				// When level achievements are suppressed, a level id gives null instead of
				// reaching the generic factory.
				if (removeLevelAchievements && key.equals(RUNNING_GOAL_LEVEL_ACHIEVED))
					return null;
				GenericAchievementItemFactory factory = factories.get(key);
				if (factory != null) {
					return factory.build(context, achievementCatalogItem, achievement, profileDao);
				} else {
					Log.e(TAG, "could not find AchievementItemFactory: " + key);
					return null;
				}
			}
		}

		return null;

	}

	private static class GenericAchievementItemFactory {

		public AchievementItem build(Context context, AchievementCatalogItem achievementCatalogItem,
				Achievement achievement, ProfileDao profileDao) {

			// Create Record
			Record record = buildRecord(context, achievementCatalogItem, achievement, profileDao);

			// Now we can build the Item
			return new GenericAchievementItem(context, record);
		}

		protected Record buildRecord(Context context, AchievementCatalogItem achievementCatalogItem,
				Achievement achievement, ProfileDao profileDao) {
			// A missing title or description resource becomes an empty string rather than an
			// error.
			Record r = new Record();
			r.setTitle(getStringResource(context, achievementCatalogItem.descriptionName + "_title"));
			r.setDescription(getStringResource(context, achievementCatalogItem.descriptionName + "_description"));

			// getIdentifier returns 0 when no drawable is named after the achievement's simple
			// name.
			int imageResourceId = context.getResources().getIdentifier(achievement.getSimpleName(), "drawable",
					context.getPackageName());

			// only level achievements may lack an image resource
			if ((imageResourceId == 0) && !achievementCatalogItem.id.contains(RUNNING_GOAL_LEVEL_ACHIEVED)) {
				Log.e(TAG, "Can't find image for this achievement: " + achievement.getSimpleName());
				// The activity's setRun catches this and drops that achievement's page.
				throw new RuntimeException("Invalid Achievement");
			}

			r.setIcon(imageResourceId);
			r.setValue(achievement.getUnitValue());
			r.setName(achievement.getSimpleName());
			r.setRecordType(achievement.getMetricType());

			return r;
		}

		/**
		 * A missing name gives identifier 0, getString(0) throws NotFoundException, and the catch
		 * leaves the empty default.
		 */
		protected String getStringResource(Context context, String resourceName) {
			String resource = "";

			try {
				resource = context.getResources().getString(
						context.getResources().getIdentifier(resourceName, "string", context.getPackageName()));
			} catch (Resources.NotFoundException e) {
				Log.e(TAG, "Could not load string: " + resourceName);
			}

			return resource;
		}
	}

	/**
	 * Names resources by level instead of by catalog entry, sets no icon, and wraps the Record in
	 * a LevelAchievementItem.
	 */
	private static class LevelAchievementItemFactory extends GenericAchievementItemFactory {
		private LevelAchievementItemFactory() {
		};

		@Override
		public AchievementItem build(Context context, AchievementCatalogItem achievementCatalogItem,
				Achievement achievement, ProfileDao profileDao) {

			// Create Record
			Record record = buildRecord(context, achievementCatalogItem, achievement, profileDao);

			// Now we can build the Item
			return new LevelAchievementItem(context, record);
		}

		@Override
		protected Record buildRecord(Context context, AchievementCatalogItem achievementCatalogItem,
				Achievement achievement, ProfileDao profileDao) {
			Record r = new Record();
			r.setTitle(getStringResource(context,
					getLevelStringName(achievement, achievementCatalogItem.descriptionName) + "_title"));
			r.setDescription(getStringResource(context,
					getLevelStringName(achievement, achievementCatalogItem.descriptionName) + "_description"));
			r.setValue(achievement.getUnitValue());
			r.setName(achievement.getSimpleName());
			r.setRecordType(achievement.getMetricType());

			return r;
		}

		/**
		 * Appends the LevelType found by the achievement's value cast to int. The name is
		 * lower-cased with Locale.US so the resource name does not depend on the device locale, as
		 * with Turkish dotless i. Callers then add _title or _description.
		 */
		private String getLevelStringName(Achievement achievement, String descriptionName) {
			// description name followed by the lower-case level name
			String levelStringName = descriptionName + "_"
					+ LevelType.getById((int) achievement.getValue()).name().toLowerCase(Locale.US);

			return levelStringName;
		}
	}

	/**
	 * Keeps the generic record but swaps its title for one of three aggregate titles.
	 */
	private static class AggregatesAchievementItemFactory extends GenericAchievementItemFactory {
		private AggregatesAchievementItemFactory() {
		};

		@Override
		protected Record buildRecord(Context context, AchievementCatalogItem achievementCatalogItem,
				Achievement achievement, ProfileDao profileDao) {
			Record r = super.buildRecord(context, achievementCatalogItem, achievement, profileDao);
			// pick one of the three title variants at random
			int randomTitleNumber = (int) ((Math.random() * 3) + 1);
			r.setTitle(getStringResource(context, "achievements_running_agg_title" + randomTitleNumber));

			return r;
		}
	}

	private static class FinishAchievementItemFactory extends GenericAchievementItemFactory {
		private FinishAchievementItemFactory() {
		};

		@Override
		protected Record buildRecord(Context context, AchievementCatalogItem achievementCatalogItem,
				Achievement achievement, ProfileDao profileDao) {
			Record r = super.buildRecord(context, achievementCatalogItem, achievement, profileDao);
			String key = achievementCatalogItem.descriptionName + "_format_description";
			String descriptionFormatString = getStringResource(context, key);
			// The distance is held in km and converted to the profile's chosen unit before
			// display.
			float convertedDistance = UnitValue.convert(Unit.km, achievement.getDistance(), profileDao.getDistanceUnit());
			// The format string receives game name, distance and unit name in that order. #.##
			// drops trailing zeros and keeps at most two decimals, so 5.0 prints 5 and 3.14159
			// prints 3.14.
			r.setDescription(String.format(descriptionFormatString, achievement.getGameName(), new DecimalFormat("#.##")
					.format(convertedDistance), profileDao.getDistanceUnit().name()));
			return r;
		}
	}

}
