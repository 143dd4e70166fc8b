/*
 * Chains two SpecificationBuilders. It first rejects null or blank names and a null or empty
 * condition list. It then asks the required default builder and falls back to the optional
 * vertical builder only when the default returns null.
 */
package com.jalsalix.oneplussdk.app.smartresponse;

import java.text.ParseException;
import java.util.List;

import org.apache.commons.lang3.Validate;

class SpecificationBuilderWrapper implements SpecificationBuilder {

    private SpecificationBuilder defaultSpecificationBuilder;
    /**
     * May be null; in that case a null from the default builder is returned unchanged.
     */
    private SpecificationBuilder verticalSpecificationBuilder;

    public SpecificationBuilderWrapper(SpecificationBuilder defaultSpecificationBuilder, SpecificationBuilder verticalSpecificationBuilder) {
        Validate.notNull(defaultSpecificationBuilder, "defaultSpecificationBuilder cannot be null");
        this.defaultSpecificationBuilder = defaultSpecificationBuilder;
        this.verticalSpecificationBuilder = verticalSpecificationBuilder;
    }

    @Override
    public Specification createSpecification(String specificationType, String requiresDataType, List<SpecificationCondition> specificationConditions) throws ParseException {

        //  Prevent Senseless Combinations
        Validate.notNull(specificationType, "specificationType cannot be null");
        Validate.notNull(requiresDataType,  "requiresDataType cannot be null");
        Validate.notNull(specificationConditions, "specificationConditions cannot be null");
        Validate.notEmpty(specificationConditions, "specificationConditions cannot be empty");
        // trim().length() > 0 makes an all-space value such as "  " fail just like an empty one.
        // These checks throw IllegalArgumentException, while the notNull checks throw
        // NullPointerException, before either builder is called.
        Validate.isTrue(specificationType.trim().length() > 0, "specificationType cannot be blank");
        Validate.isTrue(requiresDataType.trim().length() > 0,  "requiresDataType cannot be blank");

        //  First look for specifications in the default (oneplus sdk)
          Specification specification = defaultSpecificationBuilder.createSpecification(specificationType, requiresDataType, specificationConditions);
          // Example: for a type the default builder does not know, it returns null; if a vertical
          // builder is set, its result, possibly also null, is returned. A non-null default result
          // is returned without consulting the vertical builder.
          return specification == null && verticalSpecificationBuilder != null ? verticalSpecificationBuilder.createSpecification(specificationType, requiresDataType, specificationConditions) : specification;
    }

}
