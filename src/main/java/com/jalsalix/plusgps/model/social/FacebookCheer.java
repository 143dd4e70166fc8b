/*
 * The user id and name of one Facebook user who cheered on a shared run. Both values are set only
 * by the constructor. The no-argument constructor leaves them null.
 */
package com.jalsalix.plusgps.model.social;

import java.io.Serializable;

/**
 * A Facebook user who cheered on a shared run.
 */
public class FacebookCheer implements Serializable {

    private static final long serialVersionUID = 2473925087345571205L;

    private String userId;

    private String name;

    public FacebookCheer() {
    }

    public FacebookCheer(String userId, String name) {
        this.userId = userId;
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }
}
