/*
 * Wraps an operation so it runs under the identity's ticket read lock and, if Apigee rejects the
 * access token, refreshes the ticket and runs the operation once more. The ticket read before the
 * first attempt is passed to refreshAuthenticationTicket as the one that failed.
 */
package com.jalsalix.oneplussdk.net.apigee;

import com.jalsalix.oneplussdk.net.AbstractUserIdentity;
import com.jalsalix.oneplussdk.net.AuthenticationTicket;

class RefreshAuthenticationTicketPolicy implements ExecutionPolicy {

    final AbstractUserIdentity userIdentity;

    RefreshAuthenticationTicketPolicy(AbstractUserIdentity userIdentity) {
        this.userIdentity = userIdentity;
    }

    @Override
    public <Response> NetworkOperationCallable<Response> apply(final NetworkOperationCallable<Response> callable) {
        return new NetworkOperationCallable<Response>() {
            @Override
            public Response call() {
                AuthenticationTicket oldTicket = null;

                try {
                    try {
                        userIdentity.getAuthenticationTicketReadLock().lock();
                        oldTicket = userIdentity.getAuthenticationTicket();

                        return callable.call();
                    } finally {
                        // release the read lock before any refresh of the ticket
                        userIdentity.getAuthenticationTicketReadLock().unlock();
                    }
                } catch (InvalidAccessTokenException e) {
                    // The second attempt runs outside the read lock, and any exception from it,
                    // including another invalid token, propagates.
                    userIdentity.refreshAuthenticationTicket(oldTicket);

                    return callable.call();
                }

            }
        };
    }
}
