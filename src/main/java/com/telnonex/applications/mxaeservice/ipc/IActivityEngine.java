/*
 * Defines a cross-process engine interface and its Binder plumbing. Callers obtain an
 * IActivityEngine through Stub.asInterface, which yields either the in-process Stub itself or a
 * Proxy that marshals each call into a Parcel. A Proxy method writes the interface token and any
 * arguments, sends them under a fixed transaction code, and reads back an exception marker
 * followed by the result; Stub.onTransact on the owning side reads the same values in the same
 * order, invokes the concrete method and writes the reply. Several calls return further Binder
 * interfaces, such as Calibrator2 and IActivityEngineOptions, which travel as strong binder
 * references and are rewrapped on arrival. Proxy and Stub must agree on the token string, the
 * transaction codes and the order in which every value is written.
 */
package com.telnonex.applications.mxaeservice.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Every method may throw RemoteException, since through a Proxy each call crosses a process
 * boundary and can fail when the other process dies.
 */
public interface IActivityEngine extends IInterface {
    
    /**
     * May return null; the null crosses the wire as a lone 0 flag rather than as an object.
     */
    public RemoteableMXError getError() throws RemoteException;
    public void flush() throws RemoteException;
    public void stop() throws RemoteException;
    /**
     * Returns a separate Binder-backed calibrator; a null result on the serving side arrives as
     * null on the calling side.
     */
    public Calibrator2 getCalibrator() throws RemoteException;
    public ActivityRecorder2 getRecorder() throws RemoteException;
    public ActivityMonitor2 getMonitor() throws RemoteException;
    public IActivityEngineOptions getOptions() throws RemoteException;
    public double getCurrentSpeed() throws RemoteException;
    public int getCurrentCadence() throws RemoteException;
    public int getCurrentElevation() throws RemoteException;
    public int getEngineState() throws RemoteException;
    /**
     * The flag and the result each cross the wire as an int, 1 for true and 0 for false.
     */
    public boolean enableLocations(boolean enabled) throws RemoteException;
    /**
     * Returns an int rather than a boolean, so whatever value the implementation chooses passes
     * through unchanged.
     */
    public int areBackgroundSensorsSupported() throws RemoteException;

    /**
     * Base class for the serving side: a concrete subclass implements the interface methods, and
     * the Binder framework dispatches incoming calls to them through onTransact.
     */
    public abstract class Stub extends Binder implements IActivityEngine {

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface find it when a
            // caller in the same process passes its binder to asInterface, so no marshalling takes
            // place.
            this.attachInterface(this, "com.telnonex.applications.mxaeservice.ipc.IActivityEngine");
        }

