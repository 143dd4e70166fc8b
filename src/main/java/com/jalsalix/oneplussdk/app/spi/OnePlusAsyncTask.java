/*
 * Wraps an Android AsyncTask so that subclass callbacks receive the Activity without the task
 * keeping it alive. The Activity is held only weakly, and each step first checks that it still
 * exists. The public execute, cancel and status methods delegate to a private inner AsyncTask. An
 * exception from doInBackground is stored and routed to onPostExecuteFailed instead of
 * onPostExecute. An AuthenticationRevokedException also clears the user on the Activity's
 * OnePlusApplication and notifies it.
 */
package com.jalsalix.oneplussdk.app.spi;

import android.app.Activity;
import android.os.AsyncTask;

import com.jalsalix.oneplussdk.net.AuthenticationRevokedException;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

@Deprecated
public abstract class OnePlusAsyncTask<Params, Result, Target extends Activity> {

  private final WeakReference<Target> activityRef;
  private final InnerAsyncTask innerTask;

  public OnePlusAsyncTask(Target activity) {
    activityRef = new WeakReference<>(activity);
    innerTask = new InnerAsyncTask();

  }

  public void execute(Params... params){
    innerTask.execute(params);
  }

  public void executeOnExecutor(Executor exec, Params... params){
    innerTask.executeOnExecutor(exec, params);
  }

  public boolean cancel(boolean mayInterruptIfRunning){
    return innerTask.cancel(mayInterruptIfRunning);
  }

  public boolean isCancelled (){
    return innerTask.isCancelled();
  }

  public AsyncTask.Status getStatus(){
    return innerTask.getStatus();
  }

  protected void onPreExecute(Target target){

  }

  protected abstract Result doInBackground(Params... params);

  protected void onPostExecute(Result o, Target target){

  }

  protected void onPostExecuteFailed(Exception error, Target target) {

  }

  private final class InnerAsyncTask extends AsyncTask<Params, Void, Result> {

    /**
     * Written on the background thread and read in onPostExecute on the UI thread; volatile makes
     * that write visible across the two threads.
     */
    private volatile Exception error;

    @SuppressWarnings("unchecked")
    protected void onPreExecute() {

      Target target = activityRef.get();

      if (target != null){
        OnePlusAsyncTask.this.onPreExecute(target);
      }
    }

    protected Result doInBackground(Params... params) {
      Result result = null;
      // If the Activity is already gone, the work is skipped and null is returned. onPostExecute
      // then also finds no target and does nothing, since a cleared weak reference stays cleared.
      if (activityRef.get() != null) {
        try {
          result = OnePlusAsyncTask.this.doInBackground(params);
        } catch (Exception e) {
          error = e;
        }
      }
      return result;
    }

    protected void onPostExecute(Result o) {
      Target target = activityRef.get();

      if (target != null) {
        if (error == null) {
          OnePlusAsyncTask.this.onPostExecute(o, target);
        } else {
          if (error instanceof AuthenticationRevokedException) {
            // Requires the Activity's Application to implement OnePlusApplication; otherwise this
            // cast throws ClassCastException on the UI thread.
            OnePlusApplication app = (OnePlusApplication) (target).getApplication();
            app.setUser(null);
            app.onUserAuthenticationRevoked(target);
          }
          OnePlusAsyncTask.this.onPostExecuteFailed(error, target);
        }
      }
    }
  }

}
