/*
 * A contract for a component that can be started and stopped, and asked whether it is running.
 */
package com.jalsalix.plusgps.preference;

public interface LeaderboardInjector {

    void start();

    void stop();

    boolean isRunning();
}
