/*
 * Generic single-method contract mapping a T2 argument to a T1 result.
 */
package com.jalsalix.plusgps.util;

public interface Rule<T1, T2> {

    T1 matches(T2 object);

}
