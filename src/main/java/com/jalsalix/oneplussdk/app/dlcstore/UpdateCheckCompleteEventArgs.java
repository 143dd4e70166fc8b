/*
 * Carries the result of an update check: whether updates exist.
 */
package com.jalsalix.oneplussdk.app.dlcstore;

public class UpdateCheckCompleteEventArgs {
    private boolean hasUpdates;

    public UpdateCheckCompleteEventArgs(boolean hasUpdates) {
        this.hasUpdates = hasUpdates;
    }

    public boolean hasUpdates() {
        return hasUpdates;
    }
}
