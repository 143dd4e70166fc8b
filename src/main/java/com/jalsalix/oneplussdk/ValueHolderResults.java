package com.jalsalix.oneplussdk;

import java.util.List;

/**
 * Super class implementation of Results that holds a list of values.
 * Subclasses implement the loadMore method.
 */
public abstract class ValueHolderResults<T> implements Results<T> {

    private List<T> values;

    public ValueHolderResults(List<T> values) {
        this.values = values;
    }

    /**
     * Always returns the list given at construction. The field is private, so a subclass's
     * loadMore cannot change what this returns.
     */
    public List<T> load() {
        return values;
    }

    /**
     * Load more results and update the internal values
     *
     * @return The most recent values
     */
    @Override
    public abstract List<T> loadMore();
}
