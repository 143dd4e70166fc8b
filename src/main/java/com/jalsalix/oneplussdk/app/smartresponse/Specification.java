/*
 * Predicate deciding whether a SmartDataProvider meets some condition.
 */
package com.jalsalix.oneplussdk.app.smartresponse;

public interface Specification {

     boolean isSatisfiedBy(SmartDataProvider item);

}
