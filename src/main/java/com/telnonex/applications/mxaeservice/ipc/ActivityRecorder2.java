/*
 * Defines the Binder contract for an activity recorder service: starting recordings, opening
 * existing or simulated ones, listing and deleting recordings, and reading a snapshot.
 * Stub.asInterface gives a caller the local Stub object when the service runs in the caller's own
 * process, and otherwise an ActivityRecorderProxy. The proxy writes the token and arguments into a
 * Parcel, sends them with a transaction code and decodes the reply. On the service side,
 * Stub.onTransact checks the token, reads the arguments in the order the proxy wrote them, calls
 * the concrete method and writes the result. Recordings come back as binder references, which the
 * proxy wraps through IActivityRecording.ActivityRecordingStub.asInterface.
 */
package com.telnonex.applications.mxaeservice.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Interface to an activity recorder.
 *
 */
public interface ActivityRecorder2 extends IInterface 
{
	/**
	 * <code>IActivityRecorder.START_RECORDING = 1;</code>
	 * 
	 * Start a top level recorder.
	 * @param type A RemoteableRecordingType parcelable describing the recording, may be null.
	 * @return the IActivityRecording, or null.
	 */
    IActivityRecording startRecording(RemoteableRecordingType type )
        throws RemoteException;

    /**
     * <code>IActivityRecorder.OPEN_NAMED_SESSION = 2;</code>
     * 
     * Open a session on the specified named recorder.
     * 
     * @param path Path of the data collection file.
     * @see IActivityRecording
     */
    IActivityRecording startRealtimeSimulation(String path)
        throws RemoteException;

    /**
     * <code>IActivityRecorder.OPEN_NAMED_SESSION_AT = 3;</code>
     * 
     * Open a session on the specified named recorder.
     * 
     * @param path Path of the data collection file.
     * @param speedFactor The playback speed factor.
     * @see IActivityRecording
     */
    IActivityRecording startSimulation(String path, float speedFactor)
        throws RemoteException;

    /**
     * <code>IActivityRecorder.OPEN_SESSION_AT = 4;</code>
     * 
     * Open a session on the daily recorder for the given date.
     * 
     * @param recordingId The recording id.
     * @see IActivityRecording
     */

    IActivityRecording getRecordingById(long recordingId)
        throws RemoteException;

    /**
     * <code>IActivityRecorder.IS_RECORDING = 5;</code>
     * 
     * @return true if currently recording
     */
    boolean isRecording() 
    	throws RemoteException;
    
    /**
     * <code>IActivityRecorder.OPEN_SESSION = 6;</code>
     * 
     * Open a session on the daily recorder.
     * 
     * @see IActivityRecording
     */
    IActivityRecording getCurrentRecording()
            throws RemoteException;
    
    /**
     * <code>IActivityRecorder.GET_SNAPSHOT = 7;</code>
     * 
     * @return the current recording snapshot, or null.
     */
    RemoteableActivityRecordingSnapshot getSnapshot() 
        throws RemoteException;

    /**
     * <code>IActivityRecorder.GET_RECORDING_IDS = 8;</code><br>
     * <br>
     * @return an array of active recording ids.
     */
    long[] getRecordingIds() throws RemoteException;

    /**
     * <code>IActivityRecorder.LIST_RECORDINGS = 9;</code>
     * <br>
     * 
     * @return an array of recording ids.
     */
    public long[] listRecordings(int sortFieldOrdinal, boolean ascending) throws RemoteException;

	/**
	 * <code>IActivityRecorder.GET_ERROR = 10;</code><br>
	 * <br>
	 * @return the error for the given recorder id, or null.
	 */
    RemoteableMXError deleteRecording(long recordingId) throws RemoteException;

	/**
	 * <code>IActivityRecorder.GET_RECORDING_NAMES = 11;</code><br>
	 * <br>
	 * @return an array of recording names.
	 */
	public String[] getDataCollectionFilePaths() throws RemoteException;

