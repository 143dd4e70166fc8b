/*
 * Content URIs for the partner provider; the sync adapter appends an app id to CONTENT_URI to
 * address one partner row.
 */
package com.jalsalix.plusgps.partner.model;

import android.net.Uri;

/**
 * Model containing the constants required in the ContentProvider
 */
public class PartnerAppSample {

    public static final String AUTHORITY = "com.jalsalix.plusgpschina.partner.model.provider";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    public static final String PARTNER_AUTHORITY = "com.jalsalix.plusgpschina.partner.model.provider/partners";
    public static final Uri CONTENT_URI = Uri.parse("content://" + PARTNER_AUTHORITY);
}
