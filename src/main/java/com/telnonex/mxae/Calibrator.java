package com.telnonex.mxae;

/**
 * User profile and stride calibration of the engine. Height is in centimeters and weight in grams.
 */
public interface Calibrator {
    MXError setInitialCalibration(int height, int weight, int age, Gender gender);

    MXError updateUserProfile(int height, int weight, int age, Gender gender);

    MXError calibrate(long recordingId, int mode);

    MXError undoLastCalibration();

    boolean isCalibrationUndoable(RecordingType type);

    void resetCalibration(RecordingType type);

    void resetCalibration();

    int getUserHeight();

    int getUserWeight();

    int getUserAge();

    Gender getUserGender();

    boolean hasUserProfile();

    boolean hasBeenCalibrated();

    long getCalAdjustTimestamp(RecordingType type);
}
