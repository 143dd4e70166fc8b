package com.jalsalix.oneplussdk.net.apigee;

import java.util.concurrent.Callable;

/**
 * A {@link Callable} for network operations.
 *
 * @see Callable
 */
public interface NetworkOperationCallable<V> extends Callable<V> {

    /**
     * Narrows Callable.call() to declare no checked exception, so policies can invoke it directly.
     */
    @Override
    V call();
}
