/*
 * Defines a Binder interface of 83 methods and an abstract stub that serves it by turning each
 * incoming transaction into one call on those methods. A caller writes the interface token and
 * then the arguments into a Parcel in a fixed order and sends a transaction code. Stub.onTransact
 * checks the token, reads the arguments back in the same order, calls the abstract method that a
 * concrete subclass supplies, and writes a no-exception header followed by the result. Parcelable
 * arguments travel behind a presence marker, out and in-out records are written back after the
 * result, and methods that return other remote interfaces send a binder handle instead of data.
 * The transaction codes and the argument order together form the wire contract that every caller
 * must match.
 */
package com.telnonex.applications.mxaeservice.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Each method here is reached through exactly one transaction code in Stub.onTransact. The codes
 * come from the switch cases, not from the order of these declarations, so reordering methods here
 * leaves the wire format unchanged, while renumbering a case breaks every caller that uses the old
 * number.
 */
public interface ActivityStore extends IInterface {

    /**
     * Transaction 74. config comes after a presence marker and is null when that marker is 0.
     * apply is read after config as an int, and any non-zero value means true.
     */
    boolean applyUserConfig(RemoteableUserConfigRecord config, boolean apply);

    /**
     * Transaction 56. The int result goes back to the caller unchanged.
     */
    int deleteRecord(long id);

    /**
     * Transaction 17, in-out. The slot read from the caller is passed here and then written back
     * after the long result, so changes this method makes to it in place reach the caller.
     */
    long deleteSlot(RemoteableSlotRecord slot);

    /**
     * Transaction 18, with the same in-out layout as deleteSlot. Field changes made to slot are
     * sent back after the long result.
     */
    long deleteSlotAt(RemoteableSlotRecord slot);

    /**
     * Transaction 49. Arguments are read in the order id, entryId, type: two longs and then an
     * int.
     */
    long addEntry(long id, long entryId, int type);

    /**
     * Transaction 43. histograms is built with createTypedArray, so each element carries its own
     * marker and may be null. A negative length yields a null array.
     */
    int addHistograms(long id, RemoteableHistogramRecord[] histograms);

    /**
     * Transaction 69. record is null when the caller wrote a 0 presence marker, and it is not
     * written back.
     */
    int addLocation(RemoteableLocationRecord record);

    /**
     * Transaction 42. record may be null, and it is not sent back to the caller.
     */
    int addRecording(RemoteableRecordingRecord record);

    /**
     * Transaction 59. record may be null, and it is not sent back to the caller.
     */
    int addSegment(RemoteableSegmentRecord record);

    /**
     * Transaction 3. It takes no arguments, and the reply carries only the no-exception header.
     */
    void clearAll();

    /**
     * Transaction 5. name can be null if the caller wrote a null string.
     */
    long findIdByName(String name);

    /**
     * Transaction 4. name is read before kind, so callers must write the two strings in that
     * order.
     */
    long findIdByNameAndKind(String name, String kind);

    /**
     * Transaction 83. The byte array is read last, after id, type and offset. It comes through
     * createByteArray, so a negative length gives null. The result is sent as 1 or 0.
     */
    boolean storeBlob(long id, int type, int offset, byte[] data);

    /**
     * Transaction 82. The array returned here is written with writeByteArray, so a null return
     * reaches the caller as null rather than as an empty array.
     */
    byte[] readBlob(long id, int offset);

    /**
     * Transaction 2. It takes no arguments.
     */
    int getCount();

    /**
     * Transaction 20. kind is a single int read from the parcel.
     */
    int getCountForKind(int kind);

    /**
     * Transaction 6. sessionId is a single long read from the parcel.
     */
    int getCountForSession(long sessionId);

    /**
     * Transaction 51. id is read first, then filter.
     */
    long getDurationFor(long id, int filter);

    int getErrorCount();

    int getErrorCountFor(long id);

    /**
     * Transaction 55. flag is decoded from an int, and any non-zero value means true.
     */
    int getFlagFor(long id, boolean flag);

    int getFlags();

