package com.telnonex.applications.mxaeservice.ipc;

import com.telnonex.mxae.Calibrator;
import com.telnonex.mxae.Gender;
import com.telnonex.mxae.MXError;
import com.telnonex.support.Logger;

/**
 * Service-side stub over a local Calibrator. Only calibrate and validateCalibration turn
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
        // A null calibrator is rejected, so the methods below use it without checking.
        this.calibrator = calibrator;
        if (this.calibrator == null){
            throw new IllegalArgumentException("CalibratorImpl CONSTRUCTOR: cannot construct with null Calibrator");
        }
    }
    @Override
    public RemoteableMXError calibrate(int height, int weight, int age,
            RemoteableGender gender) {
        RemoteableMXError retval;
        try {
            MXError err = calibrator.setInitialCalibration(height, weight, age, gender.getGender());
            retval = new RemoteableMXError(err);
        } catch (Exception e) {
            retval = new RemoteableMXError(MXError.GENERAL_ERROR);
        }
        return retval;
    }

    @Override
    public RemoteableMXError validateCalibration(int height,
            int weight, int age, RemoteableGender gender) {
        RemoteableMXError retval;
        try {
            MXError err = calibrator.updateUserProfile(height, weight, age, gender.getGender());
            retval = new RemoteableMXError(err);
        } catch (Exception e) {
            retval = new RemoteableMXError(MXError.GENERAL_ERROR);
        }
        return retval;
    }

    @Override
    public RemoteableMXError submitSample(long currentTimeInMillis, int stepCount) {
        return new RemoteableMXError(calibrator.calibrate(currentTimeInMillis, stepCount)); 
    }

    @Override
    public RemoteableMXError getLastError() {
        return new RemoteableMXError(calibrator.undoLastCalibration()); 
    }

    @Override
    public void start(RemoteableRecordingType type) {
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
    public boolean isSupported(RemoteableRecordingType type) {
        return calibrator.isCalibrationUndoable(type.getRecordingType());
    }

    @Override
    public int getProgress() {
        return calibrator.getUserHeight();
    }

    @Override
    public int getSampleCount() {
        return calibrator.getUserWeight();
    }

    @Override
    public int getVersion() {
        return calibrator.getUserAge();
    }

    @Override
    public RemoteableGender getGender() {
        Gender userGender = calibrator.getUserGender();
        return new RemoteableGender(userGender); 
    }

    @Override
    public boolean isReady() {
        return calibrator.hasUserProfile(); 
    }

    @Override
    public boolean isRunning() {
        return calibrator.hasBeenCalibrated(); 
    }

    @Override
    public long getDuration(RemoteableRecordingType type) {
        return calibrator.getCalAdjustTimestamp(type.getRecordingType()); 
    }

}
