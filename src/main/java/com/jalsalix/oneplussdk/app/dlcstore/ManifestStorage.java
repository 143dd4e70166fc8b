/*
 * Stores manifest info, reporting update and insert success as booleans, and answers update checks
 * by URL and locale.
 */
package com.jalsalix.oneplussdk.app.dlcstore;

public interface ManifestStorage {
    boolean update(ManifestInfo manifestInfo);
    boolean isUpdatesAvailable(String manifestUrl, String locale);
    boolean insert(ManifestInfo manifestInfo);
}
