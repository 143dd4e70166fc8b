/*
 * Factory contract that builds a Specification from a name, a variable and a condition list.
 */
package com.jalsalix.oneplussdk.app.smartresponse;

import java.text.ParseException;
import java.util.List;

public interface SpecificationBuilder {

    Specification createSpecification(final String name, final String variable, final List<SpecificationCondition> conditions) throws ParseException;

}
