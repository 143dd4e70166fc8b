/*
 * Carries calls on a single activity recording across Binder between processes. A client holding
 * an IBinder calls ActivityRecordingStub.asInterface, which hands back the local object when the
 * binder lives in the same process and otherwise wraps it in Proxy. Each Proxy method writes the
 * interface token and its arguments into a Parcel, sends them under a fixed transaction code from
 * 1 to 17, reads any reported exception and then decodes the result. On the service side,
 * onTransact switches on that code, checks the token, reads the arguments in the same order, calls
 * the implementing subclass and writes the result back, so codes and field order must match on
 * both sides. Nullable parcelable values travel behind an int flag of 1 or 0, and segments travel
 * as binders.
 */
package com.telnonex.applications.mxaeservice.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.Map;

/**
 * Every method may throw RemoteException, because a call through Proxy crosses a process boundary
 * and the remote side can die or report a failure.
 */
public interface IActivityRecording extends IInterface{
	
	int getNumberOfSegments() throws RemoteException;
	
	IActivityRecordingSegment getSegment( int index ) throws RemoteException;
	
	IActivityRecordingSegment getCurrentSegment() throws RemoteException;

	/**
	 * The resolution may be null; it is sent behind a presence flag, so the implementation can
	 * receive null.
	 */
	RemoteableActivityRecordingSlot[] getSlots(RemoteableSlotResolution resolution) throws RemoteException ;

	void finish() throws RemoteException;
	void pause() throws RemoteException;
	void resume() throws RemoteException;
	boolean isSuitableForCalibration() throws RemoteException;
	
	long getId() throws RemoteException;
	      
	/**
	 * The three arguments are marshalled as two doubles and an int, in this order, under code 15.
	 */
	public RemoteableActivityRecordingGraphSample[] getGraphSamples(double start, double end, int numSamples) throws RemoteException ;

	public RemoteableRecordingType getType() throws RemoteException ;
	public RemoteableActivityRecordState getState() throws RemoteException ;
	public RemoteableActivityRecordingSummary getSummary() throws RemoteException ;
	public RemoteableActivityRecordingSummary getSummaryAtDistance(double distanceMeters) throws RemoteException ;
	
	void setDescription(String val) throws RemoteException ;
	/**
	 * The raw Map is written with Parcel.writeMap and arrives on the service side as a HashMap, so
	 * its keys and values must be types Parcel can write.
	 */
	void setDataCollectionMetaData(Map properties) throws RemoteException ;
	void saveRecordingData(String val) throws RemoteException ;
	
	/**
	 * The service side extends this class and implements the interface methods; the Binder
	 * machinery calls onTransact, which unpacks each request and dispatches to those methods.
	 */
	public abstract static class ActivityRecordingStub extends Binder implements IActivityRecording {
		public ActivityRecordingStub() {
			// Registering the descriptor lets queryLocalInterface on this same binder return this
			// object, which is how asInterface avoids a proxy within one process.
			attachInterface(this, "com.telnonex.applications.mxaeservice.ipc.IActivityRecording");
		}
		/**
		 * Null in gives null out. A binder from this process yields the implementation itself, so
		 * calls skip marshalling; any other binder is wrapped in a new Proxy.
		 */
		public static IActivityRecording asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iface;
			iface = obj.queryLocalInterface("com.telnonex.applications.mxaeservice.ipc.IActivityRecording");
			// The instanceof check sends a binder registered under this descriptor with an
			// unrelated type to Proxy instead of failing the cast.
			return ((iface == null) || !(iface instanceof IActivityRecording)) ? new Proxy(obj) : (IActivityRecording) iface;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			
			// Shared by the summary cases (7 and 13) and the segment cases (9 and 11), which
			// assign them before use.
			RemoteableActivityRecordingSummary summary;
			IActivityRecordingSegment callback;
			
