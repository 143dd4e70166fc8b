/*
 * Checks the partner-apps contract in both directions: the request spec built for listing partner
 * apps, and the parser that turns a JSON array of app objects into a response. APP is one full app
 * object. The parser tests make variants of it by string replacement, dropping the categories or
 * the ios part or renaming the android key, so each variant differs from the full app in one place
 * only. The tests run under Robolectric because the spec returns an android Uri.
 */
package com.jalsalix.shared.net.core.partners.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;

import com.jalsalix.shared.net.core.RequestSpec;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PartnerAppContractTest {

    /**
     * The base fixture. Each replace() call in the tests must match this text exactly, or the
     * variant silently stays a copy of the full app.
     */
    private static final String APP = "{\"app_id\":\"cardio1\",\"app_name\":\"Cardio\",\"app_description\":\"Heart\","
            + "\"icons\":{\"48\":\"http://i/48.png\",\"512\":\"http://i/512.png\"},\"brand_color\":\"0XFF00AA\","
            + "\"user_connected\":true,\"discovery\":false,\"categories\":[\"RUN\",\"GYM\"],"
            + "\"android\":{\"url\":\"market://cardio\",\"package\":\"com.cardio\",\"class\":\"com.cardio.Main\"},"
            + "\"web\":{\"connect_url\":\"http://c/connect\",\"url\":\"http://c\"},\"ios\":{\"url\":\"\"}}";

    @Test
    public void requestSpecAsksForThePartnerApps() {
        RequestSpec spec = PartnerAppContract.buildGetPartnerAppsRequestSpec("127.0.0.1:8080", "app1", "21",
                "tok", Locale.US, "RUN,GYM");
        Uri uri = spec.getUri();
        // The listing request is expected to use method 0. The host is given without a scheme yet
        // comes out as https, the locale is written as a language tag, and the comma in the
        // categories is percent-encoded as %2C.
        assertEquals(0, spec.getMethod());
        assertEquals("https://127.0.0.1:8080/plus/v3/apps?access_token=tok&locale=en-US&categories=RUN%2CGYM",
                uri.toString());
        assertEquals("app1", spec.getHeaders().get("appId"));
        assertEquals("21", spec.getHeaders().get("APP_VERSION"));
        assertEquals("application/json", spec.getAccept());
    }

    @Test
    public void responseParsesEveryApp() throws Exception {
        PartnerAppResponse response = PartnerAppResponseParser.parseResponse(
                new JSONArray("[" + APP + "," + APP.replace("\"categories\":[\"RUN\",\"GYM\"],", "") + "]"));
        assertEquals(2, response.partnerApps.size());
        PartnerApp app = response.partnerApps.get(0);
        assertEquals("cardio1", app.appId);
        assertEquals("Cardio", app.name);
        // The six-digit string 0XFF00AA must come out as the int 0xFFFF00AA, that is, with a fully
        // opaque alpha byte in front.
        assertEquals(0xFFFF00AA, app.brandColor);
        assertEquals("http://i/512.png", app.icon512);
        // The icons object has no 64 entry, so a missing size is expected to give an empty string,
        // not null.
        assertEquals("", app.icon64);
        assertTrue(app.userConnection);
        assertEquals(Arrays.asList("RUN", "GYM"), app.categories);
        assertEquals("com.cardio", app.android.packageName);
        assertEquals("http://c/connect", app.web.connectUrl);
        assertTrue(response.partnerApps.get(1).categories.isEmpty());
    }

    @Test
    public void appWithoutIosPartLeavesIosUnset() throws Exception {
        PartnerAppResponse response = PartnerAppResponseParser.parseResponse(
                new JSONArray("[" + APP.replace(",\"ios\":{\"url\":\"\"}", "") + "]"));
        assertNull(response.partnerApps.get(0).ios);
        assertEquals("com.cardio", response.partnerApps.get(0).android.packageName);
    }

    @Test
    public void appWithoutAndroidPartFailsTheList() {
        try {
            // Renaming the key leaves the app with no android object, and that one app makes the
            // whole array fail with JSONException instead of being skipped.
            PartnerAppResponseParser.parseResponse(new JSONArray("[" + APP.replace("\"android\"", "\"androidx\"") + "]"));
            fail();
        } catch (JSONException expected) {
        }
    }
}
