package com.jalsalix.oneplussdk.net.apigee;

/**
 * Decides how a network operation's call is run, for example with a retry.
 */
interface ExecutionPolicy {

    <Response> NetworkOperationCallable<Response> apply(NetworkOperationCallable<Response> callable);
}
