package com.jalsalix.plusgps.util;

/**
 * Something that keeps observers and notifies them of events.
 */
public interface IObservable<T extends IObserver> {

    void addObserver(T observer);

    void removeObserver(T observer);

    void notifyObservers(IObservableEvent<T> observableEvent);

    int countObservers();
}
