/*
 * Callbacks for cheer events: a finished post, identified by a long, and a received cheer.
 */
package com.jalsalix.plusgps.social.facebook;

import com.jalsalix.plusgps.util.IObserver;

public interface CheerServiceObserver extends IObserver {
    void onPostComplete(long post);
    void onCheer();
}
