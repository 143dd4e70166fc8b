package com.jalsalix.plusgps;

import android.content.Context;
import android.net.Uri;

import com.jalsalix.plusgps.model.Gender;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class ShopLinksUtil {

    /**
     * Added as the query parameter sitesrc=runningandroidapp to every shop link.
     */
    public static final String CAMPAIGN_KEY = "sitesrc";
    public static final String CAMPAIGN_CODE = "runningandroidapp";

    // Countries where localized gear websites exist.
    public static final Set<String> localizedCountries = new HashSet<>(Arrays.asList("USA", "GBR", "ESP", "DEU", "FRA",
            "CHN", "KOR", "JPN"));

    private ShopLinksUtil() {

    }

    /**
     * Return the Uri of the online store site. The {@link Uri} contains the campaign string and the
     * specific site for the user's locale and original user's gender.
     * 
     * @param gender
     *            User's gender. If it's {@link Gender#NO_GENDER}, the female site is used
     *            where a localized one exists, else the male site.
     */
    public static Uri getUri(Context context, Gender gender) {
        // The country comes from the default locale; for example, Locale.US gives "USA". A locale
        // without a country gives an empty code, which matches no case and falls back to the
        // generic URLs.
        String isoCountry = Locale.getDefault().getISO3Country();
        int baseUrlId;

        // A null gender matches neither check and gets the male site.
        if (gender == Gender.NO_GENDER) {
            baseUrlId = getNoGenderUrl(isoCountry);
        } else if (gender == Gender.FEMALE) {
            baseUrlId = getLocalizedFemaleUrl(isoCountry);
        } else {
            baseUrlId = getLocalizedMaleUrl(isoCountry);
        }

        // The query parameter is appended to whatever URL the string resource holds.
        Uri.Builder builder = Uri.parse(context.getString(baseUrlId)).buildUpon();
        builder.appendQueryParameter(ShopLinksUtil.CAMPAIGN_KEY, ShopLinksUtil.CAMPAIGN_CODE);
        return builder.build();
    }

    /**
     * Sites without gender, go to the female shop if a localized female homepage exists.
     */
    private static int getNoGenderUrl(String isoCountry) {
        // This set must list the same countries as the switch cases below. A country in the set
        // but missing from a switch falls back to the generic female URL.
        if (localizedCountries.contains(isoCountry)) {
            return getLocalizedFemaleUrl(isoCountry);
        }
        return R.string.gear_url_male;
    }

    private static int getLocalizedFemaleUrl(String isoCountry) {
        // The generic URL is the default for any country not listed below.
        int baseUrlId = R.string.gear_url_female;
        switch (isoCountry) {
        case "USA":
            baseUrlId = R.string.us_gear_url_female;
            break;
        case "GBR":
            baseUrlId = R.string.uk_gear_url_female;
            break;
        case "ESP":
            baseUrlId = R.string.es_gear_url_female;
            break;
        case "DEU":
            baseUrlId = R.string.de_gear_url_female;
            break;
        case "FRA":
            baseUrlId = R.string.fr_gear_url_female;
            break;
        case "CHN":
            baseUrlId = R.string.ch_gear_url_female;
            break;
        case "KOR":
            baseUrlId = R.string.kr_gear_url_female;
            break;
        case "JPN":
            baseUrlId = R.string.jp_gear_url_female;
            break;
        }
        return baseUrlId;
    }

    private static int getLocalizedMaleUrl(String isoCountry) {

        int baseUrlId = R.string.gear_url_male;
        switch (isoCountry) {
        case "USA":
            baseUrlId = R.string.us_gear_url_male;
            break;
        case "GBR":
            baseUrlId = R.string.uk_gear_url_male;
            break;
        case "ESP":
            baseUrlId = R.string.es_gear_url_male;
            break;
        case "DEU":
            baseUrlId = R.string.de_gear_url_male;
            break;
        case "FRA":
            baseUrlId = R.string.fr_gear_url_male;
            break;
        case "CHN":
            baseUrlId = R.string.ch_gear_url_male;
            break;
        case "KOR":
            baseUrlId = R.string.kr_gear_url_male;
            break;
        case "JPN":
            baseUrlId = R.string.jp_gear_url_male;
            break;
        }
        return baseUrlId;
    }

}
