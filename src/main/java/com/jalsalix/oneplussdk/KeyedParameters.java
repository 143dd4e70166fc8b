package com.jalsalix.oneplussdk;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.Validate;

public class KeyedParameters {
    /**
     * Package-private so RequestUtils can iterate it directly. Because it is a HashMap, iteration
     * order is not insertion order.
     */
    Map<String, String> parameters = new HashMap<String, String>();

    public KeyedParameters addParameter(String key, String value) {
        // Null keys and values are rejected with NullPointerException. A repeated key replaces the
        // earlier value.
        Validate.notNull(key, "Cannot insert null key into KeyedParameters map.");
        Validate.notNull(value, "Cannot insert null value into KeyedParameters map.");
        this.parameters.put(key, value);
        return this;
    }

    /**
     * Adds a key and a value to the parameters map.
     *
     * @deprecated Please use {@link #addParameter(String, String)}
     * @param key  Key of the parameter.
     * @param value  Value of the parameter.
     * @return This, so chaining is possible.
     */
    @Deprecated
    public KeyedParameters parameter(String key, String value) {
        return addParameter(key, value);
    }

    public String getParameterValue(String key) {
        return parameters.get(key);
    }
}