    /**
     * Binder wrapper class to abstract local and remote use
     */
	static abstract class Stub extends Binder implements ActivityRecorder2 
	{
		/**
		 * Service-side dispatcher that returns true for each code handled below and passes any
		 * other code to Binder. Every call case writes the no-exception header before its result,
		 * because the proxy calls readException before reading anything else.
		 */
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch(code) {
				// A descriptor query gets the token back with no enforceInterface check, so a peer
				// can ask which interface this binder serves.
				case INTERFACE_TRANSACTION: {
		    		reply.writeString(DESCRIPTOR);
		    		return true;
		    	}
		    	case START_RECORDING: {
		    		// enforceInterface throws SecurityException when the caller's token differs
		    		// from DESCRIPTOR, so no recorder method runs for a mismatched peer.
		    		data.enforceInterface(DESCRIPTOR);
		    		RemoteableRecordingType _arg0;
		    		_arg0 = null;
		    		// This is the presence flag written by the proxy. A 0 means a null type with
		    		// no fields after it, which the startRecording javadoc allows.
		    		if (data.readInt() != 0) {
		    			_arg0 = com.telnonex.applications.mxaeservice.ipc.RemoteableRecordingType.CREATOR.createFromParcel(data);
		    		}
		    		IActivityRecording result = this.startRecording(_arg0);
		    		reply.writeNoException();
		    		// A recording goes back as a binder reference, not as its fields. A null
		    		// result is written as a null binder, which readStrongBinder on the proxy side
		    		// returns as null.
		    		reply.writeStrongBinder(result !=null ? result.asBinder() : null);
		    		return true;
		    	}
		    	case OPEN_NAMED_SESSION: {
		    		data.enforceInterface(DESCRIPTOR);
		    		String _arg0;
		    		// readString returns null when the proxy passed a null path, because
		    		// writeString encodes null separately from an empty string.
		    		_arg0 = data.readString();
		    		IActivityRecording result = this.startRealtimeSimulation(_arg0);
		    		reply.writeNoException();
		    		reply.writeStrongBinder(result !=null ? result.asBinder() : null);
		    		return true;
		    	}
		    	case OPEN_NAMED_SESSION_AT: {
		    		data.enforceInterface(DESCRIPTOR);
		    		String _arg0;
		    		// The name is read before the rate, matching startSimulation, which writes
		    		// the string first and then the float.
		    		_arg0 = data.readString();
		    		float _arg1;
		    		_arg1 = data.readFloat();
		    		IActivityRecording result = this.startSimulation(_arg0, _arg1);
		    		reply.writeNoException();
		    		reply.writeStrongBinder(result !=null ? result.asBinder() : null);
		    		return true;
		    	}
		    	case OPEN_SESSION_AT: {
		    		data.enforceInterface(DESCRIPTOR);
		    		long _arg0;
		    		// The id is read with readLong, the same 64-bit width the proxy writes with
		    		// writeLong; a narrower read would shift nothing else here but would truncate
		    		// the id.
		    		_arg0 = data.readLong();
		    		IActivityRecording result = this.getRecordingById(_arg0);
		    		reply.writeNoException();
		    		reply.writeStrongBinder(result !=null ? result.asBinder() : null);
		    		return true;
		    	}
		    	case IS_RECORDING: {
		    		data.enforceInterface(DESCRIPTOR);
		    		boolean result = this.isRecording();
		    		reply.writeNoException();
		    		// Booleans go back as 1 or 0; the proxy treats any nonzero int as true.
		    		reply.writeInt(result ? 1 : 0);
		    		return true;
		    	}
		    	case OPEN_SESSION: {
		    		data.enforceInterface(DESCRIPTOR);
		    		IActivityRecording result = this.getCurrentRecording();
		    		reply.writeNoException();
		    		reply.writeStrongBinder(result !=null ? result.asBinder() : null);
		    		return true;
		    	}
		    	case GET_SNAPSHOT: {
		    		data.enforceInterface(DESCRIPTOR);
		    		RemoteableActivityRecordingSnapshot result = this.getSnapshot();
		    		reply.writeNoException();
		    		// A 1 or 0 marker tells the proxy whether snapshot fields follow, so a missing
		    		// snapshot travels as a single 0.
		    		if (result != null) {
		    			reply.writeInt(1);
		    			result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		    		} else {
		    			reply.writeInt(0);
		    		}
		    		return true;
		    	}
		    	case GET_RECORDING_IDS: {
		    		data.enforceInterface(DESCRIPTOR);
		    		long[] result = this.getRecordingIds();
		    		reply.writeNoException();
		    		// writeLongArray writes the length (-1 for a null array) and then each value;
		    		// createLongArray on the proxy reverses this, so a null array comes back as
		    		// null.
		    		reply.writeLongArray(result);
		    		return true;
		    	}
		    	case LIST_RECORDINGS: {
		    		data.enforceInterface(DESCRIPTOR);
		    		int _arg0;
		    		_arg0 = data.readInt();
		    		boolean _arg1;
		    		// The sort direction arrives as an int after the ordinal; any nonzero value is
		    		// passed as ascending = true.
		    		_arg1 = 0 != data.readInt();
		    		long[] result = this.listRecordings(_arg0, _arg1);
		    		reply.writeNoException();
		    		reply.writeLongArray(result);
		    		return true;
		    	}

		    	case GET_ERROR: {
		    		data.enforceInterface(DESCRIPTOR);
		    		long _arg0;
		    		_arg0 = data.readLong();
		    		// The GET_ERROR code dispatches to deleteRecording. Any error it returns goes
		    		// back behind the same 1/0 presence flag used for the other parcelable
		    		// results.
		    		RemoteableMXError result = this.deleteRecording(_arg0); 
		    		reply.writeNoException();
		    		if (result != null) {
		    			reply.writeInt(1);
		    			result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		    		} else {
		    			reply.writeInt(0);
		    		}
		    		return true;
		    	}

		    	case GET_RECORDING_NAMES: {
		    		data.enforceInterface(DESCRIPTOR);
		    		String[] result = this.getDataCollectionFilePaths();
		    		reply.writeNoException();
		    		// writeStringArray writes the length (-1 for null) and then each string, so
		    		// both a null array and null entries reach the proxy unchanged.
		    		reply.writeStringArray(result);
		    		return true;
		    	}
	    	}
			// Binder handles the platform's own codes and returns false for any code this
			// interface does not define.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Convert this Binder object into an ActivityRecorder2 interface
		 * @param obj
		 */
		public static ActivityRecorder2 asInterface(IBinder obj) {
			// A null binder yields null instead of a proxy with nothing to call.
			if (obj == null) return null;
		    // Returns the local object only for a binder in this process attached under
		    // DESCRIPTOR; otherwise a proxy is built around the remote binder.
		    IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		    if (iin != null && (iin instanceof ActivityRecorder2)) 
	            return (ActivityRecorder2) iin;
		    return new ActivityRecorderProxy(obj);
		}

