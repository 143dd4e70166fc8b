/*
 * Each method appends one JSON token and returns the shared builder, so callers can chain a
 * separator onto it. The writer never adds commas itself, so callers must place every comma
 * between members and elements, and it does not check that objects and arrays are balanced.
 */
package com.jalsalix.networking.schema.coach;

import org.json.JSONObject;

/**
 * Appends JSON tokens straight to a StringBuilder so that fields keep the order they are written in.
 */
final class OrderedJsonWriter {

    final StringBuilder builder;

    OrderedJsonWriter(final StringBuilder builder) {
        this.builder = builder;
    }

    StringBuilder writeKey(final String key) {
        return writeString(key).append(':');
    }

    StringBuilder beginObject(final String key) {
        return writeKey(key).append('{');
    }

    StringBuilder beginObject() {
        return builder.append('{');
    }

    StringBuilder endObject() {
        return builder.append('}');
    }

    StringBuilder beginArray(final String key) {
        return writeKey(key).append('[');
    }

    StringBuilder beginArray() {
        return builder.append('[');
    }

    StringBuilder endArray() {
        return builder.append(']');
    }

    /**
     * JSONObject.quote escapes the value and wraps it in double quotes; keys go through the same
     * path via writeKey.
     */
    StringBuilder writeString(final String value) {
        return builder.append(JSONObject.quote(value));
    }

    StringBuilder writeStringField(final String key, final String value) {
        writeKey(key);
        return writeString(value);
    }

    /**
     * Booleans and ints are appended unquoted through StringBuilder.append, so they appear as JSON
     * literals.
     */
    StringBuilder writeBooleanField(final String key, final boolean value) {
        return writeKey(key).append(value);
    }

    StringBuilder writeIntField(final String key, final int value) {
        return writeKey(key).append(value);
    }
}