			switch (code) {
			// The descriptor query is answered without enforceInterface, since the caller sends no
			// token for it.
			case INTERFACE_TRANSACTION: {
				reply.writeString("com.telnonex.applications.mxaeservice.ipc.IActivityRecording");
				return true;
			}
			case 1:
				// Each case checks the token that Proxy wrote first, so a parcel built for another
				// interface is rejected before any argument is read.
				data.enforceInterface("com.telnonex.applications.mxaeservice.ipc.IActivityRecording");
				long duration = getId();
				// writeNoException comes before any result because Proxy calls readException
				// before it reads the value.
				reply.writeNoException();
				reply.writeLong(duration);
				return true;
			case 2:
			{
				data.enforceInterface("com.telnonex.applications.mxaeservice.ipc.IActivityRecording");
				RemoteableRecordingType result1 = getType();
				reply.writeNoException();
				// The 1 or 0 flag tells Proxy whether fields follow; Proxy reads this int and
				// calls CREATOR only when it is nonzero, so null comes back as null.
				if (result1 != null) {
					reply.writeInt(1);
					result1.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
			}
			return true;
			case 3:
			{
				data.enforceInterface("com.telnonex.applications.mxaeservice.ipc.IActivityRecording");
				RemoteableActivityRecordState result1 = getState();
				reply.writeNoException();
				if (result1 != null) {
					reply.writeInt(1);
					result1.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
			}
			return true;
			case 4:
			{
				data.enforceInterface("com.telnonex.applications.mxaeservice.ipc.IActivityRecording");
				// Void calls still write an empty success reply, which Proxy waits for and checks.
				finish();
				reply.writeNoException();
			}
			return true;
			case 5:
			{
				data.enforceInterface("com.telnonex.applications.mxaeservice.ipc.IActivityRecording");
				pause();
				reply.writeNoException();
			}
			return true;
			case 6:
			{
				data.enforceInterface("com.telnonex.applications.mxaeservice.ipc.IActivityRecording");
				resume();
				reply.writeNoException();
			}
			return true;
			case 7:
			{
				data.enforceInterface("com.telnonex.applications.mxaeservice.ipc.IActivityRecording");
				summary = getSummary();
				reply.writeNoException();
				if (summary != null) {
					reply.writeInt(1);
					summary.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				}
				else {
					reply.writeInt(0);
				}
			}
			return true;
			case 8:
			{
				data.enforceInterface("com.telnonex.applications.mxaeservice.ipc.IActivityRecording");
				RemoteableActivityRecordingSlot[] ret;
				RemoteableSlotResolution resolution;
			
				resolution = null;
				// This mirrors Proxy.getSlots: a 0 flag means the caller passed null, and no
				// resolution fields follow.
				if ( data.readInt() != 0) {
					resolution = RemoteableSlotResolution.CREATOR.createFromParcel(data);
				}
				
				ret = getSlots(resolution);
				reply.writeNoException();
				// writeTypedArray writes the length (-1 for a null array) and then a presence flag
				// plus the fields for each element, which createTypedArray in Proxy reads back.
				reply.writeTypedArray(ret, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
			}
			return true;
			case 9:
			{
				data.enforceInterface("com.telnonex.applications.mxaeservice.ipc.IActivityRecording");
				callback = getCurrentSegment();
				reply.writeNoException();
				// A segment is returned as its binder rather than by value, so the client gets a
				// live handle; null is written when there is no current segment.
				reply.writeStrongBinder((callback != null) ? callback.asBinder() : null);
			}
			return true;
			case 10:
			{
				data.enforceInterface("com.telnonex.applications.mxaeservice.ipc.IActivityRecording");
				int count = getNumberOfSegments();
				reply.writeNoException();
				reply.writeInt(count);
			}
			return true;
			case 11:
			{
				data.enforceInterface("com.telnonex.applications.mxaeservice.ipc.IActivityRecording");
				// The index is passed on as received, with no range check here.
				int idx = data.readInt();
				callback = getSegment( idx );
				reply.writeNoException();
				reply.writeStrongBinder((callback != null) ? callback.asBinder() : null);
			}
			return true;
			
			case 12:
			{
				data.enforceInterface("com.telnonex.applications.mxaeservice.ipc.IActivityRecording");
				boolean isRecording = isSuitableForCalibration();
				reply.writeNoException();
				// The boolean travels as 1 or 0; Proxy treats any nonzero value as true.
				reply.writeInt((isRecording) ? 1 : 0);
			}
			return true;
			
			case 13:
			{
				double distanceMeters;
				data.enforceInterface("com.telnonex.applications.mxaeservice.ipc.IActivityRecording");
				// The distance is the only argument and is read right after the token, matching
				// Proxy.getSummaryAtDistance.
				distanceMeters = data.readDouble();
				summary = getSummaryAtDistance(distanceMeters);
				reply.writeNoException();
				if (summary != null) {
					reply.writeInt(1);
					summary.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				}
				else {
					reply.writeInt(0);
				}
			}
			return true;
			
			case 14:
			{
				data.enforceInterface("com.telnonex.applications.mxaeservice.ipc.IActivityRecording");
				// The loader is that of the runtime stub subclass, and it is used to unmarshal any
				// class-typed values inside the map.
				Map props = data.readHashMap(getClass().getClassLoader());
				setDataCollectionMetaData(props);
				reply.writeNoException();
			}
			return true;
			
			case 15:
			{
				double start;
				double end;
				int numSamples;
				
				RemoteableActivityRecordingGraphSample[] samples;
				
				data.enforceInterface("com.telnonex.applications.mxaeservice.ipc.IActivityRecording");
				// The read order start, end, numSamples must match the write order in
				// Proxy.getGraphSamples; swapping two reads would silently mix up values of the
				// same type.
				start = data.readDouble();
				end = data.readDouble();
				numSamples = data.readInt();
				
				samples = getGraphSamples(start, end, numSamples);
				reply.writeNoException();
				reply.writeTypedArray(samples, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
			}
			return true;
			
			case 16:
			{
				data.enforceInterface("com.telnonex.applications.mxaeservice.ipc.IActivityRecording");
				// Code 16 carries saveRecordingData and code 17 carries setDescription; both send
				// one string, so a mix-up here would not fail but would call the wrong method.
				String tag = data.readString();
				saveRecordingData(tag);
				reply.writeNoException();
			}
			return true;
			
			case 17:
			{
				data.enforceInterface("com.telnonex.applications.mxaeservice.ipc.IActivityRecording");
				String name = data.readString();
				setDescription(name);
				reply.writeNoException();
			}
			return true;
			}
			
			// Codes outside 1 to 17 and the descriptor query go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
		private static class Proxy implements IActivityRecording {
					
			Proxy(IBinder remote) {
				// The remote binder that every call transacts on.
				mRemote = remote;
			}

			
			@Override
			public IBinder asBinder() {
				return this.mRemote;
			}
			
			@Override
			public long getId() throws RemoteException {
				long result;
				// Both parcels come from the Parcel pool and go back to it in the finally block,
				// even when transact or readException throws.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.telnonex.applications.mxaeservice.ipc.IActivityRecording");
					// Flags 0 makes this a blocking two-way call, so the reply is filled when
					// transact returns.
					this.mRemote.transact(1, data, reply, 0);
					// A failure reported by the service side is rethrown here before any result is
					// read.
					reply.readException();
					result = reply.readLong();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}
			
			/**
			 * Set once in the constructor and returned by asBinder.
			 */
			private IBinder mRemote;
			
			
			@Override
			public IActivityRecordingSegment getCurrentSegment() throws RemoteException {
				IActivityRecordingSegment result;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.telnonex.applications.mxaeservice.ipc.IActivityRecording");
					this.mRemote.transact(9, data, reply, 0);
					reply.readException();
					// The returned binder is turned back into an IActivityRecordingSegment through
					// that interface's own asInterface.
					result = IActivityRecordingSegment.ActivityRecordingSegmentStub.asInterface(reply.readStrongBinder());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public RemoteableRecordingType getType() throws RemoteException {
				RemoteableRecordingType result;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.telnonex.applications.mxaeservice.ipc.IActivityRecording");
					this.mRemote.transact(2, data, reply, 0);
					reply.readException();
					// The presence flag written by onTransact decides between decoding a value and
					// returning null.
					result = reply.readInt() != 0 ? RemoteableRecordingType.CREATOR.createFromParcel(reply) : null;
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}
			
			@Override
			public RemoteableActivityRecordState getState() throws RemoteException {
				RemoteableActivityRecordState result;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.telnonex.applications.mxaeservice.ipc.IActivityRecording");
					this.mRemote.transact(3, data, reply, 0);
					reply.readException();
					result = reply.readInt() != 0 ? RemoteableActivityRecordState.CREATOR.createFromParcel(reply) : null;
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}
			
			@Override
			public void finish() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.telnonex.applications.mxaeservice.ipc.IActivityRecording");
					// Even with no result, the call waits for the reply so that a remote exception
					// still reaches the caller.
					this.mRemote.transact(4, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public void pause() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.telnonex.applications.mxaeservice.ipc.IActivityRecording");
					this.mRemote.transact(5, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			@Override
			public void resume() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.telnonex.applications.mxaeservice.ipc.IActivityRecording");
					this.mRemote.transact(6, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public RemoteableActivityRecordingSummary getSummary() throws RemoteException {
				RemoteableActivityRecordingSummary summary;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.telnonex.applications.mxaeservice.ipc.IActivityRecording");
					this.mRemote.transact(7, data, reply, 0);
					reply.readException();
					// Same flag-then-fields decoding as getType, using the summary CREATOR.
					summary = (reply.readInt() != 0) ? RemoteableActivityRecordingSummary.CREATOR.createFromParcel(reply) : null;
				} finally {
					reply.recycle();
					data.recycle();
					
				}
				
				return summary;
			}
			
			@Override
			public RemoteableActivityRecordingSummary getSummaryAtDistance(double distanceMeters) throws RemoteException {
				RemoteableActivityRecordingSummary result;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.telnonex.applications.mxaeservice.ipc.IActivityRecording");
					// The distance follows the token directly, where case 13 reads it.
					data.writeDouble(distanceMeters);
					this.mRemote.transact(13, data, reply, 0);
					reply.readException();
					result = (reply.readInt() != 0) ? RemoteableActivityRecordingSummary.CREATOR.createFromParcel(reply) : null;
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}
			
			@Override
			public RemoteableActivityRecordingSlot[] getSlots(RemoteableSlotResolution resolution) throws RemoteException {
				RemoteableActivityRecordingSlot[] ret;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.telnonex.applications.mxaeservice.ipc.IActivityRecording");
					// A presence flag of 1 is followed by the resolution fields, written with
					// flags 0 because this is an argument, not a return value; 0 stands for null.
					if (resolution != null) {
						data.writeInt(1);
						resolution.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					this.mRemote.transact(8, data, reply, 0);
					reply.readException();
					// createTypedArray returns null when the stub wrote a null array, so callers
					// must allow null as well as an empty array.
					ret = reply.createTypedArray(RemoteableActivityRecordingSlot.CREATOR);
				} finally {
					reply.recycle();
					data.recycle();
				}
				return ret;
			}
			
			@Override
			public IActivityRecordingSegment getSegment(int index) throws RemoteException {
				IActivityRecordingSegment result;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.telnonex.applications.mxaeservice.ipc.IActivityRecording");
					// The index is sent unchanged for case 11 to read.
					data.writeInt(index);
					this.mRemote.transact(11, data, reply, 0);
					reply.readException();
					result = IActivityRecordingSegment.ActivityRecordingSegmentStub.asInterface(reply.readStrongBinder());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}
			@Override
			public int getNumberOfSegments() throws RemoteException {
				int result;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.telnonex.applications.mxaeservice.ipc.IActivityRecording");
					this.mRemote.transact(10, data, reply, 0);
					reply.readException();
					result = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}
			
			@Override
			public boolean isSuitableForCalibration() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				// The false default is never returned on failure, because any exception from
				// transact or readException leaves the method through the finally block.
				Boolean result = false;
				
				try {
					data.writeInterfaceToken("com.telnonex.applications.mxaeservice.ipc.IActivityRecording");
					this.mRemote.transact(12, data, reply, 0);
					reply.readException();
					result = reply.readInt() != 0;
				}
				finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}
			
			@Override
			public RemoteableActivityRecordingGraphSample[] getGraphSamples(double start, double end, int numSamples)
					throws RemoteException {
				// Overwritten on success; the null start value is not returned when a call throws.
				RemoteableActivityRecordingGraphSample[] result = null;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken("com.telnonex.applications.mxaeservice.ipc.IActivityRecording");
					data.writeDouble(start);
					data.writeDouble(end);
					data.writeInt(numSamples);
					this.mRemote.transact(15, data, reply, 0);
					reply.readException();
					// Decoded the same way as the slot array in getSlots, so the result may be
					// null.
					result = reply.createTypedArray(RemoteableActivityRecordingGraphSample.CREATOR);
				}
				finally {
					reply.recycle();
					data.recycle();
				}
				
				return result;
			}
			
			@Override
			public void setDataCollectionMetaData(Map properties) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken("com.telnonex.applications.mxaeservice.ipc.IActivityRecording");
					// On the stub side this map is read with readHashMap, so a map of another type
					// comes back as a HashMap.
					data.writeMap(properties);
					this.mRemote.transact(14, data, reply, 0);
					reply.readException();
				}
				finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public void setDescription(String val) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken("com.telnonex.applications.mxaeservice.ipc.IActivityRecording");
					data.writeString(val);
					// Setting the description uses code 17; saving the recording data uses code
					// 16, even though both send the same single string.
					this.mRemote.transact(17, data, reply, 0);
					reply.readException();
				}
				finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public void saveRecordingData(String val) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken("com.telnonex.applications.mxaeservice.ipc.IActivityRecording");
					data.writeString(val);
					// The string may be null, since writeString accepts null and case 16 passes
					// whatever it reads straight to saveRecordingData.
					this.mRemote.transact(16, data, reply, 0);
					reply.readException();
				}
				finally {
					reply.recycle();
					data.recycle();
				}
			}
			
		}
	}
}
