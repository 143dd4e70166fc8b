/*
 * Finds the achievements earned by a finished run. The registered rules are checked through the
 * inherited rule engine, and each game that the run's distance completes adds one game medal. The
 * constructor registers the rules and fetches the games provider once. allMatches then reads the
 * run from the match info and merges both kinds of result into one collection.
 */
package com.jalsalix.plusgps.achievement;

import android.content.Context;

import com.jalsalix.plusgps.achievements.AchievementRuleMatchInfo;
import com.jalsalix.plusgps.achievements.rules.FarthestRunRule;
import com.jalsalix.plusgps.achievements.rules.Fastest10KmRule;
import com.jalsalix.plusgps.achievements.rules.Fastest5KmRule;
import com.jalsalix.plusgps.achievements.rules.FastestHalfMarathonRule;
import com.jalsalix.plusgps.achievements.rules.FastestKmRule;
import com.jalsalix.plusgps.achievements.rules.FastestMarathonRule;
import com.jalsalix.plusgps.achievements.rules.FastestMileRule;
import com.jalsalix.plusgps.achievements.rules.LevelReachedRule;
import com.jalsalix.plusgps.achievements.rules.LongestRunRule;
import com.jalsalix.plusgps.model.Achievement;
import com.jalsalix.plusgps.model.AchievementTypes;
import com.jalsalix.plusgps.model.RunningAchievements;
import com.jalsalix.plusgps.running.games.model.Game;
import com.jalsalix.plusgps.running.games.provider.GamesProvider;
import com.jalsalix.plusgps.util.AbstractRuleEngine;

import java.util.Collection;
import java.util.List;

public final class AchievementsRuleEngine extends AbstractRuleEngine<Achievement, AchievementRuleMatchInfo> {

	/**
	 * Games provider.
	 */
	private GamesProvider gamesProvider;

	/**
	 * Public constructor.
	 *
	 * @param context
	 *            execution context
	 */
	public AchievementsRuleEngine(Context context) {
		// Registers nine rules with the inherited engine, and super.allMatches below works from
		// what addRule stored.
		addRule(new LongestRunRule());
		addRule(new FastestKmRule());
		addRule(new FastestMileRule());
		addRule(new Fastest5KmRule());
		addRule(new Fastest10KmRule());
		addRule(new FastestHalfMarathonRule());
		addRule(new FastestMarathonRule());
		addRule(new FarthestRunRule());
		addRule(new LevelReachedRule());
		gamesProvider = GamesProvider.getInstance(context);
	}

	@Override
	public Collection<Achievement> allMatches(AchievementRuleMatchInfo matchInfo) {
		Collection<Achievement> achievements = super.allMatches(matchInfo);
		// The provider picks games from the run's distance alone, and each returned game becomes
		// one medal. An empty list adds nothing, leaving the rule matches unchanged.
		List<Game> completedGames = gamesProvider.completeGamesByDistance(matchInfo.getRun().getDistance());
		for (Game completedGame : completedGames) {
			// Every medal uses the race-finisher code, the game-medal type, the run's date, the
			// game name and the game's target as a float. The 0.f argument is the same for all of
			// them.
			Achievement achievement = new Achievement(
					matchInfo.getRun().getDate(),
					RunningAchievements.PR_RUNNING_RACE_FINISHER.code,
					0.f,
					AchievementTypes.METRIC_TYPE_GAME_MEDAL.code,
					completedGame.getName(),
					completedGame.getTargetValue().floatValue());
			achievements.add(achievement);
		}
		return achievements;
	}
}
