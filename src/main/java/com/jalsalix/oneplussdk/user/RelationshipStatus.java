package com.jalsalix.oneplussdk.user;

/**
 * A fixed set of four constants naming a relationship state.
 */
public enum RelationshipStatus {
    NONE,
    PENDING,
    PENDING_VIEWER,
    MUTUAL
}
