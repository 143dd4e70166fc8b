/*
 * Names the two stages of an update: downloading and installing.
 */
package com.jalsalix.oneplussdk.app.dlcstore;

public enum UpdateProgressStage {DOWNLOADING,INSTALLING};
