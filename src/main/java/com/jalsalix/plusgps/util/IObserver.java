package com.jalsalix.plusgps.util;

/**
 * Marks a type whose instances an {@link IObservable} notifies.
 */
public interface IObserver {
}
