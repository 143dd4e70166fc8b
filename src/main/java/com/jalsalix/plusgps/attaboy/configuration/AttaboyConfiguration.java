package com.jalsalix.plusgps.attaboy.configuration;

import com.jalsalix.plusgps.attaboy.Attaboy;
import com.jalsalix.plusgps.attaboy.AttaboyType;
import com.jalsalix.plusgps.i18n.LocalizedAssetManager;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.temp.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Random;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A utility to query for available Attaboy configuration. Uses the AttaboyTalents.plist
 * configuration to retrieve and hold an internal map.
 * <p/>
 * Also provides methods to calculate the correct Talent based on the run it was matched upon. It
 * also provides methods to pick a random Attaboy for a specified Attaboy type.
 * 
 */
public class AttaboyConfiguration {
    private static final String TAG = AttaboyConfiguration.class.getSimpleName();
    /**
     * Paths keep the ${i18n} segment as written and are passed unchanged to the asset manager.
     */
    private static final String ATTABOY_ASSET_PATH = "/${i18n}/audio/attaboys";
    private static final String ATTABOY_CONFIG_FILE = "/${i18n}/plists/AttaboyTalents.plist";
    /**
     * A talent whose lowercased name contains any of these values is never returned by
     * calculateTalentForRunAndType.
     */
    private static final String[] BLACK_LIST_VALUES = new String[] { "kazu", "jessica" };

    private static final String XML_ELEMENT_KEY = "key";
    private static final String XML_ELEMENT_ARRAY = "array";
    private static final String XML_ELEMENT_STRING = "string";

    private final Random random = new Random(System.currentTimeMillis());

    private final LocalizedAssetManager assetManager;

    /**
     * Filled lazily by getLoadedCache and null until the first lookup. After one attempt it is
     * never reread, even if reading failed.
     */
    Map<AttaboyType, List<String>> cache;

    public AttaboyConfiguration(LocalizedAssetManager assetManager) {
        this.assetManager = assetManager;
    }

    /**
     * Retrieve a random Attaboy for the specified type from the configuration
     * 
     * @param type The type of Attaboy to search for in the configuration
     * @return A random Attaboy for the specified type
     */
    public Attaboy getRandomAttaboyForType(AttaboyType type) {
        Attaboy result = null;
        // An empty map means the file could not be read or had no arrays under known keys.
        if (getLoadedCache().size() > 0) {
            List<String> list = getTalentsForAttaboyType(type);
            if (list != null && list.size() > 0) {

                // Unlike calculateTalentForRunAndType, this pick does not skip blacklisted
                // talents.
                String talent = list.get(random.nextInt(list.size()));
                result = new Attaboy();
                result.setType(type);
                result.setFilePath(pathToAttaboy(talent, type));
                result.setArtistInfo(talent);
            }
        }
        else {
            Log.e(TAG, "No available Attaboys for locale:" + assetManager.getDefaultLocate()
                    .getLanguage());
        }
        return result;
    }

    /**
     * Calculates the talent to return based on the date of the run and if the talent is not on
     * the black list.
     * 
     * @param run The run to calculate the talent for
     * @param type The AttaboyType to calculate the talent for. Talents for ENCOURAGEMENTS can not
     *            be calculated
     * @return The talent (also known as the Artist name) based on the date of the run
     */
    public String calculateTalentForRunAndType(Run run, AttaboyType type) {
        // A null or unknown type, or a list emptied by the blacklist, gives null and logs an
        // error.
        String result = null;
        List<String> list = getTalentsForAttaboyType(type);
        if (list != null && list.size() > 0) {
            // Remove the talent if it is on the black list
            for (int i = 0; i < BLACK_LIST_VALUES.length; i++) {
                // Removes entries from the list held in the cache itself, so blacklisted talents
                // are also gone for later calls of both lookup methods.
                ListIterator<String> iterator = list.listIterator();
                while (iterator.hasNext()) {
                    if (iterator.next().toLowerCase().contains(BLACK_LIST_VALUES[i])) {
                        iterator.remove();
                    }
                }
            }
            // Calculate a talent from the time the run occurred
            if (list.size() > 0) {
                // The run's epoch millis modulo the talent count keeps the choice stable for a
                // run. For example, time 1000003 with 4 talents gives index 3.
                int index = (int) (run.getDate().getTime() % list.size());
                result = list.get(index);
            }
        }
        if (result == null) {
            String logType = type != null ? type.toString() : "null";
            Log.e(TAG, "No talent available for Attaboy:" + logType);
        }
        return result;
    }

