/*
 * Singleton entry point for agreement page URIs: each call asks the service factory for its
 * agreement service and passes language and country through unchanged, returning that service's
 * URI.
 */
package com.jalsalix.plusgps.agreements;

import android.net.Uri;

import com.jalsalix.plusgps.NikePlusGPSApplication;
import com.jalsalix.plusgps.nsl.NikeServiceFactory;

/**
 * Provides methods for accessing details required for agreement or user acceptance, such as URLs.
 */
public class AgreementProvider
{
    private static final String TAG = AgreementProvider.class.getSimpleName();

    private NikeServiceFactory nikeServiceFactory;

    public static AgreementProvider getInstance()
    {
        return Holder.sInstance;
    }

    private AgreementProvider()
    {
        nikeServiceFactory = NikeServiceFactory.getInstance(NikePlusGPSApplication.getAppContext());
    }

    public Uri privacyTerms(String lang, String country)
    {
        return nikeServiceFactory.getAgreementService().getPrivacyUrl(lang, country);
    }

    public Uri termsOfUse(String lang, String country)
    {
        return nikeServiceFactory.getAgreementService().getTermsOfUseUrl(lang, country);
    }

    /**
     * Holder idiom: the instance is built only when getInstance first touches Holder, and JVM
     * class initialization makes that construction happen once even across threads.
     */
    private static class Holder
    {
        static volatile AgreementProvider sInstance = new AgreementProvider();
    }
}
