/*
 * Fixed set of recording types keyed by an int code. The constructor is private, so the four
 * constants are the only instances, and fromCode results can be compared with ==.
 */
package unnamed;

public class RecordingType2 {
	public static final RecordingType2 ALL_TYPES = new RecordingType2(0);
	public static final RecordingType2 RUNWALK = new RecordingType2(1);
	public static final RecordingType2 TREADMILL = new RecordingType2(3);
	public static final RecordingType2 NO_TYPE = new RecordingType2(-1);

	private final int code;

	private RecordingType2(int code){
		this.code = code;
	}

	public int getCode(){
		return code;
	}

	/**
	 * Any code other than 0, 1 and 3, such as 2, maps to NO_TYPE.
	 */
	public static RecordingType2 fromCode(int code){
		RecordingType2 type;
		switch (code) {
			case 0:
				type = ALL_TYPES;
				break;
			case 1:
				type = RUNWALK;
				break;
			case 3:
				type = TREADMILL;
				break;
			default:
				type = NO_TYPE;
		}
		return type;
	}

	public final String toString() {
		switch (code) {
			case 0:
				return "ALL TYPES";
			case 1:
				return "RUNWALK";
			case 3:
				return "TREADMILL";
			case -1:
				return "NO TYPE";
			default:
				return "Unknown recording type (" + code + ")";
		}
	}
}
