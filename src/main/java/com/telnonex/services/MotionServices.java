/*
 * Connects one LocalCore device to named client listeners, using a 48-slot table of ranked
 * subscription lists to decide who receives each device event. Clients first register by name and
 * then subscribe to slots for step, gesture, raw, orientation, tilt or state-change data;
 * subscribing and cancelling also write matching config values to the device. Device callbacks
 * arrive in deliverAsyncEvent, which queues them through the inherited ConsumerThread deposit, and
 * process later casts each event by type and walks that slot's list in rank order. The constructor
 * starts an InitializationThread, and waitForInitialization blocks on initLock until
 * initializeDevice sets the static flag. The setter methods are the sinks the device calls back
 * during reads such as writeSteps, readSlot and readHistogram, so query methods fill snapshot
 * fields and then copy them out.
 */
package com.telnonex.services;

import com.telnonex.support.ConsumerThread;
import com.telnonex.support.Logger;

import java.util.Hashtable;

import unnamed.ActivityTimeSetter;
import unnamed.AccelBurst;
import unnamed.AsyncEventSink;
import unnamed.AxisSampleListener;
import unnamed.AxisSampleRecord;
import unnamed.CaloriesSetter;
import unnamed.CommandEvent;
import unnamed.DistanceSetter;
import unnamed.GestureEvent;
import unnamed.GestureListener;
import unnamed.HistogramSetter;
import unnamed.LocalCore;
import unnamed.MotionClient;
import unnamed.MotionServicesApi;
import unnamed.MotionSummary;
import unnamed.RawDataListener;
import unnamed.SensorEvent2;
import unnamed.SensorEventSource;
import unnamed.SlotSetter;
import unnamed.StateChangeEvent;
import unnamed.StateChangeListener;
import unnamed.StepCountSetter;
import unnamed.StepDataListener;
import unnamed.StepTable;
import unnamed.StepsSetter;
import unnamed.TiltNRollService;
import unnamed.VersionSetter;

/**
 * The setter interfaces let the device be handed `this` as the destination for read results, which
 * land in the snapshot fields below.
 */
