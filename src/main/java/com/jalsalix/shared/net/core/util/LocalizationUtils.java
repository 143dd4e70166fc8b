package com.jalsalix.shared.net.core.util;

import java.util.Locale;

/**
 * Locale helpers for request parameters.
 */
public class LocalizationUtils {

    /**
     * Returns the BCP 47 language tag of the locale, for example "en-US" for Locale.US.
     */
    public static String toLanguageTag(Locale locale) {
        return locale.toLanguageTag();
    }
}
