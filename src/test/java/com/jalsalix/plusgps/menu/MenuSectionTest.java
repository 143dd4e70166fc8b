package com.jalsalix.plusgps.menu;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;

public class MenuSectionTest {

    /**
     * The left menu lists every section in order; the shop comes last, and only for a shop country.
     */
    @Test
    public void shopIsListedLastOnlyInShopCountries() {
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.US);
            assertEquals(Arrays.asList(MenuSection.values()), MenuSection.getLocalizeSection(null));

            Locale.setDefault(Locale.ITALY);
            assertEquals(Arrays.asList(MenuSection.PROFILE, MenuSection.HOME, MenuSection.ACTIVITY,
                    MenuSection.FRIENDS, MenuSection.GAMES, MenuSection.COACH), MenuSection.getLocalizeSection(null));

            // A locale without a country has no shop.
            Locale.setDefault(Locale.ENGLISH);
            assertEquals(6, MenuSection.getLocalizeSection(null).size());
        } finally {
            Locale.setDefault(saved);
        }
    }
}
