package com.jalsalix.plusgps.model.social;

import java.io.Serializable;

/**
 * The user signed in to a social network, known by the name the network shows.
 */
public class SocialUser implements Serializable {

    private static final long serialVersionUID = -5286711730260914385L;

    private final String name;

    public SocialUser(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
