package com.jalsalix.plusgps.attaboy.configuration;

import com.jalsalix.plusgps.attaboy.AttaboyType;

import java.util.ArrayList;
import java.util.List;

/**
 * A utility to convert AttaboyType instances to keys used in the AttaboyTalents.plist message file
 * 
 */
class AttaboyTypeAdapter {

    /**
     * NONE and ENCOURAGEMENT have no entry, so they have no plist key. If a type or key were
     * listed twice, the first entry would win in both lookups.
     */
    private static final List<AttaboyTypeAdapter> adapterList = new ArrayList<AttaboyTypeAdapter>();

    static {
        adapterList.add(new AttaboyTypeAdapter(AttaboyType.MILESTONE_250MILE, "250MileMilestone"));
        adapterList.add(new AttaboyTypeAdapter(AttaboyType.MILESTONE_250MILE_MORE,
                "250MoreMilesMilestone"));
        adapterList.add(new AttaboyTypeAdapter(AttaboyType.RAN_THREE_DAYS_IN_A_ROW, "3DaysInARow"));
        adapterList.add(new AttaboyTypeAdapter(AttaboyType.MILESTONE_500K, "500KMilestone"));
        adapterList.add(new AttaboyTypeAdapter(AttaboyType.MILESTONE_500K_MORE, "500MoreKMilestone"));
        adapterList.add(new AttaboyTypeAdapter(AttaboyType.ANOTHER_WEEK_COMMITTED,
                "AnotherWeekCommitted"));
        adapterList.add(new AttaboyTypeAdapter(AttaboyType.BEST_10K, "Best10k"));
        adapterList.add(new AttaboyTypeAdapter(AttaboyType.BEST_5K, "Best5k"));
        adapterList.add(new AttaboyTypeAdapter(AttaboyType.BEST_HALF_MARATHON, "BestHalfMarathon"));
        adapterList.add(new AttaboyTypeAdapter(AttaboyType.BEST_MARATHON, "BestMarathon"));
        adapterList.add(new AttaboyTypeAdapter(AttaboyType.BEST_MILE, "BestMile"));
        adapterList.add(new AttaboyTypeAdapter(AttaboyType.RAN_FURTHER_THIS_WEEK, "DoneMoreThisWeek"));
        adapterList.add(new AttaboyTypeAdapter(AttaboyType.LONGEST_WORKOUT, "LongestWorkout"));
        adapterList.add(new AttaboyTypeAdapter(AttaboyType.RAN_MORE_THIS_WEEK, "RanMoreOften"));
        adapterList.add(new AttaboyTypeAdapter(AttaboyType.LONGEST_RUN, "LongestRun"));

    }

    /**
     * Retrieves the Attaboy key used in the AttaboyTalents.plist configuration file for the
     * specified type
     * 
     * @param type The type of Attaboy to search for
     * @return The attaboy key for the plist configration
     */
    public static String getKeyForAttaboyType(AttaboyType type) {
        // Null for types with no entry, such as NONE and ENCOURAGEMENT.
        String result = null;
        for (AttaboyTypeAdapter a : adapterList) {
            if (a.type.equals(type)) {
                result = a.key;
                break;
            }
        }

        return result;
    }

    /**
     * Retrieves the Attaboy type for the Attaboy key used in the AttaboyTalents.plist configuration
     * file for the specified key
     * 
     * @param key the key to use to search for the appropriate type
     * @return the Type of the Attaboy key
     */
    public static AttaboyType getAttaboyTypeForKey(String key) {
        // Case-insensitive, so "best5k" in the plist also maps to BEST_5K. An unknown or null key
        // gives null.
        AttaboyType type = null;
        for (AttaboyTypeAdapter a : adapterList) {
            if (a.getKey().equalsIgnoreCase(key)) {
                type = a.getType();
                break;
            }
        }

        return type;
    }

    /********************** PRIVATE IMPLEMENTATION *******************************/

    private final AttaboyType type;
    private final String key;

    private AttaboyTypeAdapter(AttaboyType type, String key) {
        this.type = type;
        this.key = key;
    }

    AttaboyType getType() {
        return type;
    }

    String getKey() {
        return key;
    }
}
