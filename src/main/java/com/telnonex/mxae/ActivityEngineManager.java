/*
 * Builds an activity engine by reflection, trying two class names in turn.
 */
package com.telnonex.mxae;

import com.telnonex.support.Logger;

class ActivityEngineManager {
    private static final Logger log = Logger.getLogger(ActivityEngineManager.class);

    /**
     * Each candidate needs a public constructor that takes one Object, which receives
     * engineConfiguration. Any Exception from the first attempt is dropped and the second class is
     * tried; if that fails too, the result is null, so callers must check for it.
     */
    public static ActivityEngine create(Object engineConfiguration) {
        ActivityEngine activityEngine = null;
        try {
            activityEngine = (ActivityEngine) Class.forName("com.telnonex.activityengine.ActivityEngineInstance").getConstructor(new Class[]{Object.class}).newInstance(new Object[]{engineConfiguration});
        } catch (Exception e) {
            try {
                activityEngine = (ActivityEngine) Class.forName("com.telnonex.applications.mxaeservice.ipc.ActivityEngineShim").getConstructor(new Class[]{Object.class}).newInstance(new Object[]{engineConfiguration});
            } catch (Exception e2) {
                activityEngine = null;
            }
        }
        return activityEngine;
    }
}