    int getFlagsFor(long id);

    /**
     * Transaction 23. The long result goes back as is.
     */
    long getOffsetFor(long id);

    long getLastUpdate();

    long getLastUpdateFor(long id);

    int getKindFor(long id);

    /**
     * Transaction 53. As with every method that returns a remote interface, the result is sent as
     * a strong binder, and a null return becomes a null binder.
     */
    ActivityEngineRemote openSegmentListFor(long id);

    int getRecordCountFor(long id);

    int getStatusFor(long id, int mask);

    int getStateFor(long id);

    int getTotal();

    int getVersion();

    int getVersionFor(long id);

    /**
     * Transaction 80. It reads id, then bit, then mask. Both ints look identical on the wire, so
     * the caller alone keeps them in the right order.
     */
    boolean hasFlag(long id, int bit, int mask);

    /**
     * Transaction 60, out-only. The stub passes a freshly constructed record and copies nothing
     * from the caller into it. After the int result it writes a marker of 1 and the record's
     * fields, so only what this method puts into out reaches the caller.
     */
    int fetchLocation(long id, RemoteableLocationRecord out);

    /**
     * Transaction 15, with the same out-only layout as fetchLocation.
     */
    int fetchSlot(long id, RemoteableSlotRecord out);

    /**
     * Transaction 71, out-only. The boolean result comes before the record that is written back.
     */
    boolean fetchUserConfig(RemoteableUserConfigRecord out);

    boolean isEnabledFor(int flag);

    boolean isFlagSet(long id, int bit);

    boolean isFinished(long id);

    boolean isRunning();

    boolean isSegmentClosed(long id, int flag);

    /**
     * Transaction 48. The method is void, so the reply holds only the no-exception header.
     */
    void setLabel(long id, String label);

    boolean removeUserConfig(RemoteableUserConfigRecord config);

    /**
     * Transaction 27. ids is read with createIntArray after id.
     */
    int removeIds(long id, int[] ids);

    int setErrorCount(long id, int count);

    int setFlags(long id, int flags);

    int setName(long id, String name);

    int setActive(long id, boolean active);

    int setStatus(long id, int status);

    /**
     * Transaction 76. The order is id, then config with its marker, then flag as an int where
     * non-zero means true.
     */
    boolean saveUserConfigFlag(long id, RemoteableUserConfigRecord config, boolean flag);

    int setVersion(long id, int version);

    /**
     * Transaction 22. Five values arrive in the order long, int, long, int, int. Because Java
     * evaluates call arguments left to right, the reads match this parameter order.
     */
    long insertEvent(long id, int type, long now, int state, int flags);

    long insertLocation(RemoteableLocationRecord record);

    /**
     * Transaction 66. The record and its marker are read before index, so the index long follows
     * the record's fields in the parcel.
     */
    long addEntryAt(RemoteableLocationRecord record, long index);

    long insertSlot(RemoteableSlotRecord record);

    /**
     * Transaction 57, with the same layout as addEntryAt: the record first, then the index.
     */
    long insertSlotAt(RemoteableSlotRecord record, long index);

    /**
     * Transaction 13. Both longs are read in parameter order.
     */
    int linkRecords(long id, long else_);

    /**
     * Transaction 24, in-out. id comes first, then the record with its marker. After the boolean
     * result the record is written back if it is non-null.
     */
    boolean updateRecording(long id, RemoteableRecordingRecord record);

    /**
     * Transaction 21, in-out. It reads id (long), entryId (int), startTime and duration (longs),
     * then record with its marker. After the int result it writes record back.
     */
    int updateSlotFull(long id, int entryId, long startTime, long duration, RemoteableSlotRecord record);

    ActivityEngineRemote openSegmentList(long id);

    ActivityEngineRemote openSegmentListRange(long id, long range);

    /**
     * Transaction 10. The reads are id, range, filter: two longs and then an int.
     */
    ActivityEngineRemote openSegmentListFiltered(long id, long range, int filter);

    /**
     * Transaction 44. The returned interface is sent as a binder handle, or as null.
     */
    EmptyRemoteInterface openHistogramStore(long id);

