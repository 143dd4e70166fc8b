package com.jalsalix.oneplussdk;

import java.util.List;

/**
 * Generic interface that provides paging of results
 */
public interface Results<T> {

    /**
     * Load more results and update the internal values
     *
     * @return The most recent values
     */
    public List<T> loadMore();

}
