/*
 * Lets the user post a run, a coach program or a game result to social networks. The default
 * locale picks the network pair: Facebook and Twitter elsewhere, QQ and Weibo under simplified
 * Chinese; runs can also go to WeChat. onCreate checks the intent extras and init builds one
 * template and message per network, while PrepareMessageTask shortens links in the background.
 * onResume rebuilds connection flags, buttons, the post box, tagged friends and the action bar
 * each time. Posting is a chain: one DoShareTask at a time, with onShareCompleteListener starting
 * the next selected network in the order Facebook, Twitter, QQ, Weibo until none remain.
 */
package com.jalsalix.plusgps.share;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.jalsalix.plusgps.NikePlusActivity;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.common.net.hosts.NikeServiceHostConfiguration;
import com.jalsalix.plusgps.dao.FacebookDao;
import com.jalsalix.plusgps.dao.NslDao;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dao.QqDao;
import com.jalsalix.plusgps.dao.TwitterDao;
import com.jalsalix.plusgps.dao.WeiboDao;
import com.jalsalix.plusgps.dataprovider.DataBaseRunProvider;
import com.jalsalix.plusgps.dataprovider.SocialProvider;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.plusgps.model.social.CoachShareMessage;
import com.jalsalix.plusgps.model.social.FacebookFriend;
import com.jalsalix.plusgps.model.social.GameShareMessage;
import com.jalsalix.plusgps.model.social.ShareMessage;
import com.jalsalix.plusgps.model.social.SocialNetwork;
import com.jalsalix.plusgps.preference.SharePreferencesActivity;
import com.jalsalix.plusgps.running.games.model.Game;
import com.jalsalix.plusgps.running.games.provider.GamesProvider;
import com.jalsalix.plusgps.social.facebook.FacebookProvider;
import com.jalsalix.plusgps.util.Connectivity;
import com.jalsalix.plusgps.util.TrackManager;
import com.jalsalix.plusgps.util.Utils;
import com.jalsalix.plusgps.util.ValueUtil;
import com.jalsalix.temp.Log;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ShareActivity extends NikePlusActivity {

	static final String TAG = ShareActivity.class.getSimpleName();

	/**
	 * Intent extra keys. validateRequiredExtras accepts the two template extras for the active
	 * locale, or SHARE_GAME_ID, or SHARE_COACH_PROGRAM; the template extras are read back as
	 * Serializable ShareTemplate objects.
	 */
	public static final String FACEBOOK_TEMPLATE = "FACEBOOK_TEMPLATE";
	public static final String WEIBO_TEMPLATE = "WEIBO_TEMPLATE";
	public static final String QQ_TEMPLATE = "QQ_TEMPLATE";
	public static final String TWITTER_TEMPLATE = "TWITTER_TEMPLATE";
	/**
	 * SHARE_RUN carries a Serializable Run; SHARE_MESSAGE hands the Facebook message to
	 * ShareTagFriends.
	 */
	public static final String SHARE_RUN = "SHARE_RUN";
	public static final String SHARE_MESSAGE = "SHARE_MESSAGE";
	public static final String SHARE_COACH_PROGRAM = "SHARE_COACH_PROGRAM";
	public static final String SHARE_COACH_WEEKS = "SHARE_COACH_WEEKS";
	public static final String SHARE_COACH_DISTANCE = "SHARE_COACH_DISTANCE";
	public static final String SHARE_GAME_ID = "SHARE_GAME_ID";

	/**
	 * Request code for ShareTagFriends, matched in onActivityResult before the selected friends
	 * are read.
	 */
	public static final int TAG_FRIEND_REQUEST= 1000;

	protected ImageView shareImage;
	protected TextView shareText;
	EditText sharePost;
	protected TwitterDao twitterDao;
	protected FacebookDao facebookDao;
	protected WeiboDao weiboDao;
	protected QqDao qqDao;
	protected NslDao nslDao;
	/**
	 * Built by init from the templates: the Facebook and Twitter messages only outside the Chinese
	 * locale, the QQ and Weibo messages only inside it.
	 */
	ShareMessage facebookShareMessage;
	ShareMessage twitterShareMessage;
	ShareMessage weiboShareMessage;
	ShareMessage qqShareMessage;
	SocialProvider socialProvider;
	/**
	 * Networks whose first post was started in this session, collected by addSocialNetwork and
	 * handed to the auto-share dialog.
	 */
	List<SocialNetwork> socialNetworksSharing;

	/**
	 * The shareTo flags are set in configShare from each template and its connection state; done,
	 * the auto-share dialog and the completion chain read them to decide which network posts next.
	 */
	boolean shareToFacebook = false;
	private boolean addFacebookFriendsEnabled = true;
	boolean shareToTwitter = false;
	boolean shareToQQ = false;
	boolean shareToWeibo = false;
	/**
	 * postToWeChat needs both WeChat flags: readyToShareToWeChat once the run has a stored id,
	 * canShareToWeChat once the user tapped WeChat and the app is installed and supports the API.
	 */
	boolean readyToShareToWeChat = false;
	private boolean canShareToWeChat = false;
	/**
	 * Written only by the map toggle's click listener; QQ and Weibo saves and the status listener
	 * copy it into their messages.
	 */
	boolean shareMap = false;
	/**
	 * While true, onKeyDown does not pass the back key on, so the auto-share popup cannot be left
	 * with it.
	 */
	private boolean isAutoSharePopupOpen = false;

	private ToggleButton shareMapCheckBox;
	private TextView shareMapCheckBoxDescription;
	private TextWatcher textChangedListener = null;
	ToggleButton facebookButton;
	ToggleButton wechatButton;
	ToggleButton twitterButton;

	/**
	 * Set by validateRequiredExtras, which therefore has to run before init and configShare.
	 */
	boolean isChinese = false;

	Run run;
	/**
	 * From the "after_run" extra, false when absent. In done, a true value skips any network whose
	 * auto-share is already enabled.
	 */
	Boolean isAfterRun;
	TrackManager trackManager;
	private NikeServiceHostConfiguration nikeServiceHostConfiguration;
	private ProfileDao profileDao;
	DataBaseRunProvider dataBaseRunProvider;
	private GamesProvider gamesProvider;
	private ShareTagFriendsControl tagFriendsControl;
	/**
	 * Periodic run-id search used for WeChat; onPause cancels the task and shuts the executor
	 * down.
	 */
	private ScheduledFuture<?> weChatScheduler;
	private ScheduledExecutorService weChatExecutor;

	private ShareTemplate facebookShareTemplate;
	private ShareTemplate qqShareTemplate;
	private ShareTemplate twitterShareTemplate;
	private ShareTemplate weiboShareTemplate;
	private ShareTemplate wechatShareTemplate;
	private ShareMessage wechatShareMessage;
	private ShareHelper shareHelper;

	//View elements
	private AutoshareDialog autoShareDialog;
	private Animation fadeIn;
	private ProgressDialog loadingDialog;
	private TextView sharePostCount;
	private LinearLayout sharePostBox;

	//Button
	FrameLayout doneButton;

	/**
	 * Runs after each DoShareTask. Each case saves the run and starts the next selected network
	 * that comes later in the order Facebook, Twitter, QQ, Weibo, so only one share is in flight;
	 * when none is left the activity finishes.
	 */
	private DoShareTask.OnShareCompleteListener onShareCompleteListener = new DoShareTask.OnShareCompleteListener() {
		@Override
		public void onDoShareComplete(SocialNetwork socialNetwork, String sharingId) {
			// DoShareTask stored the message on its own copy of the run: read it back before writing.
			if (run != null) {
				dataBaseRunProvider.refreshRun(run);
			}
			switch (socialNetwork) {
				case FACEBOOK:
					// Clearing first-post stops later shares of this network from being added to
					// socialNetworksSharing.
					facebookDao.setFirstPost(false);
					if (run != null) {
						dataBaseRunProvider.updateRun(run);
					}

					// With tagged friends, the chain continues only from SendFriendsTask's
					// callbacks, which receive the sharingId of the Facebook post just made, so
					// Twitter, QQ or Weibo wait for tagging to finish.
					if (facebookShareMessage.getTaggedFriends() != null && facebookShareMessage.getTaggedFriends().size() != 0) {
						// The map goes with the tags only when the toggle is shown, checked, and
						// the run has GPS data.
						boolean shareMap = shareMapCheckBox.getVisibility() == View.VISIBLE && shareMapCheckBox.isChecked() && run.hasGpsData();
						new SendFriendsTask(ShareActivity.this, run, sharingId, shareMap, new SendFriendsTask.OnTagFriendCompleteListener() {
							@Override
							public void onTagFriendComplete() {
								run.setTaggedFacebook(true);
								dataBaseRunProvider.updateRun(run);
								if (shareToTwitter) {
									doTwitterShare();
								} else if (shareToQQ) {
									doQqShare();
								} else if (shareToWeibo) {
									doWeiboShare();
								} else {
									finishActivity();
								}
							}

							@Override
							public void onTagFriendFailed() {
								// The toast and the next step are posted to the UI thread; on a
								// tagging failure the chain still goes on to the next network.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(ShareActivity.this,
												getString(R.string.tagfriends_title_error_facebook),
												Toast.LENGTH_SHORT).show();
										trackManager.trackLink("error>tagging_error");

										if (shareToTwitter) {
											doTwitterShare();
										} else if (shareToQQ) {
											doQqShare();
										} else if (shareToWeibo) {
											doWeiboShare();
										} else {
											finishActivity();
										}
									}
								});
							}

							@Override
							public void onAuthFailed(String serviceName) {
								// On an auth failure the Facebook sign-in is reopened and the
								// chain is not continued from this branch.
								connect(SocialNetwork.FACEBOOK);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(ShareActivity.this, getString(R.string.social_login_error, FacebookProvider.NAME), Toast.LENGTH_SHORT).show();
									}
								});
							}
						}).execute(facebookShareMessage);
					} else if (shareToTwitter) {
						doTwitterShare();
					} else if (shareToQQ) {
						doQqShare();
					} else if (shareToWeibo) {
						doWeiboShare();
					} else {
						finishActivity();
					}
					break;
				// From Twitter the chain only moves forward to QQ or Weibo.
				case TWITTER:
					twitterDao.setFirstPost(false);
					if (run != null) {
						dataBaseRunProvider.updateRun(run);
					}
					if (shareToQQ) {
						doQqShare();
					} else if (shareToWeibo) {
						doWeiboShare();
					} else {
						finishActivity();
					}
					break;
				case QQ:
					qqDao.setFirstPost(false);
					if (run != null) {
						dataBaseRunProvider.updateRun(run);
					}
					if (shareToWeibo) {
						doWeiboShare();
					} else {
						finishActivity();
					}
					break;
				// Weibo is last in the order, so its completion always finishes the activity.
				case SINA:
					weiboDao.setFirstPost(false);
					if (run != null) {
						dataBaseRunProvider.updateRun(run);
					}
					finishActivity();
					break;
			}

		}

		// On failure the run's posted flag for that network is cleared and saved, a toast names
		// the network, and the chain goes on in the same order as on success.
		@Override
		public void onDoShareFailed(SocialNetwork socialNetwork) {
			switch (socialNetwork) {
				case FACEBOOK:
					run.setPostedToFacebook(false);
					dataBaseRunProvider.updateRun(run);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ShareActivity.this, getString(R.string.social_post_error, FacebookProvider.NAME), Toast.LENGTH_SHORT).show();
						}
					});
					if (shareToTwitter) {
						doTwitterShare();
					} else if (shareToQQ) {
						doQqShare();
					} else if (shareToWeibo) {
						doWeiboShare();
					} else {
						finishActivity();
					}
					break;
				case TWITTER:
					run.setPostedToTwitter(false);
					dataBaseRunProvider.updateRun(run);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ShareActivity.this, getString(R.string.social_post_error, "Twitter"), Toast.LENGTH_SHORT).show();
						}
					});
					if (shareToQQ) {
						doQqShare();
					} else if (shareToWeibo) {
						doWeiboShare();
					} else {
						finishActivity();
					}
					break;
				// A failed WeChat share shows no toast and finishes the activity at once.
				case WECHAT:
					run.setPostedToWeChat(false);
					dataBaseRunProvider.updateRun(run);
					finishActivity();
					break;
				case QQ:
					run.setPostedToQq(false);
					dataBaseRunProvider.updateRun(run);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ShareActivity.this, getString(R.string.social_post_error, "QQ"), Toast.LENGTH_SHORT).show();
						}
					});
					if (shareToWeibo) {
						doWeiboShare();
					} else {
						finishActivity();
					}
					break;
				case SINA:
					run.setPostedToWeibo(false);
					dataBaseRunProvider.updateRun(run);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ShareActivity.this, getString(R.string.social_post_error, "Weibo"), Toast.LENGTH_SHORT).show();
						}
					});
					finishActivity();
					break;
			}

		}
	};

	/**
	 * Passed to socialProvider.connect. On a failure or sign-out a message gets the page's shareMap
	 * back; on sign-in its map flag is cleared. Facebook friend views are re-added after every
	 * status change while tagging is on and Facebook is selected.
	 */
	private SocialProvider.OnShareStatusChangeListener onShareStatusChangeListener = new SocialProvider.OnShareStatusChangeListener() {

		// Both callbacks are no-ops; what happens after a post is handled by
		// onShareCompleteListener.
		@Override
		public void onShareStarted(ShareMessage message) {
		}

		@Override
		public void onShareCompleted(ShareMessage message) {
		}

		@Override
		public void onLoggedOut(SocialNetwork socialNetwork) {
			switch (socialNetwork) {
				case QQ:
					qqShareMessage.setShareMap(shareMap);
					break;
				case SINA:
					weiboShareMessage.setShareMap(shareMap);
					break;
				case TWITTER:
					twitterShareMessage.setShareMap(shareMap);
					break;
				case FACEBOOK:
					facebookShareMessage.setShareMap(shareMap);
					break;
			}
			if (addFacebookFriendsEnabled
					&& facebookButton.isChecked()) {
				facebookShareMessage.addFacebookFriends(tagFriendsControl.getFriendViews());
			}

		}

		@Override
		public void onLoggedIn(SocialNetwork socialNetwork) {

			switch(socialNetwork) {
				case QQ:
					qqShareMessage.setShareMap(false);
					break;
				case SINA:
					weiboShareMessage.setShareMap(false);
					break;
				case TWITTER:
					twitterShareMessage.setShareMap(false);
					break;
				case FACEBOOK:
					facebookShareMessage.setShareMap(false);
					break;
			}
			if (addFacebookFriendsEnabled
					&& facebookButton.isChecked()) {
				facebookShareMessage.addFacebookFriends(tagFriendsControl.getFriendViews());
			}

		}

		@Override
		public void onShareFailed(ShareMessage message) {

			switch (message.getSocialNetwork()) {
				case QQ:
					qqShareMessage.setShareMap(shareMap);
					break;
				case SINA:
					weiboShareMessage.setShareMap(shareMap);
					break;
				case TWITTER:
					twitterShareMessage.setShareMap(shareMap);
					break;
				case FACEBOOK:
					facebookShareMessage.setShareMap(shareMap);
					break;
			}
			if (addFacebookFriendsEnabled
					&& facebookButton.isChecked()) {
				facebookShareMessage.addFacebookFriends(tagFriendsControl.getFriendViews());
			}

		}
	};

	/**
	 * Views and singletons are fetched before the extras are checked because init reads them; when
	 * the extras are invalid init is skipped and onResume finishes the activity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.share_page);

		shareImage = (ImageView) findViewById(R.id.share_image);
		shareText = (TextView) findViewById(R.id.share_text);
		facebookButton = (ToggleButton) findViewById(R.id.share_page_facebook_button);
		wechatButton = (ToggleButton) findViewById(R.id.share_page_wechat_button);
		twitterButton = (ToggleButton) findViewById(R.id.share_page_twitter_button);
		sharePost = (EditText) findViewById(R.id.share_post);
		sharePostCount = (TextView) findViewById(R.id.share_post_count);
		shareMapCheckBox = (ToggleButton) findViewById(R.id.share_map_checkbox);
		shareMapCheckBoxDescription = (TextView) findViewById(R.id.share_map_checkbox_description);
		autoShareDialog = (AutoshareDialog) findViewById(R.id.share_autoshare_popup);
		tagFriendsControl = (ShareTagFriendsControl)findViewById(R.id.share_tagfriends_control);
		sharePostBox = (LinearLayout)findViewById(R.id.share_post_box);

		fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);

		socialProvider = SocialProvider.getInstance(this);
		twitterDao = TwitterDao.getInstance(this);
		facebookDao = FacebookDao.getInstance(this);
		qqDao = QqDao.getInstance(this);
		weiboDao = WeiboDao.getInstance(this);
		nslDao = NslDao.getInstance(this);
		profileDao = ProfileDao.getInstance(this);
		gamesProvider = GamesProvider.getInstance(this);
		nikeServiceHostConfiguration = NikeServiceHostConfiguration.getInstance(this);
		shareHelper = ShareHelper.getInstance(this);
		trackManager = TrackManager.getInstance(this);
		dataBaseRunProvider = DataBaseRunProvider.getInstance(this);

		if (validateRequiredExtras()) {
			init();

			// The share page is tracked only on first creation (no saved state) and only for game
			// shares.
			if( savedInstanceState == null & getIntent().hasExtra("SHARE_GAME_ID")) {
				trackManager.trackPage("challenges>share");
			}
		}
	}

	/**
	 * Checks for a returning WeChat share first, then rebuilds the page state on every resume,
	 * such as after sign-in, friend tagging or the settings screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// The WeChat app returns to this activity; a SHARED state from the helper marks the run as
		// posted and a DoShareTask records the share.
		if (WeChatShareHelper.getWeChatShareState() == WeChatShareHelper.WeChatShareState.SHARED) {
			wechatButton.setChecked(true);

			run.setPostedToWeChat(true);
			dataBaseRunProvider.updateRun(run);
			new DoShareTask(this, run, new DoShareTask.OnShareCompleteListener() {
				@Override
				public void onDoShareComplete(SocialNetwork socialNetwork, String sharingId) {
					dataBaseRunProvider.updateRun(run);
				}

				@Override
				public void onDoShareFailed(SocialNetwork socialNetwork) {
					run.setPostedToWeChat(false);
					dataBaseRunProvider.updateRun(run);
				}
			}, false, false, true).execute(wechatShareMessage);
			// The caller gets RESULT_OK even if the user then leaves without posting anywhere
			// else.
			setResult(RESULT_OK);
		}

		if (validateRequiredExtras()) {
			configShare();
			initSharePost();
			initButtons();

			// Friend tagging relies on the Facebook message, which init builds only outside the
			// Chinese locale.
			if(!isChinese){
				initFriends();
			}

			createSecondaryActionBar();
		} else {
			finish();
		}
	}

	/**
	 * Because the executor is shut down, the next onResume starts a new run-id search through
	 * initButtons and prepareForShareToWeChat.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (weChatScheduler != null) {
			weChatScheduler.cancel(false);
		}
		if (weChatExecutor != null) {
			weChatExecutor.shutdown();
		}
	}

	/**
	 * Also sets isChinese as a side effect. Example: a simplified-Chinese device given only
	 * FACEBOOK_TEMPLATE and TWITTER_TEMPLATE is invalid unless a game or coach extra is present.
	 */
	private boolean validateRequiredExtras() {
		boolean isValid;

		Locale locale = Locale.getDefault();
		// Locale.equals compares language, country and variant, so only zh_CN matches; zh_TW or a
		// bare zh gives false.
		isChinese = locale.equals(Locale.SIMPLIFIED_CHINESE);

		Intent intent = getIntent();
		if (!isChinese) {
			isValid = intent.hasExtra(FACEBOOK_TEMPLATE)
					&& intent.hasExtra(TWITTER_TEMPLATE);
		} else {
			isValid = intent.hasExtra(QQ_TEMPLATE)
					&& intent.hasExtra(WEIBO_TEMPLATE);
		}

		if (!isValid) {
			isValid = intent.hasExtra(SHARE_GAME_ID);
		}

		if (!isValid) {
			isValid = intent.hasExtra(SHARE_COACH_PROGRAM);
		}
		return isValid;
	}

	/**
	 * Called when the WeChat toggle turns on. Both alert buttons only close the dialog. When the
	 * run id is still being searched, a loading dialog is shown and postToWeChat does nothing yet;
	 * SearchForRunId calls it again once the id is found.
	 */
	final void shareToWeChat() {
		if (!WeChatShareHelper.getIWXAPI(this).isWXAppInstalled()) {
			new AlertDialog.Builder(this).setTitle(android.R.string.dialog_alert_title).setMessage(R.string.wechat_not_installed)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
		} else if (!WeChatShareHelper.getIWXAPI(this).isWXAppSupportAPI()) {
			Toast.makeText(this, R.string.wechat_version_not_supported, Toast.LENGTH_LONG).show();
		} else {
			canShareToWeChat = true;
			if (!readyToShareToWeChat) {
				showLoadingDialog();
			}
			postToWeChat();
		}
	}
	/**
	 * Resets the selection flags, reads the run and builds the per-locale templates and messages
	 * for one of three modes: coach program, game, or a run passed in the intent.
	 */
	private void init() {
		shareToFacebook = false;
		shareToTwitter = false;
		shareToQQ = false;
		shareToWeibo = false;
		// Friend tagging needs the Facebook message, which only exists outside the Chinese locale.
		addFacebookFriendsEnabled = !isChinese;
		// Replaced below by an empty Run in the coach and game modes, so later code reading run
		// never sees the missing extra there.
		run = (Run) getIntent().getSerializableExtra(SHARE_RUN);
		isAfterRun = getIntent().getBooleanExtra("after_run", false);
		Unit distanceUnit = profileDao.getDistanceUnit();

		// Coach mode disables friend tagging and builds both templates from the weeks and distance
		// extras; the casts require the factory to return CoachShareMessage instances.
		if (getIntent().hasExtra(SHARE_COACH_PROGRAM)){
			addFacebookFriendsEnabled = false;

			String weeks = getIntent().getStringExtra(SHARE_COACH_WEEKS);
			String distance = getIntent().getStringExtra(SHARE_COACH_DISTANCE);

			run = new Run();
			if (isChinese) {
				qqShareTemplate = ShareTemplateFactory.buildCoachShareTemplate(nikeServiceHostConfiguration.get(), this, SocialNetwork.QQ, socialProvider, distanceUnit, weeks, distance);
				qqShareMessage = qqShareTemplate.getSharingOptions();

				weiboShareTemplate = ShareTemplateFactory.buildCoachShareTemplate(nikeServiceHostConfiguration.get(), this, SocialNetwork.SINA, socialProvider, distanceUnit, weeks, distance);
				weiboShareMessage = weiboShareTemplate.getSharingOptions();

				shareText.setText(qqShareMessage.getTitle());
				shareImage.setImageResource(((CoachShareMessage)qqShareMessage).getImageResId());

				// Only one message is passed in; PrepareMessageTask writes the shortened link into
				// both messages of the locale.
				new PrepareMessageTask().execute(weiboShareMessage);
			} else {

				facebookShareTemplate = ShareTemplateFactory.buildCoachShareTemplate(nikeServiceHostConfiguration.get(), this, SocialNetwork.FACEBOOK, socialProvider, distanceUnit, weeks, distance);
				facebookShareMessage = facebookShareTemplate.getSharingOptions();

				twitterShareTemplate = ShareTemplateFactory.buildCoachShareTemplate(nikeServiceHostConfiguration.get(), this, SocialNetwork.TWITTER, socialProvider, distanceUnit, weeks, distance);
				twitterShareMessage = twitterShareTemplate.getSharingOptions();

				shareText.setText(facebookShareMessage.getTitle());
				shareImage.setImageResource(((CoachShareMessage)facebookShareMessage).getImageResId());
				new PrepareMessageTask().execute(twitterShareMessage);
			}

		} else if (getIntent().hasExtra(SHARE_GAME_ID)) {
			// Game mode loads the game from the local database by id and builds both templates
			// from it; the image comes from GameShareMessage.
			String gameId = getIntent().getStringExtra(SHARE_GAME_ID);
			Game game = gamesProvider.getGameFromDB(gameId);

			run = new Run();
			if (isChinese) {
				qqShareTemplate = ShareTemplateFactory.buildGamesShareTemplate(nikeServiceHostConfiguration.get(), this, game, SocialNetwork.QQ, socialProvider, distanceUnit);
				qqShareMessage = qqShareTemplate.getSharingOptions();

				weiboShareTemplate = ShareTemplateFactory.buildGamesShareTemplate(nikeServiceHostConfiguration.get(), this, game, SocialNetwork.SINA, socialProvider, distanceUnit);
				weiboShareMessage = weiboShareTemplate.getSharingOptions();

				shareText.setText(qqShareMessage.getTitle());
				shareImage.setImageResource(((GameShareMessage)qqShareMessage).getImageResId());

				new PrepareMessageTask().execute(weiboShareMessage);
			} else {

				facebookShareTemplate = ShareTemplateFactory.buildGamesShareTemplate(nikeServiceHostConfiguration.get(), this, game, SocialNetwork.FACEBOOK, socialProvider, distanceUnit);
				facebookShareMessage = facebookShareTemplate.getSharingOptions();

				twitterShareTemplate = ShareTemplateFactory.buildGamesShareTemplate(nikeServiceHostConfiguration.get(), this, game, SocialNetwork.TWITTER, socialProvider, distanceUnit);
				twitterShareMessage = twitterShareTemplate.getSharingOptions();

				shareText.setText(facebookShareMessage.getTitle());
				shareImage.setImageResource(((GameShareMessage)facebookShareMessage).getImageResId());
				new PrepareMessageTask().execute(twitterShareMessage);

			}
		} else {
			// Run mode takes both templates from the intent; the run extra must be present because
			// its distance and duration are read below.
			if (isChinese) {
				qqShareTemplate = (ShareTemplate) getIntent().getSerializableExtra(QQ_TEMPLATE);
				weiboShareTemplate = (ShareTemplate) getIntent().getSerializableExtra(WEIBO_TEMPLATE);
				qqShareMessage = qqShareTemplate.getSharingOptions();
				weiboShareMessage = weiboShareTemplate.getSharingOptions();

				new PrepareMessageTask().execute(weiboShareMessage);
			} else {
				facebookShareTemplate = (ShareTemplate) getIntent().getSerializableExtra(FACEBOOK_TEMPLATE);
				twitterShareTemplate = (ShareTemplate) getIntent().getSerializableExtra(TWITTER_TEMPLATE);
				facebookShareMessage = facebookShareTemplate.getSharingOptions();
				twitterShareMessage = twitterShareTemplate.getSharingOptions();

				new PrepareMessageTask().execute(twitterShareMessage);
			}

			// The run distance is converted into the profile's distance unit, rounded to two
			// decimals and followed by that unit's name.
			String distance = Utils.roundTwoDecimals(run.getDistanceUnitValue().convertTo(profileDao.getDistanceUnit())) + " " + ValueUtil.StringSource.getUnitName(this, profileDao.getDistanceUnit());
			String pace = Utils.formatPace(run.getDurationUnitValue().convertTo(Unit.min), run.getDistanceUnitValue().convertTo(profileDao.getDistanceUnit()));
			// Pace is added to the header text only when the Facebook setting for pace is on, in
			// either locale.
			String postText = facebookDao.includePace() ? getString(R.string.share_post_text, distance, pace) : getString(R.string.share_post_text_without_pace, distance);
			shareText.setText(postText);
		}

		// A fresh list on each init, filled by the first-post checks in the doShare methods.
		socialNetworksSharing = new ArrayList<SocialNetwork>();

		// Yes turns auto-share on for each selected network and No turns it off; either one then
		// starts only the first selected network in the chain order. Example: only Twitter
		// selected enables or disables Twitter auto-share and calls doTwitterShare.
		autoShareDialog.setOnAutoShareResponseListener(new AutoshareDialog.OnAutoShareResponseListener() {

			@Override
			public void setOnYes(List<SocialNetwork> socialNetworks) {
				// Tracks the auto-share answer for each network that still has its first-post flag
				// set.
				if (facebookDao.isFirstPost()) {
					trackManager.trackLink("facebook_autoshare");
				}
				if (twitterDao.isFirstPost()) {
					trackManager.trackLink("twitter_autoshare");
				}
				if (qqDao.isFirstPost()) {
					trackManager.trackLink("q_q_autoshare");
				}
				if (weiboDao.isFirstPost()) {
					trackManager.trackLink("sina_weibo_autoshare");
				}
				// With no network selected nothing posts, so the activity finishes here.
				boolean noShareStarted = true;
				if (shareToFacebook) {
					facebookDao.setAutoShareEnabled(true);
					noShareStarted = false;
					doFacebookShare();
				}
				if (shareToTwitter) {
					twitterDao.setAutoShareEnabled(true);
					if (shareToFacebook == false) {
						noShareStarted = false;
						doTwitterShare();
					}
				}
				if (shareToQQ) {
					qqDao.setAutoShareEnabled(true);
					if (shareToFacebook == false && shareToTwitter == false) {
						noShareStarted = false;
						doQqShare();
					}
				}
				if (shareToWeibo) {
					weiboDao.setAutoShareEnabled(true);
					if (shareToFacebook == false && shareToTwitter == false && shareToQQ == false) {
						doWeiboShare();
						noShareStarted = false;
					}
				}
				if (noShareStarted) {
					finishActivity();
				}
			}

			@Override
			public void setOnNo(List<SocialNetwork> socialNetworks) {
				if (facebookDao.isFirstPost()) {
					trackManager.trackLink("facebook_no_autoshare");
				}
				if (twitterDao.isFirstPost()) {
					trackManager.trackLink("twitter_no_autoshare");
				}
				if (qqDao.isFirstPost()) {
					trackManager.trackLink("q_q_no_autoshare");
				}
				if (weiboDao.isFirstPost()) {
					trackManager.trackLink("sina_weibo_no_autoshare");
				}
				boolean noShareStarted = true;
				if (shareToFacebook) {
					facebookDao.setAutoShareEnabled(false);
					noShareStarted = false;
					doFacebookShare();
				}
				if (shareToTwitter) {
					twitterDao.setAutoShareEnabled(false);
					if (shareToFacebook == false) {
						noShareStarted = false;
						doTwitterShare();
					}
				}
				if (shareToQQ) {
					qqDao.setAutoShareEnabled(false);
					if (shareToFacebook == false && shareToTwitter == false) {
						noShareStarted = false;
						doQqShare();
					}
				}
				if (shareToWeibo) {
					weiboDao.setAutoShareEnabled(false);
					if (shareToFacebook == false && shareToTwitter == false && shareToQQ == false) {
						doWeiboShare();
						noShareStarted = false;
					}
				}

				if (noShareStarted) {
					finishActivity();
				}
			}

			// Shows the action bar again after showAutoShareDialog hid it.
			public void onDismiss() {
				getActionBar().show();
				isAutoSharePopupOpen = false;
			}

			// Opens sign-in for a tapped network whose template is not postable or which is not
			// connected.
			public void onClick(SocialNetwork socialNetwork) {
				if (SocialNetwork.FACEBOOK.equals(socialNetwork)
						&& !(facebookShareTemplate.isPostable() && FacebookProvider.isConnected())) {
					connect(socialNetwork);
				} else if (SocialNetwork.TWITTER.equals(socialNetwork)
						&& !(twitterShareTemplate.isPostable() && twitterDao.isConnected())) {
					connect(socialNetwork);
				} else if (SocialNetwork.QQ.equals(socialNetwork)
						&& !(qqShareTemplate.isPostable() && qqDao.isConnected())) {
					connect(socialNetwork);
				} else if (SocialNetwork.SINA.equals(socialNetwork)
						&& !(weiboShareTemplate.isPostable() && weiboDao.isConnected())) {
					connect(socialNetwork);
				}
			}
		});

		tagFriendsControl.setOnTagFriendClickListener(new ShareTagFriendsControl.OnTagFriendClickListener() {

			@Override
			public void onTagFriendButtonClick() {
				tagFriends();
			}
		});
	}

	/**
	 * Hands the current Facebook message to the picker; the chosen friends come back in
	 * onActivityResult under TAG_FRIEND_REQUEST.
	 */
	final void tagFriends() {
		Intent intent = new Intent(this, ShareTagFriends.class);
		intent.putExtra(SHARE_MESSAGE, facebookShareMessage);
		startActivityForResult(intent, TAG_FRIEND_REQUEST);
	}

	/**
	 * Rebuilds the friend strip from the message's tagged friends on each resume; getTaggedFriends
	 * must not return null here.
	 */
	private void initFriends(){
		tagFriendsControl.clearFriends();
		for (FacebookFriend friend : facebookShareMessage.getTaggedFriends()){
			tagFriendsControl.addFriend(friend);
		}
		tagFriendsControl.updateLayout(facebookShareMessage.getTaggedFriends().size());
	}

	/**
	 * Clears the popup flag and reports RESULT_OK before closing.
	 */
	final void finishActivity() {
		isAutoSharePopupOpen = false;
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Shows a loading dialog, shortens the share link off the UI thread, then hides the dialog and
	 * reruns initSharePost so the character counter uses the shortened link.
	 */
	private class PrepareMessageTask extends AsyncTask<ShareMessage, Void, Void> {
		@Override
		protected void onPreExecute() {
			showLoadingDialog();
		}

		@Override
		protected Void doInBackground(ShareMessage... params) {
			String shortLink;
			ShareMessage shareMessage = params[0];
			// Coach and game messages share one shortened link, which is written into both
			// messages of the active locale.
			if (shareMessage instanceof CoachShareMessage){
				shortLink = ShareMessageFactory.getInstance().shortenLink(socialProvider, shareMessage.getLinkUrl());
				if (isChinese) {
					qqShareMessage.setLinkUrl(shortLink);
					weiboShareMessage.setLinkUrl(shortLink);
				} else {
					twitterShareMessage.setLinkUrl(shortLink);
					facebookShareMessage.setLinkUrl(shortLink);
				}
			} else if (shareMessage instanceof GameShareMessage){
				shortLink = ShareMessageFactory.getInstance().shortenLink(socialProvider, shareMessage.getLinkUrl());
				if (isChinese) {
					qqShareMessage.setLinkUrl(shortLink);
					weiboShareMessage.setLinkUrl(shortLink);
				} else {
					twitterShareMessage.setLinkUrl(shortLink);
					facebookShareMessage.setLinkUrl(shortLink);
				}
			} else {
				// A run message gets the run attached and is shortened in place; only the message
				// that was passed in (Twitter or Weibo) is changed.
				shareMessage.setRun(run);
				ShareMessageFactory.getInstance().shortenLinkInShareMessageTwitter(shareMessage, getResources(), twitterDao, profileDao, socialProvider);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			hideLoadingDialog();
			initSharePost();
		}
	}
	/**
	 * Copies the connection state from socialProvider into the DAOs before the button setup and
	 * the shareTo flags read it.
	 */
	private void configShare() {
		twitterDao.setIsConnected(socialProvider.isConnectedTo(SocialNetwork.TWITTER));
		qqDao.setIsConnected(socialProvider.isConnectedTo(SocialNetwork.QQ));
		weiboDao.setIsConnected(socialProvider.isConnectedTo(SocialNetwork.SINA));
		sharePostBox.setVisibility(View.VISIBLE);

		if (!isChinese) {
			setupCheckFacebookButton();
			setupCheckTwitterButton();
			shareToFacebook = isSharingToFacebook();
			shareToTwitter = isSharingToTwitter();

			// When both templates are read-only there is nothing left to write: the post box is
			// hidden and the map toggle disabled.
			if (facebookShareTemplate.isReadOnly() && twitterShareTemplate.isReadOnly()) {
				sharePost.setEnabled(false);
				sharePostBox.setVisibility(View.GONE);
				shareMapCheckBox.setEnabled(false);
			}

			// The toggle starts checked when either message asks for the map.
			if (facebookShareMessage.isShareMap() || twitterShareMessage.isShareMap()){
				shareMapCheckBox.setChecked(true);
			}

			// Visibility of the map option depends only on the Facebook template.
			if(!facebookShareTemplate.isShowShareMap()){
				shareMapCheckBox.setVisibility(View.GONE);
				shareMapCheckBoxDescription.setVisibility(View.GONE);
			}

			updateFriendControl();

		} else {
			setupCheckQQButton();
			setupCheckWeiboButton();
			shareToQQ = isSharingToQQ();
			shareToWeibo = isSharingToWeibo();

			if (qqShareTemplate.isReadOnly() && weiboShareTemplate.isReadOnly()) {
				sharePostBox.setVisibility(View.GONE);
				sharePost.setEnabled(false);
			}

			// The map option is never shown in the Chinese locale.
			shareMapCheckBox.setVisibility(View.GONE);
			shareMapCheckBoxDescription.setVisibility(View.GONE);
		}
	}

	/**
	 * True only when at least one network of the locale is postable and connected; both fallback
	 * branches give false, so the result equals the first test.
	 */
	private boolean shouldShowPostButton() {
		boolean shouldShow = true;
		if (!isChinese) {
			//At least one social network is postable, display "post" button
			if ((facebookShareTemplate.isPostable() && FacebookProvider.isConnected())
					|| (twitterShareTemplate.isPostable() && twitterDao.isConnected())) {
				shouldShow = true;
			} else if (facebookShareTemplate.isReadOnly() && twitterShareTemplate.isReadOnly()) {
				shouldShow = false;
			} else {
				shouldShow = false;
			}
		} else {

			if ((qqShareTemplate.isPostable() && qqDao.isConnected())
					|| (weiboShareTemplate.isPostable() && weiboDao.isConnected())) {
				shouldShow = true;
			} else if (weiboShareTemplate.isReadOnly() && qqShareTemplate.isReadOnly()) {
				shouldShow = false;
			} else {
				shouldShow = false;
			}
		}
		return shouldShow;
	}

	/**
	 * The button has three states: hidden when Facebook cannot be connected; when postable,
	 * checked only if connected; otherwise disabled, shown with the completed icon when read-only
	 * and checked when auto-share is on and connected.
	 */
	private void setupCheckFacebookButton(){
		if (!socialProvider.isConnectable(SocialNetwork.FACEBOOK)) {
			facebookButton.setVisibility(View.GONE);
		} else if (facebookShareTemplate.isPostable()){
			if (FacebookProvider.isConnected()) {
				facebookButton.setChecked(true);
			}
		} else {
			if (facebookShareTemplate.isReadOnly()) {
				facebookButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.share_page_facebook_complete, 0, 0);
			}
			if (facebookDao.isAutoShareEnabled() && FacebookProvider.isConnected()){
				facebookButton.setChecked(true);
			}
			facebookButton.setEnabled(false);
		}
	}

	/**
	 * Mirrors the checked state above. Example: a template that is not postable, with auto-share
	 * on and a connection, still counts as sharing.
	 */
	private boolean isSharingToFacebook(){
		return facebookShareTemplate.isPostable()
				? FacebookProvider.isConnected()
				: facebookDao.isAutoShareEnabled() && FacebookProvider.isConnected();
	}

	private void setupCheckTwitterButton(){
		if (!socialProvider.isConnectable(SocialNetwork.TWITTER)) {
			twitterButton.setVisibility(View.GONE);
		} else if (twitterShareTemplate.isPostable()){
			if (twitterDao.isConnected()) {
				twitterButton.setChecked(true);
			}
		} else {
			if (twitterShareTemplate.isReadOnly()) {
				twitterButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.share_page_twitter_complete, 0, 0);
			}
			if (twitterDao.isAutoShareEnabled() && twitterDao.isConnected()){
				twitterButton.setChecked(true);
			}
			twitterButton.setEnabled(false);
		}
	}

	private boolean isSharingToTwitter(){
		return twitterShareTemplate.isPostable()
				? twitterDao.isConnected()
				: twitterDao.isAutoShareEnabled() && twitterDao.isConnected();
	}

	/**
	 * In the Chinese locale QQ reuses the Facebook button slot and Weibo the Twitter slot, with
	 * the same three states.
	 */
	private void setupCheckQQButton(){
		if (!socialProvider.isConnectable(SocialNetwork.QQ)) {
			facebookButton.setVisibility(View.GONE);
		} else if (qqShareTemplate.isPostable()){
			if (qqDao.isConnected()) {
				facebookButton.setChecked(true);
			}
		} else {
			if (qqShareTemplate.isReadOnly()) {
				facebookButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.share_page_qq_complete, 0, 0);
			}
			if (qqDao.isAutoShareEnabled() && qqDao.isConnected()){
				facebookButton.setChecked(true);
			}
			facebookButton.setEnabled(false);
		}
	}

	private boolean isSharingToQQ(){
		return qqShareTemplate.isPostable()
				? qqDao.isConnected()
				: qqDao.isAutoShareEnabled() && qqDao.isConnected();
	}

	private void setupCheckWeiboButton(){
		if (!socialProvider.isConnectable(SocialNetwork.SINA)) {
			twitterButton.setVisibility(View.GONE);
		} else if (weiboShareTemplate.isPostable()){
			if (weiboDao.isConnected()) {
				twitterButton.setChecked(true);
			}
		} else {
			if (weiboShareTemplate.isReadOnly()) {
				twitterButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.share_page_weibo_complete, 0, 0);
			}
			if (weiboDao.isAutoShareEnabled() && weiboDao.isConnected()){
				twitterButton.setChecked(true);
			}
			twitterButton.setEnabled(false);
		}
	}

	private boolean isSharingToWeibo(){
		return weiboShareTemplate.isPostable()
				? weiboDao.isConnected()
				: weiboDao.isAutoShareEnabled() && weiboDao.isConnected();
	}

	/**
	 * WeChat is offered only for a real run, not a coach or game share, and only when the helper
	 * and provider allow it; the run-id search starts here.
	 */
	private void initButtons() {
		if (run != null && !getIntent().hasExtra(SHARE_COACH_PROGRAM) && !getIntent().hasExtra(SHARE_GAME_ID)) {
			if (WeChatShareHelper.showWeChat() && socialProvider.isConnectable(SocialNetwork.WECHAT)) {
				prepareForShareToWeChat();
				wechatButton.setVisibility(View.VISIBLE);
				if (run.wasPostedToWeChat()) {
					wechatButton.setChecked(true);
				}
				wechatButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A tap that turns the toggle on starts the share; a tap that would turn
						// it off checks it again, so it cannot be unchecked.
						if (wechatButton.isChecked()) {
							shareToWeChat();
						} else {
							wechatButton.setChecked(true);
						}
					}
				});
				if (wechatButton.isChecked()) {
					wechatButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.share_page_wechat_complete, 0, 0);
				}
			}
		}

		facebookButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the sign-in or connection flow for Facebook, or QQ in the Chinese locale;
				// updateFriendControl then reads the button's new checked state.
				socialProvider.connect(ShareActivity.this, isChinese ? SocialNetwork.QQ : SocialNetwork.FACEBOOK, onShareStatusChangeListener);
				updateFriendControl();
			}
		});

		twitterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				socialProvider.connect(ShareActivity.this, isChinese ? SocialNetwork.SINA : SocialNetwork.TWITTER, onShareStatusChangeListener);
			}
		});

		shareMapCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The map choice is kept in shareMap, which the QQ and Weibo messages read.
				shareMap = shareMapCheckBox.isChecked();
			}
		});
	}

	/**
	 * Visible when Facebook is checked or already posted; usable only when checked and not yet
	 * posted. Example: already posted and unchecked gives a visible but disabled strip.
	 */
	final void updateFriendControl(){
		if (!addFacebookFriendsEnabled) {
			tagFriendsControl.setVisibility(View.GONE);
			tagFriendsControl.setEnabled(false);
		} else {
			tagFriendsControl.setVisibility(facebookButton.isChecked() || run.wasPostedToFacebook() ? View.VISIBLE : View.GONE);
			tagFriendsControl.setEnabled(facebookButton.isChecked() && !run.wasPostedToFacebook());
		}
	}

	/**
	 * Replaces the tagged friends with the picker's selection; a null extra leaves the current
	 * list untouched, and each element must be a FacebookFriend.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TAG_FRIEND_REQUEST && resultCode == RESULT_OK) {
			Object[] friends = (Object[])data.getSerializableExtra("FRIENDS_SELECTED");

			if (friends != null) {
				facebookShareMessage.clearTaggedFriends();
				tagFriendsControl.clearFriends();
				for (Object selected : friends){
					FacebookFriend friend = (FacebookFriend) selected;
					facebookShareMessage.addFriend(friend);
					tagFriendsControl.addFriend(friend);
				}
				tagFriendsControl.updateLayout(friends.length);
			}
		}
	}

	/**
	 * The post box is editable only while a selected network has not yet received this run; its
	 * text is the description already posted, and its length is capped for length-limited
	 * networks.
	 */
	protected void initSharePost() {
		String message = null;

		if (!isChinese) {
			sharePost.setEnabled((!run.wasPostedToFacebook() && shareToFacebook) || (!run.wasPostedToTwitter() && shareToTwitter));
			// When both networks have posted, Twitter's description wins because it is assigned
			// last; in the Chinese locale QQ's wins.
			if (run.wasPostedToFacebook()){
				message = facebookShareMessage.getDescription();
			}

			if (run.wasPostedToTwitter()){
				message = twitterShareMessage.getDescription();
			}

			// The hint asks the user to pick a network when nothing is selected, or when the only
			// posted network is the one not selected and the other is also unselected.
			if (sharePost.isEnabled()) {
				sharePost.setHint(R.string.share_post_add_message);
			} else if (((run.wasPostedToTwitter() && !run.wasPostedToFacebook() && !shareToFacebook) ||
					(run.wasPostedToFacebook() && !run.wasPostedToTwitter() && !shareToTwitter))
					||
					(!shareToFacebook && !shareToTwitter)){
				sharePost.setHint(R.string.share_post_select_social_network);
			} else{
				sharePost.setHint("");
			}
		} else{
			sharePost.setEnabled((!run.wasPostedToQq() && shareToQQ) || (!run.wasPostedToWeibo() && shareToWeibo));

			if (run.wasPostedToWeibo()){
				message = weiboShareMessage.getDescription();
			}

			if (run.wasPostedToQq()){
				message = qqShareMessage.getDescription();
			}

			if (sharePost.isEnabled()) {
				sharePost.setHint(R.string.share_post_add_message);
			} else if (((run.wasPostedToQq() && !run.wasPostedToWeibo() && !shareToWeibo) ||
					(run.wasPostedToWeibo() && !run.wasPostedToQq() && !shareToQQ))
					||
					(!shareToQQ && !shareToWeibo)){
				sharePost.setHint(R.string.share_post_select_social_network);
			} else{
				sharePost.setHint("");
			}

		}

		Log.w(TAG, "SHARE POST " + sharePost);

		if (message != null) {
			sharePost.setText(message);
		}

		int max;
		// The counter is shown when the box is editable and a length-limited network is selected;
		// limits come from the Twitter message, or in the Chinese locale from QQ if selected,
		// otherwise Weibo.
		if (sharePost.isEnabled() && (shareToTwitter || shareToWeibo || shareToQQ)) {
			int remainingCharacters;
			if (!isChinese) {
				remainingCharacters = twitterShareMessage.getRemainingCharacters();
			} else {
				if(shareToQQ){
					remainingCharacters = qqShareMessage.getRemainingCharacters();
				}else{
					remainingCharacters = weiboShareMessage.getRemainingCharacters();
				}
			}
			sharePostCount.setText(String.valueOf(remainingCharacters));

			if (!isChinese) {
				max = twitterShareMessage.getAllowedDescriptionLength();
			} else {
				if(shareToQQ){
					max = qqShareMessage.getAllowedDescriptionLength();
				}else{
					max = weiboShareMessage.getAllowedDescriptionLength();
				}
			}
			sharePost.setFilters(new InputFilter[] {
					new InputFilter.LengthFilter(max)
			});

			// initSharePost runs on each resume and after PrepareMessageTask, so the old watcher
			// is removed first to avoid stacking watchers.
			if (textChangedListener != null) {
				sharePost.removeTextChangedListener(textChangedListener);
			}

			textChangedListener = new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					updateRemainingCharacterCount();
				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			};
			sharePost.addTextChangedListener(textChangedListener);
			// Existing text longer than the new limit is cut to it by getShareMessage.
			sharePost.setText(getShareMessage(sharePost.getText().toString(), max));
			sharePostCount.setVisibility(View.VISIBLE);
		} else if (shareToTwitter) {
			sharePostCount.setVisibility(View.GONE);
		} else {
			// Freezes the text: typed input is replaced by nothing, and a plain deletion returns
			// the removed characters so they stay.
			sharePost.setFilters(new InputFilter[]{
					new InputFilter() {
						@Override
						public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
							return source.length() < 1 ? dest.subSequence(dstart, dend) : "";
						}
					}
			});
			if (textChangedListener != null) {
				sharePost.removeTextChangedListener(textChangedListener);
				textChangedListener = null;
			}
			sharePostCount.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the text cut to the shorter of length and the current box length; null or empty
	 * gives "", and a length of 0 or below keeps it whole. Example: 150 characters with a limit of
	 * 117 yields the first 117.
	 */
	private String getShareMessage(String message, int length) {
		String shareMessage = "";
		if (message != null && message.length() > 0) {
			shareMessage = message;
			if (length > 0) {
				shareMessage = message.substring(0, Math.min(length, sharePost.getText().length()));
			}
		}
		return shareMessage;
	}

	/**
	 * The number is read from the message object for the locale, QQ when selected there, otherwise
	 * Weibo.
	 */
	protected void updateRemainingCharacterCount() {
		int remainingCharacters;
		if (!isChinese) {
			remainingCharacters = twitterShareMessage.getRemainingCharacters();
		} else {
			if(shareToQQ){
				remainingCharacters = qqShareMessage.getRemainingCharacters();
			}else{
				remainingCharacters = weiboShareMessage.getRemainingCharacters();
			}
		}
		sharePostCount.setText(String.valueOf(remainingCharacters));
	}

	/**
	 * Hides the action bar while the popup is open; the dialog's onDismiss shows it again.
	 */
	final void showAutoShareDialog() {
		autoShareDialog.setSocialNetworks(socialNetworksSharing);
		autoShareDialog.setVisibility(View.VISIBLE);
		autoShareDialog.startAnimation(fadeIn);
		autoShareDialog.setClickable(true);
		isAutoSharePopupOpen = true;

		getActionBar().hide();
	}

	/**
	 * The page name uses the enum name lower-cased with a fixed locale, so FACEBOOK always tracks
	 * as "facebook>signin".
	 */
	final void connect(SocialNetwork socialNetwork) {
		trackManager.trackPage(socialNetwork.name().toLowerCase(Locale.ENGLISH) + ">signin");

		socialProvider.connect(ShareActivity.this, socialNetwork, onShareStatusChangeListener);
	}

	/**
	 * Keeps the existing Facebook message, which holds the tagged friends, instead of rebuilding
	 * it; the second setShareMap means the toggle's state is what stays.
	 */
	private void saveFacebookMessage() {
		facebookShareMessage.setShareMap(shareMap);
		facebookShareMessage.setDescription(sharePost.getText().toString());

		facebookShareMessage.setShareMap(shareMapCheckBox.isChecked());

		socialProvider.setCurrentMessage(facebookShareMessage);
		trackManager.trackEventShare("n.shareattempt", "shareattempt", "facebook"); //analytics
	}

	/**
	 * Twitter's message is rebuilt from the template on each save, with the map flag from the
	 * toggle.
	 */
	private void saveTwitterMessage() {
		twitterShareMessage = twitterShareTemplate.getSharingOptions();
		twitterShareMessage.setShareMap(shareMapCheckBox.isChecked());
		twitterShareMessage.setDescription(sharePost.getText().toString());

		socialProvider.setCurrentMessage(twitterShareMessage);
		trackManager.trackEventShare("n.shareattempt", "shareattempt", "twitter"); //analytics
	}

	/**
	 * The QQ and Weibo saves rebuild their messages from the template and take the map flag from
	 * the shareMap field.
	 */
	private void saveQqMessage() {
		qqShareMessage = qqShareTemplate.getSharingOptions();
		qqShareMessage.setShareMap(shareMap);
		qqShareMessage.setDescription(sharePost.getText().toString());

		socialProvider.setCurrentMessage(qqShareMessage);
		trackManager.trackEventShare("n.shareattempt", "shareattempt", "qq"); //analytics
	}

	private void saveWeiboMessage() {
		weiboShareMessage = weiboShareTemplate.getSharingOptions();
		weiboShareMessage.setShareMap(shareMap);
		weiboShareMessage.setDescription(sharePost.getText().toString());

		socialProvider.setCurrentMessage(weiboShareMessage);
		trackManager.trackEventShare("n.shareattempt", "shareattempt", "sina_weibo"); //analytics
	}

	/**
	 * While the popup is open, back returns false without calling super; otherwise each selected
	 * network's message is saved to socialProvider before the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (isAutoSharePopupOpen) {
				return false;
			}
			
			if (shareToFacebook) {
				saveFacebookMessage();
			}
			if (shareToTwitter) {
				saveTwitterMessage();
			}
			if (shareToQQ) {
				saveQqMessage();
			}
			if (shareToWeibo) {
				saveWeiboMessage();
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Cancelable dialog whose cancel does nothing extra; each call replaces the field, so
	 * hideLoadingDialog only reaches the latest one.
	 */
	protected void showLoadingDialog() {
		loadingDialog = ProgressDialog.show(this, "", getString(R.string.login_loading), true, true, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
	}

	protected void hideLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Shows a custom view with a done button when something can be posted; otherwise a plain title
	 * with up navigation.
	 */
	protected void createSecondaryActionBar(){
		ActionBar actionBar = getActionBar();
		if (shouldShowPostButton()) {
			LayoutInflater inflater = ((LayoutInflater)getActionBar().getThemedContext().getSystemService(LAYOUT_INFLATER_SERVICE));
			View customView = inflater.inflate(R.layout.actionbar_custom_view_send, null);

			doneButton = (FrameLayout) customView.findViewById(R.id.actionbar_done);
			doneButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					done();
				}
			});

			// The mask limits the change to these three options: custom view on, home and title
			// off.
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
			actionBar.setCustomView(customView);
		} else{
			actionBar.setTitle(getString(R.string.summary_share));
			actionBar.setIcon(R.drawable.menu_activity);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
		}
	}

	/**
	 * Requires a network connection. It starts the first selected network that is not skipped for
	 * auto-share after a run; then, if any network of the locale has auto-share on, it saves all
	 * selected messages and finishes unless a post is running. Example: after a run with Facebook
	 * auto-share on and Twitter auto-share off, Facebook is skipped and Twitter posts.
	 */
	protected void done() {
		if (Connectivity.isConnected(this)) {
			boolean isPosting = false;
			if (isAutoSharePopupOpen) {
				autoShareDialog.setVisibility(View.GONE);
			}

			if (shareToFacebook && (!isAfterRun || !facebookDao.isAutoShareEnabled())) {
				Log.w(TAG, "FACEBOOK FIRST POST " + facebookDao.isFirstPost());
				isPosting = true;
				doFacebookShare();
			} else if (shareToTwitter && (!isAfterRun || !twitterDao.isAutoShareEnabled())) {
				Log.w(TAG, "TWITTER FIRST POST " + twitterDao.isFirstPost());
				isPosting = true;
				doTwitterShare();
			} else if (shareToQQ && (!isAfterRun || !qqDao.isAutoShareEnabled())) {
				Log.w(TAG, "QQ FIRST POST " + qqDao.isFirstPost());
				isPosting = true;
				doQqShare();
			} else if (shareToWeibo && (!isAfterRun || !weiboDao.isAutoShareEnabled())) {
				Log.w(TAG, "WEIBO FIRST POST " + weiboDao.isFirstPost());
				isPosting = true;
				doWeiboShare();
			}

			if (isAutoShare()) {
				if (shareToFacebook) {
					saveFacebookMessage();
				}
				if (shareToTwitter) {
					saveTwitterMessage();
				}
				if (shareToQQ) {
					saveQqMessage();
				}
				if (shareToWeibo) {
					saveWeiboMessage();
				}
				if (!isPosting) {
					finish();
				}
			}
		} else {
			Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
			// The done button is enabled again so the user can retry once back online.
			if (doneButton != null) {
				doneButton.setEnabled(true);
			}
		}
	}

	/**
	 * Auto-share counts as on when either network of the active locale has it enabled.
	 */
	private boolean isAutoShare() {
		return !isChinese ? (twitterDao.isAutoShareEnabled() || facebookDao.isAutoShareEnabled()) : (qqDao.isAutoShareEnabled() || weiboDao.isAutoShareEnabled());
	}

	/**
	 * Navigates to the declared parent activity and closes this one.
	 */
	@Override
	public void onBackPressed() {
		Intent upIntent = NavUtils.getParentActivityIntent(this);
		NavUtils.navigateUpTo(this, upIntent);

		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.share_menu, menu);

		return true;
	}

	/**
	 * Home behaves like back; the settings item opens SharePreferencesActivity. Every item returns
	 * true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
				Intent upIntent = NavUtils.getParentActivityIntent(this);
				NavUtils.navigateUpTo(this, upIntent);
                finish();
                break;
			case R.id.settings_menu_button:
				trackManager.trackLink("menu>share_settings");
				startActivity(new Intent(this, SharePreferencesActivity.class));
				break;
            default:
                break;
        }

		return true;
	}

	/**
	 * Adds each network once; a null list is ignored.
	 */
	private void addSocialNetwork(SocialNetwork socialNetwork) {
		if (socialNetworksSharing != null) {
			if (socialNetworksSharing.size() == 0 || !socialNetworksSharing.contains(socialNetwork)) {
				socialNetworksSharing.add(socialNetwork);
			}
		}
	}

	/**
	 * A first post adds Facebook to the auto-share list; the message is saved to socialProvider
	 * before the task posts it, and onShareCompleteListener continues the chain.
	 */
	private void doFacebookShare() {

		if (facebookDao.isFirstPost()) {
			addSocialNetwork(SocialNetwork.FACEBOOK);
		}
		saveFacebookMessage();
		new DoShareTask(ShareActivity.this, run, onShareCompleteListener, false, false, true).execute(facebookShareMessage);

	}

	final void doTwitterShare() {
		if (twitterDao.isFirstPost()) {
			addSocialNetwork(SocialNetwork.TWITTER);
		}
		saveTwitterMessage();
		new DoShareTask(ShareActivity.this, run, onShareCompleteListener, false, false, true).execute(twitterShareMessage);

	}

	private void doQqShare() {
		if (qqDao.isFirstPost()) {
			addSocialNetwork(SocialNetwork.QQ);
		}
		saveQqMessage();
		new DoShareTask(ShareActivity.this, run, onShareCompleteListener, false, false, true).execute(qqShareMessage);

	}

	final void doWeiboShare() {
		if (weiboDao.isFirstPost()) {
			addSocialNetwork(SocialNetwork.SINA);
		}
		saveWeiboMessage();
		new DoShareTask(ShareActivity.this, run, onShareCompleteListener, false, false, true).execute(weiboShareMessage);

	}

	/**
	 * A run without an id (not yet stored) is polled every 100 ms, starting after 100 ms, for up
	 * to 30000 ms, so about 300 checks over 30 seconds.
	 */
	private void prepareForShareToWeChat() {
		if (run.getRunId() == null || run.getRunId().isEmpty()) {
			ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
			weChatExecutor = scheduler;
			long maxDuration = 30000;
			Calendar calendar = Calendar.getInstance();
			long startTime = calendar.getTimeInMillis();
			long endTime = startTime + maxDuration;

			weChatScheduler = scheduler.scheduleAtFixedRate(new SearchForRunId(endTime), 100, 100, TimeUnit.MILLISECONDS);

		} else {
			readyToShareToWeChat = true;
		}
	}

	/**
	 * Reached when the search times out after the user tapped WeChat; the dialog and toast are
	 * posted to the UI thread because this runs on the scheduler thread.
	 */
	final void couldNotConnectToWeChat() {
		if (weChatScheduler != null) {
			weChatScheduler.cancel(false);
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideLoadingDialog();
				Toast.makeText(ShareActivity.this, R.string.wechat_cannot_connect, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * cancel returns false when the task was already cancelled, so the dialog is hidden only by
	 * the call that actually stops the search.
	 */
	final void closeWeChatRunSearch() {
		if (weChatScheduler != null && weChatScheduler.cancel(false)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					hideLoadingDialog();
				}
			});
		}
	}

	/**
	 * Builds the WeChat message with the map flag and a link from shareHelper, wraps it as a web
	 * page with the app icon as thumbnail, and sends it to the timeline scene. The outcome is read
	 * back in onResume.
	 */
	final void postToWeChat() {
		if (canShareToWeChat && readyToShareToWeChat) {
			wechatShareTemplate = ShareTemplateFactory.buildWeChatShareTemplate(nikeServiceHostConfiguration.get(), getResources(), profileDao, run, socialProvider, nslDao);
			wechatShareMessage = wechatShareTemplate.getSharingOptions();

			WXWebpageObject webpage = new WXWebpageObject();
			boolean isShareMap = run.hasGpsData() && shareMapCheckBox.getVisibility() == View.VISIBLE && shareMapCheckBox.isChecked();

			wechatShareMessage.setShareMap(isShareMap);
			wechatShareMessage = shareHelper.prepareLink(this, wechatShareMessage, run);

			if (wechatShareTemplate != null && !wechatShareTemplate.isDisableIncludeLink()) {
				webpage.webpageUrl = wechatShareMessage.getLinkUrl();
			} else {
				// A fixed page link is used when the template turns off including the run's link.
				webpage.webpageUrl = "http://www.runshare.example";
			}

			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = webpage;
			msg.title = wechatShareMessage.getTitle();

			msg.setThumbImage(BitmapFactory.decodeResource(getResources(), R.drawable.icon));

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			req.message = msg;
			// The current time in milliseconds, as a string, tags the request.
			req.transaction = String.valueOf(System.currentTimeMillis());

			hideLoadingDialog();
			WeChatShareHelper.getIWXAPI(this).sendReq(req);
		}
	}

	/**
	 * Each tick checks the deadline first; after it, the search stops with an error if the user is
	 * waiting, or silently if not. Before it, the database is queried for the run.
	 */
	private class SearchForRunId implements Runnable {
		private long endTime;

		public SearchForRunId(long endTime) {
			this.endTime = endTime;
		}

		public void run() {
			Calendar calendar = Calendar.getInstance();
			if (calendar.getTimeInMillis() > endTime) {
				if (canShareToWeChat) {
					couldNotConnectToWeChat();
				} else if (weChatScheduler != null) {
					weChatScheduler.cancel(false);
				}
			} else {
				// The run is matched by its start time. null means it is not stored with an id yet,
				// and the next tick tries again.
				List<Run> storedRuns = dataBaseRunProvider.getRunsBetweenTimespanSync(run.getDate(), run.getDate());
				String runId = storedRuns != null && !storedRuns.isEmpty() ? storedRuns.get(0).getRunId() : null;

				if (runId != null) {
					// The search is stopped before the id is stored so no further tick repeats it.
					// If the user has not tapped WeChat yet, postToWeChat does nothing now and a
					// later tap posts at once.
					closeWeChatRunSearch();
					run.setRunId(runId);
					readyToShareToWeChat = true;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							postToWeChat();
						}
					});
				}
			}
		}
	}
}
