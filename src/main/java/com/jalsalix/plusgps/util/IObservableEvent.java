package com.jalsalix.plusgps.util;

/**
 * One notification, run on each observer in turn.
 */
public interface IObservableEvent<T> {

    void execute(T observer);
}
