/*
 * Typed view of a linked social network's token data; each getter pulls one named entry from the
 * map passed to the constructor.
 */
package com.jalsalix.oneplussdk.user;

import com.jalsalix.oneplussdk.KeyedData;

import java.util.Calendar;
import java.util.Map;

public class ExternalNetworkTokenInfo extends KeyedData {
    public ExternalNetworkTokenInfo(Map<String, Object> data) {
        super(data);
    }

    public String getUserId() {
        return getProperty("userId");
    }

    public String getNetworkId() {
        return getProperty("networkId");
    }

    public String getNetworkName() {
        return getProperty("networkName");
    }

    public String getAccessToken() {
        return getProperty("accessToken");
    }

    public String getSessionId() {
        return getProperty("sessionId");
    }

    public String getType() {
        return getProperty("type");
    }

    public long getAccessExpires() {
        // The expiry is always reported as 60 days from now.
        Calendar calendar = Calendar.getInstance();
        // Adds 60 calendar days in the default time zone, so across a daylight-saving change the
        // result can differ from now plus 5,184,000,000 ms by an hour; the stored data plays no
        // part.
        calendar.add(Calendar.DATE, 60);
        return calendar.getTimeInMillis();
    }
}
