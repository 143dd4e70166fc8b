package com.jalsalix.plusgps.running.gui;

import android.app.Activity;

import com.jalsalix.temp.Log;

/**
 * Implementation of the LoadingTask class to support an executeOnBackground method. You should show the loading dialog
 * on the UI thread (i.e. do stuff preparing the screen) prior to the call to execute(), call your async task methods on
 * executeOnBackground() and do any post-processing (i.e. render the acquired data) in the onPostExecute().
 * 
 */
public abstract class LoadingAsyncTask extends LoadingTask {

	Exception exception;

	public LoadingAsyncTask(Activity activity) {
		super(activity);
	}

	@Override
	public void execute() {
		super.execute();

		// Each execute() call starts a new plain thread.
		new Thread() {
			public void run() {
				// Allows desired async tasks to be executed overwriting this
				// method.
				try {
					// Only Exceptions are caught. If an Error is thrown, nothing is posted, so
					// onPostExecute never runs and the dialog stays up.
					executeOnBackground();
				} catch (Exception e) {
					// If an exception occurs, save a reference so we can alert
					// the UI thread.
					LoadingAsyncTask.this.exception = e;
				}

				// Post it back to the UI Thread so we can update the UI.
				handler.post(new Runnable() {
					public void run() {
						// Runs before onException, so the dialog is hidden first and hadErrors()
						// already reflects the result here.
						onPostExecute();

						// Report any errors if occurred.
						if (exception != null) {
							onException(exception);
						}

					}
				});
			}
		}.start();
	}

	/**
	 * Returns a value indicating if an exception occurred.
	 */
	protected boolean hadErrors() {
		return exception != null;
	}

	/**
	 * Method called on the UI Thread after onPostExecute() when executeOnBackground() threw an exception. By default
	 * this implementation prints the stack trace of the exception and logs it under TAG; override this to present a
	 * more useful error message to the User.
	 * 
	 * @param ex the exception thrown by executeOnBackground()
	 */
	protected void onException(Exception ex) {
		ex.printStackTrace();
		Log.e(TAG, "Error while executing async task ", ex);
	}

	public Exception getException() {
		return exception;
	}

	protected abstract void executeOnBackground();

}
