package com.telnonex.mxae;

/**
 * Known errors from the MX server
 */
public final class MXError {

    /** No error */
    public static final MXError OK = new MXError(0);

    /** A recording was already in progress */
    public static final MXError RECORDING_IN_PROGRESS = new MXError(1);

    /** Requested Item could not be found */
    public static final MXError ITEM_NOT_FOUND = new MXError(2);

    /** Requested recording is not suitable for calibration */
    public static final MXError CALIBRATION_RECORDING_UNSUITABLE = new MXError(3);

    /** Invalid option */
    private static final MXError INVALID_OPTION = new MXError(4);

    /** An unrecoverable error occurred */
    public static final MXError GENERAL_ERROR= new MXError(5);

    /** The calibration cannot be undone */
    public static final MXError CALIBRATION_NOT_UNDOABLE = new MXError(6);

    /** The error code of this MXError */
    private final int error;

    /**
     * The constructor is private, so the seven constants are the only instances, and
     * getErrorFromCode returns these same objects; comparing with == works.
     */
    private MXError(int error) { this.error = error; }

    /**
     * Get the error code value for this MXError
     * @return The error code for this MXError
     */
    public int getCode() { return this.error; }

    /**
     * Get the MXError object with the given error code value
     * @param code The code of the desired MXError object
     * @return The MXError object for the given error code, or GENERAL_ERROR if the code is unknown
     */
    public static MXError getErrorFromCode(final int code) {
        // Negative codes and codes above 6 fall back to GENERAL_ERROR, so the lookup never returns
        // null, and getCode() then reports 5 instead of the original code.
        switch (code) {
            case 0:
                return OK;
            case 1:
                return RECORDING_IN_PROGRESS;
            case 2:
                return ITEM_NOT_FOUND;
            case 3:
                return CALIBRATION_RECORDING_UNSUITABLE;
            case 4:
                return INVALID_OPTION;
            case 5:
                return GENERAL_ERROR;
            case 6:
                return CALIBRATION_NOT_UNDOABLE;
            default:
                return GENERAL_ERROR;
        }
    }

    @Override
    public String toString() {
        // "???" stays only for a code outside 0 to 6, which none of the constants holds.
        String errorName = "???";
        switch(this.getCode()) {
            case 0: errorName = "OK"; break;
            case 1: errorName = "RECORDING_IN_PROGRESS"; break;
            case 2: errorName = "ITEM_NOT_FOUND"; break;
            case 3: errorName = "CALIBRATION_RECORDING_UNSUITABLE"; break;
            case 4: errorName = "INVALID_OPTION"; break;
            case 5: errorName = "GENERAL_ERROR"; break;
            case 6: errorName = "CALIBRATION_NOT_UNDOABLE"; break;
        }
        // super.toString() is the class name and identity hash from Object, so this text differs
        // between runs; only the code and name are stable.
        return super.toString() + " with code=" + this.getCode() + " : " + errorName;
    }
}
