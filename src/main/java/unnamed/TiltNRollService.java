/*
 * Connects the tilt-and-roll logic to the motion service through one shared instance. start
 * subscribes this object to raw samples and builds a TiltNRollDetector from TiltNRollConfig. The
 * detector is wired to a TiltEventHandler that drives a TiltStabilizer holding a CommandEmitter,
 * and commands come back through register to be deposited into the motion service. reportRawData
 * feeds each sample to the detector. start, stop, stopDetection and setConfigValue lock on the
 * instance; reportRawData and register do not.
 */
package unnamed;

import com.telnonex.services.MotionServices;
import com.telnonex.support.Logger;

public class TiltNRollService implements RawDataListener, SensorEventSource {
    private static final Logger LOG = Logger.getLogger(TiltNRollService.class);

    /**
     * Created lazily by getInstance; the private constructor leaves that as the only way to obtain
     * an instance.
     */
    private static TiltNRollService instance = null;

    private MotionServices motionServices;
    /**
     * True between start and stop. stopDetection and setConfigValue check it before touching the
     * detector or controller, because stop nulls them.
     */
    private boolean registered = false;

    private TiltNRollDetector detector = null;
    private TiltController controller = null;

    private TiltNRollService() { }

    public static TiltNRollService getInstance() {
        if (null == instance) {
            instance = new TiltNRollService();
        }

        return instance;
    }

    /**
     * Each start while unregistered subscribes with category 0 and interval 25000, builds a new
     * detector and controller from the current config values, and leaves the detector settling. A
     * second start before stop only sets registered again.
     */
    public void start() {
        synchronized (this) {
            if (!this.registered) {
                this.motionServices = (MotionServices) MotionServices.getInstance();
                this.motionServices.register(this, "r330d11cF");
                this.motionServices.notifyOnRaw(this, 0, 25000, 0, false);

                if (null == this.detector) {
                    this.detector = new TiltNRollDetector();

                    this.detector.setPrimaryAxis(1);
                    // Tilt thresholds take the rollLevel settings (35/70/105 by default), and the
                    // roll thresholds below take the shakeLevel settings (60/120/180).
                    this.detector.setTiltThresholds(TiltNRollConfig.rollLevel1
                                                  , TiltNRollConfig.rollLevel2
                                                  , TiltNRollConfig.rollLevel3);

                    this.detector.setSecondaryAxis(2);
                    this.detector.setRollThresholds(TiltNRollConfig.shakeLevel1
                                                  , TiltNRollConfig.shakeLevel2
                                                  , TiltNRollConfig.shakeLevel3);

                    this.detector.isNeutral(0);

                    // primaryLevelMin becomes the stable sample count and primaryLevelMax the
                    // per-axis tolerance, which by default means 10 samples within 20.
                    this.detector.setStabilityParams(TiltNRollConfig.primaryLevelMin
                                                   , TiltNRollConfig.primaryLevelMax);

                    this.detector.setStabilityDelay(TiltNRollConfig.settleDelay);

                    // The emitter sends its CommandEvents to this object's register, which
                    // deposits them into the motion service.
                    CommandEmitter cmdSink = new CommandEmitter(this);
                    this.controller = new TiltStabilizer(cmdSink);
                    this.controller.setPrimaryDelays(TiltNRollConfig.controllerWindow
                                                      , TiltNRollConfig.controllerRange
                                                      , TiltNRollConfig.controllerCount);

                    this.controller.setSecondaryDelays(TiltNRollConfig.rollWindow
                                                , TiltNRollConfig.rollRange
                                                , TiltNRollConfig.rollCount);

                    // Completes the chain from detector to handler to controller. The listener has
                    // to be set before the pause below, because pause reports onTiltRight.
                    TiltEventHandler eventHandler = new TiltEventHandler(this.controller);
                    this.detector.setListener(eventHandler);
                }

                // pause starts settling because the new detector is not yet running. With default
                // settings, no tilt or roll is classified until the device has held still for 10
                // samples or 5000 ms have passed.
                this.controller.enable();
                this.detector.pause();
            }

            this.registered = true;
        }
    }

    /**
     * Unsubscribes with the same category 0 that start used, then unpauses the detector and
     * disables the controller before dropping all three references. A repeated stop does nothing.
     */
    public void stop() {
        synchronized(this) {
            if (this.registered) {
                this.registered = false;

                this.motionServices.cancelNotifyOnRaw(this, 0);
                this.motionServices.unregister(this);

                this.detector.unpause();
                this.controller.disable();

                this.motionServices = null;
                this.detector = null;
                this.controller = null;
            }
        }
    }

