/*
 * Lists the JSON key names read by PartnerAppResponseParser, which implements this interface so it
 * can use them unqualified. The ICON_SIZE_ keys are looked up inside the icons object, and URL,
 * APP_PACKAGE, APP_STORE_ID and CLASS inside the platform objects.
 */
package com.jalsalix.shared.net.core.partners.v3;

public interface PartnerKey {

    String IOS = "ios";
    String ANDROID = "android";
    String WEB = "web";
    String PARTNER_ID = "app_id";
    String NAME = "app_name";
    String DESCRIPTION = "app_description";
    String ICON_URL = "icons";
    String ICON_SIZE_48 = "48";
    String ICON_SIZE_64 = "64";
    String ICON_SIZE_96 = "96";
    String ICON_SIZE_128 = "128";
    String ICON_SIZE_192 = "192";
    String ICON_SIZE_256 = "256";
    String ICON_SIZE_512 = "512";
    String BRAND_COLOR = "brand_color";
    String URL = "url";
    String APP_PACKAGE = "package";
    String APP_STORE_ID = "app_store_id";
    String CLASS = "class";
    String USER_CONNECTED = "user_connected";
    String WEB_CONNECTION_URL = "connect_url";
    String CATEGORIES = "categories";
    String DISCOVERY = "discovery";
}
