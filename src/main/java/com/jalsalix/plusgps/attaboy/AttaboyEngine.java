/*
 * Picks and restores the achievement audio clip for a run. calculateAttaboyForRun builds match
 * info from the run, units, stats, run provider and DAO, and asks the rule engine for the first
 * matching type. It then has AttaboyConfiguration choose a talent from the run date and builds the
 * asset path from talent and type. getAttaboyForRun instead rebuilds the clip from the type and
 * talent stored on the run. Both paths fall back to a random clip when the asset is missing, and
 * encouragements are drawn at random from EncouragementConfiguration's list.
 */
package com.jalsalix.plusgps.attaboy;

import android.content.Context;

import com.jalsalix.plusgps.attaboy.configuration.AttaboyConfiguration;
import com.jalsalix.plusgps.attaboy.configuration.EncouragementConfiguration;
import com.jalsalix.plusgps.attaboy.engine.AttaboyRuleEngine;
import com.jalsalix.plusgps.attaboy.engine.AttaboyRuleMatchInfo;
import com.jalsalix.plusgps.dao.AttaboyDao;
import com.jalsalix.plusgps.dataprovider.DataBaseRunProvider;
import com.jalsalix.plusgps.i18n.LocalizedAssetManager;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.run.ProfileStats;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.temp.Log;

import java.util.List;
import java.util.Random;

public final class AttaboyEngine {
    private static final String TAG = AttaboyEngine.class.getSimpleName();

    private final LocalizedAssetManager assetManager;
    private final DataBaseRunProvider runProvider;
    private final AttaboyDao attaboyDao;

    // engines
    private final AttaboyRuleEngine ruleEngine;
    private final AttaboyConfiguration attaboyConfiguration;
    private final EncouragementConfiguration encouragementConfiguration;

    /**
     * Both configurations share one asset manager, so their localized paths resolve through the
     * same locale.
     */
    public AttaboyEngine(Context context) {
        assetManager = LocalizedAssetManager.getInstance(context);
        attaboyConfiguration = new AttaboyConfiguration(assetManager);
        encouragementConfiguration = new EncouragementConfiguration(assetManager);
        runProvider = DataBaseRunProvider.getInstance(context);
        ruleEngine = new AttaboyRuleEngine();
        attaboyDao = AttaboyDao.getInstance(context);
    }

    /**
     * Returns null when the run is null, when no rule matches, when a non-encouragement type gets
     * a null talent, or when the random fallback finds nothing.
     */
    public Attaboy calculateAttaboyForRun(Run run, Unit units, ProfileStats stats) {
        Attaboy attaboy = null;
        if (run != null) {

            // Assemble the match info
            AttaboyRuleMatchInfo matchInfo = new AttaboyRuleMatchInfo(run, units, stats, runProvider,
                    attaboyDao);

            // first match the current attaboy rules
            AttaboyType aType = ruleEngine.firstMatch(matchInfo);

            // now that we have a type, lets choose the talent and attaboy if an attaboy exists
            if (aType != null) {
                // The talent is computed even for ENCOURAGEMENT, but createAttaboyForTypeAndTalent
                // ignores it for that type.
                attaboy = createAttaboyForTypeAndTalent(aType,
                        attaboyConfiguration.calculateTalentForRunAndType(run, aType));
            }
        }
        return attaboy;
    }

    /**
     * The run must be non-null. A null or NONE type yields a track of type NONE rather than null,
     * but the encouragement branch can still return null.
     */
    public Attaboy getAttaboyForRun(Run run) {
        Attaboy result;
        AttaboyType type = run.getAttaboyType();
        if (type == null || type.equals(AttaboyType.NONE)) {
            result = new Attaboy();
            result.setType(AttaboyType.NONE);
        }
        else {
            // If the attaboy reference exists, use it. If not - choose a random one for the same type
            if (type.equals(AttaboyType.ENCOURAGEMENT)) {
                result = rebuildEncouragementForRun(run);
            }
            else {
                result = rebuildAttaboyForRun(run);
            }
        }
        return result;
    }

    /**
     * Uses the stored talent first. For example, talent "X" with BEST_5K gives
     * "/${i18n}/audio/attaboys/X/Best5k".
     */
    private Attaboy rebuildAttaboyForRun(Run run) {
        Attaboy result = new Attaboy();
        AttaboyType type = run.getAttaboyType();
        String talent = run.getAttaboyTalent();
        result.setType(type);
        result.setArtistInfo(talent);
        String path = AttaboyConfiguration.pathToAttaboy(talent, type);
        result.setFilePath(path);
        // A missing asset swaps in a random talent of the same type, which is null if the
        // configuration holds none.
        if (!assetManager.exists(path)) {
            result = attaboyConfiguration.getRandomAttaboyForType(type);
            Log.w(TAG, "Attaboy path does not exist:" + path + " choosing one at random:" + path);
        }

        return result;
    }

    /**
     * Only the file path is taken from the random pick. The type and artist info still come from
     * the run.
     */
    private Attaboy rebuildEncouragementForRun(Run run) {
        Attaboy result = new Attaboy();
        result.setType(AttaboyType.ENCOURAGEMENT);
        String talent = run.getAttaboyTalent();
        String path = EncouragementConfiguration.pathToEncouragement(talent);
        if (!assetManager.exists(path)) {
            Attaboy randomEncouragement = getRandomEncouragement();
            if (randomEncouragement == null) {
                // Null here means the encouragement list is missing or empty.
                return null;
            }
            path = randomEncouragement.getFilePath();
            Log.w(TAG, "Encouragement path does not exist:" + path + " choosing one at random:" + path);
        }
        result.setFilePath(path);
        // The stored talent is kept as artist info even when the path was replaced.
        result.setArtistInfo(run.getAttaboyTalent());

        return result;
    }

    /**
     * ENCOURAGEMENT ignores the talent and picks at random. Any other type needs a non-null
     * talent, or the result stays null.
     */
    private Attaboy createAttaboyForTypeAndTalent(AttaboyType type, String talent) {
        Attaboy result = null;
        if (type.equals(AttaboyType.ENCOURAGEMENT)) {
            result = getRandomEncouragement();
        }
        else if (talent != null) {
            result = new Attaboy();
            result.setType(type);
            result.setArtistInfo(talent);
            String path = AttaboyConfiguration.pathToAttaboy(talent, type);
            result.setFilePath(path);
            if (!assetManager.exists(path)) {
                result = attaboyConfiguration.getRandomAttaboyForType(type);
                Log.w(TAG, "Attaboy path does not exist:" + path + " choosing one at random:" + path);
            }
        }

        return result;
    }

    /**
     * The returned object is an element of the configuration's cached list, so changing it changes
     * later picks.
     */
    public Attaboy getRandomEncouragement() {
        Attaboy ret = null;
        List<Attaboy> availableEncouragements = encouragementConfiguration
                .getAvailableEncouragements();

        // The list is null when opening the configuration file failed before its cache was
        // created.
        if (availableEncouragements != null && availableEncouragements.size() > 0) {
            // A new time-seeded generator is made on each call. nextInt(size) yields 0 to size-1,
            // so with 3 entries the index is 0, 1 or 2.
            Random random = new Random(System.currentTimeMillis());
            int randomIdx = random.nextInt(availableEncouragements.size());
            if (randomIdx < availableEncouragements.size()) {
                ret = availableEncouragements.get(randomIdx);
            }
        }

        return ret;
    }

}
