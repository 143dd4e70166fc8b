package com.jalsalix.plusgps.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * A cache that is able to populate itself lazily when the value associated with
 * a key is not present in the cache.
 */
public abstract class SelfPopulatingCache<K,V> implements Cache<K,V> {

    /**
     * A plain HashMap. Reads and writes lock on the map itself.
     */
    private final Map<K,V> map = new HashMap<K,V>();

    @Override
    public V put(K key, V value) {

        synchronized (map) {
            return map.put(key, value);
        }
    }

    /**
     * If the value is not found in the cache, it will then use the load()
     * method to load the cache map with that key
     */
    @Override
    public V get(K key) {

        // if we don't have the value, then get it

        synchronized (map) {
            if (!hasKey(key)) {

                // load runs while holding the map lock, so a slow load blocks puts, removes and
                // clears. A null result is stored too, so the key then counts as present and load is
                // not retried.
                put(key, load(key));
            }

            return map.get(key);
        }
    }

    @Override
    public void clear() {

        synchronized (map) {
            map.clear();
        }
    }

    @Override
    public V remove(K key) {

        synchronized (map) {
            return map.remove(key);
        }
    }

    @Override
    public boolean hasKey(K key) {
        synchronized (map) {
            return map.containsKey(key);
        }
    }

    @Override
    public boolean hasValue(V value) {
        synchronized (map) {
            return map.containsValue(value);
        }
    }

    @Override
    public int size() {
        synchronized (map) {
            return map.size();
        }
    }

    protected abstract V load(K key);
}
