/*
 * Contract for building the privacy-policy and terms-of-use URIs for a given language and country.
 */
package com.jalsalix.plusgps.agreements;

import android.net.Uri;

public interface AgreementService
{
    Uri getPrivacyUrl(String language, String country);

    Uri getTermsOfUseUrl(String language, String country);
}