		/**
		 * Create a base binder interface
		 */
		public Stub() {
		    // Attaching under DESCRIPTOR lets queryLocalInterface find this object, so callers in
		    // the same process skip parceling entirely.
		    this.attachInterface(this, DESCRIPTOR);
		}
		
		public IBinder asBinder() {
		    return this;
		}
		
		/**
		 * Client-side implementation. Each method obtains a data and a reply Parcel, writes the
		 * token and arguments, blocks in transact (flags 0) and calls readException before reading
		 * the result. Both parcels are recycled in finally, so every result is read out of the
		 * reply inside try.
		 */
		private static class ActivityRecorderProxy implements ActivityRecorder2 {
			
			/**
			 * The service binder that every call is sent to; asBinder returns it unchanged.
			 */
			private IBinder remote;
			
			ActivityRecorderProxy(IBinder obj) {
		    	this.remote = obj;
		    }
	        
		    public IBinder asBinder() {
		        return remote;
		    }
	        
		    public IActivityRecording startRecording(RemoteableRecordingType type) throws RemoteException {
		        Parcel data = Parcel.obtain();
		        Parcel reply = Parcel.obtain();
	        	IActivityRecording result;
		        try {
		            data.writeInterfaceToken(DESCRIPTOR);
		            // Writes the 1/0 presence flag the START_RECORDING case reads first, so a null
		            // type is sent as a single 0 with no fields after it.
		            if (type != null) {
		            	data.writeInt(1);
		            	type.writeToParcel(data, 0);
		            } else {
		            	data.writeInt(0);
		            }
		            remote.transact(START_RECORDING, data, reply, 0);
		    		reply.readException();
		    		// readStrongBinder yields the service's recording binder, and asInterface
		    		// wraps it for use in this process. The value is assigned before finally
		    		// recycles the reply.
		    		result = IActivityRecording.ActivityRecordingStub.asInterface(reply.readStrongBinder());
		    	} finally {
		        	reply.recycle();
		        	data.recycle();
		        }
		        return result;
		    }
		    