        /**
         * Converts a raw binder into the interface: null yields null, a binder that carries a
         * local IActivityEngine is returned directly as that object, and any other binder is
         * wrapped in a new Proxy that forwards each call over transact.
         */
        public static IActivityEngine asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.telnonex.applications.mxaeservice.ipc.IActivityEngine");
            // A local object registered under this descriptor but not implementing IActivityEngine
            // fails the instanceof test and falls through to a Proxy.
            if (((iin != null) && (iin instanceof IActivityEngine))) {
                return ((IActivityEngine) iin);
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches one incoming call by its code. Each case first checks the interface token the
         * Proxy wrote, then calls the concrete method, writes a no-exception marker so
         * Proxy.readException returns normally, and finally writes the result; returning true
         * reports the code as handled.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the framework's descriptor query with the same string the
                    // constructor registered.
                    reply.writeString("com.telnonex.applications.mxaeservice.ipc.IActivityEngine");
                    return true;
                }
                case TRANSACTION_getOptions: {
                    // enforceInterface reads the token the Proxy wrote first and throws if it
                    // names another interface, so such a call never reaches getOptions.
                    data.enforceInterface("com.telnonex.applications.mxaeservice.ipc.IActivityEngine");
                    IActivityEngineOptions _result = this.getOptions();
                    reply.writeNoException();
                    // Interface results cross as binder references; a null result is written as a
                    // null binder, which Stub.asInterface on the calling side turns back into
                    // null.
                    reply.writeStrongBinder((_result != null ? _result.asBinder() : null));
                    return true;
                }
                case TRANSACTION_getError: {
                    data.enforceInterface("com.telnonex.applications.mxaeservice.ipc.IActivityEngine");
                    RemoteableMXError _result = this.getError();
                    reply.writeNoException();
                    // A nullable parcelable is sent as an int flag followed by its fields: 1 and
                    // then the error data, or a lone 0 for null; the Proxy reads the flag first to
                    // decide whether to build an object.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE tells writeToParcel that the object is
                        // being written as a return value.
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_flush: {
                    data.enforceInterface("com.telnonex.applications.mxaeservice.ipc.IActivityEngine");
                    this.flush();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_enableLocations: {
                    data.enforceInterface("com.telnonex.applications.mxaeservice.ipc.IActivityEngine");
                    // The boolean argument arrives as an int; any nonzero value counts as true, so
                    // the 1 sent by the Proxy becomes true and 0 becomes false.
                    boolean _result = this.enableLocations((0 != data.readInt()));
                    reply.writeNoException();
                    reply.writeInt((_result ? 1 : 0));
                    return true;
                }
                case TRANSACTION_getCurrentCadence: {
                    data.enforceInterface("com.telnonex.applications.mxaeservice.ipc.IActivityEngine");
                    int _result = this.getCurrentCadence();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getCurrentSpeed: {
                    data.enforceInterface("com.telnonex.applications.mxaeservice.ipc.IActivityEngine");
                    double _result = this.getCurrentSpeed();
                    reply.writeNoException();
                    // Speed is the only result written as a double, so the Proxy must read it with
                    // readDouble to stay aligned with the reply.
                    reply.writeDouble(_result);
                    return true;
                }
                case TRANSACTION_getEngineState: {
                    data.enforceInterface("com.telnonex.applications.mxaeservice.ipc.IActivityEngine");
                    int _result = this.getEngineState();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getCurrentElevation: {
                    data.enforceInterface("com.telnonex.applications.mxaeservice.ipc.IActivityEngine");
                    int _result = this.getCurrentElevation();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_stop: {
                    data.enforceInterface("com.telnonex.applications.mxaeservice.ipc.IActivityEngine");
                    this.stop();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_areBackgroundSensorsSupported: {
                    data.enforceInterface("com.telnonex.applications.mxaeservice.ipc.IActivityEngine");
                    int _result = this.areBackgroundSensorsSupported();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getCalibrator: {
                    data.enforceInterface("com.telnonex.applications.mxaeservice.ipc.IActivityEngine");
                    Calibrator2 _result = this.getCalibrator();
                    reply.writeNoException();
                    reply.writeStrongBinder((_result != null ? _result.asBinder() : null));
                    return true;
                }

                case TRANSACTION_getMonitor: {
                    data.enforceInterface("com.telnonex.applications.mxaeservice.ipc.IActivityEngine");
                    ActivityMonitor2 _result = this.getMonitor();
                    reply.writeNoException();
                    reply.writeStrongBinder((_result != null ? _result.asBinder() : null));
                    return true;
                }
                case TRANSACTION_getRecorder: {
                    data.enforceInterface("com.telnonex.applications.mxaeservice.ipc.IActivityEngine");
                    ActivityRecorder2 _result = this.getRecorder();
                    reply.writeNoException();
                    reply.writeStrongBinder((_result != null ? _result.asBinder() : null));
                    return true;
                }
            }
            // Codes not listed here go to Binder.onTransact, which handles the framework's own
            // codes and returns false for any it does not know.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IActivityEngine {

            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                // Returns the wrapped remote binder, so passing this Proxy on hands out the
                // original reference rather than this wrapper.
                return remote;
            }

            public RemoteableMXError getError() throws RemoteException {
                // Both parcels come from the framework's pool and are recycled in the finally
                // block, even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                RemoteableMXError _result;
                try {
                    data.writeInterfaceToken("com.telnonex.applications.mxaeservice.ipc.IActivityEngine");
                    // Flags 0 makes this a two-way call: transact blocks until the serving side's
                    // onTransact has filled the reply.
                    remote.transact(TRANSACTION_getError, data, reply, 0);
                    // Rethrows any exception the serving side recorded in the reply; after
                    // writeNoException it returns normally and the result follows.
                    reply.readException();
                    // Reads the 1/0 flag the Stub wrote; only on 1 is CREATOR used to rebuild the
                    // error from the fields that follow.
                    _result = ((0 != reply.readInt()) ? RemoteableMXError.CREATOR.createFromParcel(reply)
                            : null);
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            public void flush() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.telnonex.applications.mxaeservice.ipc.IActivityEngine");
                    remote.transact(TRANSACTION_flush, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void stop() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.telnonex.applications.mxaeservice.ipc.IActivityEngine");
                    remote.transact(TRANSACTION_stop, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public Calibrator2 getCalibrator() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                Calibrator2 _result;
                try {
                    data.writeInterfaceToken("com.telnonex.applications.mxaeservice.ipc.IActivityEngine");
                    remote.transact(TRANSACTION_getCalibrator, data, reply, 0);
                    reply.readException();
                    // The returned binder is wrapped by Calibrator2's own Stub.asInterface, giving
                    // a direct object when it is served in this process, a Proxy otherwise, and
                    // null when the serving side returned null.
                    _result = Calibrator2.Stub.asInterface(reply.readStrongBinder());
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            public ActivityRecorder2 getRecorder() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                ActivityRecorder2 _result;
                try {
                    data.writeInterfaceToken("com.telnonex.applications.mxaeservice.ipc.IActivityEngine");
                    remote.transact(TRANSACTION_getRecorder, data, reply, 0);
                    reply.readException();
                    _result = ActivityRecorder2.Stub.asInterface(reply.readStrongBinder());
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            public ActivityMonitor2 getMonitor() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                ActivityMonitor2 _result;
                try {
                    data.writeInterfaceToken("com.telnonex.applications.mxaeservice.ipc.IActivityEngine");
                    remote.transact(TRANSACTION_getMonitor, data, reply, 0);
                    reply.readException();
                    _result = ActivityMonitor2.Stub.asInterface(reply.readStrongBinder());
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            public IActivityEngineOptions getOptions() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                IActivityEngineOptions _result;
                try {
                    data.writeInterfaceToken("com.telnonex.applications.mxaeservice.ipc.IActivityEngine");
                    remote.transact(TRANSACTION_getOptions, data, reply, 0);
                    reply.readException();
                    _result = IActivityEngineOptions.Stub.asInterface(reply.readStrongBinder());
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            public double getCurrentSpeed() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                double _result;
                try {
                    data.writeInterfaceToken("com.telnonex.applications.mxaeservice.ipc.IActivityEngine");
                    remote.transact(TRANSACTION_getCurrentSpeed, data, reply, 0);
                    reply.readException();
                    _result = reply.readDouble();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            public int getCurrentCadence() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken("com.telnonex.applications.mxaeservice.ipc.IActivityEngine");
                    remote.transact(TRANSACTION_getCurrentCadence, data, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            public int getCurrentElevation() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken("com.telnonex.applications.mxaeservice.ipc.IActivityEngine");
                    remote.transact(TRANSACTION_getCurrentElevation, data, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            public int getEngineState() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken("com.telnonex.applications.mxaeservice.ipc.IActivityEngine");
                    remote.transact(TRANSACTION_getEngineState, data, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            public boolean enableLocations(boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken("com.telnonex.applications.mxaeservice.ipc.IActivityEngine");
                    // True is sent as 1 and false as 0, matching the nonzero test in onTransact.
                    data.writeInt(((enabled) ? 1 : 0));
                    remote.transact(TRANSACTION_enableLocations, data, reply, 0);
                    reply.readException();
                    _result = (0 != reply.readInt());
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            
            public int areBackgroundSensorsSupported() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken("com.telnonex.applications.mxaeservice.ipc.IActivityEngine");
                    remote.transact(TRANSACTION_areBackgroundSensorsSupported, data, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
        }

        /**
         * Transaction codes are FIRST_CALL_TRANSACTION plus a fixed index; with
         * FIRST_CALL_TRANSACTION equal to 1, getError is code 1 and getCalibrator is code 4. If an
         * index changes on only one side, the other side runs a different method or none.
         */
        static final int TRANSACTION_getError = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_flush = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_stop = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getCalibrator = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getRecorder = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getMonitor = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_getOptions = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_getCurrentSpeed = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_getCurrentCadence = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_getCurrentElevation = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_getEngineState = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_enableLocations = (IBinder.FIRST_CALL_TRANSACTION + 11);
        /**
         * Index 12 gives code 13, the largest code the switch in onTransact handles.
         */
        static final int TRANSACTION_areBackgroundSensorsSupported = (IBinder.FIRST_CALL_TRANSACTION + 12);
    }

}
