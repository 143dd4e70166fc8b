package com.jalsalix.oneplussdk;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * OutBoundInfo is the base for service-bound model data, holding request parameters
 * in insertion order for serialization.
 */
public abstract class OutBoundInfo {

    private Map<String, Object> requestParams = new LinkedHashMap<String, Object>();

    protected Map<String, Object> getRequestParams() {
        return requestParams;
    }

    /**
     * Returns one live view of the values, so later puts show up in it.
     */
    protected List<Collection<Object>> getAllValues() {
        return Collections.singletonList(requestParams.values());
    }

    public Object setValueWithKey(String key, Object value) {
        // A null value is not stored and returns null, so any earlier value for the key stays in
        // place.
        return value == null ? null : requestParams.put(key, value);
    }

    protected Object getValue(String key) {
        return requestParams.get(key);
    }
}
