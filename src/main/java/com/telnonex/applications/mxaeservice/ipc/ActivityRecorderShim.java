/*
 * Presents the recorder interface on the client side by forwarding each call to an
 * ActivityRecorder2 remote and converting between plain and Remoteable types. Each
 * IActivityRecording handle that comes back is wrapped in a new ActivityRecordingShim, so every
 * lookup yields a fresh wrapper. A RemoteException is handed to AppEnvironment.saveError and then
 * turned into a neutral result such as null, false, an empty id array or GENERAL_ERROR. The two
 * simulation starters differ: they raise IOException instead. The shim keeps no state beyond the
 * remote reference, so its methods can be called in any order.
 */
package com.telnonex.applications.mxaeservice.ipc;

import android.os.RemoteException;

import com.telnonex.mxae.ActivityRecordState;
import com.telnonex.mxae.ActivityRecorder;
import com.telnonex.mxae.ActivityRecording;
import com.telnonex.mxae.ActivityRecordingSnapshot;
import com.telnonex.mxae.MXError;
import com.telnonex.mxae.RecordingType;
import com.telnonex.support.AppEnvironment;
import com.telnonex.support.Logger;

import java.io.IOException;

import unnamed.SortField;

/**
 * Shim for the ActivityRecorder interface.
 * The implementation wraps and unwraps Remoteable variants of classes and interfaces where necessary,
 * sought to make conversion as transparent as possible.
 */
class ActivityRecorderShim implements ActivityRecorder
{

    private static final Logger log = Logger.getLogger(ActivityRecorderShim.class);

    /**
     * Remote end of every call; the constructor rejects null, so it is never null once the object
     * exists.
     */
    private final ActivityRecorder2 recorder;
    
    /**
     * Constructs a shim for the supplied IActivityRecorder instance
     * @param instance the instance to which certain method invocations will be delegated
     */
    public ActivityRecorderShim(ActivityRecorder2 instance){
        recorder = instance;
        if (recorder == null){
            throw new IllegalArgumentException("ActivityRecorderShim CONSTRUCTOR: cannot construct with null IActivityRecorder");
        }
    }
    

