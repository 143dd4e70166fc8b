/*
 * Reports how initialization ended by wrapping an MXError. isOk compares numeric codes with
 * MXError.OK rather than object identity, and getErrorMessage returns the error's string form.
 */
package com.jalsalix.plusgps.motionengine.events;

import com.telnonex.mxae.MXError;

    public class MotionInitializationCompleteEvent extends MotionEvent {
        private MXError result;

        public MotionInitializationCompleteEvent(MXError result) {
            this.result = result;
        }

        @Override
        public MotionEventType getMotionEventType() {
            return MotionEventType.INITIALIZATION_COMPLETE;
        }

        public boolean isOk() {
            // A null result makes this throw NullPointerException, since getCode is called on it
            // directly.
            return result.getCode() == MXError.OK.getCode();
        }

        public String getErrorMessage() {
            return result.toString();
        }
    }
