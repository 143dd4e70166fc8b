/*
 * Holds a resource's type, name and path, all read-only after construction. The constructor
 * rejects a null for any of the three, so every getter returns a non-null value.
 */
package com.jalsalix.oneplussdk.app.smartresponse;

import org.apache.commons.lang3.Validate;

public class SmartFeatureResource {

    private SmartResourceType type;
    private String name;
    private String path;

    public SmartFeatureResource(SmartResourceType type, String name, String path) {

        // Validate.notNull throws NullPointerException carrying this message, so construction
        // fails before any field is assigned.
        Validate.notNull(type, "SmartFeatureResource type cannot be null");
        Validate.notNull(name, "SmartFeatureResource name cannot be null");
        Validate.notNull(path, "SmartFeatureResource path cannot be null");

        this.type = type;
        this.name = name;
        this.path = path;
    }

    public SmartResourceType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

}
