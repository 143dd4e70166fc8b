/*
 * Stand-in for com.samsung.android.sdk.healthdata.HealthPermissionManager of the Samsung Health
 * data SDK. Its store never connects, so asking for or about permissions fails.
 */
package com.samsung.android.sdk.healthdata;

import java.util.Map;
import java.util.Set;

public class HealthPermissionManager {

    public enum PermissionType {
        WRITE
    }

    public static class PermissionKey {
        private final String dataType;
        private final PermissionType permissionType;

        public PermissionKey(String dataType, PermissionType permissionType) {
            this.dataType = dataType;
            this.permissionType = permissionType;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof PermissionKey && dataType.equals(((PermissionKey) other).dataType)
                    && permissionType == ((PermissionKey) other).permissionType;
        }

        @Override
        public int hashCode() {
            return dataType.hashCode() * 31 + permissionType.hashCode();
        }
    }

    public static class PermissionResult extends HealthResultHolder.BaseResult {
        public PermissionResult(int status) {
            super(status);
        }
    }

    /**
     * The store is dropped: both permission calls always throw IllegalStateException, where the
     * SDK answers them once the store has connected.
     */
    public HealthPermissionManager(HealthDataStore store) {
    }

    public HealthResultHolder<PermissionResult> requestPermissions(Set<PermissionKey> keys) {
        throw new IllegalStateException(HealthDataStore.NOT_CONNECTED);
    }

    public Map<PermissionKey, Boolean> isPermissionAcquired(Set<PermissionKey> keys) {
        throw new IllegalStateException(HealthDataStore.NOT_CONNECTED);
    }
}
