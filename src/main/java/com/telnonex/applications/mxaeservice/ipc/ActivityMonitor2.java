/*
 * Defines the Binder contract for starting, stopping, resetting and querying an activity monitor,
 * along with the marshalling code that lets a caller in another process use it. A caller gets an
 * ActivityMonitor2 through Stub.asInterface. Inside the service's process that is the Stub
 * subclass itself; elsewhere it is a proxy that packs each call into a Parcel and sends it with a
 * transaction code. On the service side, Stub.onTransact checks the interface token, reads the
 * arguments in the order the proxy wrote them, calls the concrete method and writes the result
 * back. Proxy and stub must agree on DESCRIPTOR, on every code and on the layout of every argument
 * and result.
 */
package com.telnonex.applications.mxaeservice.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Interface to the real-time activity monitor.
 *
 */
public interface ActivityMonitor2 extends IInterface {
	
	/**
	 * <code>IActivityMonitor.START = 1;</code>
	 * 
	 * Start activity monitoring.
	 */
    public void start() throws RemoteException;
    /**
     * <code>IActivityMonitor.STOP = 2;</code>
     * 
     * Stop activity monitoring.
     */
    public void stop() throws RemoteException;
    /**
     * <code>IActivityMonitor.IS_ACTIVE = 3;</code>
     * 
     * @return true if activity monitoring is active.
     */
    public boolean isActive() throws RemoteException;
    /**
     * <code>IActivityMonitor.RESET = 4;</code>
     *  
     * Reset the activity monitor.
     */
    public void reset() throws RemoteException;
    /**
     * <code>IActivityMonitor.GET_START_TIME_UTC_SECS = 5;</code>
     * <br>
     * 
     * Get the time, in UTC seconds, at which activity monitoring started.
     */
    public int getStartTimeUtcSecs() throws RemoteException;
    /**
     * <code>IActivityMonitor.GET_SUMMARY = 6;</code>
     * <br>
     * 
     * Retrieve the currently active real-time Activity Summary, or null if there is none.
     * @see #getLastSummary()
     */
    public RemoteableActivitySummary getSummary() throws RemoteException;
    /**
     * <code>IActivityMonitor.GET_LAST_SUMMARY = 7;</code>
     * <br>
     * 
     * Retrieve the most recent Activity Summary, or null if there is none.
     * @see #getSummary()
     */
    public RemoteableActivitySummary getLastSummary() throws RemoteException;
    /**
     * <code>IActivityMonitor.GET_SLOTS = 8;</code>
     * <br>
     * 
     * Retrieve the real-time Activity Slots for the given resolution and range.
     */
    public RemoteableSlot[] getSlots(RemoteableSlotResolution resolution, int startTimeUtcSecs, int slotCount) throws RemoteException;

