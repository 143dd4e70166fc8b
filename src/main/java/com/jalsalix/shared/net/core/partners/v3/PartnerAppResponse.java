/*
 * Wraps the list of parsed partner apps; the no-argument constructor gives an empty list, while
 * the other keeps the given list itself.
 */
package com.jalsalix.shared.net.core.partners.v3;

import java.util.ArrayList;
import java.util.List;

public class PartnerAppResponse {
    public final List<PartnerApp> partnerApps;

    public PartnerAppResponse() {
        this.partnerApps = new ArrayList<>();
    }

    public PartnerAppResponse(final List<PartnerApp> partnerApps) {
        this.partnerApps = partnerApps;
    }
}
