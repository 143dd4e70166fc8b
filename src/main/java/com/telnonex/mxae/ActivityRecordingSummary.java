package com.telnonex.mxae;

/**
 * Summary of a recorded activity
 */
public class ActivityRecordingSummary extends ActivitySummary {

    /** Recording type for this activity */
    public RecordingType type;
    
    /** Recording state for this activity */
    public ActivityRecordState state;

    /** Time offset from GMT in seconds */
    public int offsetFromGmtS;
    
    /** Start time in seconds */
    public double startTimeUtcS;
    
    /** Duration of this activity in seconds */
    public double durationS;
    
    /** Average cadence of this activity */
    public int averageCadence;
    
    /** Pace (seconds per meter) of this activity */
    public double paceSecsPerMeter;
    
    /** Total ascent of this activity in meters */
    public int totalAscentM;
    
    /** Total descent of this activity in meters */
    public int totalDescentM;
    
    /** Calibrated distance of this activity in meters */
    public int calibratedDistanceM;

    /** Minimum elevation encountered during this activity in meters */
    public int minElevationM;
    
    /** Maximum elevation encountered during this activity in meters */
    public int maxElevationM;
    
    /** Start elevation for this activity in meters */
    public int startElevationM;

    /** End elevation for this activity in meters */
    public int endElevationM;

    /** Description for this activity */
    public String description;

    /** Create a new instance with default values */
    public ActivityRecordingSummary() {
       // Min starts at Integer.MAX_VALUE and max at Integer.MIN_VALUE, so any real elevation is no
       // greater than the min and no less than the max. A summary with no elevation data therefore
       // shows min above max rather than two zeros.
       type = RecordingType.NO_TYPE;
       state = ActivityRecordState.NO_STATE;    
       offsetFromGmtS = 0;
       startTimeUtcS = 0;
       durationS = 0;
       averageCadence = 0;
       paceSecsPerMeter = 0;
       totalAscentM = 0;
       totalDescentM = 0;
       calibratedDistanceM = 0;
       startElevationM = 0;
       endElevationM = 0;
       minElevationM = Integer.MAX_VALUE;
       maxElevationM = Integer.MIN_VALUE;
       description = "";
    }

    /**
     * Copies every field, including the inherited ones through super(that), and throws
     * NullPointerException when that is null. The description String is immutable, and
     * RecordingType has only a final int, so sharing these references leaves the two objects
     * independent.
     */
    public ActivityRecordingSummary(ActivityRecordingSummary that) {
        // Must stay the first statement; it copies step count, distance, calories and active time.
        super(that);
        this.type = that.type;
        this.state = that.state;
        this.offsetFromGmtS = that.offsetFromGmtS;
        this.startTimeUtcS = that.startTimeUtcS;
        this.durationS = that.durationS;
        this.averageCadence = that.averageCadence;
        this.paceSecsPerMeter = that.paceSecsPerMeter;
        this.totalAscentM = that.totalAscentM;
        this.totalDescentM = that.totalDescentM;
        this.calibratedDistanceM = that.calibratedDistanceM;
        // Carry the start and end elevation fields into the new object.
        this.startElevationM = that.startElevationM;
        this.endElevationM = that.endElevationM;
        this.minElevationM = that.minElevationM;
        this.maxElevationM = that.maxElevationM;
        this.description = that.description;
    }

    @Override
    public String toString() {
        // Starts with the runtime class name, then one tab-indented line per field; the parent
        // block follows on the first such line.
        StringBuilder sb = new StringBuilder(getClass().getName() + " with: ");
        sb.append("\n\t" + super.toString());
        sb.append("\n\ttype = " + this.type);
        sb.append("\n\tstate = " + this.state);
        sb.append("\n\toffsetFromGmtS = " + this.offsetFromGmtS);
        sb.append("\n\tstartTimeUtcS = " + this.startTimeUtcS);
        sb.append("\n\tdurationS = " + this.durationS);
        sb.append("\n\taverageCadence = " + this.averageCadence);
        sb.append("\n\tpaceMPS = " + this.paceSecsPerMeter);
        sb.append("\n\ttotalAscentM = " + this.totalAscentM);
        sb.append("\n\ttotalDescentM = " + this.totalDescentM);
        sb.append("\n\tcalibratedDistanceM = " + this.calibratedDistanceM);
        sb.append("\n\tstartElevation = " + this.startElevationM);
        sb.append("\n\tendElevationM = " + this.endElevationM);
        sb.append("\n\tminElevationM = " + this.minElevationM);
        sb.append("\n\tmaxElevationM = " + this.maxElevationM);
        return sb.toString();
    }
}
