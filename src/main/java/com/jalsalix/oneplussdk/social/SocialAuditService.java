package com.jalsalix.oneplussdk.social;

/**
 * One method only, so a small anonymous class is enough to supply it.
 */
public interface SocialAuditService {

    /**
     * Audits a share operation so tracking / auditing can occur for sharing information to external service
     * @param auditShareItem Object containing sharing information
     */
    void auditShare(AuditShareItem auditShareItem);
}