		    public IActivityRecording startRealtimeSimulation(String path) throws RemoteException {
		        Parcel data = Parcel.obtain();
		        Parcel reply = Parcel.obtain();
	        	IActivityRecording result;
		        try {
		            data.writeInterfaceToken(DESCRIPTOR);
		            // A null path is encoded distinctly by writeString, so the stub receives null
		            // rather than an empty string.
		            data.writeString(path);
		            remote.transact(OPEN_NAMED_SESSION, data, reply, 0);
					reply.readException();
					result = IActivityRecording.ActivityRecordingStub.asInterface(reply.readStrongBinder());
		        } finally {
		        	reply.recycle();
		        	data.recycle();
		        }
		        return result;
		    }
			
			public IActivityRecording startSimulation(String path, float speedFactor) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				IActivityRecording result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(path);
					data.writeFloat(speedFactor);
					// startSimulation travels under the OPEN_NAMED_SESSION_AT code, and the
					// stub dispatches that code back to startSimulation.
					remote.transact(OPEN_NAMED_SESSION_AT, data, reply, 0);
					reply.readException();
					result = IActivityRecording.ActivityRecordingStub.asInterface(reply.readStrongBinder());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			public IActivityRecording getRecordingById(long recordingId) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				IActivityRecording result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// The id is written as a 64-bit long to match the readLong in the stub case
					// that dispatches to getRecordingById.
					data.writeLong(recordingId);
					remote.transact(OPEN_SESSION_AT, data, reply, 0);
					reply.readException();
					result = IActivityRecording.ActivityRecordingStub.asInterface(reply.readStrongBinder());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			public boolean isRecording() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(IS_RECORDING, data, reply, 0);
					reply.readException();
					// Any nonzero int reads as true, matching the 1 or 0 the IS_RECORDING case
					// writes.
					return 0 != reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public IActivityRecording getCurrentRecording() throws RemoteException {
		        Parcel data = Parcel.obtain();
		        Parcel reply = Parcel.obtain();
	        	IActivityRecording result;
		        try {
		            data.writeInterfaceToken(DESCRIPTOR);
		            // No arguments follow the token; the stub returns the current recording's
		            // binder, or a null binder when there is none.
		            remote.transact(OPEN_SESSION, data, reply, 0);
		    		reply.readException();
		    		result = IActivityRecording.ActivityRecordingStub.asInterface(reply.readStrongBinder());
		    	} finally {
		        	reply.recycle();
		        	data.recycle();
		        }
		        return result;
		    }
		    
		    public RemoteableActivityRecordingSnapshot getSnapshot() throws RemoteException {
		        Parcel data = Parcel.obtain();
		        Parcel reply = Parcel.obtain();
		        RemoteableActivityRecordingSnapshot result;
		        try {
		            data.writeInterfaceToken(DESCRIPTOR);
		            remote.transact(GET_SNAPSHOT, data, reply, 0);
		    		reply.readException();
		    		// The 1/0 flag must be read first; when it is 0, no snapshot fields follow and
		    		// the result is null.
		    		if (0 != reply.readInt()) {
		    			result = RemoteableActivityRecordingSnapshot.CREATOR.createFromParcel(reply);
		    		} else {
		    			result = null;
		    		}
		    	} finally {
		        	reply.recycle();
		        	data.recycle();
		        }
		        return result;
		    }

		    public long[] getRecordingIds() throws RemoteException {
		        Parcel data = Parcel.obtain();
		        Parcel reply = Parcel.obtain();
		        long[] result;
		        try {
		            data.writeInterfaceToken(DESCRIPTOR);
		            remote.transact(GET_RECORDING_IDS, data, reply, 0);
		    		reply.readException();
		    		// createLongArray returns null when the stub sent a null array (length -1) and
		    		// an empty array for length 0.
		    		result = reply.createLongArray();
		    	} finally {
		        	reply.recycle();
		        	data.recycle();
		        }
		        return result;
		    }

