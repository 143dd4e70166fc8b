/*
 * Maps controller requests onto command codes: the four repeats use 1 to 4, hold on and off use 5
 * and 6, primary and secondary rate use 7 and 8 with the rate as the argument, and silent on and
 * off use 9 and 10. Nothing is buffered or filtered, so repeated calls send repeated events in
 * call order.
 */
package unnamed;

import com.telnonex.support.Logger;

/**
 * Turns each request into one CommandEvent with a fixed code and hands it to the sink. Only the
 * two rate changes carry a non-zero argument.
 */
public class CommandEmitter implements TiltCommandSink {
    private static final Logger LOG = Logger.getLogger(CommandEmitter.class);

    private SensorEventSource sink = null;

    public CommandEmitter(SensorEventSource sink) {
        this.sink = sink;
    }

    @Override
    public void onPrimaryRepeat() {
        sendCommand(1, 0);
    }

    @Override
    public void onSecondaryRepeat() {
        sendCommand(2, 0);
    }

    @Override
    public void onAltPrimaryRepeat() {
        sendCommand(3, 0);
    }

    @Override
    public void onAltSecondaryRepeat() {
        sendCommand(4, 0);
    }

    @Override
    public void onHoldChange(boolean on) {
        if (on) {
            sendCommand(5, 0);
        } else {
            sendCommand(6, 0);
        }
    }

    @Override
    public void onSilentChange(boolean on) {
        if (on) {
            sendCommand(9, 0);
        } else {
            sendCommand(10, 0);
        }
    }

    @Override
    public void onPrimaryRateChange(int value) {
        sendCommand(7, value);
    }

    @Override
    public void onSecondaryRateChange(int value) {
        sendCommand(8, value);
    }

    /**
     * Builds a new event on every call and hands it to the source's register straight away, on the
     * caller's thread.
     */
    void sendCommand(int code, int argument) {
        CommandEvent cmd = new CommandEvent(code, argument);
        this.sink.register(cmd);
    }
}
