/*
 * Enumerates twelve entity kinds, from Photo to ExternalResource, with no extra data.
 */
package com.jalsalix.oneplussdk.social;

public enum CommentEntityType
{

    Photo,

    Video,

    Article,

    Blog,

    Poll,

    Comment,

    Community,

    CustomItem,

    Review,

    User,

    Event,

    ExternalResource;
}