    long getStartTime(long id);

    SessionStoreRemote getSessionStore();

    SessionRemote openSession(long id);

    SessionRemote openSessionFor(long id, int kind, int flags);

    SessionRemote openSessionRange(long id, long range);

    /**
     * Transaction 31. It takes no arguments.
     */
    MetricsStore getMetricsStore();

    MetricsStore openMetrics(int kind);

    MetricsStore openMetricsFlag(int kind, boolean flag);

    MetricsStore openMetricsFor(long id);

    MetricsStore openMetricsKind(long id, int kind);

    /**
     * Transaction 34. id comes before the int array, which may be null if the caller sent a
     * negative length.
     */
    MetricsStore openMetricsForKinds(long id, int[] kinds);

    /**
     * Transaction 30. ids is the only argument.
     */
    MetricsStore openMetricsForIds(int[] ids);

    /**
     * Transaction 52, out-only. The stub creates the record before it reads id, which does not
     * affect the parcel order.
     */
    int fetchSegment(long id, RemoteableSegmentRecord out);

    /**
     * Transaction 25, out-only, laid out like fetchSlot.
     */
    int fetchRecording(long id, RemoteableRecordingRecord out);

    /**
     * Transaction 72. out is a freshly constructed record, not data sent by the caller. It is
     * written back after the boolean result, so the caller receives whatever this method leaves in
     * it.
     */
    boolean saveUserConfig(long id, RemoteableUserConfigRecord out);

    long getServerTime();

    long getTimeOffset(long id);

    /**
     * Transaction 75. id is read first, then config with its marker, and config may be null.
     * config is not written back.
     */
    boolean replaceUserConfig(long id, RemoteableUserConfigRecord config);

    /**
     * Serves ActivityStore over Binder. A concrete subclass implements the interface methods, and
     * incoming remote transactions reach them through onTransact on a Binder thread.
     */
    abstract class Stub extends Binder implements ActivityStore {

        /**
         * Interface token. Every handled case except INTERFACE_TRANSACTION requires the caller to
         * have written this exact string first. It is also the string returned for
         * INTERFACE_TRANSACTION.
         */
        static final String DESCRIPTOR = "com.telnonex.applications.mxaeservice.ipc.IActivityStore";

        /**
         * Returns the stub itself, because the stub is the Binder object that represents this
         * interface.
         */
        @Override
        public IBinder asBinder() { return this; }

