/*
 * Mirrors saved runs into the device health data store as exercise records and removes them again.
 * insertRunData and deleteRunData first validate the run, then build a RunWithStore that opens its
 * own store connection. Once connected, the listener hands off to sendRunDataToSHealth or
 * deleteSHealthRunData, which send an asynchronous request and disconnect that store when the
 * result arrives or an exception is caught. A successful insert writes the new record's UUID back
 * onto the run and saves it through DataBaseRunProvider; deletion later needs that UUID. The
 * permission helpers work on a store supplied by the caller and disconnect it too.
 */
package com.jalsalix.plusgps.dataprovider;

import android.content.Context;

import com.crittercism.app.Crittercism;
import com.jalsalix.plusgps.NikePlusGPSApplication;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.plusgps.preference.SharedPreferencesWrapper;
import com.jalsalix.temp.Log;
import com.samsung.android.sdk.healthdata.HealthConnectionErrorResult;
import com.samsung.android.sdk.healthdata.HealthConstants;
import com.samsung.android.sdk.healthdata.HealthData;
import com.samsung.android.sdk.healthdata.HealthDataResolver;
import com.samsung.android.sdk.healthdata.HealthDataResolver.Filter;
import com.samsung.android.sdk.healthdata.HealthDataService;
import com.samsung.android.sdk.healthdata.HealthDataStore;
import com.samsung.android.sdk.healthdata.HealthDevice;
import com.samsung.android.sdk.healthdata.HealthDeviceManager;
import com.samsung.android.sdk.healthdata.HealthPermissionManager;
import com.samsung.android.sdk.healthdata.HealthPermissionManager.PermissionKey;
import com.samsung.android.sdk.healthdata.HealthPermissionManager.PermissionType;
import com.samsung.android.sdk.healthdata.HealthResultHolder;

