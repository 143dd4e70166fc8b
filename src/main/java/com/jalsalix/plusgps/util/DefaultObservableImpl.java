/*
 * Keeps a list of observers and runs an event against each one. The copy-on-write list lets
 * observers be added or removed while a notification loop is running.
 */
package com.jalsalix.plusgps.util;

import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultObservableImpl<T extends IObserver> implements IObservable<T> {

    private final CopyOnWriteArrayList<T> observers = new CopyOnWriteArrayList<T>();

    @Override
    public void addObserver(T o) {
        if (o == null) {
            throw new NullPointerException("observer is null");
        }
        // addIfAbsent stores each observer at most once, so adding the same observer twice does
        // not notify it twice.
        observers.addIfAbsent(o);
    }

    @Override
    public void removeObserver(T o) {
        if (o == null) {
            throw new NullPointerException("observer is null");
        }
        for (T observer : observers) {
            if (observer == null || observer == o) {
                observers.remove(observer);
                break;
            }
        }
    }

    @Override
    public void notifyObservers(IObservableEvent<T> observableEvent) {
        // The loop runs over a snapshot of the list, so removing an entry inside it does not
        // throw, and null entries are dropped instead of being notified.
        for (T observer : observers) {
            if (observer == null) {
                observers.remove(observer);
            } else {
                observableEvent.execute(observer);
            }
        }
    }

    @Override
    public synchronized int countObservers() {
        return observers.size();
    }

}
