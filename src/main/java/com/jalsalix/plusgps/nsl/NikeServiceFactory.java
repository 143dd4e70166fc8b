package com.jalsalix.plusgps.nsl;

import android.content.Context;

import com.jalsalix.networking.service.NikeServiceRequest;
import com.jalsalix.plusgps.agreements.AgreementService;
import com.jalsalix.plusgps.agreements.AgreementServiceImpl;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;
import com.jalsalix.plusgps.dao.NslDao;

/**
 * Factory for app services that need to interact with the remote service. Always get a service
 * factory instance using {@link #getInstance(Context)} then retrieve the service you
 * need.
 */
public final class NikeServiceFactory {
    /**
     * Shared by every service this factory creates; each service reads the access token from it
     * per request.
     */
    private final NslDao nslDao;
    private final NikeServiceHostConfiguration nikeServiceHostConfiguration;

    /**
     * Guards creation of sInstance; the null check before it skips locking once the instance
     * exists.
     */
    private static final Object sLock = new Object();
    private static volatile NikeServiceFactory sInstance = null;

    /**
     * Gets the singleton instance of the {@link NikeServiceFactory}.
     *
     * @param context - Context
     * @return An instance of this object.
     */
    public static NikeServiceFactory getInstance(Context context) {
        if (sInstance != null) {
            return sInstance;
        }
        synchronized (sLock) {
            // Checked again under the lock because two threads can both pass the first check, and
            // only the first to enter may construct the instance.
            if (sInstance != null) {
                return sInstance;
            }
            // Only the first caller's context is used; contexts passed on later calls are ignored.
            sInstance = new NikeServiceFactory(context.getApplicationContext());
            return sInstance;
        }
    }

    /**
     * Private constructor for singleton since we access the class statically. We also need to take
     * the application context here so we can maintain reference to the context without leaking the
     * Activity.
     *
     * @param context - The application context.
     */
    private NikeServiceFactory(Context context) {
        // Both dependencies come from their own getInstance methods, given the application
        // context.
        nslDao = NslDao.getInstance(context);
        nikeServiceHostConfiguration = NikeServiceHostConfiguration.getInstance(context);
    }

    /**
     * Gets an {@link ActivitiesServiceImpl} which can execute activities-related requests.
     *
     * @return An {@link ActivitiesServiceImpl} which executes activities-related requests.
     */
    public ActivitiesService getActivitiesService() {
        // Every getter builds a new service instance per call; only the DAO and host configuration
        // are shared. Each Async getter differs from its plain one solely in the request mode.
        return new ActivitiesServiceImpl(nikeServiceHostConfiguration,NikeServiceRequest.ServiceRequestMode.SYNCHRONOUS,nslDao);
    }

    /**
     * Gets an {@link ActivitiesServiceImpl} which can execute an activities-related request
     * asynchronously.
     *
     * @return An {@link ActivitiesServiceImpl} which executes activities-related requests
     * asynchronously.
     */
    public ActivitiesService getActivitiesServiceAsync() {
        return new ActivitiesServiceImpl(nikeServiceHostConfiguration,NikeServiceRequest.ServiceRequestMode.ASYNCHRONOUS,nslDao);
    }

    /**
     * Gets an {@link ProfileServiceImpl} which can execute profile-related requests.
     *
     * @return An {@link ProfileServiceImpl} which executes profile-related requests.
     */
    public ProfileService getProfileService() {
        return new ProfileServiceImpl(nikeServiceHostConfiguration,NikeServiceRequest.ServiceRequestMode.SYNCHRONOUS,nslDao);
    }

    /**
     * Gets an {@link ProfileServiceImpl} which can execute an profile-related request
     * asynchronously.
     *
     * @return An {@link ProfileServiceImpl} which executes profile-related requests
     * asynchronously.
     */
    public ProfileService getProfileServiceAsync() {
        return new ProfileServiceImpl(nikeServiceHostConfiguration,NikeServiceRequest.ServiceRequestMode.ASYNCHRONOUS,nslDao);
    }

