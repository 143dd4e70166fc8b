/*
 * Timed app scenarios whose constant names fill the scenario attribute of each metrics record.
 */
package com.jalsalix.plusgps.common.util.metrics;

public enum Scenario {
    APP_LAUNCH, CLICK_GET_STARTED, LOGIN_WITH_CREDENTIALS, HOME_SCREEN, APP_LAUNCH_LOGGED_IN, PROFILE, COACH,
    ACTIVITY, FRIENDS, SELECT_A_FRIEND, CLICK_RUN_BUTTON, SETTINGS, LOGOUT, CHALLENGES;
}
