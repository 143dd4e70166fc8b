/*
 * Loads the achievement catalog from the app's xml resource named achievements once per process
 * and answers lookups by achievement id. getInstance creates the single instance lazily with
 * double-checked locking. The constructor parses every item element into an AchievementCatalogItem
 * keyed by its id attribute. Afterwards the map is only read, by getAchievementItem and the two
 * flag checks.
 */
package com.jalsalix.plusgps.achievements;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class AchievementsCatalog {

    // Singleton instance
    private static volatile AchievementsCatalog sInstance;
    private static final Object sLock = new Object();
    private Context context;
    private Map<String, AchievementCatalogItem> achievementCatalog = new HashMap<String, AchievementCatalogItem>();

    private AchievementsCatalog(Context context) {
        this.context = context;
        loadCatalogFromXml(this.context);
    }

    /**
     * The first check avoids locking once the instance exists. The second check, inside the lock,
     * stops two threads that both saw null from building two catalogs, and the volatile field
     * makes the finished instance visible to other threads.
     */
    public static AchievementsCatalog getInstance(Context context) {
        if (sInstance != null) {
            return sInstance;
        }
        synchronized (sLock) {
            if (sInstance != null) {
                return sInstance;
            }
            // The application context is kept so the singleton does not hold on to an activity.
            sInstance = new AchievementsCatalog(context.getApplicationContext());
        }
        return sInstance;
    }

    private void loadCatalogFromXml(Context context) {
        // getIdentifier returns 0 when no such resource exists. In that case the catalog stays
        // empty, and lookups return null or false.
        int catalogID = context.getResources().getIdentifier("achievements", "xml", context.getPackageName());
        XmlResourceParser parser = null;
        int event;

        if (catalogID != 0) {
            parser = context.getResources().getXml(catalogID);
            // Starting from -1 lets the first pass skip the tag check and go straight to
            // parser.next().
            event = -1;

            if (parser != null) {
                try {
                while (event != XmlResourceParser.END_DOCUMENT) {
                    if (event == XmlResourceParser.START_TAG) {
                        // Only item start tags are read, and other elements are ignored.
                        if (parser.getName().equals("item")) {

                            AchievementCatalogItem achievement = new AchievementCatalogItem(
                                    parser.getAttributeValue(null, "id"),
                                    parser.getAttributeValue(null, "image"),
                                    parser.getAttributeValue(null, "description"),
                                    parser.getAttributeValue(null, "isCelebration"),
                                    parser.getAttributeValue(null, "isTrophy")
                            );

                            // Items are keyed by the id attribute, so a repeated id replaces the
                            // earlier item.
                            achievementCatalog.put(parser.getAttributeValue(null, "id"), achievement);
                        }
                    }
                    // Read errors are printed and not rethrown; they end the loop.
                    try {
                        event = parser.next();
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                        event = XmlResourceParser.END_DOCUMENT;
                    } catch (IOException e) {
                        e.printStackTrace();
                        event = XmlResourceParser.END_DOCUMENT;
                    }
                }
                } finally {
                    // The parser is closed on every exit, including a runtime exception thrown
                    // while building an item.
                    parser.close();
                }
            }
        }
    }

    public AchievementCatalogItem getAchievementItem(String achievementName) {
        return achievementCatalog.get(achievementName);
    }

    public boolean containsCelebration(String achievementName) {
        // The containsKey check makes an unknown name return false instead of dereferencing a null
        // item.
        return achievementCatalog.containsKey(achievementName) && achievementCatalog.get(achievementName).isCelebration;
    }

    public boolean containsTrophy(String achievementName) {
        return achievementCatalog.containsKey(achievementName) && achievementCatalog.get(achievementName).isTrophy;
    }

    public class AchievementCatalogItem {
        public String id;
        public String imageName;
        public String descriptionName;
        public boolean isCelebration;
		public boolean isTrophy;

        /**
         * The flags arrive as attribute strings, and only the exact lowercase value true sets a
         * flag. Both attributes must be present, since equals is called on them.
         */
        public AchievementCatalogItem(String id, String imageName, String descriptionName,
                                      String isCelebration, String isBadge) {
            this.id = id;
            this.imageName = imageName;
            this.descriptionName = descriptionName;
            this.isCelebration = isCelebration.equals("true");
            this.isTrophy = isBadge.equals("true");
        }
    }
}