    /**
     * Returns false with no effect when not started. Otherwise the detector drops its base and
     * settles again, reporting onTiltRight.
     */
    public synchronized boolean stopDetection() {
        boolean result;
        if (this.registered) {
            this.detector.stop();
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Writes the value to the static TiltNRollConfig field for the key, so it outlives stop and
     * applies to later starts. While registered, the live detector or controller also gets its
     * whole group again. Unknown keys return false and change nothing. For example, key 14 with
     * value 80 sets rollLevel2 and, if started, gives tilt thresholds of 35/80/105.
     */
    public synchronized boolean setConfigValue(int key, int value) {
        boolean ok = true;

        switch (key) {
            // Keys 1 to 3 resend the primary delay triple.
            case 1:
                TiltNRollConfig.controllerWindow = value;
                if (this.registered) {
                    this.controller.setPrimaryDelays(TiltNRollConfig.controllerWindow
                                                      , TiltNRollConfig.controllerRange
                                                      , TiltNRollConfig.controllerCount);
                }
                break;
            case 2:
                TiltNRollConfig.controllerRange = value;
                if (this.registered) {
                    this.controller.setPrimaryDelays(TiltNRollConfig.controllerWindow
                                                      , TiltNRollConfig.controllerRange
                                                      , TiltNRollConfig.controllerCount);
                }
                break;
            case 3:
                TiltNRollConfig.controllerCount = value;
                if (this.registered) {
                    this.controller.setPrimaryDelays(TiltNRollConfig.controllerWindow
                                                      , TiltNRollConfig.controllerRange
                                                      , TiltNRollConfig.controllerCount);
                }
                break;
            // Keys 4 to 6 resend the secondary delay triple.
            case 4:
                TiltNRollConfig.rollWindow = value;
                if (this.registered) {
                    this.controller.setSecondaryDelays(TiltNRollConfig.rollWindow
                                                , TiltNRollConfig.rollRange
                                                , TiltNRollConfig.rollCount);
                }
                break;
            case 5:
                TiltNRollConfig.rollRange = value;
                if (this.registered) {
                    this.controller.setSecondaryDelays(TiltNRollConfig.rollWindow
                                                , TiltNRollConfig.rollRange
                                                , TiltNRollConfig.rollCount);
                }
                break;
            case 6:
                TiltNRollConfig.rollCount = value;
                if (this.registered) {
                    this.controller.setSecondaryDelays(TiltNRollConfig.rollWindow
                                                , TiltNRollConfig.rollRange
                                                , TiltNRollConfig.rollCount);
                }
                break;
            // Keys 7 to 9 are only stored; no live object is updated.
            case 7:
                TiltNRollConfig.tiltStartAngle = value;
                break;
            case 8:
                TiltNRollConfig.tiltStartOffset = value;
                break;
            case 9:
                TiltNRollConfig.rollStartAngle = value;
                break;
            // Keys 10 and 11 resend the stable count and tolerance pair.
            case 10:
                TiltNRollConfig.primaryLevelMin = value;
                if (this.registered) {
                    this.detector.setStabilityParams(TiltNRollConfig.primaryLevelMin
                                                   , TiltNRollConfig.primaryLevelMax);
                }
                break;
            case 11:
                TiltNRollConfig.primaryLevelMax = value;
                if (this.registered) {
                    this.detector.setStabilityParams(TiltNRollConfig.primaryLevelMin
                                                   , TiltNRollConfig.primaryLevelMax);
                }
                break;
            // Used by the next settle timer to be scheduled; a timer already pending keeps its old
            // delay.
            case 12:
                TiltNRollConfig.settleDelay = value;
                if (this.registered) {
                    this.detector.setStabilityDelay(TiltNRollConfig.settleDelay);
                }
                break;
            // Keys 13 to 15 feed the tilt thresholds despite their rollLevel names.
            case 13:
                TiltNRollConfig.rollLevel1 = value;
                if (this.registered) {
                    this.detector.setTiltThresholds(TiltNRollConfig.rollLevel1
                                                  , TiltNRollConfig.rollLevel2
                                                  , TiltNRollConfig.rollLevel3);
                }
                break;
            case 14:
                TiltNRollConfig.rollLevel2 = value;
                if (this.registered) {
                    this.detector.setTiltThresholds(TiltNRollConfig.rollLevel1
                                                  , TiltNRollConfig.rollLevel2
                                                  , TiltNRollConfig.rollLevel3);
                }
                break;
            case 15:
                TiltNRollConfig.rollLevel3 = value;
                if (this.registered) {
                    this.detector.setTiltThresholds(TiltNRollConfig.rollLevel1
                                                  , TiltNRollConfig.rollLevel2
                                                  , TiltNRollConfig.rollLevel3);
                }
                break;
            // Keys 16 to 18 feed the roll thresholds.
            case 16:
                TiltNRollConfig.shakeLevel1 = value;
                if (this.registered) {
                    this.detector.setRollThresholds(TiltNRollConfig.shakeLevel1
                                                  , TiltNRollConfig.shakeLevel2
                                                  , TiltNRollConfig.shakeLevel3);
                }
                break;
            case 17:
                TiltNRollConfig.shakeLevel2 = value;
                if (this.registered) {
                    this.detector.setRollThresholds(TiltNRollConfig.shakeLevel1
                                                  , TiltNRollConfig.shakeLevel2
                                                  , TiltNRollConfig.shakeLevel3);
                }
                break;
            case 18:
                TiltNRollConfig.shakeLevel3 = value;
                if (this.registered) {
                    this.detector.setRollThresholds(TiltNRollConfig.shakeLevel1
                                                  , TiltNRollConfig.shakeLevel2
                                                  , TiltNRollConfig.shakeLevel3);
                }
                break;
            // Only stored; start always subscribes with interval 25000, not this value.
            case 19:
                TiltNRollConfig.sampleIntervalMs = value;
                break;
            default:
                ok = false;
        }

        return ok;
    }

    /**
     * Runs on whatever thread the motion service delivers from, so every detector callback and
     * controller call happens on that thread too.
     */
    @Override
    public void reportRawData(MotionSample sample) {
        this.detector.processSample(sample);
    }

    @Override
    public String getClientName() {
        return this.getClass().getName();
    }

    /**
     * Receives each CommandEvent from the emitter and passes it unchanged to
     * motionServices.deposit.
     */
    @Override
    public void register(DepositableEvent event) {
        this.motionServices.deposit(event);
    }
}
