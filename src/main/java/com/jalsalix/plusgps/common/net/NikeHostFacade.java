package com.jalsalix.plusgps.common.net;

import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;

public class NikeHostFacade {

    private NikeHostFacade() { /* prevent instantiation */ }

    public static String getApiHostString(NikeServiceHostConfiguration nikeServiceHostConfiguration) {
        // Uses the active host. If no host was loaded, get() returns null and this throws
        // NullPointerException.
        return nikeServiceHostConfiguration.get().getServerConfig().getApiHost().toString();
    }

    /**
     * The agreement pages (privacy policy, terms of use) of the active host.
     */
    public static String getAgreementHostString(NikeServiceHostConfiguration nikeServiceHostConfiguration) {
        return getApiHostString(nikeServiceHostConfiguration) + "/agreement";
    }

}
