/*
 * Reads the bundle list from an XML file in the app assets and answers which bundle fits a locale.
 * The constructor runs a SAX parse straight away, and its handler builds one
 * LocalizedResourceBundle per bundle element. Each bundle goes into a map keyed by its language
 * attribute. After that, the map is only read: getLocalizedResourceBundleForLocale looks up the
 * locale's language, takes a bundle with no countries as the default, and lets a bundle that lists
 * the locale's country override it.
 */
package com.jalsalix.plusgps.i18n;

import android.content.Context;
import android.content.res.AssetManager;

import com.jalsalix.temp.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class provides access to the configuration data stored in
 * localizedResourceBundleConfiguration.xml.
 *
 */
class LocalizedResourceBundleConfiguration {

    private static final String TAG = LocalizedResourceBundleConfiguration.class.getSimpleName();
    private static final String XML_ELEMENT_BUNDLE = "bundle";
    private static final String XML_ELEMENT_COUNTRY = "country";
    private static final String XML_ATTR_LANGUAGE = "language";
    private static final String XML_ATTR_IS_COUNTRY_REQUIRED = "isCountryRequired";
    private static final String XML_ATTR_IS_SHIPPED_WITH_BINARY = "isShippedWithBinary";
    private static final String XML_ATTR_FILENAME = "fileName";
    private static final String XML_ATTR_NAME = "name";
    private static final String CONFIGURATION_FILE = "conf/localizedResourceBundleConfiguration.xml";
    private final AssetManager assetManager;
    /**
     * Keys are the language attribute exactly as written in the XML, and each value holds every
     * bundle for that language. Only the parse handler writes to this map.
     */
    final Map<String, Set<LocalizedResourceBundle>> configuration = new HashMap<>();

    /**
     * Any IO, parser or SAX error propagates out of the constructor, so no instance exists with a
     * half-failed parse.
     */
    public LocalizedResourceBundleConfiguration(final Context context) throws IOException, ParserConfigurationException,
            SAXException {
        this.assetManager = context.getAssets();
        parse();
    }

    /**
     * Find a LocalizedResourceBundle that would be suitable for the given
     * Locale.  Here's how we know:
     * 
     * 1) a LocalizedResourceBundle associated with the locale's language
     * that doesn't require a country and has no countries is used as default
     * 
     * 2) attempt to match the locale's country with the countries found
     * in the LocalizedResourceBundles and use the match.
     * 
     * @param locale
     * @return LocalizedResourceBundle
     */
    public LocalizedResourceBundle getLocalizedResourceBundleForLocale(final Locale locale) {

        LocalizedResourceBundle localizedResourceBundle = null;

        // The language is lowercased before lookup but stored keys are not, so an XML language of
        // "FR" would never be found.
        Set<LocalizedResourceBundle> bundles = configuration.get(locale.getLanguage().toLowerCase(Locale.ENGLISH));

        if (bundles != null) {

            // A bundle becomes the default only if it needs no country and lists none. If several
            // qualify, the last one in HashSet iteration order wins, and that order is not
            // defined.
            for (LocalizedResourceBundle bundle: bundles) {
                if (!bundle.isCountryRequired() && bundle.getCountries().size() == 0)
                    localizedResourceBundle = bundle;
            }

            // A country match replaces the default. The break only leaves the inner loop, so a
            // later bundle that also lists the country wins. Example: for fr_CA with bundles {fr,
            // no countries} and {fr, countries [ca]}, the first loop picks the former and this
            // loop switches to the latter.
            for (LocalizedResourceBundle bundle: bundles) {
                if (bundle.getCountries().size() > 0) {
                    for (String country: bundle.getCountries()) {
                        if (country.equals(locale.getCountry().toLowerCase(Locale.ENGLISH))) {
                            localizedResourceBundle = bundle;
                            break;
                        }
                    }
                }
            }
        }

        // Null when the language has no entry, or when no bundle is a default or matches the
        // country. A bundle that requires a country but lists none is never returned.
        return localizedResourceBundle;

    }

    /**
     * Opens the configuration file from the assets; the given name is not used.
     *
     * @param resourceName Resource being requested.
     */
    protected InputStream getResourceAsStream(final String resourceName) throws IOException {
        // The resourceName argument is ignored, and CONFIGURATION_FILE is always opened.
        return assetManager.open(CONFIGURATION_FILE, AssetManager.ACCESS_STREAMING);

    }

    /**
     * Parse the XML configuration file.
     *
     * @throws IOException
     */
    private void parse() throws IOException, ParserConfigurationException, SAXException {
        InputStream inputStream = null;

        try {

            // A null stream skips parsing and leaves the map empty.
            inputStream = getResourceAsStream(CONFIGURATION_FILE);
            if (inputStream != null) {
                final SAXParserFactory factory = SAXParserFactory.newInstance();
                final SAXParser parser = factory.newSAXParser();
                parser.parse(inputStream, new DefaultHandler() {

                    private LocalizedResourceBundle entry = null;
                    private String currentTagName;

                    @Override
                    public void startElement(final String uri, final String localName, final String qName, final Attributes
                            attributes) {

                        // The element name is tracked so that only text inside country elements is
                        // collected. endElement clears it, so whitespace after a closing tag is
                        // ignored.
                        currentTagName = qName;

                        if (qName.equals(XML_ELEMENT_BUNDLE)) {
                            entry = new LocalizedResourceBundle();
                            entry.setLanguage(attributes.getValue(XML_ATTR_LANGUAGE));
                            entry.setCountryRequired(Boolean.parseBoolean(attributes.getValue(XML_ATTR_IS_COUNTRY_REQUIRED)));
                            entry.setShippedWithBinary(Boolean.parseBoolean(attributes.getValue(XML_ATTR_IS_SHIPPED_WITH_BINARY)));
                            entry.setFileName(attributes.getValue(XML_ATTR_FILENAME));
                            entry.setName(attributes.getValue(XML_ATTR_NAME));
                        }
                    }

                    @Override
                    public void characters(final char[] ch, final int start, final int length) {
                        // The text is stored as written, and lookup compares it with a lowercased
                        // country, so countries must be lowercase in the XML.
                        if (currentTagName.equals(XML_ELEMENT_COUNTRY)) {
                            entry.addCountry(new String(ch, start, length));
                        }
                    }


                    @Override
                    public void endElement(final String uri, final String localName, final String qName) {
                        currentTagName = "";

                        // A bundle is filed under its language only when its element closes, so
                        // every country child has been added first.
                        if (qName.equals(XML_ELEMENT_BUNDLE) && entry != null) {
                            if (!configuration.containsKey(entry.getLanguage())) {
                                Set<LocalizedResourceBundle> entries = new HashSet<>(1);
                                entries.add(entry);
                                configuration.put(entry.getLanguage(), entries);
                            } else {
                                configuration.get(entry.getLanguage()).add(entry);
                            }
                        }
                    }
                });
            }

        } finally {
            // A close failure is only logged, so it never hides an exception thrown by the parse.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    Log.w(TAG, e.getMessage());
                }
            }
        }
    }
}