    /**
     * Binder wrapper class for local and remote use
     */
    static abstract class Stub extends Binder implements ActivityMonitor2 
    {
    	/**
    	 * Dispatches an incoming transaction to the matching method and returns true for each code
    	 * handled here. Every call case writes the no-exception header before any result, because
    	 * the proxy calls readException before it reads anything else.
    	 */
    	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch(code) {
				// A descriptor query is answered without a token check, so a peer can learn which
				// interface this binder serves.
				case INTERFACE_TRANSACTION: {
		    		reply.writeString(DESCRIPTOR);
		    		return true;
		    	}
		    	case START: {
		    		// enforceInterface reads the token the proxy wrote with writeInterfaceToken
		    		// and throws SecurityException if it differs from DESCRIPTOR, so a mismatched
		    		// peer fails before start runs.
		    		data.enforceInterface(DESCRIPTOR);
		    		this.start();
		    		reply.writeNoException();
		    		return true;
		    	}
		    	case STOP: {
		    		data.enforceInterface(DESCRIPTOR);
		    		this.stop();
		    		reply.writeNoException();
		    		return true;
		    	}
		    	case IS_ACTIVE: {
		    		data.enforceInterface(DESCRIPTOR);
		    		boolean result = this.isActive();
		    		reply.writeNoException();
		    		// Booleans travel as ints, 1 for true and 0 for false; the proxy treats any
		    		// nonzero value as true.
		    		reply.writeInt(result ? 1 : 0);
		    		return true;
		    	}
		    	case RESET: {
		    		data.enforceInterface(DESCRIPTOR);
		    		this.reset();
		    		reply.writeNoException();
		    		return true;
		    	}
				case GET_START_TIME_UTC_SECS: {
					data.enforceInterface(DESCRIPTOR);
					int result = this.getStartTimeUtcSecs();
					reply.writeNoException();
					reply.writeInt(result);
					return true;
				}
		    	case GET_SUMMARY: {
		    		data.enforceInterface(DESCRIPTOR);
		    		RemoteableActivitySummary result = this.getSummary();
		    		reply.writeNoException();
		    		// A leading 1 or 0 marks whether summary fields follow, which lets null be
		    		// sent. For example, a null summary produces only the no-exception header and
		    		// a single 0.
		    		if (result != null) {
		    			reply.writeInt(1);
		    			result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		    		} else {
		    			reply.writeInt(0);
		    		}
		    		return true;
		    	}
		    	case GET_LAST_SUMMARY: {
		    		data.enforceInterface(DESCRIPTOR);
		    		RemoteableActivitySummary result = this.getLastSummary();
		    		reply.writeNoException();
		    		// Uses the same presence flag and layout as GET_SUMMARY, so the proxy decodes
		    		// both results with identical steps.
		    		if (result != null) {
		    			reply.writeInt(1);
		    			result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		    		} else {
		    			reply.writeInt(0);
		    		}
		    		return true;
		    	}
		    	case GET_SLOTS: {
		    		data.enforceInterface(DESCRIPTOR);
		    		RemoteableSlotResolution _arg0;
		    		_arg0 = null;
		    		// A 0 marker means a null resolution with no resolution fields after it, so
		    		// startTimeUtcSecs and slotCount are read next.
		    		if (data.readInt() != 0) {
		    			// CREATOR must consume exactly the fields that
		    			// RemoteableSlotResolution.writeToParcel produced; otherwise the two ints
		    			// below are read from the wrong position.
		    			_arg0 = com.telnonex.applications.mxaeservice.ipc.RemoteableSlotResolution.CREATOR.createFromParcel(data);
		    		}
		    		int startTimeUtcSecs = data.readInt();
		    		int slotCount = data.readInt();
		    		RemoteableSlot[] result = this.getSlots(_arg0, startTimeUtcSecs, slotCount);
		    		reply.writeNoException();
		    		// writeTypedArray writes the length (-1 for a null array) and then each
		    		// element behind its own 1/0 marker; the proxy's createTypedArray reverses
		    		// this.
		    		reply.writeTypedArray(result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		    		return true;
		    	}
		    }
			// Codes not listed above go to Binder, which handles the platform's own codes and
			// returns false for the rest.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Create a base binder interface
		 */
		public Stub() {
		    // Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
		    // returns it and asInterface can skip the proxy.
		    this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Convert binder to parent interface class
		 * @param obj
		 * @return ActivityMonitor2 interface
		 */
		public static ActivityMonitor2 asInterface(IBinder obj) {
		    // A null binder yields null rather than a proxy around nothing.
		    if (obj == null) return null;
		    // queryLocalInterface returns an object only for a binder in this process that was
		    // attached with the same descriptor; for a remote binder it returns null and a proxy
		    // is built instead.
		    IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		    if (((iin != null)) && (iin instanceof ActivityMonitor2)) 
	            return (ActivityMonitor2) iin;
		    return new ActivityMonitorProxy(obj);
		}

		public IBinder asBinder() {
		    return this;
		}
		
		/**
		 * Client side of the contract. Each method obtains two pooled Parcels, writes the token
		 * and arguments, and blocks in transact (flags 0) until the reply arrives. It then
		 * rethrows any exception the service recorded before reading the result. Both parcels are
		 * recycled in finally, so the result must be fully read out of the reply before the method
		 * returns.
		 */
		private static class ActivityMonitorProxy implements ActivityMonitor2 {

			/**
			 * The binder every call is sent to; asBinder returns it so the proxy can be handed on
			 * or wrapped again.
			 */
			private IBinder remote;

			ActivityMonitorProxy(IBinder obj) {
		    	this.remote = obj;
		    }
		    
		    public IBinder asBinder() {
		        return remote;
		    }
		    
		    public void start() throws RemoteException {
		    	Parcel data = Parcel.obtain();
		        Parcel reply = Parcel.obtain();
		        try {
		            data.writeInterfaceToken(DESCRIPTOR);
		        	remote.transact(START, data, reply, 0);
		        	// readException throws the exception the stub side recorded, or returns
		        	// normally when the stub wrote writeNoException.
		        	reply.readException();
		        } finally {
		        	reply.recycle();
		        	data.recycle();
		        }
		    }
		    
		    public void stop() throws RemoteException {
		        Parcel data = Parcel.obtain();
		        Parcel reply = Parcel.obtain();
		        try {
		            data.writeInterfaceToken(DESCRIPTOR);
		        	remote.transact(STOP, data, reply, 0);
		    		reply.readException();
		    	} finally {
		        	reply.recycle();
		        	data.recycle();
		        }
		    }
		    
		    public boolean isActive() throws RemoteException {
		        Parcel data = Parcel.obtain();
		        Parcel reply = Parcel.obtain();
		        try {
		            data.writeInterfaceToken(DESCRIPTOR);
		            remote.transact(IS_ACTIVE, data, reply, 0);
		    		reply.readException();
		    		// Any nonzero int reads as true, matching the 1 or 0 the IS_ACTIVE case
		    		// writes.
		    		return (0 != reply.readInt());
		    	} finally {
		        	reply.recycle();
		        	data.recycle();
		        }
		    }
		    
		    public void reset() throws RemoteException {
		        Parcel data = Parcel.obtain();
		        Parcel reply = Parcel.obtain();
		        try {
		            data.writeInterfaceToken(DESCRIPTOR);
		            remote.transact(RESET, data, reply, 0);
		    		reply.readException();
		    	} finally {
		        	reply.recycle();
		        	data.recycle();
		        }
		    }

			public int getStartTimeUtcSecs() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(GET_START_TIME_UTC_SECS, data, reply, 0);
					reply.readException();
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

		    public RemoteableActivitySummary getSummary() throws RemoteException {
		        Parcel data = Parcel.obtain();
		        Parcel reply = Parcel.obtain();
		        RemoteableActivitySummary result;
		        try {
		            data.writeInterfaceToken(DESCRIPTOR);
		            remote.transact(GET_SUMMARY, data, reply, 0);
		    		reply.readException();
		    		// The flag must be read first, because it tells whether summary fields follow
		    		// or the result is null.
		    		if (0 != reply.readInt()) {
		    			result = RemoteableActivitySummary.CREATOR.createFromParcel(reply);
		    		} else {
		    			result = null;
		    		}

					return result;
		    	} finally {
		        	reply.recycle();
		        	data.recycle();
		        }
		    }
		    
		    public RemoteableActivitySummary getLastSummary() throws RemoteException {
		        Parcel data = Parcel.obtain();
		        Parcel reply = Parcel.obtain();
		        RemoteableActivitySummary result;
		        try {
		            data.writeInterfaceToken(DESCRIPTOR);
		            remote.transact(GET_LAST_SUMMARY, data, reply, 0);
		    		reply.readException();
		    		if (0 != reply.readInt()) {
		    			result = RemoteableActivitySummary.CREATOR.createFromParcel(reply);
		    		} else {
		    			result = null;
		    		}

					return result;
		    	} finally {
		        	reply.recycle();
		        	data.recycle();
		        }
		    }

		    public RemoteableSlot[] getSlots(com.telnonex.applications.mxaeservice.ipc.RemoteableSlotResolution resolution, int startTimeUtcSecs, int slotCount) throws RemoteException {
		        Parcel data = Parcel.obtain();
		        Parcel reply = Parcel.obtain();
		        RemoteableSlot[] result;
		        try {
		            data.writeInterfaceToken(DESCRIPTOR);
		            // The presence flag comes first, then the resolution fields, the start time
		            // and the count, in the exact order the GET_SLOTS case reads them.
		            if (resolution != null) {
		            	data.writeInt(1);
		            	resolution.writeToParcel(data, 0);
		            } else {
		            	data.writeInt(0);
		            }
		            data.writeInt(startTimeUtcSecs);
		            data.writeInt(slotCount);
		            remote.transact(GET_SLOTS, data, reply, 0);
		    		reply.readException();
		    		// createTypedArray returns null when the stub sent a null array, and null
		    		// entries where the stub sent null elements.
		    		result = reply.createTypedArray(RemoteableSlot.CREATOR);
		    	} finally {
		        	reply.recycle();
		        	data.recycle();
		        }
		        return result;
		    }
		}
	}
	
	
	/**
	 * Every proxy call writes this token, and every stub call case except INTERFACE_TRANSACTION
	 * checks it, so both sides must use this exact string. The codes below count up from
	 * FIRST_CALL_TRANSACTION, which is 1, so START is 1 and GET_SLOTS is 8, as the method docs
	 * list.
	 */
	static final String DESCRIPTOR = "com.telnonex.applications.mxaeservice.ipc.IActivityMonitor";
	/**
	 * <code>IActivityMonitor.START</code>
	 */
	static final int START = IBinder.FIRST_CALL_TRANSACTION + 0;
	/**
	 * <code>IActivityMonitor.STOP</code>
	 */
	static final int STOP = IBinder.FIRST_CALL_TRANSACTION + 1;
	/**
	 * <code>IActivityMonitor.IS_ACTIVE</code>
	 */
	static final int IS_ACTIVE = IBinder.FIRST_CALL_TRANSACTION + 2;
	/**
	 * <code>IActivityMonitor.RESET</code>
	 */
	static final int RESET = IBinder.FIRST_CALL_TRANSACTION + 3;
	/**
	 * <code>IActivityMonitor.GET_START_TIME_UTC_SECS</code>
	 */
	static final int GET_START_TIME_UTC_SECS = IBinder.FIRST_CALL_TRANSACTION + 4;
	/**
	 * <code>IActivityMonitor.GET_SUMMARY</code>
	 */
	static final int GET_SUMMARY = IBinder.FIRST_CALL_TRANSACTION + 5;
	/**
	 * <code>IActivityMonitor.GET_LAST_SUMMARY</code>
	 */
	static final int GET_LAST_SUMMARY = IBinder.FIRST_CALL_TRANSACTION + 6;
	/**
	 * <code>IActivityMonitor.GET_SLOTS</code>
	 */
	static final int GET_SLOTS = IBinder.FIRST_CALL_TRANSACTION + 7;
}
