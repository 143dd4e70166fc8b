package com.jalsalix.oneplussdk.net.apigee;

/**
 * Builds the request for one network operation; called again for every attempt.
 */
interface RequestBuilder<Request> {

    Request getRequest();
}
