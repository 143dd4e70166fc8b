/*
 * Posts one or more ShareMessages for a run on a background thread, and reports each message's
 * result plus a final done event to a listener through a Handler. execute starts a thread that
 * calls share for each message. share fills in run details, builds the share URL and lets
 * ShareHelper prepare the link. It then either defers posting until the run syncs or hands the
 * message to SocialProvider. Each finished message calls onFinish, which fires onShareDone when
 * the count reaches the total. With async a message counts as finished once it is handed over.
 * Otherwise it finishes on SocialProvider's result, and a progress dialog shows meanwhile.
 */
package com.jalsalix.plusgps.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;
import com.jalsalix.plusgps.dataprovider.RunProvider;
import com.jalsalix.plusgps.dataprovider.SocialProvider;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.plusgps.model.social.ShareMessage;
import com.jalsalix.plusgps.model.social.SocialNetwork;
import com.jalsalix.plusgps.model.social.TwitterShareMessage;
import com.jalsalix.plusgps.model.social.WeiboShareMessage;
import com.jalsalix.plusgps.preference.SharedPreferencesWrapper;
import com.jalsalix.temp.Log;

import java.util.Date;

public class DoShareTask {
	private static final String TAG = DoShareTask.class.getSimpleName();

	/**
	 * All calls come on the thread that built the task. onDoShareComplete and onDoShareFailed come
	 * once for each message, with its network; sharingId is the published post's id. onShareDone
	 * comes after the last message.
	 */
	public interface OnShareCompleteListener {
		default void onShareDone() {
		}

		default void onDoShareComplete(SocialNetwork socialNetwork, String sharingId) {
		}

		default void onDoShareFailed(SocialNetwork socialNetwork) {
		}
	}

	private Context context;
	private Run run;
	private ProgressDialog progressDialog;
	private ShareHelper shareHelper;
	private SocialProvider socialProvider;
	private RunProvider runProvider;
	private SharedPreferencesWrapper settings;
	private NikeServiceHostConfiguration nikeServiceHostConfiguration;

	OnShareCompleteListener onExternalStatusChangeListener;
	/**
	 * When false, results come through onStatusChangedListener and a progress dialog is shown. The
	 * dialog helpers cast the context to Activity.
	 */
	boolean async;
	/**
	 * When true, a link share for an unsynced run is posted now instead of waiting for sync.
	 */
	private boolean forceSend;
	private boolean promptLoginIfNecessary;
	
	private int messagesSent;
	private int messagesToSent;
	private Thread sharingThread;

	public DoShareTask(Context context, Run run, OnShareCompleteListener onExternalStatusChangeListener, boolean async, boolean forceSend, boolean promptLoginIfNecessary) {
		this.context = context;
		this.run = run;
		this.onExternalStatusChangeListener = onExternalStatusChangeListener;
		this.async = async;
		this.forceSend = forceSend;
		this.promptLoginIfNecessary = promptLoginIfNecessary;
		
		socialProvider = SocialProvider.getInstance(context);
		shareHelper = ShareHelper.getInstance(context);
		runProvider = RunProvider.getInstance(context);
		settings = SharedPreferencesWrapper.getInstance(context);
		nikeServiceHostConfiguration = NikeServiceHostConfiguration.getInstance(context);
	}

	/**
	 * The Handler is created while the task is built, so every listener call runs on that thread,
	 * which needs a Looper.
	 */
	Handler handler = new Handler();

	protected void showProgressDialog() {
		// The isFinishing check avoids showing a dialog over a closing activity. The isShowing
		// check keeps a single dialog across several messages.
		if (!((Activity) context).isFinishing() && (progressDialog == null || !progressDialog.isShowing())) {
			progressDialog = ProgressDialog.show(context, null, context.getString(R.string.share_post_posting), true, false);
		}
	}

