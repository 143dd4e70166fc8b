package com.jalsalix.plusgps.cache;

/**
 * A generic interface for a key-value cache.
 */
public interface Cache<K,V> {

    /**
     * Adds the given value to the cache, mapped to the given key. If any value
     * was already mapped to the given key, its old value is returned.
     * 
     * @return old value mapped to this key
     */
    V put(K key, V value);

    /**
     * Gets the value mapped to the given key from the cache.
     */
    V get(K key);

    /**
     * Clears all the values from the cache.
     */
    void clear();

    /**
     * Removes any associated value for the given key from the cache. Does
     * nothing if none existed.
     * 
     * @return value removed
     */
    V remove(K key);

    /**
     * @return True if the key has an associated value in the cache.
     */
    boolean hasKey(K key);

    /**
     * @return True if the value exists in the cache.
     */
    boolean hasValue(V value);

    /**
     * @return an integer representing the size of the cache
     */
    int size();
}
