/*
 * Lists the three kinds a SmartFeatureResource can carry in its type field.
 */
package com.jalsalix.oneplussdk.app.smartresponse;

public enum SmartResourceType {
    FILE,
    RESOURCE,
    DYNAMIC_RESOURCE
}
