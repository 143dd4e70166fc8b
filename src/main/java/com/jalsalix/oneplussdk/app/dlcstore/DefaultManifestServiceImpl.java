package com.jalsalix.oneplussdk.app.dlcstore;

import com.jalsalix.oneplussdk.net.OnePlusClient;

/**
 * ManifestService that fetches the manifest over the network each time it is asked.
 */
public class DefaultManifestServiceImpl implements ManifestService {

    private final OnePlusClient onePlusClient;

    /**
     * Constructs a default implementation for the manifest service.
     *
     * @param onePlusClient an instance of {@link com.jalsalix.oneplussdk.net.OnePlusClient}
     */
    public DefaultManifestServiceImpl(OnePlusClient onePlusClient) {
        this.onePlusClient = onePlusClient;
    }

    /**
     * Get the manifest info object of type {@link ManifestInfo}
     * @return {@link ManifestInfo} manifest info object
     */
    @Override
    public ManifestInfo getManifestInfo() {
        // A new request on each call. It returns null when the fetch or parse fails.
        return new GetManifestInfoRequest().getManifestInfo();
    }
}
