/*
 * Lets a client in another process read one recording segment: its id, state, summary, slots at a
 * chosen resolution, and its locations, either all of them or an index range. On the side that
 * owns the segment, the Stub's onTransact checks the token and reads any arguments from data. It
 * then calls the abstract getters a subclass implements and writes an exception header, then the
 * result, into reply. Proxy does the mirror on the client side: it writes the token and arguments,
 * transacts with the matching code, rethrows any remote exception, then reads the result in the
 * same order.
 */
package com.telnonex.applications.mxaeservice.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Binder contract for one segment of a recording. The codes 1 to 7 and the order of fields in
 * each parcel are the wire format; Stub and Proxy must change together.
 */
public interface IActivityRecordingSegment extends IInterface {

	/** The segment id. */
	long getId() throws RemoteException;

	/**
	 * The state and the summary are each sent after an int presence flag (1 or 0), so a null
	 * result reaches the Proxy caller as null.
	 */
	RemoteableActivityRecordState getState() throws RemoteException;

	RemoteableActivityRecordingSummary getSummary() throws RemoteException;

	/**
	 * A null resolution is sent as flag 0 and reaches the implementation as null.
	 */
	RemoteableActivityRecordingSlot[] getSlots(RemoteableSlotResolution resolution) throws RemoteException;

	/** The number of locations. */
	int getLocationCount() throws RemoteException;

	RemoteableActivityLocation[] getLocations() throws RemoteException;

	/**
	 * The Stub passes both indices to the implementation unchanged; this layer checks no range.
	 */
	RemoteableActivityLocation[] getLocationsInRange(int startIndex, int endIndex) throws RemoteException;

	public abstract static class ActivityRecordingSegmentStub extends Binder implements IActivityRecordingSegment {
		/**
		 * The Proxy writes this string as the interface token and enforceInterface checks it on
		 * every numbered code, so both ends must use the same value.
		 */
		private static final String DESCRIPTOR = "com.telnonex.applications.mxaeservice.ipc.IActivityRecordingSegment";

		public ActivityRecordingSegmentStub() {
			// Registering this object lets queryLocalInterface find it when the binder is used in
			// its own process.
			attachInterface(this, DESCRIPTOR);
		}

		public static IActivityRecordingSegment asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
			// In the same process, calls go straight to the object with no parcels; otherwise they
			// go through a Proxy that wraps the binder.
			return ((iface == null) || !(iface instanceof IActivityRecordingSegment)) ? new Proxy(obj) : (IActivityRecordingSegment) iface;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			// This is the standard query for the descriptor; it carries no interface token to
			// enforce.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case 1:
				data.enforceInterface(DESCRIPTOR);
				long id = getId();
				// The Proxy calls readException before it reads the result, so the header must
				// come first.
				reply.writeNoException();
				reply.writeLong(id);
				return true;
			case 2:
			{
				data.enforceInterface(DESCRIPTOR);
				RemoteableActivityRecordState state = getState();
				reply.writeNoException();
				if (state != null) {
					reply.writeInt(1);
					// This flag marks the object as a return value, as opposed to the 0 the Proxy
					// uses for arguments.
					state.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
			}
			return true;
			case 3:
			{
				data.enforceInterface(DESCRIPTOR);
				RemoteableActivityRecordingSummary summary = getSummary();
				reply.writeNoException();
				if (summary != null) {
					reply.writeInt(1);
					summary.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
			}
			return true;
			case 4:
			{
				data.enforceInterface(DESCRIPTOR);
				RemoteableSlotResolution resolution = null;
				// Reads the presence flag that Proxy.getSlots writes at 196 to 200.
				if (data.readInt() != 0) {
					resolution = RemoteableSlotResolution.CREATOR.createFromParcel(data);
				}
				RemoteableActivityRecordingSlot[] slots = getSlots(resolution);
				reply.writeNoException();
				// A null array is written as length -1, and createTypedArray on the Proxy side
				// turns that back into null.
				reply.writeTypedArray(slots, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
			}
			return true;
			case 5:
			{
				data.enforceInterface(DESCRIPTOR);
				int count = getLocationCount();
				reply.writeNoException();
				reply.writeInt(count);
			}
			return true;
			case 6:
			{
				data.enforceInterface(DESCRIPTOR);
				RemoteableActivityLocation[] locations = getLocations();
				reply.writeNoException();
				reply.writeTypedArray(locations, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
			}
			return true;
			case 7:
			{
				data.enforceInterface(DESCRIPTOR);
				// The order startIndex then endIndex must match the writes at 247 and 248.
				int startIndex = data.readInt();
				int endIndex = data.readInt();
				RemoteableActivityLocation[] locations = getLocationsInRange(startIndex, endIndex);
				reply.writeNoException();
				reply.writeTypedArray(locations, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
			}
			return true;
			}
			// Unknown codes go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IActivityRecordingSegment {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public long getId() throws RemoteException {
				// Both parcels come from the platform pool and are recycled in finally, even when
				// transact or readException throws.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(1, data, reply, 0);
					// Rethrows an exception that the remote side wrote in place of the
					// no-exception header; only after this is the result readable.
					reply.readException();
					return reply.readLong();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public RemoteableActivityRecordState getState() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(2, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0 ? RemoteableActivityRecordState.CREATOR.createFromParcel(reply) : null;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public RemoteableActivityRecordingSummary getSummary() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(3, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0 ? RemoteableActivityRecordingSummary.CREATOR.createFromParcel(reply) : null;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public RemoteableActivityRecordingSlot[] getSlots(RemoteableSlotResolution resolution) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					if (resolution != null) {
						data.writeInt(1);
						// Flags are 0 because this is an argument, not a return value.
						resolution.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					mRemote.transact(4, data, reply, 0);
					reply.readException();
					return reply.createTypedArray(RemoteableActivityRecordingSlot.CREATOR);
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public int getLocationCount() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(5, data, reply, 0);
					reply.readException();
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public RemoteableActivityLocation[] getLocations() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(6, data, reply, 0);
					reply.readException();
					return reply.createTypedArray(RemoteableActivityLocation.CREATOR);
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public RemoteableActivityLocation[] getLocationsInRange(int startIndex, int endIndex) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(startIndex);
					data.writeInt(endIndex);
					mRemote.transact(7, data, reply, 0);
					reply.readException();
					return reply.createTypedArray(RemoteableActivityLocation.CREATOR);
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
