/*
 * Defines the left navigation menu entries, each with an id string, a label string resource and an
 * icon drawable, with lookups by ordinal and by id. getLocalizeSection builds the visible list. It
 * takes every section except the last declared one, then appends SHOP only when the default
 * locale's three-letter country code is in shopCountries.
 */
package com.jalsalix.plusgps.menu;

import android.content.Context;

import com.jalsalix.plusgps.R;
import com.jalsalix.temp.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;

/**
 * Enumeration of the different sections in the left nav menu
 */
public enum MenuSection {
    PROFILE("menu_profile", R.string.menu_profile, R.drawable.left_menu_profile), HOME("menu_home", R.string.menu_home,  R.drawable.left_menu_home), ACTIVITY("menu_activity", R.string.menu_activity,  R.drawable.left_menu_activity),
    FRIENDS("menu_friends",R.string.menu_friends,  R.drawable.left_menu_friends), GAMES("menu_games", R.string.menu_games,  R.drawable.left_menu_games), COACH("menu_coach", R.string.menu_coach, R.drawable.left_menu_coach), 
		SHOP("menu_shop", R.string.menu_shop,  R.drawable.left_menu_shop);

	private static final String TAG = MenuSection.class.getSimpleName();
    /**
     * Compared with Locale.getISO3Country results, so entries must be upper-case three-letter ISO
     * codes.
     */
    private static final String[] shopCountries = {"USA","GBR", "DEU", "FRA", "ESP", "KOR", "CHN","JPN"};
	public String id;
	public int nameId;
	public int iconId;
	
	MenuSection(String id, int nameId, int iconId) {
		this.id = id;
		this.nameId = nameId;
		this.iconId = iconId;
	}
	
	public static MenuSection getByOrdinal(int ordinal) {
		
		MenuSection[] values = MenuSection.values();
		// An out-of-range ordinal yields null instead of an ArrayIndexOutOfBoundsException.
		if (ordinal < 0 || ordinal >= values.length) {
			return null;
		}
		return values[ordinal];
	}
	
	public static MenuSection getById(String id) {
		
		MenuSection[] values = MenuSection.values();
		MenuSection result = null;
		
		// The loop stops at the first match; an unknown or null id leaves result null.
		for (int i = 0; i < values.length && result == null; i++) {
			if(values[i].id.equals(id)) {
				result = values[i];
			}
		}
		
		return result;
	}
	
	public static List<MenuSection> getLocalizeSection(Context context){
		MenuSection[] values = MenuSection.values();
		List<MenuSection> result = new ArrayList<MenuSection>();
		
		// length - 1 skips the last constant on the assumption that it is SHOP, so SHOP must stay
		// declared last, or another section would be dropped instead.
		for (int i = 0; i < values.length -1 ; i++) {
		    result.add(values[i]);
		}
		if (isShopOnTheirCountry()) {
		    result.add(SHOP);
		}

		
		return result;
		
	}
	
	private static boolean isShopOnTheirCountry() {
		String usersCountry = "";
		try {
			// getISO3Country throws MissingResourceException when no three-letter code exists, and
			// the shop is then hidden. A locale without a country gives an empty code, which
			// matches no entry.
			usersCountry = Locale.getDefault().getISO3Country();
		} catch (MissingResourceException e) {
		    Log.e(TAG, "Could not get 3-character ISO country code", e);
			return false;
		}

		for (int i = 0; i < shopCountries.length; i++) {
		    if (shopCountries[i].equals(usersCountry)) {
		        return true;
		    }
		}
		
		return false;
	}
}
