package com.jalsalix.oneplussdk.net.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the standard parsing of the NSL paginated response when the 'returnObject' is a JSON array.
 *
 * @param <T> The type of the deserialised elements.
 */
public abstract class AbstractNslPaginatedCollectionDeserialiser<T> {

    private static final String JSON_PAGINATED_COLLECTION = "PaginatedCollection";
    private static final String JSON_RETURN_OBJECT = "returnObject";

    /**
     * "PaginatedCollection" is required; a missing one throws JSONException. A "returnObject" that
     * is absent or not an array gives an immutable empty list. Every array element must be a JSON
     * object.
     */
    public List<T> deserialise(final JSONObject paginatedCollection) throws JSONException {
        final JSONObject collection = paginatedCollection.getJSONObject(JSON_PAGINATED_COLLECTION);
        final JSONArray returnObjects = collection.optJSONArray(JSON_RETURN_OBJECT);
        final List<T> results;
        if (returnObjects == null) {
            results = Collections.emptyList();
        } else {
            // Capacity is only an upper bound, since elements for which deserialiseElement returns
            // null are skipped.
            results = new ArrayList<T>(returnObjects.length());
            for (int objectIndex = 0; objectIndex < returnObjects.length(); objectIndex++) {
                final JSONObject jsonObject = returnObjects.getJSONObject(objectIndex);
                final T singleObject = deserialiseElement(jsonObject);
                if (singleObject != null) {
                    results.add(singleObject);
                }
            }
        }
        return results;
    }

    /**
     * Deserialises the individual element of the returned list; return {@code null} to ignore - this can be useful
     * if you need to filter out objects from the collection (e.g., based on validation or special keys)
     *
     * @param object The JSON object from the returned list.
     * @return A single object or {@code null} if you wish to ignore this object and exclude it from the final result.
     */
    protected abstract T deserialiseElement(final JSONObject object);
}
