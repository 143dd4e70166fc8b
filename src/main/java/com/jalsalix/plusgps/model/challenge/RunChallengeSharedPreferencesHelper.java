/*
 * Saves the latest run challenge into SharedPreferences and rebuilds a challenge from it later.
 * putLastChallenge removes all seven keys, then writes the type and either a record name or the
 * goal, distance and difficulty. getLastChallenge reads the type first, takes the record path when
 * a record name is stored, and otherwise rebuilds the challenge through ChallengeProvider from the
 * stored units and values. The writer and the reader depend on the same key constants at the end
 * of the class.
 */
package com.jalsalix.plusgps.model.challenge;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jalsalix.plusgps.dataprovider.ChallengeProvider;
import com.jalsalix.plusgps.dataprovider.ProfileProvider;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.run.Record;
import com.jalsalix.plusgps.model.run.RunDifficulty;
import com.jalsalix.plusgps.model.run.RunType;
import com.jalsalix.temp.Log;

public class RunChallengeSharedPreferencesHelper {

    
    private static final String TAG = RunChallengeSharedPreferencesHelper.class.getSimpleName();

    public static void putLastChallenge(SharedPreferences prefs, RunChallenge challenge){
        SharedPreferences.Editor editor = prefs.edit();
        
        // Removing every key first stops values from an earlier challenge from mixing with the new
        // one. A null challenge leaves no keys, and getLastChallenge reads that as a basic
        // challenge.
        editor.remove(RACE_TYPE);
        editor.remove(RACE_RECORD_NAME);
        editor.remove(RACE_DISTANCE_UNIT);
        editor.remove(RACE_DISTANCE_VALUE);
        editor.remove(RACE_GOAL_UNIT);
        editor.remove(RACE_GOAL_VALUE);
        editor.remove(RACE_DIFFICULTY);
        
        if(challenge == null){

        }
        else{
            
            // The type is written even when a record follows, so the reader can pick out BASIC
            // before it looks for a record.
            editor.putString(RACE_TYPE, challenge.type.name());

            if(challenge.record != null){                
                editor.putString(RACE_RECORD_NAME, challenge.record.getName());
            }
            else{

                // PACE has no break, so it falls through and also writes the goal and the
                // difficulty. BASIC matches no case and stores only its type.
                switch (challenge.type) {
                case PACE:
                    editor.putString(RACE_DISTANCE_UNIT, challenge.distance.unit.name());
                    editor.putFloat(RACE_DISTANCE_VALUE, challenge.distance.value);
                case DISTANCE:
                case TIMED:
                    editor.putString(RACE_GOAL_UNIT, challenge.goal.unit.name());
                    editor.putFloat(RACE_GOAL_VALUE, challenge.goal.value);
                    // When no difficulty is stored, the reader's RunDifficulty.valueOf(null)
                    // throws, the exception is caught, and the difficulty stays null.
                    if(challenge.difficulty != null){
                        editor.putString(RACE_DIFFICULTY, challenge.difficulty.name());
                    }
                }
            }            
            
        }

        // commit writes the removals and the puts together as one batch.
        editor.commit();
    }
    
    public static RunChallenge getLastChallenge(Context context, SharedPreferences prefs) {
        RunChallenge challenge;

        String sType = prefs.getString(RACE_TYPE, null);
        if(TextUtils.isEmpty(sType)){
            challenge = ChallengeProvider.getBasicChallenge();
        }
        else{
            Log.d(TAG, "rebuilding run challenge of type:"+sType);
            // valueOf throws IllegalArgumentException if the stored name matches no RunType
            // constant.
            RunType type = RunType.valueOf(sType);            
            if(type == RunType.BASIC){
                challenge = ChallengeProvider.getBasicChallenge();

            }
            else{
                // A stored record name takes priority, and the challenge is rebuilt from the
                // profile's record with that name.
                String recordName = prefs.getString(RACE_RECORD_NAME, null);
                if(! TextUtils.isEmpty(recordName)){
                    Record record = ProfileProvider.getInstance(context).getProfileStats()
                                        .getRecord(recordName);
                    challenge = ChallengeProvider.buildFromRecord(record);
                }
                else{
                
                    Unit gu = Unit.valueOf(prefs.getString(RACE_GOAL_UNIT, null));
                    float gv = prefs.getFloat(RACE_GOAL_VALUE, 0);
                    RunDifficulty d = null;
                    try{
                        String x = prefs.getString(RACE_DIFFICULTY, null);
                        d = RunDifficulty.valueOf(x);
                    }
                    catch(Exception e){
                    }                
                    // Example: a PACE challenge of 5 km saved without a record stores its distance
                    // unit and value, so it reaches the final else branch. Any type other than
                    // DISTANCE or TIMED is rebuilt as PACE.
                    if(type == RunType.DISTANCE){
                        challenge = ChallengeProvider.getDistanceChallenge(gu, gv, d);
                    }
                    else if(type == RunType.TIMED){
                        challenge = ChallengeProvider.getTimeChallenge(gu, gv, d);
                    }
                    else{
                        Unit du = Unit.valueOf(prefs.getString(RACE_DISTANCE_UNIT, null));
                        float dv = prefs.getFloat(RACE_DISTANCE_VALUE, 0);
                        challenge = ChallengeProvider.getPaceChallenge(gu, gv, du, dv, d);
                    }
                }
            }
        }
        
        return challenge;

    }
    
    /**
     * Renaming any of these strings leaves earlier saved challenges unreadable under the new key.
     */
    public static final String RACE_TYPE = "last_challenge_type";

    public static final String RACE_RECORD_NAME = "last_challenge_record_name";

    public static final String RACE_DISTANCE_UNIT = "last_challenge_distance_unit";

    public static final String RACE_DISTANCE_VALUE = "last_challenge_distance_value";

    public static final String RACE_GOAL_UNIT = "last_challenge_goal_unit";

    public static final String RACE_GOAL_VALUE = "last_challenge_goal_value";

    public static final String RACE_DIFFICULTY = "last_challenge_difficulty";

}
