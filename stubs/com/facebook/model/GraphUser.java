/*
 * Stand-in for com.facebook.model.GraphUser of the Facebook Android SDK 3.x (sign-in service): a
 * user as the Graph API describes one.
 */
package com.facebook.model;

public interface GraphUser {

    String getId();

    String getName();

    String getFirstName();

    String getLastName();
}