		    public long[] listRecordings(int sortFieldOrdinal, boolean ascending) throws RemoteException {
		        Parcel data = Parcel.obtain();
		        Parcel reply = Parcel.obtain();
		        long[] result;
		        try {
		            data.writeInterfaceToken(DESCRIPTOR);
		            data.writeInt(sortFieldOrdinal);
		            // The ordinal is written first and then the boolean as 1 or 0, matching the
		            // order in which the LIST_RECORDINGS case reads them.
		            data.writeInt(ascending ? 1 : 0);
		            remote.transact(LIST_RECORDINGS, data, reply, 0);
		    		reply.readException();
		    		result = reply.createLongArray();
		    	} finally {
		        	reply.recycle();
		        	data.recycle();
		        }
		        return result;
		    }

		    public RemoteableMXError deleteRecording(long recordingId) throws RemoteException {
		        Parcel data = Parcel.obtain();
		        Parcel reply = Parcel.obtain();
		        RemoteableMXError result;
		        try {
		            data.writeInterfaceToken(DESCRIPTOR);
		            data.writeLong(recordingId);
		            remote.transact(GET_ERROR, data, reply, 0);
		    		reply.readException();
					// A 0 flag means deleteRecording on the service returned no error, so this
					// method returns null; a 1 means the error fields follow.
					if (0 != reply.readInt()) {
						result = RemoteableMXError.CREATOR.createFromParcel(reply);
					} else {
						result = null;
					}
		    	} finally {
		        	reply.recycle();
		        	data.recycle();
		        }
		        return result;
		    }

		    public String[] getDataCollectionFilePaths() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(GET_RECORDING_NAMES, data, reply, 0);
					reply.readException();
					// createStringArray builds a new array from the reply before finally recycles
					// the parcel, so the returned array stays valid.
					return reply.createStringArray();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
	

	/**
	 * Must match the token the service enforces, or calls fail enforceInterface; it need not match
	 * this Java type's name. The codes below are positions after FIRST_CALL_TRANSACTION, which is
	 * 1, so START_RECORDING is 1 as documented. Each must match the peer, so inserting or
	 * reordering shifts every later call. startSimulation uses OPEN_NAMED_SESSION_AT, and
	 * getRecordingById uses OPEN_SESSION_AT.
	 */
	static final String DESCRIPTOR = "com.telnonex.applications.mxaeservice.ipc.IActivityRecorder";
	/**
	 * <code>IActivityRecorder.START_RECORDING</code>
	 */
	static final int START_RECORDING = IBinder.FIRST_CALL_TRANSACTION + 0;
	/**
	 * <code>IActivityRecorder.OPEN_NAMED_SESSION</code>
	 */
	static final int OPEN_NAMED_SESSION = IBinder.FIRST_CALL_TRANSACTION + 1;
	/**
	 * <code>IActivityRecorder.OPEN_NAMED_SESSION_AT</code>
	 */
	static final int OPEN_NAMED_SESSION_AT = IBinder.FIRST_CALL_TRANSACTION + 2;
	/**
	 * <code>IActivityRecorder.OPEN_SESSION_AT</code>
	 */
	static final int OPEN_SESSION_AT = IBinder.FIRST_CALL_TRANSACTION + 3;
	/**
	 * <code>IActivityRecorder.IS_RECORDING</code>
	 */
	static final int IS_RECORDING = IBinder.FIRST_CALL_TRANSACTION + 4;

	/**
	 * <code>IActivityRecorder.OPEN_SESSION</code>
	 */
	static final int OPEN_SESSION = IBinder.FIRST_CALL_TRANSACTION + 5;
	/**
	 * <code>IActivityRecorder.GET_SNAPSHOT</code>
	 */
	static final int GET_SNAPSHOT = IBinder.FIRST_CALL_TRANSACTION + 6;
	/**
	 * <code>IActivityRecorder.GET_RECORDING_IDS</code>
	 */
	static final int GET_RECORDING_IDS = IBinder.FIRST_CALL_TRANSACTION + 7;
	/**
	 * <code>IActivityRecorder.LIST_RECORDINGS</code>
	 */
	static final int LIST_RECORDINGS = IBinder.FIRST_CALL_TRANSACTION + 8;
	/**
	 * <code>IActivityRecorder.GET_ERROR</code>
	 */
	static final int GET_ERROR = IBinder.FIRST_CALL_TRANSACTION + 9;
	/**
	 * <code>IActivityRecorder.GET_RECORDING_NAMES</code>
	 */
	static final int GET_RECORDING_NAMES = IBinder.FIRST_CALL_TRANSACTION + 10;

}
