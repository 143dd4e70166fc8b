/*
 * Receives the initialization result as an MXError, and a termination notice.
 */
package com.telnonex.mxae;

public interface ActivityEngineDelegate {
    void notifyInitialized(MXError error);

    void notifyTerminate();
}
