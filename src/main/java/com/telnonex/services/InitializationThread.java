package com.telnonex.services;

import unnamed.LocalCore;

/**
 * Runs initializeDevice once the local core is ready, so the MotionServices constructor does not
 * block.
 */
class InitializationThread
extends Thread {
    final MotionServices services;

    InitializationThread(MotionServices services) {
        this.services = services;
    }

    @Override
    public void run() {
        // wait for local core init to complete
        synchronized (LocalCore.LOCK) {
            // An interrupt ends the wait early and initialization goes ahead anyway. Device setup
            // runs while LocalCore.LOCK is held.
            try {
                while (!LocalCore.isInitialized()) {
                    LocalCore.LOCK.wait();
                }
            }
            catch (InterruptedException e) {
                // continue with initialization
            }
            // initialize local core comms state
            services.initializeDevice();
        }
    }
}
