/*
 * Pairs the users and posts parsed from one feed response.
 */
package com.jalsalix.shared.net.core.feed.v3.feeds.me;

import java.util.List;

public class UserFeedResponse {

    public final List<User> users;
    public final List<Post> posts;

    public UserFeedResponse(List<User> users, List<Post> posts) {
        this.users = users;
        this.posts = posts;
    }
}
