package unnamed;

/**
 * Either multi-value, with up to 10 slots and value MIN_VALUE, or single-value, with no slots and
 * count 0.
 */
public class GestureEvent extends SensorEvent2 implements GestureData
{
    private final int[] values;
    private final int count;
    private final int value;
    
    /**
     * Constructor for a multi-value GestureEvent. 
     * @param count the number of values to copy; at most 10
     * @param values array containing at least {@code count} values. 
     */
    public GestureEvent(int count, int[] values)
    {
        this.count = count;
        // Always 10 slots whatever the count, and slots past count read 0. A count above 10, a
        // negative count, or a shorter source array makes arraycopy throw.
        this.values = new int[10];  // force values to be of the correct size        
        System.arraycopy(values, 0, this.values, 0, count);        
        // MIN_VALUE marks that no single gesture value is set.
        this.value = Integer.MIN_VALUE;
    }

    /**
     * Constructor for a single-value GestureEvent.
     * 
     * @param value value to set.
     */
    public GestureEvent(int value)
    {
        // Empty, so getValueAt throws for any slot in this form.
        this.values = new int[]{};
        this.count = 0;
        this.value = value;
    }
    
    public int getEventType()
    {
        return 2;
    }
    
    /**
     * @return The number of slots set.
     */
    public int getCount()
    {
        return this.count;
    }

    /**
     * @param slot index of the value
     * @return The value stored at this slot
     */
    public int getValueAt(int slot)
    {
        // Valid slots are 0 to 9, even beyond count.
        return this.values[slot];
    }
    
    /** returns the single gesture value */
    public int getGestureValue() {
        return value;
    }
    
    /** Returns the value itself for 1-24, otherwise 0 */
    public static int normalizeSlot(int slot) {
        switch (slot) {
            case 0:
            default:
                return 0;
            case 1: return 1;
            case 2: return 2;
            case 3: return 3;
            case 4: return 4;
            case 5: return 5;
            case 6: return 6;
            case 7: return 7;
            case 8: return 8;
            case 9: return 9;
            case 10: return 10;
            case 11: return 11;
            case 12: return 12;
            case 13: return 13;
            case 14: return 14;
            case 15: return 15;
            case 16: return 16;
            case 17: return 17;
            case 18: return 18;
            case 19: return 19;
            case 20: return 20;
            case 21: return 21;
            case 22: return 22;
            case 23: return 23;
            case 24: return 24;
        }
    }

    /**
     * Like normalizeSlot but also keeps -1; -2 still gives 0.
     */
    public static int normalizeSlotSigned(int slot) {
        switch (slot) {
            case -1: return -1;
            case 0:
            default:
                return 0;
            case 1: return 1;
            case 2: return 2;
            case 3: return 3;
            case 4: return 4;
            case 5: return 5;
            case 6: return 6;
            case 7: return 7;
            case 8: return 8;
            case 9: return 9;
            case 10: return 10;
            case 11: return 11;
            case 12: return 12;
            case 13: return 13;
            case 14: return 14;
            case 15: return 15;
            case 16: return 16;
            case 17: return 17;
            case 18: return 18;
            case 19: return 19;
            case 20: return 20;
            case 21: return 21;
            case 22: return 22;
            case 23: return 23;
            case 24: return 24;
        }
    }

}
