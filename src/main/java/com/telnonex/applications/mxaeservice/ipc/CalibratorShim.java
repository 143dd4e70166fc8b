package com.telnonex.applications.mxaeservice.ipc;

import android.os.RemoteException;

import com.telnonex.mxae.Calibrator;
import com.telnonex.mxae.Gender;
import com.telnonex.mxae.MXError;
import com.telnonex.mxae.RecordingType;
import com.telnonex.support.Logger;

/**
 * Adapts the Calibrator API onto a Calibrator2 remote interface. Every RemoteException is caught
 * here and turned into a default return value, so callers never see the exception.
 */
class CalibratorShim implements Calibrator {

	@SuppressWarnings("unused")
	private static final Logger logger = Logger.getLogger(CalibratorShim.class);

	private final Calibrator2 calibrator;
	
	/**
	 * The field is assigned first and then checked. A null argument throws, so every other method
	 * can call calibrator without a null check.
	 */
	public CalibratorShim(Calibrator2 calibrator) {
		this.calibrator = calibrator;
		if (this.calibrator == null) {
			throw new IllegalArgumentException("CalibratorShim CONSTRUCTOR: cannot construct with null ICalibrator");
		}
	}
	
	/**
	 * Sets up the initial calibration data. This data is in the form of a user profile describing
	 * user characteristics
	 * 
	 * @param height the users height
	 * @param weight the users weight
	 * @param age the users age
	 * @param gender the gender of the user
	 */
	
	@Override
	public MXError setInitialCalibration(int height, int weight, int age,
			Gender gender) {
		
		// The result stays GENERAL_ERROR when the remote call throws or when it returns no error
		// object.
		MXError result = MXError.GENERAL_ERROR;
		try {
			RemoteableGender remoteableGender = new RemoteableGender(gender);
			if (remoteableGender != null) {
				RemoteableMXError error = calibrator.setInitialCalibration(height, weight, age, remoteableGender);
				// A null reply from the remote side keeps the GENERAL_ERROR default instead of
				// throwing.
				if (error != null) {
					result = error.getError();
				}
			}
		} catch (RemoteException ex) {
			; // will return GENERAL_ERROR
		}
		return result;
	}
	

	/**
	 * Updates the calibration user profile with new user characteristics
	 * 
	 * @param height the users height
	 * @param weight the users weight
	 * @param age the users age
	 * @param gender the gender of the user
	 * 
	 * @return MXError
	 */

	@Override
	public MXError updateUserProfile(int height, int weight, int age,
			Gender gender) {
		
		MXError result = MXError.GENERAL_ERROR;
		try {
			RemoteableGender remoteableGender = new RemoteableGender(gender);
			if (remoteableGender != null) {
				RemoteableMXError error = calibrator.updateUserProfile(height, weight, age, remoteableGender);
				if (error != null) {
					result = error.getError();
				}
			}
		} catch (RemoteException ex) {
			; // will return GENERAL_ERROR
		}
		return result;
	}

	/**
	 * Calibrates at the given timestamp
	 * 
	 * @param timestamp the calibration timestamp
	 * @param type the type of calibration
	 */

	@Override
	public MXError calibrate(long timestamp, int type) {

		MXError result = MXError.GENERAL_ERROR;
		try {
			RemoteableMXError error = calibrator.calibrate(timestamp, type);
			result = error.getError();
		} catch (RemoteException ex) {
			; // will return GENERAL_ERROR
		}
		return result;
	}

	
	/** 
	 * Undo the last calibration action.
	 * 
	 * @return MXError
	 */
	
	@Override
	public MXError undoLastCalibration() {
		
		MXError result = MXError.GENERAL_ERROR;
		try {
			RemoteableMXError error = calibrator.undoLastCalibration();
			result = error.getError();
		} catch (RemoteException ex) {
			; // will return GENERAL_ERROR
		}
		return result;
	}
	
	/**
	 * Returns true if the latest calibration of type can be undone.
	 * 
	 * @return boolean true if the last action can be undone for type
	 */
	
	@Override
	public boolean isCalibrationUndoable(RecordingType type) {
		
		// False is also returned when the remote call fails, so callers cannot tell "not undoable"
		// from "call failed".
		boolean result = false;
		try {
			RemoteableRecordingType remoteableType = new RemoteableRecordingType(type);
			result = calibrator.isCalibrationUndoable(remoteableType);
		} catch (RemoteException ex) {
			; // will return false
		}
		return result;
	}

	/**
	 * Resets the calibration
	 * 
	 * @param type the type of calibration to reset
	 */

	@Override
	public void resetCalibration(RecordingType type) {
		
		// This method returns nothing, so a failed remote call leaves the caller with no sign that
		// the reset did not happen.
		try {
			RemoteableRecordingType remoteableType = new RemoteableRecordingType(type);
			calibrator.stop(remoteableType);
		} catch (RemoteException ex) {
			; // ignored
		}
	}

	/**
	 * Resets the calibration
	 */
	
	@Override
	public void resetCalibration() {

		try {
			calibrator.reset();
		} catch (RemoteException ex) {
			; // ignored
		}
	}
	
	
	/**
	 * Returns the users height
	 * 
	 * @return int. The height
	 */
	
	@Override
	public int getUserHeight() {

		// Zero is returned on remote failure, which looks the same as a real zero.
		int result = 0;
		try {
			result = calibrator.getUserHeight();
		} catch (RemoteException ex) {
			; // will return 0
		}
		return result;
	}
	/**
	 * Returns the users weight
	 *
	 * @return int. The weight
	 */
	
	@Override
	public int getUserWeight() {

		int result = 0;
		try {
			result = calibrator.getUserWeight();
		} catch (RemoteException ex) {
			; // will return 0
		}
		return result;
	}


	/**
	 * Returns the users age
	 *
	 * @return int. The age
	 */
	
	@Override
	public int getUserAge() {

		int result = 0;
		try {
			result = calibrator.getUserAge();
		} catch (RemoteException ex) {
			; // will return 0
		}
		return result;
	}

	/**
	 * Returns the users gender
	 * 
	 * @return Gender
	 */

	@Override
	public Gender getUserGender() {
		// Null is returned on remote failure.
		Gender result = null;
		try {
			result = calibrator.getGender().getGender();
		} catch (RemoteException ex) {
			; // will return null
		}
		return result;
	}

	/**
	 * @return boolean. If true, the user has a profile set
	 */

	@Override
	public boolean hasUserProfile() {

		boolean result = false;
		try {
			result = calibrator.hasUserProfile();
		} catch (RemoteException ex) {
			; // will return false
		}
		return result;
	}
	
	/**
	 * @return boolean. If true, the user has been calibrated
	 */

	@Override
	public boolean hasBeenCalibrated() {

		boolean result = false;
		try {
			result = calibrator.hasBeenCalibrated();
		} catch (RemoteException ex) {
			; // will return false
		}
		return result;
	}

	
	/**
	 * Returns the calibration adjustment timestamp
	 * 
	 * @param type of calibration
	 */

	@Override
	public long getCalAdjustTimestamp(RecordingType type) {

		// Zero is returned on remote failure, which looks the same as a zero timestamp.
		long result = 0;
		try {
			RemoteableRecordingType remoteableType = new RemoteableRecordingType(type);
			result = calibrator.getCalAdjustTimestamp(remoteableType);
		} catch (RemoteException ex) {
			; // will return zero
		}
		return result;
	}


}
