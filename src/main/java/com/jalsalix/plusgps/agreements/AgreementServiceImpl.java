/*
 * Builds redirect URIs for agreement documents by parsing the agreement host string from the host
 * configuration and appending a fixed list of query parameters. The two public methods share every
 * parameter except agreementType. The host string is looked up through the facade on every call
 * rather than cached, and the request mode passed in is only stored.
 */
package com.jalsalix.plusgps.agreements;

import android.net.Uri;

import com.jalsalix.networking.service.NikeServiceConstants;
import com.jalsalix.networking.service.NikeServiceRequest;
import com.jalsalix.plusgps.common.net.NikeHostFacade;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;

/**
 * Builds agreement URLs, such as the privacy policy and terms of use redirects.
 */
public class AgreementServiceImpl implements AgreementService
{
    private static final String TAG = AgreementServiceImpl.class.getSimpleName();
    private final NikeServiceHostConfiguration nikeServiceHostConfiguration;
    private final NikeServiceRequest.ServiceRequestMode mode;

    public AgreementServiceImpl(NikeServiceHostConfiguration nikeServiceHostConfiguration, NikeServiceRequest.ServiceRequestMode mode)
    {
        this.nikeServiceHostConfiguration = nikeServiceHostConfiguration;
        this.mode = mode;
    }

    @Override
    public Uri getPrivacyUrl(String language, String country)
    {
        // buildUpon keeps any path or query already in the host string, and each
        // appendQueryParameter call encodes its value and adds it after the previous ones, so
        // language "en" and country "US" give ...&country=US&language=en in that order.
        Uri.Builder builder = Uri.parse(NikeHostFacade.getAgreementHostString(nikeServiceHostConfiguration)).buildUpon();
        builder.appendQueryParameter("uxId", "com.jalsalix.sport.running.droid");
        builder.appendQueryParameter("agreementType", "privacyPolicy");
        builder.appendQueryParameter("country", country);
        builder.appendQueryParameter("language", language);
        builder.appendQueryParameter("mobileStatus", NikeServiceConstants.AGREEMENT_MOBILE_STATUS);
        builder.appendQueryParameter("requestType", "redirect");
        return builder.build();
    }

    @Override
    public Uri getTermsOfUseUrl(String language, String country)
    {
        Uri.Builder builder = Uri.parse(NikeHostFacade.getAgreementHostString(this.nikeServiceHostConfiguration)).buildUpon();
        builder.appendQueryParameter("uxId", "com.jalsalix.sport.running.droid");
        // This value is the only difference from getPrivacyUrl, so a change to any shared
        // parameter has to be made in both methods.
        builder.appendQueryParameter("agreementType", "termsOfUse");
        builder.appendQueryParameter("country", country);
        builder.appendQueryParameter("language", language);
        builder.appendQueryParameter("mobileStatus", NikeServiceConstants.AGREEMENT_MOBILE_STATUS);
        builder.appendQueryParameter("requestType", "redirect");
        return builder.build();
    }
}