    /**
     * Gets an {@link SyncServiceImpl} which can execute synchronization-related requests.
     *
     * @return An {@link SyncServiceImpl} which executes synchronization-related requests.
     */
    public SyncService getSyncService() {
        return new SyncServiceImpl(nikeServiceHostConfiguration, NikeServiceRequest.ServiceRequestMode.SYNCHRONOUS,nslDao);
    }

    /**
     * Gets an {@link SyncServiceImpl} which can execute an synchronization-related request
     * asynchronously.
     *
     * @return An {@link SyncServiceImpl} which executes synchronization-related requests
     * asynchronously.
     */
    public SyncService getSyncServiceAsync() {
        return new SyncServiceImpl(nikeServiceHostConfiguration,NikeServiceRequest.ServiceRequestMode.ASYNCHRONOUS,nslDao);
    }

    /**
     * Gets an {@link TagServiceImpl} which can execute tag-related requests.
     *
     * @return An {@link TagServiceImpl} which executes tag-related requests.
     */
    public TagService getTagService() {
        return new TagServiceImpl(nikeServiceHostConfiguration, NikeServiceRequest.ServiceRequestMode.SYNCHRONOUS,nslDao);
    }

    /**
     * Gets an {@link TagServiceImpl} which can execute an tag-related request
     * asynchronously.
     *
     * @return An {@link TagServiceImpl} which executes tag-related requests
     * asynchronously.
     */
    public TagService getTagServiceAsync() {
        return new TagServiceImpl(nikeServiceHostConfiguration,NikeServiceRequest.ServiceRequestMode.ASYNCHRONOUS,nslDao);
    }

    /**
     * Gets an {@link SocialServiceImpl} which can execute social-related requests.
     *
     * @return An {@link SocialServiceImpl} which executes social-related requests.
     */
    public SocialService getSocialService() {
        return new SocialServiceImpl(nikeServiceHostConfiguration, NikeServiceRequest.ServiceRequestMode.SYNCHRONOUS,nslDao);
    }

    /**
     * Gets an {@link SocialServiceImpl} which can execute an social-related request
     * asynchronously.
     *
     * @return An {@link SocialServiceImpl} which executes social-related requests
     * asynchronously.
     */
    public SocialService getSocialServiceAsync() {
        return new SocialServiceImpl(nikeServiceHostConfiguration,NikeServiceRequest.ServiceRequestMode.ASYNCHRONOUS,nslDao);
    }

    /**
     * Gets an {@link WeatherServiceImpl} which can execute weather-related requests.
     *
     * @return An {@link WeatherServiceImpl} which executes weather-related requests.
     */
    public WeatherService getWeatherService() {
        return new WeatherServiceImpl(nikeServiceHostConfiguration, NikeServiceRequest.ServiceRequestMode.SYNCHRONOUS,nslDao);
    }

    /**
     * Gets an {@link WeatherServiceImpl} which can execute an weather-related request
     * asynchronously.
     *
     * @return An {@link WeatherServiceImpl} which executes weather-related requests
     * asynchronously.
     */
    public WeatherService getWeatherServiceAsync() {
        return new WeatherServiceImpl(nikeServiceHostConfiguration,NikeServiceRequest.ServiceRequestMode.ASYNCHRONOUS,nslDao);
    }

    /**
     * Gets an {@link LatestVersionServiceImpl} which can execute Latest version requests.
     * @return {@link LatestVersionServiceImpl}
     */
    public LatestVersionService getLatestVersionServiceAsync(){
        // No host configuration or DAO is passed, so this service cannot add a token or appid.
        // There is no synchronous variant.
        return new LatestVersionServiceImpl(NikeServiceRequest.ServiceRequestMode.ASYNCHRONOUS);
    }

    /**
     * Gets an {@link AgreementServiceImpl} which builds the agreement page URLs.
     * @return {@link AgreementServiceImpl}
     */
    public AgreementService getAgreementService() {
        return new AgreementServiceImpl(nikeServiceHostConfiguration, NikeServiceRequest.ServiceRequestMode.SYNCHRONOUS);
    }
}
