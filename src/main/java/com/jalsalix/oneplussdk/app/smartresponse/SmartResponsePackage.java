/*
 * Holds one parsed smart-response package: its name, location, version, package-level
 * Specification and the SmartFeature list it contains. The constructor requires every value except
 * version to be non-null. The getters return the stored references unchanged, so the feature list
 * is the same instance the caller passed in.
 */
package com.jalsalix.oneplussdk.app.smartresponse;

import java.util.List;

import org.apache.commons.lang3.Validate;

public class SmartResponsePackage {

    private List<SmartFeature> smartFeatures;
    private Specification packageLevelSpecification;
    private String location;
    private String name;
    /**
     * The only constructor argument allowed to be null, so callers of getVersion must handle a
     * null result.
     */
    private String version;

    public SmartResponsePackage(String name, String location, String version, Specification packageLevelSpecification, List<SmartFeature> smartFeatures) {
        Validate.notNull(name, "SmartResponsePackage name cannot be null");
        Validate.notNull(location, "SmartResponsePackage location cannot be null");
        Validate.notNull(packageLevelSpecification, "SmartResponsePackage packageLevelSpecification cannot be null");
        Validate.notNull(smartFeatures, "SmartResponsePackage smartFeatures cannot be null");
        this.name = name;
        this.location = location;
        this.version = version;
        this.packageLevelSpecification = packageLevelSpecification;
        this.smartFeatures = smartFeatures;
    }

    public List<SmartFeature> getSmartFeatures(){
        return smartFeatures;
    }

    public String getName(){
        return name;
    }

    public String getLocation(){
        return location;
    }

    public String getVersion(){
        return version;
    }

    public Specification getPackageLevelSpecification(){
        return packageLevelSpecification;
    }

}
