/*
 * Downloads the localized resource bundle zip into the localized asset directory on a background
 * thread, unpacks it there and then deletes the zip. doInBackground runs the two phases in order,
 * download then unzip, and reports the outcome in a completion info object. Progress, completion
 * and cancellation reach registered observers through the shared observer adapter, from
 * AsyncTask's main-thread callbacks. The download resumes from whatever part of the zip is already
 * on disk, so a failed or cancelled run can pick up where it stopped.
 */
package com.jalsalix.plusgps.i18n;

import android.os.AsyncTask;

import com.jalsalix.plusgps.util.DefaultObservableImpl;
import com.jalsalix.plusgps.util.IObservable;
import com.jalsalix.plusgps.util.IObservableEvent;
import com.jalsalix.plusgps.util.ZipUtil;
import com.jalsalix.temp.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public final class LocalizedResourceBundleInstaller extends
		AsyncTask<Void, LocalizedResourceBundleInstallUpdateInfo, LocalizedResourceBundleInstallCompleteInfo>
		implements IObservable<LocalizedResourceBundleInstallerObserver> {

	private static final String TAG = LocalizedResourceBundleInstaller.class.getSimpleName();
	
	/**
	 * Sent with every progress update so observers can place the current phase, 1 or 2, within the
	 * whole install.
	 */
	private static final int TOTAL_INSTALL_PHASE_COUNT = 2;
	private static final int PHASE_DOWNLOADING = 1;
	private static final int PHASE_UNZIPPING = 2;
	
	/**
	 * Every IObservable method delegates to this adapter, so the same observer list serves all
	 * notifications.
	 */
	private final IObservable<LocalizedResourceBundleInstallerObserver> observerAdapter;
	private final LocalizedAssetManager localizedAssetManager;
	
	/**
	 * Written on the background thread as each phase starts.
	 */
	int currentPhase = 0;
	
	/**
	 * Shared by both phases: progress goes out on every tenth downloaded chunk or every tenth
	 * unzipped entry.
	 */
	private static final int UPDATE_INTERVAL = 10;
	
	/**
	 * Download target and unzip source; it lives inside the asset directory and is removed once
	 * unzipping finishes, whether or not it succeeds.
	 */
	private final File localizedBundle;
	
	public LocalizedResourceBundleInstaller(LocalizedAssetManager localizedAssetManager) {

		this.observerAdapter = new DefaultObservableImpl<LocalizedResourceBundleInstallerObserver>();
		this.localizedAssetManager = localizedAssetManager;
		
		// Ensure the localized asset directory exists on the device.
		if (!localizedAssetManager.getLocalizedAssetDirectory().exists()) {
			localizedAssetManager.getLocalizedAssetDirectory().mkdirs();
		}
		
		// The asset directory must exist before this path is written to, hence the mkdirs above.
		this.localizedBundle = new File(
				localizedAssetManager.getLocalizedAssetDirectory(),
						localizedAssetManager.getLocalizedResourceBundleFileName());
	}
	
	@Override
	public void addObserver(LocalizedResourceBundleInstallerObserver observer) {
		this.observerAdapter.addObserver(observer);
	}

	
	@Override
	public void removeObserver(LocalizedResourceBundleInstallerObserver observer) {
		this.observerAdapter.removeObserver(observer);
	}
	
	
	@Override
	public void notifyObservers(IObservableEvent<LocalizedResourceBundleInstallerObserver> observableEvent) {
		this.observerAdapter.notifyObservers(observableEvent);
	}


	@Override
	public int countObservers() {
		return this.observerAdapter.countObservers();
	}


	@Override
	protected LocalizedResourceBundleInstallCompleteInfo  doInBackground(Void... params) {
		LocalizedResourceBundleInstallCompleteInfo completeInfo = 
			new LocalizedResourceBundleInstallCompleteInfo();
		// Assumed successful until a branch below records a reason for failure.
		completeInfo.setSuccess(true);
		
		// No need to install if the bundle is included with the app
		if (this.localizedAssetManager.isLocalizedResourceBundleIncludedInBinary(
				this.localizedAssetManager.getDefaultLocate())) {
			// Counted as a failure, so onPostExecute marks the bundle as not installed.
			completeInfo.setSuccess(false);
			completeInfo.setErrorMessage("Bundle is shipped with binary - no need for installation");
		}
		else {
			currentPhase = PHASE_DOWNLOADING;
			boolean success = this.downloadLocalizedResourceBundleFile();
			if (!success) {
				Log.e(TAG, "Failed to download bundle");
				completeInfo.setSuccess(false);
				completeInfo.setErrorMessage("Failed to download bundle");
			}
			else {
				currentPhase = PHASE_UNZIPPING;
				success = this.unzipLocalizedResourceBundle();
				if (!success) {
					Log.e(TAG, "Failed to unzip bundle");
					// A zip that could not be unpacked is dropped so that the next run downloads
					// it again instead of resuming onto it.
					localizedBundle.delete();
					completeInfo.setSuccess(false);
					completeInfo.setErrorMessage("Failed to unzip bundle");
				}
				else {
					// Cleanup the downloaded file
					if (!localizedBundle.delete()) {
						Log.w(TAG, "Failed to the zip file:" + localizedBundle.getAbsolutePath());
					}
				}
			}
		}

		return completeInfo;
	}
	
	
	@Override
	protected void  onPostExecute(final LocalizedResourceBundleInstallCompleteInfo  info) {
		// Runs on the main thread and is skipped by AsyncTask when the task was cancelled;
		// onCancelled runs then instead.
		this.localizedAssetManager.setLocalizedResourceBundleInstalled(info.isSuccess());
		this.notifyObservers(new IObservableEvent<LocalizedResourceBundleInstallerObserver>() {
				@Override
				public void execute(LocalizedResourceBundleInstallerObserver observer) {
					observer.onLocalizedResourceBundleInstallComplete(info);
				}
			});
	}
	
	
	@Override
	protected void onProgressUpdate(final LocalizedResourceBundleInstallUpdateInfo... update) {
		this.notifyObservers(new IObservableEvent<LocalizedResourceBundleInstallerObserver>() {
			@Override
			public void execute(LocalizedResourceBundleInstallerObserver observer) {
				// Each publishProgress call passes exactly one update object, so only the first
				// element is forwarded.
				observer.onLocalizedResourceBundleInstallUpdate(update[0]);
			}
		});
	}
	
	
	@Override
	protected void  onCancelled() {
		this.notifyObservers(new IObservableEvent<LocalizedResourceBundleInstallerObserver>() {
			@Override
			public void execute(LocalizedResourceBundleInstallerObserver observer) {
				observer.onLocalizedResourceBundleInstallCancel();
			}
		});
	}
	
	
	/**
	 * Returns true when the file is complete on disk and false on any exception or cancellation.
	 */
	private boolean downloadLocalizedResourceBundleFile() {
		int count;
		int fileSize;
		RandomAccessFile output = null;
		InputStream input = null;
		HttpURLConnection connection = null;
		try {
			// The length of a partial file left by an earlier run becomes the resume offset.
			if (this.localizedBundle.exists()) {
				fileSize = (int)localizedBundle.length();
			}
			else {
				fileSize = 0;
			}

	        URL url = new URL(this.localizedAssetManager.getLocalizedResourceBundleUrl());
	        connection = (HttpURLConnection)url.openConnection();
	        // Asks for only the bytes from the resume offset onward, for example "bytes=3000-"
	        // when 3000 bytes are already stored.
	        connection.setRequestProperty("Range", "bytes="+fileSize+"-");
	        
	        connection.connect();
	        
	        // this will be useful to display download percentage
	        // might be -1: server did not report the length
	        int fileLength = connection.getContentLength();
			// A 206 reply carries only the remaining bytes, so the existing size is added back to
			// get the full length: 3000 stored plus a content length of 7000 gives 10000.
			boolean supportRange = connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
	        if (supportRange) {
	        	fileLength += fileSize;
	        }
	        
	        // When the stored size already equals the full length there is nothing left to fetch.
	        if (fileSize == fileLength) {
	        	return true;
	        }
	        
	        // download the file
	        input = new BufferedInputStream(connection.getInputStream(), 8192);
	        output = new RandomAccessFile(this.localizedBundle, "rw");
	        // Writing continues after the stored bytes only when the server honoured the range.
	        if (fileSize > 0 && supportRange)
	        	output.seek(fileSize);
	        
	        byte data[] = new byte[8192];
	        int counter = 0;
	        while ((count = input.read(data, 0, 8192)) != -1) {

	            // Check for cancellation of the async task
	            if(this.isCancelled()) {
					if (output != null) {
						try {
							output.close();
						} catch (Exception e) {
							Log.w(TAG, e.getMessage());
						}
						// Nulling each resource stops the finally block below from closing it a
						// second time after this early return.
						output = null;
					}
					if (input != null) {
						try {
							input.close();
						} catch (Exception e) {
							Log.w(TAG, e.getMessage());
						}
						input = null;
					}
					if (connection != null) {
						try {
							connection.disconnect();
						} catch (Exception e) {
							Log.w(TAG, e.getMessage());
						}
						connection = null;
					}
	                return false;
	            }

	            // Write the bytes to the File
	            output.write(data, 0, count);

	            // Update the progress to listeners. Progress is 0 - 100.
	            fileSize += count;

	            // The counter starts at 0, so the first chunk always publishes, then every tenth
	            // chunk after it.
	            if((counter % UPDATE_INTERVAL) == 0) {
	            	LocalizedResourceBundleInstallUpdateInfo update = new LocalizedResourceBundleInstallUpdateInfo();
	            	update.setCurrentPhase(PHASE_DOWNLOADING);
	            	update.setTotalPhaseCount(TOTAL_INSTALL_PHASE_COUNT);
	            	// The product is computed as a long so that fileSize times 100 cannot overflow
	            	// an int for large files; 5000 of 10000 bytes gives 50.
	            	update.setCurrentPhasePercentComplete((int) (((long) fileSize * 100) / fileLength));
	            	this.publishProgress(update);
	            }
	            counter++;
	        }
	    } catch (Exception e) {
			// Network and file errors alike end the download as a failure; the finally block still
			// releases every resource.
			Log.e(TAG, e.getMessage());
	        return false;
	    } finally {
			if (output != null) {
				try {
					output.close();
				} catch (Exception e) {
					Log.w(TAG, e.getMessage());
				}
				output = null;
			}
			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {
					Log.w(TAG, e.getMessage());
				}
				input = null;
			}
			if (connection != null) {
				try {
					connection.disconnect();
				} catch (Exception e) {
					Log.w(TAG, e.getMessage());
				}
				connection = null;
			}
	    }

		return true;
	}

	
	private boolean unzipLocalizedResourceBundle() {
		try {
			// Entries are counted up front so that each progress update can express a share of the
			// total.
			final int countEntries = ZipUtil.countEntries(this.localizedBundle);
			ZipUtil.unzip(this.localizedBundle, this.localizedAssetManager.getLocalizedAssetDirectory(),
					new ZipUtil.ZipProcessListener() {

						int filesProcessed = 0;
						
						@Override
						public void onEntryProcessed(File entry) {
							this.filesProcessed++;
							// Bundles with fewer than ten entries send no unzip progress; with 25
							// entries, updates go out at entries 10 and 20.
							if((countEntries >= UPDATE_INTERVAL)
									&& ((this.filesProcessed % UPDATE_INTERVAL) == 0)) {
								LocalizedResourceBundleInstallUpdateInfo update = 
									new LocalizedResourceBundleInstallUpdateInfo();
								update.setCurrentPhase(PHASE_UNZIPPING);
								update.setTotalPhaseCount(TOTAL_INSTALL_PHASE_COUNT);
								// With 25 entries, entry 10 gives 10 / 25 * 100 = 40 percent,
								// truncated to an int.
								update.setCurrentPhasePercentComplete((int)(((float)this.filesProcessed / (float)countEntries) * 100.0f));
								publishProgress(update);
							}
						}
					});
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			return false;
		}
		
		return true;
	}

}
