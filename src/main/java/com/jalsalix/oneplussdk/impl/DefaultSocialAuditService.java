/*
 * Sends one audit request per shared item through the shared client, on behalf of the user
 * identity.
 */
package com.jalsalix.oneplussdk.impl;

import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.OnePlusClient;
import com.jalsalix.oneplussdk.net.impl.AuditShareRequest;
import com.jalsalix.oneplussdk.social.AuditShareItem;
import com.jalsalix.oneplussdk.social.SocialAuditService;

import org.apache.commons.lang3.Validate;

class DefaultSocialAuditService extends BaseService implements SocialAuditService {

    public DefaultSocialAuditService(AbstractUserIdentity userIdentity, OnePlusClient onePlusClient) {
        super(userIdentity, onePlusClient);
        // Both arguments are required; a null one throws NullPointerException from this
        // constructor.
        Validate.notNull(userIdentity, "userIdentity cannot be null");
        Validate.notNull(onePlusClient, "onePlusClient cannot be null");
    }

    @Override
    public void auditShare(AuditShareItem auditShareItem) {
        // A null item throws NullPointerException, and no request is sent.
        Validate.notNull(auditShareItem, " audit cannot be null");
        AuditShareRequest auditShareRequest = new AuditShareRequest(userIdentity, auditShareItem);
        onePlusClient.execute(auditShareRequest);
    }
}
