/*
 * Stand-in for com.facebook.SessionState of the Facebook Android SDK 3.x (sign-in service): the
 * states a Session goes through.
 */
package com.facebook;

public enum SessionState {
    CREATED(false, false),
    OPENED(true, false),
    CLOSED_LOGIN_FAILED(false, true),
    CLOSED(false, true);

    private final boolean opened;
    private final boolean closed;

    SessionState(boolean opened, boolean closed) {
        this.opened = opened;
        this.closed = closed;
    }

    public boolean isOpened() {
        return opened;
    }

    public boolean isClosed() {
        return closed;
    }
}
