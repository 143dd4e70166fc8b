/*
 * Immutable code-and-argument pair that reports event type 6 and is accepted wherever a
 * DepositableEvent is.
 */
package unnamed;

public class CommandEvent extends SensorEvent2 implements DepositableEvent {

    private final int code;
    private final int argument;

    public CommandEvent(int code, int argument) {
        this.code = code;
        this.argument = argument;
    }

    public int getEventType() {
        return 6;
    }
}
