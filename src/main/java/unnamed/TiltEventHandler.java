/*
 * Turns detector callbacks into controller calls. A tilt angle or a roll event starts one of four
 * repeats, chosen by its sign, but only while the controller is enabled. Level changes set the
 * primary or secondary rate to the level's magnitude. Tilt stop and roll stop stop the matching
 * timer, and they and onRollStart also go through resumeMotionIfIdle. onTiltLeft and onTiltRight
 * turn silent on and off, while onTiltStart, onStable and onUnstable do nothing.
 */
package unnamed;

import com.telnonex.support.Logger;

public class TiltEventHandler implements TiltEventListener {
    private static final Logger LOG = Logger.getLogger(TiltEventHandler.class);

    private TiltController controller = null;

    public TiltEventHandler(TiltController controller) {
        this.controller = controller;
    }

    @Override
    public void onTiltAngle(int value) {
        // A value of 0 starts nothing. A disabled controller ignores angle changes, but the rate
        // updates below still reach it.
        if (this.controller.isEnabled()) {
            if (value > 0) {
                this.controller.startPrimary();
            } else if (value < 0) {
                this.controller.startSecondary();
            }
        }
    }

    @Override
    public void onTiltStop() {
        this.controller.stopPrimaryTimer();
        resumeMotionIfIdle();
    }

    @Override
    public void onRotationAxis(int previousLevel, int currentLevel) {

        // Only the magnitude of the new level matters, so -2 and 2 both give rate 2; a level
        // outside -3..3 falls through without any call.
        switch (currentLevel) {
            case 3:
            case -3:
                this.controller.setPrimaryRate(3);
                break;
            case 2:
            case -2:
                this.controller.setPrimaryRate(2);
                break;
            case 1:
            case -1:
                this.controller.setPrimaryRate(1);
                break;
            case 0:
                this.controller.setPrimaryRate(0);
        }
    }

    @Override
    public void onTiltStart() {
    }

    @Override
    public void onRollEvent(int axis, int value) {
        // Only axis 2 starts a repeat; the detector passes its secondary axis here, and that axis
        // only accepts 2.
        if (axis == 2 && this.controller.isEnabled()) {
            if (value > 0)
                this.controller.startAltPrimary();
            else if (value < 0)
                this.controller.startAltSecondary();
        }
    }

    @Override
    public void onRollStopped(int axis) {
        this.controller.stopAltTimer();
        resumeMotionIfIdle();
    }

    @Override
    public void onStable() {
    }

    @Override
    public void onTiltSample(int axis, int previousLevel, int currentLevel) {



        // Mirrors onRotationAxis but for the secondary rate; the axis argument does not affect the
        // result.
        switch (currentLevel) {
            case 3:
            case -3:
                this.controller.setSecondaryRate(3);
                break;
            case 2:
            case -2:
                this.controller.setSecondaryRate(2);
                break;
            case 1:
            case -1:
                this.controller.setSecondaryRate(1);
                break;
            case 0:
                this.controller.setSecondaryRate(0);
        }
    }

    @Override
    public void onRollStart() {
        resumeMotionIfIdle();
    }

    @Override
    public void onUnstable() {
    }

    @Override
    public void onTiltLeft() {
        this.controller.setSilent(true);
    }

    @Override
    public void onTiltRight() {
        this.controller.setSilent(false);
    }

    /**
     * Turns hold on unless a repeat timer is running.
     */
    private void resumeMotionIfIdle() {
        if (! this.controller.isRunning()) {
            this.controller.setHold(true);
        }
    }
}