import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class SHealthProvider {
    static final String TAG = SHealthProvider.class.getSimpleName();

    public static final int EXCERCISE_TYPE_RUNNING = 1002;

    public static final String INSERT = "INSERT";
    public static final String DELETE = "DELETE";

    private Context context = null;

	/**
	 * Volatile so the unlocked read in getInstance sees a fully built provider.
	 */
	private static volatile SHealthProvider sInstance;
	private static final Object sLock = new Object();
    private SharedPreferencesWrapper sharedPreferences;

	DataBaseRunProvider dataBaseRunProvider;

	private SHealthProvider(Context context) {
		this.context = context;
		this.dataBaseRunProvider = DataBaseRunProvider.getInstance(context);
        this.sharedPreferences = SharedPreferencesWrapper.getInstance(context);
	}

	/**
	 * Lazily creates the single shared provider. The fast path reads sInstance without locking,
	 * and the second check under sLock stops two threads that both saw null from each building
	 * one. Only the first caller's context is used, reduced to its application context, which the
	 * singleton keeps for its lifetime.
	 */
	public static SHealthProvider getInstance(Context context) {
		SHealthProvider instance = null;

		if (sInstance != null) {
			instance = sInstance;
        }
		else {
			synchronized (sLock) {
				if (sInstance != null) {
					instance = sInstance;
                }
				else {
					sInstance = new SHealthProvider(context.getApplicationContext());
					instance = sInstance;
				}
			}
		}

		return instance;
	}

	/**
	 * The permission manager calls below take a set, so the single write key is wrapped in one.
	 */
	public Set<HealthPermissionManager.PermissionKey> getExerciseWritePermissionKeySet() {
		Set<PermissionKey> pmsKeySet = new HashSet<PermissionKey>();
		pmsKeySet.add(new PermissionKey(HealthConstants.Exercise.HEALTH_DATA_TYPE, PermissionType.WRITE));
		return pmsKeySet;
	}

	/**
	 * Built from the same data type and permission as the set entry, so it serves as the lookup
	 * key in the result map of isExerciseWritePermissionAcquired.
	 */
	public PermissionKey getExerciseWritePermissionKey() {
		return new PermissionKey(HealthConstants.Exercise.HEALTH_DATA_TYPE, PermissionType.WRITE);
	}

	public void insertRunData(Run run) {

		if(isRunInvalid(run))
		{
			return;
		}

		Log.d(TAG,"insertRunData: Run id: "+run.getRunId());
		// The work happens after the store connects, so this returns before anything is written.
		new RunWithStore(context,run).execute(INSERT);
	}

	/**
	 * Logs the reason and returns true at the first failed check. The null-run check must come
	 * first because every later check dereferences the run.
	 */
	private boolean isRunInvalid(Run run)
	{
		if(run == null)
		{
			Log.e(TAG,"Run is null, cannot proceed");
			return true;
		}

		if(run.getRunId()==null)
		{
			Log.e(TAG,"Run id is null, cannot proceed");
			return true;
		}

		if(run.getDate()==null)
		{
			Log.e(TAG,"Run date is null, cannot proceed");
			return true;
		}

		if(!((NikePlusGPSApplication)context.getApplicationContext()).isSHealthSupported()){
			Log.e(TAG,"shealth not supported, cannot proceed");
			return true;
		}

		return false;
	}

	public void deleteRunData(Run run)
	{
		if(isRunInvalid(run))
		{
			return;
		}

		// Deletion filters on this UUID, and only a successful insert sets it.
		if(run.getShealthRecordUuid()==null)
		{
			Log.e(TAG,"deleteRunData: not synced to Shealth yet");
			return;
		}
		Log.d(TAG,"deleteRunData: Run id: "+run.getRunId());
		new RunWithStore(context, run).execute(DELETE);
	}

	/**
	 * Pairs one run with its own store connection. The action recorded by execute decides what the
	 * connection callback does.
	 */
	class RunWithStore{
		Run mRun;
		String mAction;
		HealthDataStore mHealthStore;

		private RunWithStore(Context context,final Run run)
		{
			mRun = run;
			mHealthStore = initSHealthDataService(context,new HealthDataStore.ConnectionListener() {
				@Override
				public void onConnectionFailed(HealthConnectionErrorResult error) {
				}

				@Override
				public void onConnected() {
					// Skips the work if the connection completes before an action was set or
					// before the store field was assigned.
					if(mAction == null || mHealthStore ==null)
						return;
					Log.d(TAG,"Connected"+ mHealthStore.toString());
					// The action is compared ignoring case. Any other string connects the store
					// and does nothing.
					if(mAction.equalsIgnoreCase(INSERT)){
						sendRunDataToSHealth(run,mHealthStore);
					}else if(mAction.equalsIgnoreCase(DELETE)){
						deleteSHealthRunData(run,mHealthStore);
					}
				}

				@Override
				public void onDisconnected() {
				}
			});
		}

		public void execute(String action)
		{
			// Must be set before connecting so onConnected can read it.
			mAction = action;
			mHealthStore.connectService();
		}
	}

	//control the store
	public void disconnect(HealthDataStore store){
		if(store != null){
			store.disconnectService();
			Log.d(TAG,"disconnected store" + store.toString());
		}
	}

	//healthData
	final void sendRunDataToSHealth(final Run run, final HealthDataStore store)
	{
		try {
			// If no acceptance date was stored, the default Long.MAX_VALUE makes the date lie far
			// in the future, so every run counts as earlier and is skipped.
			long millis = sharedPreferences.get().getLong("shealth_accepted_date", Long.MAX_VALUE);
			Date acceptedDate = new Date(millis);

			if(run.getDate().before(acceptedDate)) {
				Log.d(TAG, run.getDate() + " :run date is before agreement date: " + acceptedDate);
				disconnect(store);
				return;
			}

			long startTime = run.getDate().getTime();
			// For example, a start of 1,000,000 ms plus a duration of 1,800,000 ms gives an end of
			// 2,800,000 ms.
			long endTime = startTime + run.getDuration();
			Log.d(TAG, "Run data about to insert: " + run.toString());

			// Create a HealthData object that is corresponding to the data type.
			HealthData healthData = new HealthData();

			HealthDeviceManager mHealthDeviceManager = new HealthDeviceManager(store);
			HealthDevice localDevice = mHealthDeviceManager.getLocalDevice();

			// The data comes from the local device.
			healthData.setSourceDevice(localDevice.getUuid());

			HealthDataResolver mResolver = new HealthDataResolver(store, null);

			// Distance is scaled by 1000, so 5.2 is stored as 5200.
			healthData.putFloat(HealthConstants.Exercise.DISTANCE, run.getDistance() * 1000); // metres
			healthData.putFloat(HealthConstants.Exercise.CALORIE, run.getCalories());
			healthData.putLong(HealthConstants.Exercise.DURATION, run.getDuration()); // millisec
			healthData.putLong(HealthConstants.Exercise.COUNT,run.getSteps());
			healthData.putInt(HealthConstants.Exercise.COUNT_TYPE,30001);
			healthData.putFloat(HealthConstants.Exercise.MEAN_SPEED,run.getAvgSpeed());

			healthData.putInt(HealthConstants.Exercise.EXERCISE_TYPE, EXCERCISE_TYPE_RUNNING);

			// Set the time zone offset of the start time.
			long offset = TimeZone.getDefault().getOffset(startTime);
			// The offset is taken at the run's own start instant, so daylight saving in force then
			// is included. A zone one hour ahead of UTC gives 3,600,000.
			healthData.putLong(HealthConstants.Exercise.TIME_OFFSET, offset);

			healthData.putLong(HealthConstants.Exercise.START_TIME, startTime);
			healthData.putLong(HealthConstants.Exercise.END_TIME, endTime);

			// Read before the insert so the callback can store the same UUID on the run.
			final String uuid = healthData.getUuid();
			final HealthDataResolver.InsertRequest insertRequest = new HealthDataResolver.InsertRequest.Builder()
					.setDataType(HealthConstants.Exercise.HEALTH_DATA_TYPE)
					.build();

			insertRequest.addHealthData(healthData);

			try {

				mResolver.insert(insertRequest).setResultListener(new HealthResultHolder.ResultListener<HealthResultHolder.BaseResult>() {
					@Override
					public void onResult(HealthResultHolder.BaseResult baseResult) {
						if (baseResult != null && baseResult.getStatus() == HealthResultHolder.BaseResult.STATUS_SUCCESSFUL) {
							// Saving the UUID lets deleteRunData find this record later.
							run.setShealthRecordUuid(uuid);
							dataBaseRunProvider.updateRun(run);
							Log.d(TAG, "insert  success");
						} else {
							Log.e(TAG, "insert  failed!!!");
						}
						disconnect(store);
					}
				});
				
			} catch (SecurityException e) {
				// A missing write permission surfaces here when the insert is issued; the store is
				// still closed.
				Log.e(TAG, "No write permission", e);
				disconnect(store);
			}
		}
		catch (Exception e)
		{
			// Any other failure, such as one from the device lookup, is reported as a handled
			// exception, and the connection is released.
			Crittercism.logHandledException(e);
			disconnect(store);
		}
	}

	final void deleteSHealthRunData(final Run run,final HealthDataStore store)
	{
		Log.d(TAG,"About to delete "+run.getShealthRecordUuid());

		try {
			HealthDataResolver resolver = new HealthDataResolver(store, null);
			// Matches only the exercise record whose UUID was saved at insert time.
			Filter filter = Filter.eq(HealthConstants.Common.UUID, run.getShealthRecordUuid());
			HealthDataResolver.DeleteRequest request = new HealthDataResolver.DeleteRequest.Builder()
					.setDataType(HealthConstants.Exercise.HEALTH_DATA_TYPE)
					.setFilter(filter)
					.build();
			
			resolver.delete(request).setResultListener(new HealthResultHolder.ResultListener<HealthResultHolder.BaseResult>() {
				@Override
				public void onResult(HealthResultHolder.BaseResult baseResult) {
					if(baseResult !=null && baseResult.getStatus()==HealthResultHolder.BaseResult.STATUS_SUCCESSFUL) {
						Log.d(TAG, "delete  success");
					} else {
						Log.e(TAG, "delete  failed!!!");
					}
					disconnect(store);
				}
			});
		} catch (Exception e) {
			Crittercism.logHandledException(e);
			disconnect(store);
		}
	}

	// S Health initializer
	public HealthDataStore initSHealthDataService(Context context
			, HealthDataStore.ConnectionListener listener)
	{
		// The service is initialized before the store is built. The returned store is not
		// connected until connectService is called.
		HealthDataService healthDataService = new HealthDataService();

		healthDataService.initialize(context);

		return new HealthDataStore(context, listener);
	}

	//permission
	public void requestUserPermission(final HealthDataStore store) {

		// The store must already be connected for the permission request.
		HealthPermissionManager pmsManager = new HealthPermissionManager(store);

		try {
			pmsManager.requestPermissions(getExerciseWritePermissionKeySet()).setResultListener(new HealthResultHolder.ResultListener<HealthPermissionManager.PermissionResult>() {
				@Override
				public void onResult(HealthPermissionManager.PermissionResult permissionResult) {
					// The user's answer is not read here; the store is closed once any result
					// arrives.
					disconnect(store);
				}
			});
		}
		catch (Exception e) {
			Log.e(TAG, "Error while getting permission",e);
		}
	}

	/**
	 * Checks whether exercise write permission is currently granted. A null result map gives
	 * false, and the store is disconnected after the check.
	 */
	public boolean isExerciseWritePermissionAcquired(HealthDataStore store) {
		HealthPermissionManager pmsManager = new HealthPermissionManager(store);
		Map<PermissionKey, Boolean> resultMap = null;
		Boolean flag = false;
		try {
			resultMap = pmsManager.isPermissionAcquired(getExerciseWritePermissionKeySet());
			if (resultMap == null) {
				flag = false;
			} else {
				flag = resultMap.get(getExerciseWritePermissionKey());
			}
			disconnect(store);
		}
		catch (Exception e) {
			Log.e(TAG, "Error while getting permission",e);
		}
		return flag;
	}

}
