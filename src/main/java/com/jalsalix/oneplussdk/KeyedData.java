/*
 * Wraps a string-keyed map in an unmodifiable view and reads values back through typed getters
 * that cast the stored object. Equality and hash code depend only on the wrapped map's contents.
 */
package com.jalsalix.oneplussdk;

import java.util.Collections;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * KeyedData is an unmodifiable map of properties, keyed by string.
 */
public class KeyedData {
    protected Map<String, Object> data;

    /**
     * Leaves data null, so a subclass must assign it before any getter runs or the getter throws
     * NullPointerException.
     */
    protected KeyedData() {
    }

    public KeyedData(Map<String, Object> data) {
        // The wrapper is a view, so changes made through the caller's original map still show up
        // here; a null map throws NullPointerException.
        this.data = Collections.unmodifiableMap(data);
    }

    public String getProperty(String key) {
        // A missing key gives null, but a value of another type throws ClassCastException, for
        // example an Integer stored under the key.
        return (String) data.get(key);
    }

    public Integer getIntegerProperty(String key) {
        return (Integer) data.get(key);
    }

    public Double getDoubleProperty(String key) {
        return (Double) data.get(key);
    }

    public Boolean getBooleanProperty(String key) {
        return (Boolean) data.get(key);
    }

    public Object getObjectProperty(String key) {
        return data.get(key);
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hcb = new HashCodeBuilder();
        hcb.append(this.data);
        return hcb.toHashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        boolean equals = this == obj;
        if (!equals && obj instanceof KeyedData) {
            final KeyedData that = (KeyedData) obj;
            final EqualsBuilder eb = new EqualsBuilder();
            eb.append(this.data, that.data);
            equals = eb.isEquals();
        }
        return equals;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
