/*
 * Pass-through policy: returns the callable unchanged, so the operation runs once with no
 * wrapping.
 */
package com.jalsalix.oneplussdk.net.apigee;

class NullExecutionPolicy implements ExecutionPolicy {

    @Override
    public <Response> NetworkOperationCallable<Response> apply(final NetworkOperationCallable<Response> callable) {
        return callable;
    }
}