    /**
     * Retrieves the list of all talents available for the specified Attaboy type. Will return null
     * if no talent exists for it in the configuration.
     * 
     * @param type The type of Attaboy to search in the configuration for
     * @return A list of talent for the specified Attaboy type
     */
    private List<String> getTalentsForAttaboyType(AttaboyType type) {
        // Null when the plist had no array for the type.
        return getLoadedCache().get(type);
    }

    /**
     * Retrieve an internal cached representation of the property list file for AttaboyTalents. If
     * it the file has not yet been read - it will be read and then returned
     * 
     * @return A map of lists of talents for each AttaboyType that exists.
     */
    private Map<AttaboyType, List<String>> getLoadedCache() {
        if (cache == null) {

            // Assigned before parsing, so a failed or partial read leaves an empty or partly
            // filled map that is returned from then on.
            cache = new HashMap<AttaboyType, List<String>>();
            InputStream stream = null;
            try {
                stream = assetManager.openStream(ATTABOY_CONFIG_FILE);

                SAXParserFactory parserFactory = SAXParserFactory.newInstance();
                SAXParser parser = parserFactory.newSAXParser();

                parser.parse(stream, new DefaultHandler() {

                    boolean isKey, isString;
                    AttaboyType currentType;
                    List<String> talentList;

                    @Override
                    public void startElement(String uri, String localName, String qName,
                            Attributes attributes) {
                        // Each key starts a fresh list, so every array after a key collects into
                        // its own list.
                        isKey = qName.equals(XML_ELEMENT_KEY);
                        isString = qName.equals(XML_ELEMENT_STRING);
                        if (isKey) {
                            talentList = new ArrayList<String>();
                        }
                    }

                    @Override
                    public void characters(char[] ch, int start, int length) {
                        if (isKey) {
                            String key = cleanCharString(new String(ch, start, length));
                            if (!isEmpty(key)) {
                                // Keys unknown to AttaboyTypeAdapter map to null, so their array
                                // is stored under a null key.
                                currentType = AttaboyTypeAdapter.getAttaboyTypeForKey(key);
                            }
                        }
                        else if (isString) {
                            String string = cleanCharString(new String(ch, start, length));
                            if (!isEmpty(string)) {
                                talentList.add(string);
                            }
                        }
                    }

                    @Override
                    public void endElement(String uri, String localName, String qName) {
                        if (qName.equals(XML_ELEMENT_ARRAY)) {
                            // Stores the strings collected since the last key under that key's
                            // type. A later array for the same type replaces the earlier one.
                            cache.put(currentType, talentList);
                        }
                        isKey = !qName.equals(XML_ELEMENT_KEY);
                        isString = !qName.equals(XML_ELEMENT_STRING);
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "Failed to read Attaboy configuration. File:" + ATTABOY_CONFIG_FILE, e);

            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception e) {
                        Log.w(TAG, e.getMessage());
                    }
                }
            }
        }
        return cache;
    }

    /**
     * Whitespace-only text counts as empty.
     */
    final boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    final String cleanCharString(String in) {
        // The regexes match a backslash followed by n or t, not a real newline or tab. For
        // example, the text ab\ncd with a literal backslash becomes abcd.
        return in.replaceAll("\\\\n", "").replaceAll("\\\\t", "");
    }

    /**
     * For example, talent X with BEST_5K gives /${i18n}/audio/attaboys/X/Best5k. Types with no
     * key, NONE and ENCOURAGEMENT, end in "null".
     */
    public static String pathToAttaboy(String attaboyDirectory, AttaboyType type) {
        return String.format("%s/%s/%s", ATTABOY_ASSET_PATH, attaboyDirectory, AttaboyTypeAdapter
                .getKeyForAttaboyType(type));
    }
}
