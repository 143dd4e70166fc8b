/*
 * Loads the encouragement clips from a localized plist on the first call to
 * getAvailableEncouragements and keeps them in a cached list. The SAX handler turns each text run
 * of the file into an ENCOURAGEMENT track whose path is built by pathToEncouragement, skipping
 * names that contain a blacklisted substring. A fixed default encouragement is also available,
 * independent of the file.
 */
package com.jalsalix.plusgps.attaboy.configuration;

import com.jalsalix.plusgps.attaboy.Attaboy;
import com.jalsalix.plusgps.attaboy.AttaboyType;
import com.jalsalix.plusgps.i18n.LocalizedAssetManager;
import com.jalsalix.temp.Log;

import java.io.InputStream;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

/**
 * A utility to query for available Encouragement configuration from the Encouragements.plist file.
 * Provides both getters for a default Encouragement and a list of all Encouragements that exist.
 * 
 */
public class EncouragementConfiguration {
    private static final String TAG = EncouragementConfiguration.class.getSimpleName();
    private static final String ENCOURAGEMENT_ASSET_PATH = "/${i18n}/audio/encouragements"; // "/{i18n}/audio/encouragements/{encouragement}";
    private static final String ENCOURAGEMENT_CONFIG_FILE = "/${i18n}/plists/Encouragements.plist";
    private static final String DEFAULT_ENCOURAGEMENT = "SFX_APPLAUSE_STADIUMROAR";
    /**
     * This is built during class initialization from the constant above and gives
     * "/${i18n}/audio/encouragements/SFX_APPLAUSE_STADIUMROAR".
     */
    private static final String DEFAULT_ENCOURAGEMENT_PATH = pathToEncouragement(DEFAULT_ENCOURAGEMENT);
    /**
     * Matching is case-sensitive here, because the name is not lowercased before contains is
     * called.
     */
    static final String[] BLACK_LIST_VALUES = new String[] { "kazu", "jessica" };

    private final LocalizedAssetManager assetManager;

    /**
     * This stays null until the config stream opens. If opening throws, it stays null and the next
     * call tries again.
     */
    List<Attaboy> cache;

    public EncouragementConfiguration(LocalizedAssetManager assetManager) {
        this.assetManager = assetManager;
    }

    /**
     * @return the default Encouragement
     */
    public Attaboy getDefaultEncouragement() {
        // A new instance is built on each call, so callers may modify it freely.
        Attaboy result = new Attaboy();
        result.setType(AttaboyType.ENCOURAGEMENT);
        result.setArtistInfo(DEFAULT_ENCOURAGEMENT);
        result.setFilePath(DEFAULT_ENCOURAGEMENT_PATH);

        return result;
    }

    /**
     * @return the list of all Encouragments that exist in the configuration
     */
    public List<Attaboy> getAvailableEncouragements() {
        // The cached list itself is returned, so every caller shares the same Attaboy objects.
        if (cache != null) {

            return cache;
        }

        InputStream is = null;
        try {
            is = assetManager.openStream(ENCOURAGEMENT_CONFIG_FILE);
            // The cache is assigned only once the stream has opened. If parsing fails later, the
            // entries added so far remain cached.
            cache = new Vector<Attaboy>();

            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            SAXParser parser = parserFactory.newSAXParser();

            parser.parse(is, new DefaultHandler() {

                // This receives character data from every element, not just string elements. Any
                // run longer than two characters becomes an entry, while a two-character run such
                // as a newline plus a tab is dropped.
                @Override
                public void characters(char[] ch, int start, int length) {
                    String text = new String(ch, start, length);

                    if (text.length() > 2) {
                        Attaboy temp = new Attaboy();
                        temp.setType(AttaboyType.ENCOURAGEMENT);
                        temp.setFilePath(pathToEncouragement(text));
                        temp.setArtistInfo(text);

                        boolean onBlackList = false;
                        for (int i = 0; i < BLACK_LIST_VALUES.length; i++) {
                            if (text.contains(BLACK_LIST_VALUES[i])) {
                                onBlackList = true;
                                break;
                            }
                        }
                        if (!onBlackList) {

                            cache.add(temp);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // The failure is only logged, so the method still returns whatever cache state exists,
            // which may be null or partial.
            Log.e(TAG, "Failed to read encouragements configuration. File:"
                    + ENCOURAGEMENT_CONFIG_FILE, e);

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    Log.w(TAG, e.getMessage());
                }
            }
        }
        return cache;
    }

    /**
     * For example, "X" maps to "/${i18n}/audio/encouragements/X".
     */
    public static String pathToEncouragement(String encouragement) {
        return String.format("%s/%s", ENCOURAGEMENT_ASSET_PATH, encouragement);
    }
}
