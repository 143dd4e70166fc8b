package com.jalsalix.plusgps.running.activity;

/**
 * Base for the RoboSpice screens that host fragments (android.app fragments, so the same base as
 * RoboSpiceActivity).
 */
public abstract class RoboSpiceFragmentActivity extends RoboSpiceActivity {
}