public class MotionServices
extends ConsumerThread
implements AsyncEventSink, MotionServicesApi, ActivityTimeSetter, StepCountSetter, HistogramSetter, CaloriesSetter, DistanceSetter, StepsSetter, VersionSetter, SlotSetter {

    private static final Logger log = Logger.getLogger(MotionServices.class);

    // subscription slots:
    // 0 = step data
    // 1 - 37 = event notifications
    // 38 - 43 = raw data
    // 44 = orientation data
    // 45 = location data (not implemented)
    // 46 = tilt-n-roll
    // 47 = change of state
    public static final int LOCATION = 45;
    /**
     * Raw categories are offsets from this base, so category 0 maps to slot 38 and category 2 maps
     * to slot 40 (RAW_LIGHT).
     */
    public static final int RAW_ACCELEROMETER = 38;
    public static final int RAW_ACCELEROMETER_2 = 39;
    public static final int RAW_LIGHT = 40;
    public static final int RAW_LIGHT_2 = 41;
    public static final int RAW_PROXIMITY = 42;
    public static final int RAW_PROXIMITY_2 = 43;

    /**
     * Created lazily by getInstance; only one instance should exist, because each construction
     * takes over the device callback and starts another initialization thread.
     */
    private static MotionServicesApi instance;
    /**
     * Static flag written by initializeDevice and read by waitForInitialization, both under
     * initLock.
     */
    private static boolean initialized;

    /**
     * Shared device singleton; the constructor installs this object as its callback target.
     */
    private final LocalCore device;
    /**
     * Maps client name to ClientRecord; register refuses a name already present, so names are
     * unique.
     */
    private final Hashtable clients;
    /**
     * One list head per slot, indexed by the numbers in the table above; each list is singly
     * linked in ascending rank and is null when the slot has no subscribers.
     */
    private final Subscription[] subscriptions;

    // snapshot of device data
    private int eventMask;
    /**
     * Slot fields are filled through the SlotSetter callbacks during readSlot and copied out by
     * getSlotData; they keep the values of the last successful read.
     */
    private long slotStartTime;
    private boolean slotAerobic;
    /**
     * Last raw interval passed to notifyOnRaw; restoreNotifications re-sends it, so
     * setSampleInterval changes are not remembered here.
     */
    private int sampleInterval;
    /**
     * Filled by device.writeVersion during initialization; all three still zero is read by
     * getLibraryVersion as "not yet known".
     */
    private int majorVersion, minorVersion, incrementalVersion;
    private int cumulativeSteps, cumulativeDistance, cumulativeCalories;
    private int stepCount, activityTime;
    private int slotSteps, slotDistance, slotTime, slotCalories;
    /**
     * Filled by readHistogram callbacks and returned by getHistogramEntry.
     */
    private int histogramStepCount, histogramCadence;

    /**
     * Guards the initialized flag and carries the wait/notify between initializeDevice and
     * waitForInitialization.
     */
    private static final Object initLock = new Object();

    /**
     * Synchronized so that two concurrent first calls cannot each build an instance.
     */
    public static synchronized MotionServicesApi getInstance() {
        if (instance == null) {
            instance = new MotionServices();
        }
        return instance;
    }

    //
    // Device initialization runs on a background thread;
    // waitForInitialization() blocks until it has finished.
    //

    private MotionServices() {
        super(false, 64, null);

        device = LocalCore.getInstance();
        // Device events from here on go to deliverAsyncEvent, so events can be queued before
        // initialization has finished.
        device.setCallback(this);

        clients = new Hashtable();
        // 48 entries cover slots 0 through 47, matching the loop bound in removeClient.
        subscriptions = new Subscription[48];

        // background thread
        new InitializationThread(this).start();
    }

    //! called by the InitializationThread
    final void initializeDevice() {
        //
        // initialize the device
        //
        if (device.writeConfigByte((byte) -1, 2000) == 0) {
            // Device setup runs only when the first config write returns 0; on any other code the
            // version and time are not sent, but the flag below is still set.
            device.writeVersion(this, 2000);
            // Seconds since the epoch, truncated to int, sent as config 65.
            long time = System.currentTimeMillis() / 1000;
            device.setConfig(65, (int) time, 2000);
        }
        // Setting the flag and notifying under the same lock that waitForInitialization checks
        // under means a waiter cannot miss the notification between its check and its wait.
        synchronized (initLock) {
            initialized = true;
            initLock.notifyAll();
        }
    }

    //
    // Device events are queued by deliverAsyncEvent() and dispatched to the
    // subscribed clients on this thread in process().
    //

    @Override
    public void deliverAsyncEvent(SensorEvent2 event) {
        // Only queues the event; listeners are called later on this consumer thread in process,
        // not on the thread that delivered the event.
        deposit(event);
    }

    // implement ConsumerThread
    @Override
    protected void process(Object value, int priority) {
        final SensorEvent2 event = (SensorEvent2) value;
        // The value from getTimestamp is used here as a message code that selects special handling
        // before any dispatch by type.
        final int index = event.getTimestamp();
        final int id = event.getEventType();

        // Code 33 re-sends the current subscription settings to the device and the event itself is
        // not dispatched.
        if (index == 33) {
            restoreNotifications();
            return;
        }
        // these messages are not dispatched
        if (index == 91 || index == 5) {
            return;
        }
        // dispatch to subscribers by event type
        switch (id) {
            case 1:
                // Only the RAW_ACCELEROMETER slot list receives raw bursts, whatever raw category
                // a client subscribed with.
                dispatchRawData((AccelBurst) event);
                break;
            case 3:
                dispatchStepData((MotionSummary) event);
                break;
            case 2:
                dispatchGestureData((GestureEvent) event);
                break;
            case 4:
                dispatchOrientationData((AxisSampleRecord) event);
                break;
            case 6:
                dispatchTiltData((CommandEvent) event);
                break;
            case 7:
                dispatchStateChange((StateChangeEvent) event);
                break;
        }
    }

    @Override
    public int register(MotionClient listener, String signature) {
        // Returns 0 when the listener is added, 3 when its name is already registered, and 2 for a
        // null listener or a signature other than the fixed one.
        if ("r330d11cF".equals(signature) && (listener != null)) {
            String key = listener.getClientName();
            if (clients.containsKey(key))
                return 3;
            else
                clients.put(key, new ClientRecord(listener));
            return 0;
        }
        return 2;
    }

    public void unregister(MotionClient listener) {
        String key = listener.getClientName();
        // Lookup is by name, so any listener object reporting the same client name removes this
        // record.
        ClientRecord client = (ClientRecord) clients.remove(key);
        if (client != null) {
            // disable this client then remove associated subscriptions
            client.enabled = false;
            removeClient(listener);
        }
        if (clients.isEmpty()) {
        }
    }

    public void setActive(MotionClient listener, boolean enabled) {
        // Only flips the flag; the client's subscriptions keep their places in every list, and
        // dispatch just skips them while disabled.
        ClientRecord client = (ClientRecord) clients.get(listener.getClientName());
        if (client != null) {
            client.enabled = enabled;
        }
    }

    public boolean isSensorSupported(MotionClient listener, int category) {
        // Only categories 0 and 6 are reported as supported; the listener argument is not
        // consulted.
        return ((category == 0) || (category == 6));
    }

    @Override
    public void waitForInitialization() {
        synchronized (initLock) {
            // Returns at once if initialization already finished; otherwise waits once and returns
            // after notifyAll from initializeDevice or an interrupt.
            if (!initialized) {
                try {
                    initLock.wait();
                }
                catch (InterruptedException e) {
                    // interrupted: return without waiting further
                }
            }
        }
    }

    @Override
    public int notifyOnEvent(GestureListener listener, int eventId, int priority, boolean exclusive) {
        int result;
        ClientRecord client = (ClientRecord) clients.get(listener.getClientName());
        if (client != null) {
            // set requested bits in the global config set
            Subscription subscription = new Subscription(client, priority, exclusive);
            // An eventId of -1 subscribes the client to every gesture slot, 1 through 37, and the
            // result is whatever the slot 37 insertion returned.
            if (eventId == -1) {
                result = -1;
                // all event notifications 1 - 37
                for (int i = 1; i <= 37; i++) {
                    result = insertSubscription(subscription, i);
                }
            } else {
                result = insertSubscription(subscription, eventId);
            }
        }
        else {
            result = -1;
        }
        // The device mask is updated only for result 0 (inserted) or 1 (placed behind an exclusive
        // entry), not for a refused duplicate or a second exclusive entry.
        if ((result == 0) || (result == 1)) {
            // For -1, sensorBit returns -1, which sets every mask bit; otherwise one bit is set at
            // position normalizeSlotSigned(eventId) - 1, so a normalized value of 3 sets bit value
            // 4.
            eventMask |= sensorBit(GestureEvent.normalizeSlotSigned(eventId));
            device.setConfig(2, eventMask, 2000);
        }
        return result;
    }

    @Override
    public void cancelNotifyOnEvent(GestureListener listener, int eventId) {
        boolean update = false;
        ClientRecord client = (ClientRecord) clients.get(listener.getClientName());
        // The mask starts as the bits to turn off; for -1 that is every bit.
        int mask = sensorBit(GestureEvent.normalizeSlotSigned(eventId));
        if (client != null) {
            if (eventId == -1) {
                for (int i = 1; i <= 37; i++) {
                    if (subscriptions[i] != null) {
                        mask &= ~(1 << (GestureEvent.normalizeSlotSigned(i) - 1));
                    }
                    removeSubscription(listener, i);
                }
            }
            else {
                // remove subscription for this client
                removeSubscription(listener, eventId);
                // If other clients still subscribe to this slot after removal, its bit is cleared
                // from mask so that it stays on in eventMask.
                if (subscriptions[eventId] != null) {
                    mask &= ~(1 << (GestureEvent.normalizeSlotSigned(eventId) - 1));
                }
            }
            update = true;
        }
        // eventMask is updated even when the client is unknown, but the device only receives the
        // new mask when a registered client was handled.
        eventMask = eventMask & ~mask;
        if (update) {
            device.setConfig(2, eventMask, 2000);
        }
    }

    @Override
    public int notifyOnRaw(RawDataListener listener, int category, int interval, int priority, boolean exclusive) {
        int result;
        if (interval == 0) {
            // A zero interval is refused with 2 before the client is looked up or any state
            // changes.
            result = 2;
        }
        else {
            ClientRecord client = (ClientRecord) clients.get(listener.getClientName());
            // Stored before the client check, so an unknown client or a refused insertion still
            // changes the interval that restoreNotifications will later re-send.
            sampleInterval = interval;
            if (client != null) {
                result = insertSubscription(new Subscription(client, priority, exclusive), category + RAW_ACCELEROMETER);
            }
            else {
                result = -1;
            }
            // Config 1 enables raw streaming and config 64 carries the interval; both are sent
            // only when insertSubscription returns 0.
            if (result == 0) {
                device.setConfig(1, 1, 2000);
                device.setConfig(64, sampleInterval, 2000);
            }
        }
        return result;
    }

    @Override
    public void cancelNotifyOnRaw(RawDataListener listener, int category) {
        if ((ClientRecord) clients.get(listener.getClientName()) != null) {
            removeSubscription(listener, category + RAW_ACCELEROMETER);
        }
        // Raw streaming is switched off once this category's slot has no subscribers left, whether
        // or not the caller was registered.
        if (subscriptions[category + RAW_ACCELEROMETER] == null) {
            device.setConfig(1, 0, 2000);
        }
    }

    @Override
    public void setSampleInterval(MotionClient listener, int category, int interval) {
        if ((ClientRecord) clients.get(listener.getClientName()) != null) {
            // Only changes the device setting, and only for a registered client while the slot has
            // subscribers; sampleInterval is left at its old value.
            if (subscriptions[category + RAW_ACCELEROMETER] != null) {
                device.setConfig(64, interval, 2000);
            }
        }
    }

    @Override
    public int notifyOnSteps(StepDataListener listener, int priority, boolean exclusive) {
        int result;
        ClientRecord client = (ClientRecord) clients.get(listener.getClientName());
        if (client != null) {
            // Step data uses slot 0, and config 4 turns the device's step reporting on and off.
            result = insertSubscription(new Subscription(client, priority, exclusive), 0);
        }
        else {
            result = -1;
        }
        if (result == 0) {
            device.setConfig(4, 1, 2000);
        }
        return result;
    }

    @Override
    public void cancelNotifyOnSteps(StepDataListener listener) {
        if ((ClientRecord) clients.get(listener.getClientName()) != null) {
            removeSubscription(listener, 0);
        }
        if (subscriptions[0] == null) {
            device.setConfig(4, 0, 2000);
        }
    }

    public int notifyOnOrientation(AxisSampleListener listener, int priority, boolean exclusive) {
        int result;
        ClientRecord client = (ClientRecord) clients.get(listener.getClientName());
        if (client != null) {
            // Orientation uses slot 44, switched on and off through config 7.
            result = insertSubscription(new Subscription(client, priority, exclusive),
                                        44);
        }
        else {
            result = -1;
        }
        if (result == 0) {
            device.setConfig(7, 1, 2000);
        }
        return result;
    }

    public int changeOrientationInterval(AxisSampleListener listener, int interval) {
        // The listener is not checked; the interval goes out as config 66 when anyone is
        // subscribed to slot 44, and -1 is returned otherwise.
        if (subscriptions[44] != null) {
            return device.setConfig(66, interval, 2000);
        }
        return -1;
    }

    public void cancelNotifyOnOrientation(AxisSampleListener listener) {
        if ((ClientRecord) clients.get(listener.getClientName()) != null) {
            removeSubscription(listener, 44);
        }
        if (subscriptions[44] == null) {
            device.setConfig(7, 0, 2000);
        }
    }

    public int notifyOnTiltNRoll(SensorEventSource listener, int priority, boolean exclusive) {
        int result;
        ClientRecord client = (ClientRecord) clients.get(listener.getClientName());
        if (client != null) {
            // Tilt-n-roll uses slot 46 and is driven by TiltNRollService instead of a device
            // config value.
            result = insertSubscription(new Subscription(client, priority, exclusive),
                                        46);
        }
        else {
            result = -1;
        }
        if (result == 0) {
            // insertSubscription also returns 0 when it adds to a list that is already non-empty,
            // so start can be called while the service is already running.
            TiltNRollService.getInstance().start();
        }
        return result;
    }

    public void cancelNotifyOnTiltNRoll(SensorEventSource listener) {
        if ((ClientRecord) clients.get(listener.getClientName()) != null) {
            removeSubscription(listener, 46);
        }
        if (subscriptions[46] == null) {
            TiltNRollService.getInstance().stop();
        }
    }

    public int resetTiltNRollBase() {
        // Maps the service's boolean result to 0 for success and 2 for failure; the same mapping
        // is used for setTiltNRollConfiguration.
        return TiltNRollService.getInstance().stopDetection() ? 0 : 2;
    }

    public int setTiltNRollConfiguration(int id, int value) {
        return TiltNRollService.getInstance().setConfigValue(id, value) ? 0 : 2;
    }

    @Override
    public int notifyOnStateChange(StateChangeListener listener, int priority, boolean exclusive) {
        int result;
        ClientRecord client = (ClientRecord) clients.get(listener.getClientName());
        if (client != null) {
            // State changes use slot 47; subscribing sends nothing to the device.
            result = insertSubscription(new Subscription(client, priority, exclusive), 47);
        }
        else {
            result = -1;
        }
        return result;
    }

    @Override
    public void cancelNotifyOnStateChange(StateChangeListener listener) {
        if ((ClientRecord) clients.get(listener.getClientName()) != null) {
            removeSubscription(listener, 47);
        }
        if (subscriptions[47] == null) {
        }
    }

    // private
    // re-sends the active notification settings to the device
    private void restoreNotifications() {
        // Only step reporting, raw accelerometer streaming and the gesture mask are re-sent;
        // orientation (config 7) is not.
        if (subscriptions[0] != null) {
            device.setConfig(4, 1, 2000);
        }
        // Raw streaming is restored only from slot 38 and only once a non-zero interval has been
        // stored.
        if (subscriptions[RAW_ACCELEROMETER] != null && sampleInterval != 0) {
            device.setConfig(64, sampleInterval, 2000);
            device.setConfig(1, 1, 2000);
        }
        device.setConfig(2, eventMask, 2000);
    }

    @Override
    public int resetStepClock() {
        // Returns the device's code for the config-byte command unchanged; resetCumulativeActivity
        // does the same with another command byte.
        return device.writeConfigByte((byte) 32, 2000);
    }

    @Override
    public int resetCumulativeActivity() {
        return device.writeConfigByte((byte) 23, 2000);
    }

    @Override
    public int enableStorageProcessor(boolean enable) {
        return device.setConfig(32, enable ? 1 : 0, 2000);
    }

    @Override
    public int enableStorageProcessorHistogram(boolean enable) {
        return device.setConfig(33, enable ? 1 : 0, 2000);
    }

    public String getLibraryVersion() {
        // Returns null until writeVersion has filled at least one non-zero part; for parts 1, 2
        // and 0 the result is "1.2.0".
        if ((majorVersion == 0) && (minorVersion == 0) && (incrementalVersion == 0)) {
            return null;
        }
        StringBuffer buff = new StringBuffer();
        buff.append(majorVersion);
        buff.append('.');
        buff.append(minorVersion);
        buff.append('.');
        buff.append(incrementalVersion);
        return buff.toString();
    }

    @Override
    public int[] getCumulativeStepData() {
        // Each write call makes the device call back one of the setters below, so the fields are
        // filled before the array is built; return codes are ignored, so a failed read leaves the
        // earlier value in place.
        device.writeSteps(this, 2000);
        device.writeDistance(this, 2000);
        device.writeCalories(this, 2000);
        device.writeStepCount(this, 2000);
        device.writeActivityTime(this, 2000);
        // Order is steps, distance, calories, step count, activity time.
        return new int[] { cumulativeSteps, cumulativeDistance, cumulativeCalories, stepCount, activityTime };
    }

    @Override
    public long[] getSlotData(int slot) {
        // readSlot fills the slot fields through the SlotSetter callbacks; a non-zero result
        // returns six zeros instead of stale values.
        if (device.readSlot(slot, this, 2000) == 0) {
            return new long[] {
                slotSteps,
                slotDistance,
                slotAerobic ? 1 : 0,
                slotTime,
                slotCalories,
                slotStartTime
            };
        }
        return new long[6];
    }

    @Override
    public int getCurrentSlotId() {
        return device.getSlotCount();
    }

    @Override
    public int setCalibrationRowEntry(StepTable table) {
        return device.writeSlotAttrs(table, 2000);
    }

    @Override
    public void resetHistogram() {
        device.resetCounters();
    }

    @Override
    public int[] getHistogramEntry(int row) {
        // The read's return code is ignored; the array holds cadence first and step count second.
        device.readHistogram(this, row, 2000);
        return new int[] { histogramCadence, histogramStepCount };
    }

    public String getDeviceName() {
        String result = device.getName();
        // A null name from the device becomes an empty string, so callers never receive null.
        return (result != null) ? result : "";
    }

    // private
    private void dispatchRawData(AccelBurst data) {
        // iterate over listeners associated with this data type
        Subscription list = subscriptions[RAW_ACCELEROMETER];
        // Walks the ranked list from the head: disabled entries are skipped, and an exclusive
        // entry ends the walk after its own turn even when it is disabled. With ranks 1, 2
        // (exclusive) and 5, only ranks 1 and 2 are reached; the same rule applies in every
        // dispatcher below.
        boolean more = list != null;
        while (more) {
            if (list.client.enabled) {
                ((RawDataListener) list.client.listener).reportRawData(data);
            }
            if ((list.exclusive == false) && (list.next != null)) {
                list = list.next;
            }
            else {
                more = false;
            }
        }
    }

    // private
    private void dispatchStepData(MotionSummary summary) {
        // iterate over listeners associated with this data type
        Subscription list = subscriptions[0];
        boolean more = list != null;
        while (more) {
            if (list.client.enabled) {
                ((StepDataListener) list.client.listener).reportStepData(summary);
            }
            if ((list.exclusive == false) && (list.next != null)) {
                list = list.next;
            }
            else {
                more = false;
            }
        }
    }

    // private
    private void dispatchGestureData(GestureEvent event) {
        // iterate over each sensor in the event and notify listeners
        int count = event.getCount();
        for (int i = 0; i < count; i++) {
            // Each value in the event is used directly as a slot index, and that slot's list is
            // walked on its own.
            int id = event.getValueAt(i);
            Subscription list = subscriptions[id];
            boolean more = list != null;
            // One new event carrying the normalized slot is built per id and passed to every
            // listener of that slot.
            GestureEvent send = new GestureEvent(GestureEvent.normalizeSlot(id));
            while (more) {
                if (list.client.enabled) {
                    ((GestureListener) list.client.listener).reportGestureData(send);
                }
                if ((list.exclusive == false) && (list.next != null)) {
                    list = list.next;
                }
                else {
                    more = false;
                }
            }
        }
    }

    // private
    private void dispatchOrientationData(AxisSampleRecord data) {
        Subscription list = subscriptions[44];
        boolean more = list != null;
        while (more) {
            if (list.client.enabled) {
                ((AxisSampleListener) list.client.listener).reportAxisSample(data);
            }
            if ((list.exclusive == false) && (list.next != null)) {
                list = list.next;
            }
            else {
                more = false;
            }
        }
    }

    // private
    private void dispatchTiltData(CommandEvent event) {
        // iterate over listeners associated with this data type
        Subscription list = subscriptions[46];
        boolean more = list != null;
        while (more) {
            // Tilt listeners receive the command event through their register method.
            if (list.client.enabled) {
                ((SensorEventSource) list.client.listener).register(event);
            }
            if ((list.exclusive == false) && (list.next != null)) {
                list = list.next;
            }
            else {
                more = false;
            }
        }
    }

    // private
    private void dispatchStateChange(StateChangeEvent event) {
        Subscription list = subscriptions[47];
        boolean more = list != null;
        while (more) {
            if (list.client.enabled) {
                ((StateChangeListener) list.client.listener).reportStateChange(event);
            }
            if ((list.exclusive == false) && (list.next != null)) {
                list = list.next;
            }
            else {
                more = false;
            }
        }
    }

    // private
    private int insertSubscription(Subscription subscription, int index) {
        // Returns 0 when inserted, 1 when placed behind an exclusive entry, 4 when the walk
        // reaches an entry of the same client, and 5 when a second exclusive entry would meet an
        // existing one.
        Subscription list = subscriptions[index];
        if (list == null) {
            subscriptions[index] = subscription;
            return 0;
        }
        // walk the list of current subscriptions
        int priority = subscription.rank;
        Subscription previous = null;
        boolean more = true;
        while (more) {
            // if this client already exists then ignore the subscription
            if (list.client == subscription.client) {
                return 4;
            }
            // insert subscription prior to any subscriptions of lower priority
            if (priority <= list.rank) {
                // an exclusive entry keeps its place; a second exclusive one is refused
                if (list.exclusive) {
                    // For a head of rank 3 marked exclusive, a non-exclusive newcomer of rank 1
                    // goes directly behind it and the result is 1.
                    if (subscription.exclusive) {
                        return 5;
                    }
                    subscription.next = list.next;
                    list.next = subscription;
                    return 1;
                }
                // insert at head of list
                if (previous == null) {
                    subscription.next = list;
                    subscriptions[index] = subscription;
                }
                // insert in mid-list
                else {
                    previous.next = subscription;
                    subscription.next = list;
                }
                return 0;
            }
            Subscription next = list.next;
            more = next != null;
            if (more) {
                previous = list;
                list = next;
            }
        }
        // append to end of list
        list.next = subscription;
        return 0;
    }

    // private
    private void removeSubscription(MotionClient client, int index) {
        Subscription list = subscriptions[index];
        // The head is matched by client name and later entries by listener identity; at most one
        // entry is unlinked per call.
        if ((list != null) && list.client.listener.getClientName().equals(client.getClientName())) {
            subscriptions[index] = list.next;
            return;
        }
        while (list != null) {
            Subscription next = list.next;
            if ((next != null) && (next.client.listener == client)) {
                list.next = next.next;
                return;
            }
            list = next;
        }
    }

    // private
    private void removeClient(MotionClient client) {
        // Visits every slot, because a client may hold subscriptions in any of them.
        for (int i = 0; i < 48; i++) {
            // remove if this client subscribed to this notification
            removeSubscription(client, i);
        }
    }

    // private
    private int sensorBit(int id) {
        // Turns a 1-based id into its mask bit, so 1 gives 1 and 5 gives 16; -1 gives -1, which
        // has every bit set.
        return (id != -1) ? 1 << (id - 1) : -1;
    }

    /**
     * The version setters are called back by device.writeVersion during initializeDevice.
     */
    @Override
    public void setMajorVersion(int major) {
        majorVersion = major;
    }

    @Override
    public void setMinorVersion(int minor) {
        minorVersion = minor;
    }

    @Override
    public void setIncrementalVersion(int incremental) {
        incrementalVersion = incremental;
    }

    /**
     * The cumulative, step-count and activity-time setters are filled by the device write calls
     * made in getCumulativeStepData.
     */
    @Override
    public void setCumulativeSteps(int steps) {
        cumulativeSteps = steps;
    }

    @Override
    public void setCumulativeDistance(int distance) {
        cumulativeDistance = distance;
    }

    @Override
    public void setCumulativeCalories(int calories) {
        cumulativeCalories = calories;
    }

    @Override
    public void setStepCount(int steps) {
        stepCount = steps;
    }

    @Override
    public void setActivityTime(int seconds) {
        activityTime = seconds;
    }

    /**
     * The slot setters are called back by device.readSlot inside getSlotData.
     */
    @Override
    public void setSlotSteps(int slotSteps) {
        this.slotSteps = slotSteps;
    }

    @Override
    public void setSlotAerobic(boolean slotAerobic) {
        this.slotAerobic = slotAerobic;
    }

    @Override
    public void setSlotDistance(int slotDistance) {
        this.slotDistance = slotDistance;
    }

    @Override
    public void setSlotTime(int slotTime) {
        this.slotTime = slotTime;
    }

    @Override
    public void setSlotCalories(int slotCalories) {
        this.slotCalories = slotCalories;
    }

    @Override
    public void setSlotStartTime(long slotStartTime) {
        this.slotStartTime = slotStartTime;
    }

    /**
     * The histogram setters are called back by device.readHistogram inside getHistogramEntry.
     */
    @Override
    public void setHistogramStepCount(int histogramStepCount) {
        this.histogramStepCount = histogramStepCount;
    }

    @Override
    public void setHistogramCadence(int histogramCadence) {
        this.histogramCadence = histogramCadence;
    }

    @Override
    public boolean maybeStillStepping() {
        // Reports the device's tracking state directly; no cached field is involved.
        return device.isTracking();
    }

    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////

    static class Subscription {
        /**
         * One ClientRecord is shared by all of a client's subscriptions, so its enabled flag
         * affects every slot at once.
         */
        private final ClientRecord client;
        /**
         * Lower values are placed nearer the head and are dispatched first.
         */
        private final int rank;
        /**
         * An exclusive entry ends the dispatch walk, so entries behind it receive nothing.
         */
        private final boolean exclusive;
        private Subscription next;

        Subscription(ClientRecord client, int rank, boolean exclusive) {
            this.client = client;
            this.rank = rank;
            this.exclusive = exclusive;
        }
    }

    static class ClientRecord {
        private final MotionClient listener;
        /**
         * Starts true; unregister clears it and setActive sets either value.
         */
        private boolean enabled; // enables/disables individual listeners

        ClientRecord(MotionClient listener) {
            this.listener = listener;
            enabled = true;
        }
    }
}
