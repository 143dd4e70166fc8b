/*
 * Defines a Binder remote interface for calibration and user-profile calls, together with both
 * ends of its wire protocol. A client gets a Calibrator2 from Stub.asInterface: a same-process
 * Stub is returned as is, otherwise a Proxy packs each call's arguments into a Parcel under the
 * interface descriptor, sends it with a numbered transaction code and unpacks the reply. On the
 * service side a subclass of Stub implements the abstract methods, and onTransact checks the
 * descriptor, reads the arguments in the same order, calls the matching method and writes an
 * exception header followed by the result. Each nullable Parcelable travels as an int flag, 1
 * followed by its fields or 0 alone, so writer and reader must agree on code, order and flags.
 */
package com.telnonex.applications.mxaeservice.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface Calibrator2 extends IInterface {
	/**
	 * Service-side base: a concrete subclass supplies the fifteen abstract methods, and incoming
	 * Binder calls reach them through onTransact.
	 */
	static abstract class Stub extends Binder implements Calibrator2 {
		/**
		 * Client-side implementation used when the Binder is not a local Stub; every method is a
		 * blocking round trip through remote.transact.
		 */
		private static class Proxy implements Calibrator2 {
			/**
			 * The Binder of the service this proxy forwards to; asBinder hands it back unchanged.
			 */
			private IBinder remote;

			Proxy(IBinder remote) {
				super();
				this.remote = remote;
			}

			public IBinder asBinder() {
				return this.remote;
			}

			public RemoteableMXError setInitialCalibration(int height, int weight, int age,
					RemoteableGender gender) throws RemoteException {
				// Both parcels come from the Parcel pool and are recycled in the finally block
				// even when transact or readException throws.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					// The descriptor goes first because onTransact's enforceInterface reads it
					// before any argument. Example: (180, 75, 30, null) goes out as the token,
					// 180, 75, 30, then flag 0 with no gender fields.
					data.writeInterfaceToken("com.telnonex.applications.mxaeservice.ipc.ICalibrator");
					data.writeInt(height);
					data.writeInt(weight);
					data.writeInt(age);
					// A null gender is sent as flag 0 alone; otherwise flag 1 precedes the
					// gender's own fields, which the Stub reads back through
					// RemoteableGender.CREATOR.
					if (gender != null) {
						data.writeInt(1);
						gender.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}

					// Flags 0 makes this a synchronous call: transact returns only after the
					// service has filled reply.
					this.remote.transact(1, data, reply, 0);
					// Rethrows an exception the service reported in its reply header; on success
					// it consumes the no-exception header so the next read starts at the result.
					reply.readException();
					// A 0 flag means the service returned no error object and null comes back;
					// otherwise the error's fields follow the flag.
					RemoteableMXError error = reply.readInt() != 0
							? RemoteableMXError.CREATOR.createFromParcel(reply)
							: null;
					return error;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			/**
			 * Transaction 2. It is marshalled exactly like setInitialCalibration, so only the code tells the
			 * two apart.
			 */
			public RemoteableMXError updateUserProfile(int height, int weight,
					int age, RemoteableGender gender) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.telnonex.applications.mxaeservice.ipc.ICalibrator");
					data.writeInt(height);
					data.writeInt(weight);
					data.writeInt(age);
					if (gender != null) {
						data.writeInt(1);
						gender.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}

					this.remote.transact(2, data, reply, 0);
					reply.readException();
					RemoteableMXError error = reply.readInt() != 0
							? RemoteableMXError.CREATOR.createFromParcel(reply)
							: null;
					return error;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public RemoteableMXError calibrate(long first, int second)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.telnonex.applications.mxaeservice.ipc.ICalibrator");
					// The long is written before the int, matching case 3 in onTransact, which
					// calls readLong then readInt.
					data.writeLong(first);
					data.writeInt(second);
					this.remote.transact(3, data, reply, 0);
					reply.readException();
					RemoteableMXError error = reply.readInt() != 0
							? RemoteableMXError.CREATOR.createFromParcel(reply)
							: null;
					return error;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public RemoteableMXError undoLastCalibration() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.telnonex.applications.mxaeservice.ipc.ICalibrator");
					// No arguments follow the token, so the Stub reads nothing after
					// enforceInterface.
					this.remote.transact(4, data, reply, 0);
					reply.readException();
					RemoteableMXError error = reply.readInt() != 0
							? RemoteableMXError.CREATOR.createFromParcel(reply)
							: null;
					return error;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			/**
			 * Nothing is returned, yet the call still waits for the reply so that an exception
			 * raised by the service reaches the caller through readException.
			 */
			public void start(RemoteableRecordingType type)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.telnonex.applications.mxaeservice.ipc.ICalibrator");
					if (type != null) {
						data.writeInt(1);
						type.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}

					this.remote.transact(5, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public void stop(RemoteableRecordingType type)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.telnonex.applications.mxaeservice.ipc.ICalibrator");
					if (type != null) {
						data.writeInt(1);
						type.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}

					this.remote.transact(6, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public void reset() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.telnonex.applications.mxaeservice.ipc.ICalibrator");
					this.remote.transact(7, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public boolean isCalibrationUndoable(RemoteableRecordingType type)
					throws RemoteException {
				// Starts true and flips only when the reply int is 0, so any nonzero int from the
				// service reads as true.
				boolean undoable = true;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.telnonex.applications.mxaeservice.ipc.ICalibrator");
					if (type != null) {
						data.writeInt(1);
						type.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}

					this.remote.transact(8, data, reply, 0);
					reply.readException();
					if (reply.readInt() == 0) {
						undoable = false;
					}
					return undoable;
				} finally {
					reply.recycle();
					data.recycle();
				}

			}

			public int getUserHeight() throws RemoteException {
				int height;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.telnonex.applications.mxaeservice.ipc.ICalibrator");
					this.remote.transact(9, data, reply, 0);
					reply.readException();
					// The int result comes back bare, with no presence flag, because case 9 writes
					// it with a plain writeInt; getUserWeight and getUserAge follow the same
					// pattern.
					height = reply.readInt();
					return height;
				} finally {
					reply.recycle();
					data.recycle();
				}

			}

			public int getUserWeight() throws RemoteException {
				int weight;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.telnonex.applications.mxaeservice.ipc.ICalibrator");
					this.remote.transact(10, data, reply, 0);
					reply.readException();
					weight = reply.readInt();
					return weight;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public int getUserAge() throws RemoteException {
				int age;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.telnonex.applications.mxaeservice.ipc.ICalibrator");
					this.remote.transact(11, data, reply, 0);
					reply.readException();
					age = reply.readInt();
					return age;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public RemoteableGender getGender() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.telnonex.applications.mxaeservice.ipc.ICalibrator");
					this.remote.transact(12, data, reply, 0);
					reply.readException();
					// As with the error results, a 0 flag yields null rather than a default
					// gender.
					RemoteableGender gender = reply.readInt() != 0
							? RemoteableGender.CREATOR
									.createFromParcel(reply)
							: null;
					return gender;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public boolean hasUserProfile() throws RemoteException {
				boolean hasProfile;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.telnonex.applications.mxaeservice.ipc.ICalibrator");
					this.remote.transact(13, data, reply, 0);
					reply.readException();
					// Any nonzero int counts as true; the Stub only ever writes 1 or 0 here.
					hasProfile = reply.readInt() != 0;
					return hasProfile;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public boolean hasBeenCalibrated() throws RemoteException {
				boolean calibrated;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.telnonex.applications.mxaeservice.ipc.ICalibrator");
					this.remote.transact(14, data, reply, 0);
					reply.readException();
					calibrated = reply.readInt() != 0;
					return calibrated;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public long getCalAdjustTimestamp(RemoteableRecordingType type)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.telnonex.applications.mxaeservice.ipc.ICalibrator");
					if (type != null) {
						data.writeInt(1);
						type.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}

					this.remote.transact(15, data, reply, 0);
					reply.readException();
					// Must be readLong to match the writeLong in case 15; an int read would take
					// only part of the value.
					long timestamp = reply.readLong();
					return timestamp;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}

		/**
		 * Registers this object under the descriptor so that queryLocalInterface in asInterface
		 * finds it when caller and service share a process.
		 */
		public Stub() {
			super();
			this.attachInterface(this,
					"com.telnonex.applications.mxaeservice.ipc.ICalibrator");
		}

		/**
		 * Returns null for a null binder, the local object itself when the binder is a Stub in
		 * this process, and a new Proxy otherwise; the instanceof check keeps an object registered
		 * under the same descriptor but of another type from being cast.
		 */
		public static Calibrator2 asInterface(IBinder binder) {
			Calibrator2 calibrator;
			if (binder == null) {
				calibrator = null;
			} else {
				IInterface local = binder
						.queryLocalInterface("com.telnonex.applications.mxaeservice.ipc.ICalibrator");
				if ((local != null) && ((local instanceof Calibrator2))) {
					calibrator = (Calibrator2) local;
				} else {
					calibrator = new Proxy(binder);
				}
			}

			return calibrator;
		}

		/**
		 * The Stub is itself the Binder handed to clients.
		 */
		public IBinder asBinder() {
			return this;
		}

		/**
		 * Runs on the service side for each incoming call: the code selects the method, arguments
		 * are read in the order the Proxy wrote them, and writeNoException precedes any result.
		 * Returns true for every code it handles itself.
		 */
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			// Shared 0 or 1 answer for the boolean cases 8, 13 and 14; each call runs a single
			// case, so it starts at 0 every time.
			int flag = 0;
			boolean handled = true;
			// Never assigned in cases 8 and 15, so it supplies the null passed when a recording
			// type's presence flag is 0.
			RemoteableRecordingType type = null;
			RemoteableMXError error;
			boolean result;
			int value;
			RemoteableRecordingType recordingType;
			switch (code) {
			case 1: {
				// Throws if the parcel's token is not this descriptor, before any argument is
				// read.
				data.enforceInterface("com.telnonex.applications.mxaeservice.ipc.ICalibrator");
				// Java evaluates arguments left to right, so the three readInt calls take height,
				// weight and age in the order the Proxy wrote them, and the fourth reads the
				// gender flag before the gender itself.
				error = this.setInitialCalibration(data.readInt(), data.readInt(),
						data.readInt(),
						(data.readInt() != 0) ? RemoteableGender.CREATOR
								.createFromParcel(data)
								: null);
				reply.writeNoException();
				if (error != null) {
					reply.writeInt(1);
					// PARCELABLE_WRITE_RETURN_VALUE marks the object as being written as a
					// method's return value.
					error.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				break;
			}
			case 2: {
				data.enforceInterface("com.telnonex.applications.mxaeservice.ipc.ICalibrator");
				error = this
						.updateUserProfile(
								data.readInt(),
								data.readInt(),
								data.readInt(),
								(data.readInt() != 0) ? RemoteableGender.CREATOR
										.createFromParcel(data)
										: null);
				reply.writeNoException();
				if (error != null) {
					reply.writeInt(1);
					error.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				break;
			}
			case 3: {
				data.enforceInterface("com.telnonex.applications.mxaeservice.ipc.ICalibrator");
				// readLong must come before readInt to match the Proxy's write order.
				error = this.calibrate(data.readLong(), data.readInt());
				reply.writeNoException();
				if (error != null) {
					reply.writeInt(1);
					error.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				break;
			}
			case 4: {
				data.enforceInterface("com.telnonex.applications.mxaeservice.ipc.ICalibrator");
				error = this.undoLastCalibration();
				reply.writeNoException();
				if (error != null) {
					reply.writeInt(1);
					error.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				break;
			}
			case 5: {
				data.enforceInterface("com.telnonex.applications.mxaeservice.ipc.ICalibrator");
				// A flag of 0 skips the Parcelable read, so start receives null.
				if (data.readInt() != 0) {
					type = RemoteableRecordingType.CREATOR
							.createFromParcel(data);
				}

				this.start(type);
				reply.writeNoException();
				break;
			}
			case 6: {
				data.enforceInterface("com.telnonex.applications.mxaeservice.ipc.ICalibrator");
				if (data.readInt() != 0) {
					type = RemoteableRecordingType.CREATOR
							.createFromParcel(data);
				}

				this.stop(type);
				reply.writeNoException();
				break;
			}
			case 7: {
				data.enforceInterface("com.telnonex.applications.mxaeservice.ipc.ICalibrator");
				this.reset();
				reply.writeNoException();
				break;
			}
			case 8: {
				data.enforceInterface("com.telnonex.applications.mxaeservice.ipc.ICalibrator");
				if (data.readInt() != 0) {
					recordingType = RemoteableRecordingType.CREATOR.createFromParcel(data);
				} else {
					recordingType = type;
				}

				result = this.isCalibrationUndoable(recordingType);
				reply.writeNoException();
				// flag stays 0 unless the implementation returns true.
				if (result) {
					flag = 1;
				}

				reply.writeInt(flag);
				break;
			}
			case 9: {
				data.enforceInterface("com.telnonex.applications.mxaeservice.ipc.ICalibrator");
				value = this.getUserHeight();
				reply.writeNoException();
				// Written without a flag; the Proxy reads it with a plain readInt.
				reply.writeInt(value);
				break;
			}
			case 10: {
				data.enforceInterface("com.telnonex.applications.mxaeservice.ipc.ICalibrator");
				value = this.getUserWeight();
				reply.writeNoException();
				reply.writeInt(value);
				break;
			}
			case 11: {
				data.enforceInterface("com.telnonex.applications.mxaeservice.ipc.ICalibrator");
				value = this.getUserAge();
				reply.writeNoException();
				reply.writeInt(value);
				break;
			}
			case 12: {
				data.enforceInterface("com.telnonex.applications.mxaeservice.ipc.ICalibrator");
				RemoteableGender gender = this.getGender();
				reply.writeNoException();
				// A null gender becomes flag 0, which the Proxy turns back into null.
				if (gender != null) {
					reply.writeInt(1);
					gender.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				break;
			}
			case 13: {
				data.enforceInterface("com.telnonex.applications.mxaeservice.ipc.ICalibrator");
				result = this.hasUserProfile();
				reply.writeNoException();
				if (result) {
					flag = 1;
				}

				reply.writeInt(flag);
				break;
			}
			case 14: {
				data.enforceInterface("com.telnonex.applications.mxaeservice.ipc.ICalibrator");
				result = this.hasBeenCalibrated();
				reply.writeNoException();
				if (result) {
					flag = 1;
				}

				reply.writeInt(flag);
				break;
			}
			case 15: {
				data.enforceInterface("com.telnonex.applications.mxaeservice.ipc.ICalibrator");
				if (data.readInt() != 0) {
					recordingType = RemoteableRecordingType.CREATOR.createFromParcel(data);
				} else {
					recordingType = type;
				}

				long timestamp = this.getCalAdjustTimestamp(recordingType);
				reply.writeNoException();
				// Written as a long, so the Proxy must read it with readLong.
				reply.writeLong(timestamp);
				break;
			}
			// It answers with the bare descriptor and writes no exception header, unlike the other
			// codes.
			case INTERFACE_TRANSACTION: {
				reply.writeString("com.telnonex.applications.mxaeservice.ipc.ICalibrator");
				break;
			}
			default: {
				// Codes outside 1 to 15 and INTERFACE_TRANSACTION go to Binder's own handler,
				// whose result is returned unchanged.
				handled = super.onTransact(code, data, reply, flags);
				break;
			}
			}

			return handled;
		}
	}

	/**
	 * The abstract methods are declared in transaction order: this one is code 1 and
	 * getCalAdjustTimestamp is code 15, and Proxy and onTransact use the same numbering.
	 */
	public abstract RemoteableMXError setInitialCalibration(int height, int weight, int age,
			RemoteableGender gender) throws RemoteException;

	public abstract RemoteableMXError updateUserProfile(int height, int weight,
			int age, RemoteableGender gender) throws RemoteException;

	/**
	 * Its two arguments travel as a long then an int, in that order.
	 */
	public abstract RemoteableMXError calibrate(long first, int second)
			throws RemoteException;

	public abstract RemoteableMXError undoLastCalibration() throws RemoteException;

	public abstract void start(RemoteableRecordingType type)
			throws RemoteException;

	public abstract void stop(RemoteableRecordingType type)
			throws RemoteException;

	public abstract void reset() throws RemoteException;

	/**
	 * A nonzero reply int is true; a null type is sent as flag 0 and arrives as null.
	 */
	public abstract boolean isCalibrationUndoable(RemoteableRecordingType type)
			throws RemoteException;

	public abstract int getUserHeight() throws RemoteException;

	public abstract int getUserWeight() throws RemoteException;

	public abstract int getUserAge() throws RemoteException;

	public abstract RemoteableGender getGender() throws RemoteException;

	public abstract boolean hasUserProfile() throws RemoteException;

	public abstract boolean hasBeenCalibrated() throws RemoteException;

	/**
	 * The result is carried with writeLong and readLong; a null type is sent as flag 0 and arrives
	 * as null.
	 */
	public abstract long getCalAdjustTimestamp(RemoteableRecordingType type)
			throws RemoteException;
}
