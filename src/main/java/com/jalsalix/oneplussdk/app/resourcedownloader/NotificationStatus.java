/*
 * Records how far post-processing of a stored ticket has gone, saved as text in storage.
 */
package com.jalsalix.oneplussdk.app.resourcedownloader;

enum NotificationStatus {
    UNDEFINED("UNDEFINED"),
    ERROR("ERROR"),
    COMPLETED("COMPLETED");


    private final String status;

    NotificationStatus(String status) {
        this.status = status;
    }

    /**
     * Unrecognized text maps to UNDEFINED, and a null argument throws NullPointerException.
     */
    static NotificationStatus parse(String text) {
        if(text.equals(COMPLETED.toString())) {
            return COMPLETED;
        } else if (text.equals(ERROR.toString())) {
            return ERROR;
        } else {
            return UNDEFINED;
        }
    }

    public String toString() {
        return status;
    }
}
