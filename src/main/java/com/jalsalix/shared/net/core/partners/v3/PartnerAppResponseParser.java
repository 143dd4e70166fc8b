/*
 * Converts a JSON array of partner app entries into a PartnerAppResponse. parseResponse walks the
 * array in order and hands each object to extractPartnerApp. That method reads the keys named in
 * PartnerKey into a PartnerApp.PartnerAppBuilder. Any JSONException from one entry aborts the
 * whole parse. Brand colors go through parseColor before being stored as ints.
 */
package com.jalsalix.shared.net.core.partners.v3;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartnerAppResponseParser implements PartnerKey {
    private static final String TAG = PartnerAppResponseParser.class.getSimpleName();

    public static PartnerAppResponse parseResponse(final JSONArray response) throws JSONException {
        final List<PartnerApp> partnerApps = new ArrayList<>();
        for (int i = 0; i < response.length(); ++i) {
            partnerApps.add(extractPartnerApp(response.getJSONObject(i)));
        }
        return new PartnerAppResponse(partnerApps);
    }

    private static PartnerApp extractPartnerApp(final JSONObject response) throws JSONException {
        final PartnerApp.PartnerAppBuilder builder = new PartnerApp.PartnerAppBuilder();

        // getJSONObject throws when a key is missing, so icons and android are required in every
        // entry; web and ios are optional and left unset when absent.
        final JSONObject jsonIconDimensions = response.getJSONObject(ICON_URL);
        final JSONObject jsonAndroid = response.getJSONObject(ANDROID);
        final JSONObject jsonWeb = response.optJSONObject(WEB);
        final JSONObject jsonIos = response.optJSONObject(IOS);

        // app_id, app_name, app_description, brand_color, user_connected and discovery are
        // required; a missing one throws JSONException.
        builder.setAppId(response.getString(PARTNER_ID));
        builder.setName(response.getString(NAME));
        builder.setDescription(response.getString(DESCRIPTION));
        // Each icon size is looked up independently, so an icons object missing some sizes still
        // parses.
        builder.setIconUrls(jsonIconDimensions.optString(ICON_SIZE_48),
                jsonIconDimensions.optString(ICON_SIZE_64),
                jsonIconDimensions.optString(ICON_SIZE_96),
                jsonIconDimensions.optString(ICON_SIZE_128),
                jsonIconDimensions.optString(ICON_SIZE_192),
                jsonIconDimensions.optString(ICON_SIZE_256),
                jsonIconDimensions.optString(ICON_SIZE_512));
        builder.setBrandcolor(parseColor(response.getString(BRAND_COLOR)));
        builder.setUserConnection(response.getBoolean(USER_CONNECTED));
        builder.setDiscovery(response.getBoolean(DISCOVERY));

        // categories is optional; its elements are added in array order.
        final JSONArray jsonCategories = response.optJSONArray(CATEGORIES);
        if (jsonCategories != null) {
            for (int i = 0; i < jsonCategories.length(); i++) {
                builder.addCategory(jsonCategories.optString(i));
            }
        }

        if (jsonIos != null) {
            builder.setIos(new Ios(jsonIos.optString(URL), jsonIos.optString(APP_STORE_ID)));
        }

        if (jsonAndroid != null) {
            builder.setAndroid(new Android(jsonAndroid.optString(URL),
                    jsonAndroid.optString(APP_PACKAGE),
                    jsonAndroid.optString(CLASS)));
        }

        if (jsonWeb != null) {
            builder.setWeb(new Web(jsonWeb.optString(WEB_CONNECTION_URL), jsonWeb.optString(URL)));
        }
        return builder.build();
    }

    /**
     * Accepts hex written with a 0x prefix by rewriting it to the # form Color.parseColor expects;
     * for example, 0xFF3366 becomes #ff3366. Lowercasing first also catches an uppercase 0X
     * prefix. Color.parseColor throws IllegalArgumentException for a string it cannot read.
     */
    private static int parseColor(final String brandColor) {
        return Color.parseColor(brandColor.toLowerCase().replace("0x", "#"));
    }
}
