package com.jalsalix.oneplussdk.net.apigee;

/**
 * Thrown on a 401 whose Apigee error is "invalid_token". RefreshAuthenticationTicketPolicy
 * refreshes the ticket and retries once.
 */
class InvalidAccessTokenException extends RuntimeException {

    private static final long serialVersionUID = -1862937417045210593L;
}
