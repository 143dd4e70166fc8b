/*
 * Exposes an integer-keyed option store over Binder. The calling side gets an
 * IActivityEngineOptions from Stub.asInterface, either the local Stub or a Proxy; each Proxy call
 * writes the interface token and its integer arguments, which Stub.onTransact reads back in the
 * same order before invoking the concrete setOption or getOption. Results return as ints, with
 * setOption's boolean carried as 1 or 0.
 */
package com.telnonex.applications.mxaeservice.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IActivityEngineOptions extends IInterface {

    /**
     * Set an option
     * 
     * @param option	option type
     * @param value		option value
     */
    public boolean setOption(int option, int value) throws RemoteException;

    /**
     * Get an option value
     * 
     * @param option	option type
     * @return option value
     */
    public int getOption(int option) throws RemoteException;

    public abstract class Stub extends Binder implements IActivityEngineOptions {

        public Stub() {
            this.attachInterface(this, "com.telnonex.applications.mxaeservice.ipc.IActivityEngineOptions");
        }

        /**
         * Null yields null, a binder registered in this process under the descriptor is returned
         * as the local object, and any other binder is wrapped in a Proxy.
         */
        public static IActivityEngineOptions asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.telnonex.applications.mxaeservice.ipc.IActivityEngineOptions");
            if (((iin != null) && (iin instanceof IActivityEngineOptions))) {
                return ((IActivityEngineOptions) iin);
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.telnonex.applications.mxaeservice.ipc.IActivityEngineOptions");
                    return true;
                }
                case TRANSACTION_setOption: {
                    data.enforceInterface("com.telnonex.applications.mxaeservice.ipc.IActivityEngineOptions");
                    // Java evaluates arguments left to right, so the first readInt yields the
                    // option and the second the value, matching the Proxy's write order; swapping
                    // the two writes would swap the two arguments.
                    boolean _result = this.setOption(data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(((_result) ? 1 : 0));
                    return true;
                }
                case TRANSACTION_getOption: {
                    data.enforceInterface("com.telnonex.applications.mxaeservice.ipc.IActivityEngineOptions");
                    int _result = this.getOption(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
            }
            // Unlisted codes fall back to Binder.onTransact.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IActivityEngineOptions {

            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return remote;
            }

            public boolean setOption(int option, int value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken("com.telnonex.applications.mxaeservice.ipc.IActivityEngineOptions");
                    // Option is written before value, and onTransact depends on this order.
                    data.writeInt(option);
                    data.writeInt(value);
                    // A blocking two-way call; readException then rethrows anything the serving
                    // side reported before the result is read.
                    remote.transact(TRANSACTION_setOption, data, reply, 0);
                    reply.readException();
                    // Any nonzero reply counts as true.
                    _result = (0 != reply.readInt());
                }
                finally {
                    // Recycling happens even if transact throws, which returns both parcels to the
                    // pool.
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            public int getOption(int option) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken("com.telnonex.applications.mxaeservice.ipc.IActivityEngineOptions");
                    data.writeInt(option);
                    remote.transact(TRANSACTION_getOption, data, reply, 0);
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
         * These are codes 1 and 2, given FIRST_CALL_TRANSACTION of 1; Proxy and Stub share these
         * constants, so both sides agree on which method each code means.
         */
        static final int TRANSACTION_setOption = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getOption = (IBinder.FIRST_CALL_TRANSACTION + 1);
    }

}
