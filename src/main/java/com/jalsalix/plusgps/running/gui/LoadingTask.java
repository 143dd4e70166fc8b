package com.jalsalix.plusgps.running.gui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.jalsalix.plusgps.R;

/**
 * Utility class that can be used to create tasks that show/hide loading dialogs (i.e. the simple
 * spinning wheel progress alert in Android) while something is being loaded for the Activity.
 */


public abstract class LoadingTask {
	protected static final String TAG = LoadingTask.class.getSimpleName(); 
	
	protected ProgressDialog loadingDialog;
	/**
	 * Bound to the main looper, so posted runnables run on the UI thread whichever thread posts
	 * them.
	 */
	protected Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Written by onPostExecute and read by the posted show runnable. If the task finishes before
	 * that runnable runs, the dialog is never shown.
	 */
	protected boolean done = false;

	// This must be the Activity in foreground when we want to start this loader 
	protected Activity activity;

	public LoadingTask(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Default mehtod to show the loading dialog while the task run. Override this method if there is some special requirement
	 * (like calling setTitle or setMessage and you can implement the hide loading dialog method to avoid running out others 
	 * alerts or dialog instances that you may have on your activity.
	 */
	public void showLoadingDialog() {
		
		// The dialog is indeterminate and not cancelable. If it is cancelled anyway, the listener
		// finishes the owning activity.
		loadingDialog = ProgressDialog.show(activity, "", activity.getString(R.string.loading), true, false,
				new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						// If the user pressed back close the activity.
						activity.finish();
					}
				});		
	
	}
	
	/**
	 * Default method to remove the loading dialog at the end of the task. 
	 */
	public void hideLoadingDialog(){
		
		// Does nothing if the dialog was never shown or is already gone, so repeated calls are
		// harmless.
		if(loadingDialog == null || !loadingDialog.isShowing()) return; 
		
		try{	
			// If dismiss throws, the exception is swallowed and loadingDialog keeps its reference.
			loadingDialog.dismiss();
			loadingDialog = null;
		}catch(Exception e){
			// Failures while dismissing are ignored.
		}
		
	}

	/**
	 * Method called on the UI Thread instantly after the call to execute()
	 */
	public void onPreExecute() {
		handler.post(new Runnable() {
			public void run() {
				// If the job isn't done, show the dialog
				if(!done && !activity.isFinishing()) {
					showLoadingDialog();		
				}
			}
		});
	}

	/**
	 * Method responsible for running code in a loading state. Make sure you call the super method if you want to use
	 * the loading dialog.
	 */
	public void execute() {
		// Only posts the show. The dialog appears later on the UI thread, and only if the task is
		// not yet done.
		onPreExecute();		
	}

	/**
	 * Method executed on the UI thread when the task is finished. Make sure you call the super method, it hides the
	 * loading dialog.
	 */
	public void onPostExecute() {
		done = true;
		// done is set even when the activity is finishing. Only the hide is skipped in that case.
		if (!activity.isFinishing())
			hideLoadingDialog();
	}

	/**
	 * Informs if the task is done, i.e. if it is safe for you to assume the loading process is done. Keep in mind
	 * though, that the last step in the onPostExecute() method will always be removing the loading dialog. So if you
	 * are checking for the finished state using handlers or runnables, and these calls are scheduled right in the
	 * beginning of the task, they may run before the onPostExecute() is called. To tackle this issue, i.e. if you need
	 * to check the task state using handlers or runnables you should post them back to the handler on the onPostExecute
	 * method and/or include the isDone() method in your runnable's if.
	 */
	public boolean isDone() {
		return done;
	}

}
