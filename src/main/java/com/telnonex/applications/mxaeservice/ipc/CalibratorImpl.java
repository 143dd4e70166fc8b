/*
 * Each remote call unwraps its Remoteable arguments, such as the gender or recording type, and
 * forwards them to the local calibrator. Any MXError or Gender result is wrapped for the reply.
 * start and stop make the same call, resetting calibration for the given recording type, while
 * reset clears it without a type. The profile getters and flags pass straight through with no
 * conversion.
 */
package com.telnonex.applications.mxaeservice.ipc;

import com.telnonex.mxae.Calibrator;
import com.telnonex.mxae.Gender;
import com.telnonex.mxae.MXError;
import com.telnonex.support.Logger;

/**
 * Service-side stub over a local Calibrator. Only setInitialCalibration and updateUserProfile turn
 * exceptions into GENERAL_ERROR. Every other method lets exceptions from the calibrator propagate
 * to the binder.
 */
class CalibratorImpl extends Calibrator2.Stub {


    private static final Logger log = Logger.getLogger(CalibratorImpl.class);

    private Calibrator calibrator = null;

    /**
     * Construct a CalibratorImpl.
     * @param calibrator Must not be null. 
     */
    public CalibratorImpl(Calibrator calibrator){
        this.calibrator = calibrator;
        if (this.calibrator == null){
            throw new IllegalArgumentException("CalibratorImpl CONSTRUCTOR: cannot construct with null Calibrator");
        }
    }
    @Override
    public RemoteableMXError setInitialCalibration(int height, int weight, int age,
            RemoteableGender gender) {
        RemoteableMXError retval;
        try {
            // gender.getGender() runs inside the try, so a null gender becomes GENERAL_ERROR
            // rather than an exception. For example, height 180, weight 75 and age 30 with a null
            // gender return GENERAL_ERROR without reaching the calibrator. Errors are not caught
            // by the Exception handler.
            MXError err = calibrator.setInitialCalibration(height, weight, age, gender.getGender());
            retval = new RemoteableMXError(err);
        } catch (Exception e) {
            retval = new RemoteableMXError(MXError.GENERAL_ERROR);
        }
        return retval;
    }

    @Override
    public RemoteableMXError updateUserProfile(int height,
            int weight, int age, RemoteableGender gender) {
        RemoteableMXError retval;
        try {
            // Same handling as setInitialCalibration: any Exception, including one from a null
            // gender, gives GENERAL_ERROR.
            MXError err = calibrator.updateUserProfile(height, weight, age, gender.getGender());
            retval = new RemoteableMXError(err);
        } catch (Exception e) {
            retval = new RemoteableMXError(MXError.GENERAL_ERROR);
        }
        return retval;
    }

    @Override
    public RemoteableMXError calibrate(long currentTimeInMillis, int stepCount) {
        // Not guarded: an exception from the calibrator reaches the binder instead of becoming an
        // error code.
        return new RemoteableMXError(calibrator.calibrate(currentTimeInMillis, stepCount)); 
    }

    @Override
    public RemoteableMXError undoLastCalibration() {
        return new RemoteableMXError(calibrator.undoLastCalibration()); 
    }

    @Override
    public void start(RemoteableRecordingType type) {
        // Makes the same resetCalibration call as stop, so the two have the same effect here. A
        // null type throws NullPointerException.
        calibrator.resetCalibration(type.getRecordingType());
    }

    @Override
    public void stop(RemoteableRecordingType type) {
        calibrator.resetCalibration(type.getRecordingType());
    }

    @Override
    public void reset() {
        calibrator.resetCalibration();
    }

    @Override
    public boolean isCalibrationUndoable(RemoteableRecordingType type) {
        return calibrator.isCalibrationUndoable(type.getRecordingType());
    }

    @Override
    public int getUserHeight() {
        return calibrator.getUserHeight();
    }

    @Override
    public int getUserWeight() {
        return calibrator.getUserWeight();
    }

    @Override
    public int getUserAge() {
        return calibrator.getUserAge();
    }

    @Override
    public RemoteableGender getGender() {
        Gender userGender = calibrator.getUserGender();
        // Whatever the calibrator returns is wrapped without any check on the value.
        return new RemoteableGender(userGender); 
    }

    @Override
    public boolean hasUserProfile() {
        return calibrator.hasUserProfile(); 
    }

    @Override
    public boolean hasBeenCalibrated() {
        return calibrator.hasBeenCalibrated(); 
    }

    @Override
    public long getCalAdjustTimestamp(RemoteableRecordingType type) {
        return calibrator.getCalAdjustTimestamp(type.getRecordingType()); 
    }

}