    /**
     * {@inheritDoc}
     */
    @Override
    public ActivityRecording startNewRecording(RecordingType type) {
        try {
            // The enum is wrapped so it can cross the binder. A failed call and a null reply both
            // end in null, so the caller can tell them apart only through the saved error.
            RemoteableRecordingType rtype = new RemoteableRecordingType(type);
            IActivityRecording ar = recorder.startRecording(rtype);
            if (ar != null){
                return new ActivityRecordingShim(ar);
            }
        } catch (RemoteException e) {
            AppEnvironment.saveError("ActivityRecorderShim", "startNewRecording got exception", e);
        }
        return null;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public ActivityRecording startRealtimeSimulation(String file) throws IOException {
        try {
            // A null handle and a handle in INVALID state raise the same IOException, so the
            // caller sees one failure whichever check trips.
            IActivityRecording ar = recorder.startRealtimeSimulation(file);
            if (null == ar) {
                throw new IOException("Invalid Simulation file");
            } 
            // getState is itself a remote call, so a RemoteException here is caught below and
            // wrapped like one from the start call. The Remoteable state is unwrapped before the
            // comparison.
            if (ar.getState().getState() == ActivityRecordState.INVALID) {
                throw new IOException("Invalid Simulation file");
            }
            return new ActivityRecordingShim(ar);
        } catch (RemoteException e) {
            AppEnvironment.saveError("ActivityRecorderShim", "startSimulation got exception", e);
            throw new IOException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ActivityRecording startSimulation(String file, float rate) {
        try {
            // The outer catch also receives the IOExceptions thrown by the inner block, and any
            // runtime exception or Error. It rethrows each one unchanged.
            try {
                // Same checks as startRealtimeSimulation; the rate is passed through unchanged.
                IActivityRecording ar = recorder.startSimulation(file, rate);
                if (null == ar) {
                    throw new IOException("Invalid Simulation file");
                } 
                if (ar.getState().getState() == ActivityRecordState.INVALID) {
                    throw new IOException("Invalid Simulation file");
                }
                return new ActivityRecordingShim(ar);
            } catch (RemoteException e) {
                AppEnvironment.saveError("ActivityRecorderShim", "startSimulation got exception", e);
                throw new IOException(e);
            }
        } catch (Throwable t) {
            // IOException is not declared by the interface, so it is passed on unchecked
            throw sneakyThrow(t);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ActivityRecording getRecordingById(long recordingId) {
        try {
            // A null reply and a RemoteException both give null.
            IActivityRecording ar = recorder.getRecordingById(recordingId);
            if (ar != null){
                return new ActivityRecordingShim(ar);
            }
        } catch (RemoteException e) {
            AppEnvironment.saveError("ActivityRecorderShim", "getRecordingById got exception", e);
        }
        return null;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isRecording() {
        boolean result = false;
        try {
            result = recorder.isRecording();
        } catch (RemoteException e) {
            AppEnvironment.saveError("ActivityRecorderShim", "isRecording got exception", e);
        }
        return result;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public ActivityRecording getCurrentRecording() {
        try {
            IActivityRecording ar = recorder.getCurrentRecording();
            if (ar != null){
                return new ActivityRecordingShim(ar);
            }
        } catch (RemoteException e) {
            AppEnvironment.saveError("ActivityRecorderShim", "getCurrentRecording got exception", e);
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ActivityRecordingSnapshot getCurrentSnapshot() {
    	ActivityRecordingSnapshot result = null;
    	if (recorder != null){
    		try {
    			// The snapshot is returned as received, with no shim around it, unlike the
    			// recording lookups.
    			result = recorder.getSnapshot();
    		} catch (RemoteException e) {
    			AppEnvironment.saveError("ActivityRecorderShim", "getCurrentSnapshot got exception", e);
    		}
    	}else{
    		AppEnvironment.saveError("ActivityRecorderShim", "getCurrentSnapshot has null iar", new Throwable());
    	}
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long[] getAllRecordingIds() {
        long[] ids = null; 
        try {
            ids = recorder.getRecordingIds();
        } catch (RemoteException e) {
            AppEnvironment.saveError("ActivityRecorderShim", "getAllRecordingIds got exception", e);
        }
        // A null reply or a failed call becomes an empty array, so callers can iterate without a
        // null check.
        return ids == null ? new long[0] : ids; 
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long[] getSortedRecordings(
            SortField sortField, boolean sortAscending) {
        long[] ids = null; 
        try {
            // The sort field crosses the binder as its ordinal; for example, the third constant
            // goes as 2. A null sortField throws NullPointerException here, and the
            // RemoteException handler does not catch it.
            ids = recorder.listRecordings(sortField.ordinal(), sortAscending);
        } catch (RemoteException e) {
            AppEnvironment.saveError("ActivityRecorderShim", "getSortedRecordings got exception", e);
        }
        return ids == null ? new long[0] : ids; 
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MXError deleteRecording(long aRecordingId) {
        // GENERAL_ERROR is what the caller gets when the remote call fails; otherwise the remote's
        // code is unwrapped and returned.
        MXError error = MXError.GENERAL_ERROR;
        try {
            RemoteableMXError remoteableError = recorder.deleteRecording(aRecordingId);
            error = remoteableError.getError();
        } catch (RemoteException e) {
            AppEnvironment.saveError("ActivityRecorderShim", "deleteRecording got exception", e);
        }
        return error;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getDataCollectionFilePaths() {
        // Unlike the id listings, a failure here returns null rather than an empty array.
        String[] result = null;
        try{
            result = recorder.getDataCollectionFilePaths();
        }catch(RemoteException e){
            AppEnvironment.saveError("ActivityRecorderShim", "getDataCollectionFilePaths got exception", e);
        }
        return result;
    }

    /**
     * The call site infers T as RuntimeException, so the unchecked cast lets any Throwable,
     * checked or not, leave without a throws clause. The method never returns. Its
     * RuntimeException return type only lets callers write throw in front of it, so the compiler
     * sees the path end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