	protected void hideProgressDialog() {
		if (!((Activity) context).isFinishing() && progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private final SocialProvider.OnShareStatusChangeListener onStatusChangedListener = new SocialProvider.OnShareStatusChangeListener() {

		@Override
		public void onShareCompleted(final ShareMessage shareMessage) {
			// Sharing details are saved on the calling thread before the listener is told.
			updateRun(shareMessage);

			handler.post(new Runnable() {
				public void run() {
					onExternalStatusChangeListener.onDoShareComplete(shareMessage.getSocialNetwork(), shareMessage.getPublishedId());
					if (!async) {
						onFinish();
					}
				}
			});

		}

		@Override
		public void onShareFailed(final ShareMessage sharable) {
			handler.post(new Runnable() {
				public void run() {
					onExternalStatusChangeListener.onDoShareFailed(sharable.getSocialNetwork());
				}
			});
			if (!async) {
				onFinish();
			}

		}

		@Override
		public void onShareStarted(ShareMessage sharable) {			
			handler.post(new Runnable() {
				public void run() {
					// Only the blocking mode shows the dialog. It is hidden in the final post from
					// onFinish.
					if (!async) {
						showProgressDialog();
					}
				}
			});
		}
		
		@Override
		public void onLoggedIn(SocialNetwork network) {
			// Nothing to do here
		}

		@Override
		public void onLoggedOut(SocialNetwork network) {
			// Nothing to do here
		}
	};

	protected void updateRun(ShareMessage shareMessage) {
		Log.d(TAG, "Saving share details");

		// The run is reloaded by id from the database so that sharing details are written onto the
		// stored copy. If the lookup returns null, nothing is saved and run stays null for later
		// messages.
		run = run != null ? runProvider.getRunById(run.getId()) : null; // load run from database
		if (run != null) {
			run.updateSharing(shareMessage);
			runProvider.saveRunSync(run);
		}
	}

	
	public void execute(final ShareMessage... sharableToPost) {
		messagesSent = 0;
		// A null entry is skipped below and counts as finished at once; an empty array counts as
		// one finished message, so onShareDone always fires.
		messagesToSent = Math.max(sharableToPost.length, 1);
		sharingThread = new Thread(new Runnable() {
			@Override
			public void run() {
				for (ShareMessage shareMessage : sharableToPost) {
					if (shareMessage != null) {
						share(shareMessage);
					} else {
						onFinish();
					}
				}
				if (sharableToPost.length == 0) {
					onFinish();
				}
			}
		});
		sharingThread.start();
	}

	final void share(ShareMessage shareMessage) {
		Log.d(TAG, "Sending share message...");

		if (run != null) {
			prepareRunBasedMessage(shareMessage);
		}
		shareMessage.generateShareUrl(nikeServiceHostConfiguration.get());

		shareMessage = shareHelper.prepareLink(context, shareMessage, run);

		// This is the deferral case: a link share for a run not yet synced, without forceSend. The
		// run records the message, the listener gets onDoShareComplete with a null id, and the
		// message counts as finished at once.
		if (!forceSend && shareMessage.isShareLink() && run != null && !run.isSynced()) {
			updateRun(shareMessage);
			Log.d(TAG, "Delaying post message until sync.");
			final SocialNetwork socialNetwork = shareMessage.getSocialNetwork();
			handler.post(new Runnable() {
				public void run() {
					onExternalStatusChangeListener.onDoShareComplete(socialNetwork, null);
				}
			});

			// It will be posted upon the next sync.
			onFinish();
		} else {
			// In blocking mode this message finishes later, through the onShareCompleted or
			// onShareFailed callback.
			socialProvider.share(context, shareMessage, onStatusChangedListener, promptLoginIfNecessary);
			if (async) {
				onFinish();
			}
		}
	}

	private void prepareRunBasedMessage(ShareMessage shareMessage) {
		runProvider.refreshRun(run); // reload run from database
		shareMessage.setRun(run);
		shareMessage.setDate(run != null ? run.getDate() : new Date());

		boolean runSynced = run != null && run.isSynced();
		// A Twitter or Weibo message with auto-sync off drops the link when the run isn't synced.
		// The share then goes out without run id, fans or location.
		if ((shareMessage instanceof TwitterShareMessage || shareMessage instanceof WeiboShareMessage) && !settings.getAutoSync()) {
			// only share the link if the run is synced
			if (!run.isSynced()) {
				shareMessage.setShareLink(false);
			}
		}

		// Run id, fans and location are added only for a synced run that still shares a link.
		// Indoor runs get no location.
		if (runSynced && shareMessage.isShareLink()) {
			shareMessage.setRunId(run.getRunId());
			if (run.getCheersPost() != null) {
				shareMessage.setFans(run.getCheersPost().generateFans(nikeServiceHostConfiguration.get()));
			}

			if (!run.isIndoor()) {
				shareMessage.setLocation(nikeServiceHostConfiguration.get(), run.getLocation(), run.getFirstLatitude(), run.getFirstLongitude());
			}
		}
	}

	/**
	 * This is synchronized because it is called from the sharing thread and from SocialProvider
	 * callbacks. For example, two async messages reach counts 1 and 2, and onShareDone is posted
	 * once, at 2.
	 */
	protected synchronized void onFinish() {
		messagesSent++;
		// onShareDone fires once, when the count of finished messages equals the count set in
		// execute.
		if (messagesSent == messagesToSent) {
			handler.post(new Runnable() {
				public void run() {
					hideProgressDialog();
					onExternalStatusChangeListener.onShareDone();
				}
			});
		}
	}
}