        /**
         * Decodes one transaction and returns true once reply is filled; codes it does not handle
         * go to Binder.onTransact. Every handled case follows the same steps: enforceInterface,
         * read the arguments, call the method, writeNoException, write the result. Callers
         * unmarshal the reply in that same order, so changing the order of reads or writes
         * corrupts the request or the reply.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Codes are matched by value, so a caller sending code 9 always reaches
            // openSegmentListRange. Codes other than 1 to 83 and INTERFACE_TRANSACTION fall
            // through to the superclass.
            switch (code) {
                // Boolean results go out as an int, 1 for true and 0 for false, as in every case
                // that returns a boolean.
                case 1: {
                    // enforceInterface reads the token and throws SecurityException if it differs
                    // from DESCRIPTOR. Consuming the token also leaves the parcel positioned at
                    // the first argument.
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isRunning();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getCount();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    clearAll();
                    reply.writeNoException();
                    return true;
                case 4: {
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are evaluated left to right, so the first string read becomes name
                    // and the second becomes kind.
                    long result = findIdByNameAndKind(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case 5: {
                    data.enforceInterface(DESCRIPTOR);
                    long result = findIdByName(data.readString());
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case 6: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getCountForSession(data.readLong());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 7: {
                    data.enforceInterface(DESCRIPTOR);
                    SessionStoreRemote result = getSessionStore();
                    reply.writeNoException();
                    // A null store is sent as a null binder. Otherwise asBinder supplies the
                    // Binder object that stands for the returned interface.
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                }
                case 8: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getTotal();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 9: {
                    data.enforceInterface(DESCRIPTOR);
                    // Left-to-right evaluation maps the first long to id and the second to range.
                    // For example, a caller writing 7 and then 100 triggers
                    // openSegmentListRange(7, 100).
                    ActivityEngineRemote result = openSegmentListRange(data.readLong(), data.readLong());
                    reply.writeNoException();
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                }
                case 10: {
                    data.enforceInterface(DESCRIPTOR);
                    // Three reads in parameter order: id and range as longs, then filter as an
                    // int.
                    ActivityEngineRemote result = openSegmentListFiltered(data.readLong(), data.readLong(), data.readInt());
                    reply.writeNoException();
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                }
                case 11: {
                    data.enforceInterface(DESCRIPTOR);
                    long result = getServerTime();
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case 12: {
                    data.enforceInterface(DESCRIPTOR);
                    long result = getTimeOffset(data.readLong());
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case 13: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = linkRecords(data.readLong(), data.readLong());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 14: {
                    data.enforceInterface(DESCRIPTOR);
                    long result = getLastUpdateFor(data.readLong());
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case 15: {
                    data.enforceInterface(DESCRIPTOR);
                    // Only id comes from the caller in this case, because fetchSlot fills the
                    // record itself.
                    long id = data.readLong();
                    // A fresh record is created for fetchSlot to fill, and nothing from data is
                    // copied into it.
                    RemoteableSlotRecord record = new RemoteableSlotRecord();
                    int result = fetchSlot(id, record);
                    reply.writeNoException();
                    // The return value comes before the record, so the caller reads the int, then
                    // the marker, then the record.
                    reply.writeInt(result);
                    if (record != null) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE tells the record it is being written as a
                        // result, which a Parcelable may use to release resources it no longer
                        // needs.
                        record.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case 16: {
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int of 0 means the caller sent null. Any other value means the
                    // record's fields follow, and CREATOR rebuilds the record from them.
                    RemoteableSlotRecord input = data.readInt() != 0
                            ? RemoteableSlotRecord.CREATOR.createFromParcel(data) : null;
                    // insertSlot receives the rebuilt record, or null when the marker was 0.
                    // Unlike deleteSlot, the record is not written back.
                    long result = insertSlot(input);
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case 17: {
                    data.enforceInterface(DESCRIPTOR);
                    RemoteableSlotRecord input = data.readInt() != 0
                            ? RemoteableSlotRecord.CREATOR.createFromParcel(data) : null;
                    // deleteSlot may modify input in place, and the writes below return those
                    // changes.
                    long result = deleteSlot(input);
                    reply.writeNoException();
                    reply.writeLong(result);
                    // In-out parameter: the same object read from data is written back after the
                    // result. A null input yields a 0 marker and no record fields.
                    if (input != null) {
                        reply.writeInt(1);
                        input.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case 18: {
                    data.enforceInterface(DESCRIPTOR);
                    RemoteableSlotRecord input = data.readInt() != 0
                            ? RemoteableSlotRecord.CREATOR.createFromParcel(data) : null;
                    long result = deleteSlotAt(input);
                    reply.writeNoException();
                    reply.writeLong(result);
                    if (input != null) {
                        reply.writeInt(1);
                        input.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case 19: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getFlags();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 20: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getCountForKind(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 21: {
                    data.enforceInterface(DESCRIPTOR);
                    long id = data.readLong();
                    // entryId is an int on the wire, while startTime and duration are longs. The
                    // read widths must match what the caller wrote; writing entryId as a long
                    // would shift every later read by four bytes.
                    int entryId = data.readInt();
                    long startTime = data.readLong();
                    long duration = data.readLong();
                    // The record comes last, after the four scalar arguments.
                    RemoteableSlotRecord record = data.readInt() != 0
                            ? RemoteableSlotRecord.CREATOR.createFromParcel(data) : null;
                    int result = updateSlotFull(id, entryId, startTime, duration, record);
                    reply.writeNoException();
                    reply.writeInt(result);
                    if (record != null) {
                        reply.writeInt(1);
                        record.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case 22: {
                    data.enforceInterface(DESCRIPTOR);
                    // Five reads in one call: long, int, long, int, int. They match insertEvent's
                    // parameters in order because argument expressions are evaluated left to
                    // right.
                    long result = insertEvent(data.readLong(), data.readInt(), data.readLong(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case 23: {
                    data.enforceInterface(DESCRIPTOR);
                    long result = getOffsetFor(data.readLong());
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case 24: {
                    data.enforceInterface(DESCRIPTOR);
                    long id = data.readLong();
                    RemoteableRecordingRecord record = data.readInt() != 0
                            ? RemoteableRecordingRecord.CREATOR.createFromParcel(data) : null;
                    // updateRecording may modify record, and the changes are returned after the
                    // boolean.
                    boolean result = updateRecording(id, record);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    if (record != null) {
                        reply.writeInt(1);
                        record.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case 25: {
                    data.enforceInterface(DESCRIPTOR);
                    long id = data.readLong();
                    // Out-only record: it is created here rather than read from data.
                    RemoteableRecordingRecord record = new RemoteableRecordingRecord();
                    int result = fetchRecording(id, record);
                    reply.writeNoException();
                    reply.writeInt(result);
                    if (record != null) {
                        reply.writeInt(1);
                        record.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case 26: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = setStatus(data.readLong(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 27: {
                    data.enforceInterface(DESCRIPTOR);
                    // createIntArray reads a length and then that many ints. A negative length
                    // gives null, which removeIds then receives.
                    int result = removeIds(data.readLong(), data.createIntArray());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 28: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getRecordCountFor(data.readLong());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 29: {
                    data.enforceInterface(DESCRIPTOR);
                    MetricsStore result = openMetrics(data.readInt());
                    reply.writeNoException();
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                }
                case 30: {
                    data.enforceInterface(DESCRIPTOR);
                    MetricsStore result = openMetricsForIds(data.createIntArray());
                    reply.writeNoException();
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                }
                case 31: {
                    data.enforceInterface(DESCRIPTOR);
                    MetricsStore result = getMetricsStore();
                    reply.writeNoException();
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                }
                case 32: {
                    data.enforceInterface(DESCRIPTOR);
                    // The boolean argument arrives as an int, so any non-zero value, such as 1 or
                    // -1, becomes true.
                    MetricsStore result = openMetricsFlag(data.readInt(), data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                }
                case 33: {
                    data.enforceInterface(DESCRIPTOR);
                    MetricsStore result = openMetricsKind(data.readLong(), data.readInt());
                    reply.writeNoException();
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                }
                case 34: {
                    data.enforceInterface(DESCRIPTOR);
                    // id comes before the array in the parcel.
                    MetricsStore result = openMetricsForKinds(data.readLong(), data.createIntArray());
                    reply.writeNoException();
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                }
                case 35: {
                    data.enforceInterface(DESCRIPTOR);
                    MetricsStore result = openMetricsFor(data.readLong());
                    reply.writeNoException();
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                }
                case 36: {
                    data.enforceInterface(DESCRIPTOR);
                    ActivityEngineRemote result = openSegmentList(data.readLong());
                    reply.writeNoException();
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                }
                case 37: {
                    data.enforceInterface(DESCRIPTOR);
                    // The active flag arrives as an int, and any non-zero value means true.
                    int result = setActive(data.readLong(), data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 38: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getFlagsFor(data.readLong());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 39: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getErrorCount();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 40: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getStatusFor(data.readLong(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 41: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = setName(data.readLong(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 42: {
                    data.enforceInterface(DESCRIPTOR);
                    RemoteableRecordingRecord record = data.readInt() != 0
                            ? RemoteableRecordingRecord.CREATOR.createFromParcel(data) : null;
                    int result = addRecording(record);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 43: {
                    data.enforceInterface(DESCRIPTOR);
                    // Each histogram is rebuilt through its CREATOR, and an element whose marker
                    // is 0 becomes null.
                    int result = addHistograms(data.readLong(),
                            data.createTypedArray(RemoteableHistogramRecord.CREATOR));
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 44: {
                    data.enforceInterface(DESCRIPTOR);
                    EmptyRemoteInterface result = openHistogramStore(data.readLong());
                    reply.writeNoException();
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                }
                case 45: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isFlagSet(data.readLong(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 46: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isFinished(data.readLong());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 47: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getErrorCountFor(data.readLong());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 48: {
                    data.enforceInterface(DESCRIPTOR);
                    // setLabel is void, so only the no-exception header is written.
                    setLabel(data.readLong(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                case 49: {
                    data.enforceInterface(DESCRIPTOR);
                    long result = addEntry(data.readLong(), data.readLong(), data.readInt());
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case 50: {
                    data.enforceInterface(DESCRIPTOR);
                    long result = getStartTime(data.readLong());
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case 51: {
                    data.enforceInterface(DESCRIPTOR);
                    long result = getDurationFor(data.readLong(), data.readInt());
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case 52: {
                    data.enforceInterface(DESCRIPTOR);
                    // The record is created before id is read, which does not change what is read
                    // from data.
                    RemoteableSegmentRecord record = new RemoteableSegmentRecord();
                    int result = fetchSegment(data.readLong(), record);
                    reply.writeNoException();
                    reply.writeInt(result);
                    if (record != null) {
                        reply.writeInt(1);
                        record.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case 53: {
                    data.enforceInterface(DESCRIPTOR);
                    ActivityEngineRemote result = openSegmentListFor(data.readLong());
                    reply.writeNoException();
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                }
                case 54: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getVersionFor(data.readLong());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 55: {
                    data.enforceInterface(DESCRIPTOR);
                    // Non-zero becomes true, so 2 and 1 both pass true.
                    int result = getFlagFor(data.readLong(), data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 56: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = deleteRecord(data.readLong());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 57: {
                    data.enforceInterface(DESCRIPTOR);
                    // The record and its marker are read before the index.
                    RemoteableSlotRecord input = data.readInt() != 0
                            ? RemoteableSlotRecord.CREATOR.createFromParcel(data) : null;
                    // input has already been read, so data.readLong() here takes the long that
                    // follows the record's fields.
                    long result = insertSlotAt(input, data.readLong());
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case 58: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = setFlags(data.readLong(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 59: {
                    data.enforceInterface(DESCRIPTOR);
                    RemoteableSegmentRecord record = data.readInt() != 0
                            ? RemoteableSegmentRecord.CREATOR.createFromParcel(data) : null;
                    int result = addSegment(record);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 60: {
                    data.enforceInterface(DESCRIPTOR);
                    long id = data.readLong();
                    // Out-only: fetchLocation fills this locally created record.
                    RemoteableLocationRecord record = new RemoteableLocationRecord();
                    int result = fetchLocation(id, record);
                    reply.writeNoException();
                    reply.writeInt(result);
                    if (record != null) {
                        reply.writeInt(1);
                        record.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case 61: {
                    data.enforceInterface(DESCRIPTOR);
                    SessionRemote result = openSessionRange(data.readLong(), data.readLong());
                    reply.writeNoException();
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                }
                case 62: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getStateFor(data.readLong());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 63: {
                    data.enforceInterface(DESCRIPTOR);
                    SessionRemote result = openSession(data.readLong());
                    reply.writeNoException();
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                }
                case 64: {
                    data.enforceInterface(DESCRIPTOR);
                    // id is read first, then the two ints in parameter order: kind, then flags.
                    SessionRemote result = openSessionFor(data.readLong(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                }
                case 65: {
                    data.enforceInterface(DESCRIPTOR);
                    RemoteableLocationRecord input = data.readInt() != 0
                            ? RemoteableLocationRecord.CREATOR.createFromParcel(data) : null;
                    long result = insertLocation(input);
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case 66: {
                    data.enforceInterface(DESCRIPTOR);
                    RemoteableLocationRecord input = data.readInt() != 0
                            ? RemoteableLocationRecord.CREATOR.createFromParcel(data) : null;
                    // As in case 57, the index long is read only after the location record, so it
                    // follows the record's fields in the parcel.
                    long result = addEntryAt(input, data.readLong());
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case 67: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getKindFor(data.readLong());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 68: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getVersion();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 69: {
                    data.enforceInterface(DESCRIPTOR);
                    RemoteableLocationRecord input = data.readInt() != 0
                            ? RemoteableLocationRecord.CREATOR.createFromParcel(data) : null;
                    int result = addLocation(input);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 70: {
                    data.enforceInterface(DESCRIPTOR);
                    long result = getLastUpdate();
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case 71: {
                    data.enforceInterface(DESCRIPTOR);
                    // fetchUserConfig takes nothing from data. The record is created here and sent
                    // back after the boolean.
                    RemoteableUserConfigRecord record = new RemoteableUserConfigRecord();
                    boolean result = fetchUserConfig(record);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    if (record != null) {
                        reply.writeInt(1);
                        record.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case 72: {
                    data.enforceInterface(DESCRIPTOR);
                    long id = data.readLong();
                    // saveUserConfig receives a new record in its default state rather than one
                    // sent by the caller. Whatever it leaves in the record is written back.
                    RemoteableUserConfigRecord record = new RemoteableUserConfigRecord();
                    boolean result = saveUserConfig(id, record);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    if (record != null) {
                        reply.writeInt(1);
                        record.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case 73: {
                    data.enforceInterface(DESCRIPTOR);
                    RemoteableUserConfigRecord input = data.readInt() != 0
                            ? RemoteableUserConfigRecord.CREATOR.createFromParcel(data) : null;
                    boolean result = removeUserConfig(input);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 74: {
                    data.enforceInterface(DESCRIPTOR);
                    RemoteableUserConfigRecord input = data.readInt() != 0
                            ? RemoteableUserConfigRecord.CREATOR.createFromParcel(data) : null;
                    // The config is read before the boolean, so the caller writes the marker, the
                    // record, and then the flag int.
                    boolean result = applyUserConfig(input, data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 75: {
                    data.enforceInterface(DESCRIPTOR);
                    long id = data.readLong();
                    RemoteableUserConfigRecord input = data.readInt() != 0
                            ? RemoteableUserConfigRecord.CREATOR.createFromParcel(data) : null;
                    boolean result = replaceUserConfig(id, input);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 76: {
                    data.enforceInterface(DESCRIPTOR);
                    long id = data.readLong();
                    RemoteableUserConfigRecord input = data.readInt() != 0
                            ? RemoteableUserConfigRecord.CREATOR.createFromParcel(data) : null;
                    // Reads happen in order: id above, then the config, then the flag.
                    boolean result = saveUserConfigFlag(id, input, data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 77: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isEnabledFor(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 78: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isSegmentClosed(data.readLong(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 79: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = setErrorCount(data.readLong(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 80: {
                    data.enforceInterface(DESCRIPTOR);
                    // bit comes before mask. Both are ints, so a swap on the caller side goes
                    // unnoticed here.
                    boolean result = hasFlag(data.readLong(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 81: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = setVersion(data.readLong(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 82: {
                    data.enforceInterface(DESCRIPTOR);
                    // writeByteArray writes the length and the bytes, or -1 for a null array,
                    // which the caller reads back as null.
                    byte[] result = readBlob(data.readLong(), data.readInt());
                    reply.writeNoException();
                    reply.writeByteArray(result);
                    return true;
                }
                case 83: {
                    data.enforceInterface(DESCRIPTOR);
                    // The byte array is read last with createByteArray, after id, type and offset.
                    boolean result = storeBlob(data.readLong(), data.readInt(), data.readInt(), data.createByteArray());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                // INTERFACE_TRANSACTION asks which interface this binder implements. It is
                // answered with DESCRIPTOR and without enforceInterface, because the caller asks
                // for the token instead of sending it.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
            }
            // Codes not handled above go to Binder.onTransact, which handles the system
            // transaction codes and returns false for unknown ones.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
