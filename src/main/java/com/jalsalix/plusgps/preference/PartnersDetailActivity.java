/*
 * Shows the details screen for one partner. The activity packs a PartnerDetails into an intent
 * extra bundle, and its fragment unpacks it to fill in the name, info, icon and brand-coloured
 * background, switching to dark text when that background is bright. On every resume the fragment
 * restarts a cursor loader over the partner's provider row. onLoadFinished reads the connected and
 * stale flags, shows or hides the action bar's connected indicator through the host activity, and
 * relabels the single action button. Clicking that button opens the partner app, the Play Store or
 * a web page, and writes stale=1 to the row; a later load that sees the stale flag requests a
 * sync.
 */
package com.jalsalix.plusgps.preference;

import android.accounts.Account;
import android.app.ActionBar;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalsalix.plusgps.NikePlusActivity;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.partner.PartnerAppContentProvider;
import com.jalsalix.plusgps.util.ImageManager;
import com.jalsalix.plusgps.util.TrackManager;
import com.jalsalix.temp.Log;

public class PartnersDetailActivity extends NikePlusActivity {
	private static final String TAG = PartnersPreferencesActivity.class.getSimpleName();

	/**
	 * Key for the nested bundle. The fragment's arguments are the whole intent extras, so onCreate
	 * reads the details back under this same key.
	 */
	private static final String PARTNER_DETAILS_EXTRA = "partner_details";

	/**
	 * Lives inside the action bar's custom view, not the content layout; only showConnectedStatus
	 * changes its visibility.
	 */
	private View mConnectedGroup;

	/**
	 * The details go into their own Bundle, which is then stored as a single extra rather than
	 * spread across the intent's top-level extras.
	 */
	public static Intent createIntent(final Context context, final PartnerDetails partnerDetails) {
		Intent intent = new Intent(context, PartnersDetailActivity.class);
		Bundle extras = new Bundle();
		PartnerDetails.putBundleExtras(extras, partnerDetails);
		intent.putExtra(PARTNER_DETAILS_EXTRA, extras);
		return intent;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		createSecondaryActionBar();

		// Set custom view
		final LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated with no parent, so the explicit MATCH_PARENT layout params set below are what
		// size it inside the action bar.
		final View customView = inflater.inflate(R.layout.partner_connected_group, null);
		mConnectedGroup = customView.findViewById(R.id.partners_connected_group);
		customView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		getActionBar().setCustomView(customView);
		getActionBar().setDisplayShowCustomEnabled(true);

		setContentView(R.layout.content_frame);

		PartnersDetailsFragment fragment = new PartnersDetailsFragment();
		fragment.setArguments(getIntent().getExtras());
		// On recreation the framework restores the fragment added earlier, so it is added only on
		// a fresh start; adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.content_frame, fragment)
					.commit();
		}
	}

	/**
	 * Turns on up navigation, which onOptionsItemSelected handles through the home item id.
	 */
	private void createSecondaryActionBar() {
		final ActionBar actionBar = getActionBar();
		actionBar.setTitle(null);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setIcon(R.drawable.menu_home);
	}

	/**
	 * Called by the fragment through a cast of getActivity(), so the fragment must be hosted by
	 * this activity.
	 */
	private void showConnectedStatus(boolean visible) {
		mConnectedGroup.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public static class PartnersDetailsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
		/**
		 * Compared with getPerceivedBrightness, which ranges from 0 to 255; above it the text,
		 * button and dividers switch to black variants.
		 */
		private static final int BRIGHTNESS_THRESHOLD = 128;
		private static final int PARTNER_LOADER = 101;
		/**
		 * Used only when launching the market scheme below throws ActivityNotFoundException.
		 */
		private static final String PLAY_STORE_ROOT_HTTP = "https://play.google.com/store/apps/details?id=";
		private static final String PLAY_STORE_ROOT_MARKET = "market://details?id=";

		ProgressBar mProgressBar;
		private ImageView mPartnerIcon;
		private TextView mPartnerName;
		private TextView mPartnerInfo;
		private Button mPartnerAction;

		private PartnerDetails mPartnerDetails;

		/**
		 * Cleared by flagPartnerAsStale, so the first load after the fragment's own stale write
		 * skips the sync. onLoadFinished sets it back to true whenever it does not sync, so the
		 * next stale load does sync.
		 */
		private boolean mShouldSync = true;
		/**
		 * Copied from the user_connected column and false until the first load finishes; it picks
		 * both the button label and which web URL a click opens.
		 */
		private boolean mConnected = false;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			mPartnerDetails = PartnerDetails.getBundleExtras(getArguments().getBundle(PARTNER_DETAILS_EXTRA));
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.partner_detail_layout, container, false);
			mPartnerIcon = (ImageView) rootView.findViewById(R.id.partner_details_icon);
			mPartnerName = (TextView) rootView.findViewById(R.id.partner_details_name);
			mPartnerInfo = (TextView) rootView.findViewById(R.id.partner_details_info);
			mPartnerAction = (Button) rootView.findViewById(R.id.partner_details_action);
			mPartnerAction.setOnClickListener(this);
			mProgressBar = (ProgressBar) rootView.findViewById(R.id.partner_details_progress_bar);


			// For example, brand colour 0xFFFFCC00 has red 255, green 204 and blue 0. That gives
			// sqrt(65025*.299 + 41616*.587) = sqrt(43871) ≈ 209, which is above 128, so the dark
			// styling applies.
			int brightness = getPerceivedBrightness(mPartnerDetails.brandColor);
			if (brightness > BRIGHTNESS_THRESHOLD) {
				int color = getResources().getColor(R.color.nike_black);
				mPartnerName.setTextColor(color);
				mPartnerInfo.setTextColor(color);
				mPartnerAction.setTextColor(getResources().getColorStateList(R.color.partner_connect_button_text_black));
				mPartnerAction.setBackgroundResource(R.drawable.partner_connect_button_black);

				rootView.findViewById(R.id.partner_details_hr1)
						.setBackgroundColor(getResources().getColor(R.color.black_25a));
				rootView.findViewById(R.id.partner_details_hr2)
						.setBackgroundColor(getResources().getColor(R.color.black_25a));
			}

			updatePartnerIcon(mPartnerDetails.iconUrl);
			mPartnerName.setText(mPartnerDetails.name);
			mPartnerInfo.setText(mPartnerDetails.info);
			// The brand colour is applied as given, alpha included; the text colour choice above
			// assumes it is the visible background.
			rootView.setBackgroundColor(mPartnerDetails.brandColor);

			return rootView;
		}

		@Override
		public void onResume() {
			super.onResume();
			// restartLoader rather than initLoader, so that coming back from the partner app,
			// store or browser re-queries the row. The button refresh runs now as well, because
			// the install check may have changed while the screen was away.
			getActivity().getLoaderManager().restartLoader(PARTNER_LOADER, null, this);
			refreshActionButton();
		}

		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
				case R.id.partner_details_action:
					onPartnerActionClicked();
					break;
				default:
					Log.d(TAG, "Unknown id:" + v.getId());
			}
		}

		/**
		 * Chooses the label in three cases. With no package and no connect URL the button is
		 * hidden. With no package, it reads Connect until connected, then Open. With a package, it
		 * reads Download if the app is not installed, otherwise Open.
		 */
		private void refreshActionButton() {
			int textResId = R.string.partners_open;
			if (TextUtils.isEmpty(mPartnerDetails.appPackage)) {
				if (TextUtils.isEmpty(mPartnerDetails.webConnectUrl)) {
					mPartnerAction.setVisibility(View.GONE);
					return;
				} else if (!mConnected) {
					textResId = R.string.partners_connect;
				}
			} else if (!isPartnerAppInstalled()) {
				textResId = R.string.partners_download;
			}

			mPartnerAction.setVisibility(View.VISIBLE);
			mPartnerAction.setText(getString(textResId));
		}

		private boolean isPartnerAppInstalled() {
			try {
				// Only the exception matters here: NameNotFoundException means not installed, and
				// the returned info is discarded.
				getActivity().getPackageManager().getApplicationInfo(mPartnerDetails.appPackage, 0);
			} catch (final PackageManager.NameNotFoundException e) {
				Log.d(TAG, mPartnerDetails.appPackage + " not installed");
				return false;
			}
			Log.d(TAG, mPartnerDetails.appPackage + " installed");
			return true;
		}

		private void onPartnerActionClicked() {
			String id = mPartnerDetails.id;

			// The tracked link is the partner id plus the button's current text, so it follows
			// whichever label refreshActionButton last set.
			TrackManager.getInstance(getActivity()).trackLink(id + ">" + mPartnerAction.getText().toString());
			if (TextUtils.isEmpty(mPartnerDetails.appPackage)) {
				Log.d(TAG, "partner package is empty!");
				// A connected partner opens its regular web page; otherwise the click opens the
				// connect page.
				String url = mConnected ? mPartnerDetails.webUrl : mPartnerDetails.webConnectUrl;
				if (TextUtils.isEmpty(url)) {
					Log.w(TAG, "url is empty!");
				} else {
					Log.d(TAG, "launching browser intent for:" + url);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
					// Only the connect flow marks the row stale; opening the regular web page of a
					// connected partner does not.
					if (!mConnected) {
						flagPartnerAsStale();
					}
				}
			} else {
				Log.d(TAG, "handling partner app package:" + mPartnerDetails.appPackage);
				PackageManager packageManager = getActivity().getPackageManager();
				try {
					// See if we can find the partner app.
					Intent partnerIntent = packageManager.getLaunchIntentForPackage(mPartnerDetails.appPackage);
					if (partnerIntent != null) {
						// App found, build an intent and start the target activity
						partnerIntent.addCategory(Intent.CATEGORY_LAUNCHER);
						startActivity(partnerIntent);
						flagPartnerAsStale();
						return;
					} else {
						throw new PackageManager.NameNotFoundException("PackageManager returned null for launch intent (" + mPartnerDetails.appPackage + ")");
					}
				} catch (final PackageManager.NameNotFoundException e) {
					Log.d(TAG, "package '" + mPartnerDetails.appPackage + "' not installed, launching play store");
					try {
						// The market scheme is tried first; its absence shows up as
						// ActivityNotFoundException and switches to the https store page.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PLAY_STORE_ROOT_MARKET + mPartnerDetails.appPackage)));
						flagPartnerAsStale();
					} catch (ActivityNotFoundException e1) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PLAY_STORE_ROOT_HTTP + mPartnerDetails.appPackage)));
						flagPartnerAsStale();
					}
				}
			}
		}

		/**
		 * Clears mShouldSync before the update, so the load that follows this write does not start
		 * a sync straight away.
		 */
		private void flagPartnerAsStale() {
			mShouldSync = false;
			ContentValues values = new ContentValues();
			values.put("stale", 1);
			getActivity().getContentResolver().update(PartnerAppContentProvider.getPartnerUri(mPartnerDetails.id), values, null, null);
		}

		private void updatePartnerIcon(final String iconUrl) {
			Log.d(TAG, "updating partner icon:" + iconUrl);
			final ImageManager imageManager = ImageManager.getInstance(getActivity());
			// The progress bar is hidden only on a successful load; onError leaves it showing.
			imageManager.displayImage(iconUrl, mPartnerIcon, 0, new ImageManager.Callbacks() {
				@Override
				public void onError(final ImageView imageView, final String path) {
				}

				@Override
				public void onImageLoaded(final ImageView imageView, final String path) {
					mProgressBar.setVisibility(View.GONE);
				}
			});
		}

		@Override
		public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
			// The row is selected by the partner URI alone, with no selection or sort, and only
			// the two flag columns are read in onLoadFinished.
			return new CursorLoader(getActivity(),
					PartnerAppContentProvider.getPartnerUri(mPartnerDetails.id),
					new String[]{
							"user_connected",
							"stale"
					},
					null,
					null,
					null
			);
		}

		@Override
		public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
			Log.d(TAG, "onLoadFinished");
			boolean stale = false;
			// With a null or empty cursor, mConnected keeps its previous value and stale stays
			// false, so no sync is requested.
			if (data != null && data.moveToFirst()) {
				// Only the exact value 1 counts as true; any other stored value reads as false.
				mConnected = 1 == data.getInt(data.getColumnIndex("user_connected"));
				stale = 1 == data.getInt(data.getColumnIndex("stale"));
			}

			Log.d(TAG, "connected:" + mConnected);
			((PartnersDetailActivity) getActivity()).showConnectedStatus(mConnected);
			refreshActionButton();

			Log.d(TAG, "stale:" + stale);
			// Syncs only when the row is stale and the skip flag is not set; otherwise it re-arms
			// mShouldSync for the next load.
			if (stale && mShouldSync) {
				performSync();
			}
			else {
				mShouldSync = true;
			}
		}

		@Override
		public void onLoaderReset(final Loader<Cursor> loader) {
		}

		private void performSync() {
			Log.d(TAG, "syncing partner");
			// Requests an expedited manual sync for a fixed account and provider authority, and
			// passes the partner id under partner_id_extra.
			Account account = new Account("com.jalsalix.plusgpschina.account.EXTRA_ACCOUNT", "com.jalsalix.plusgpschina.account.EXTRA_ACCOUNT_TYPE");
            Bundle extras = new Bundle();
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            extras.putString("partner_id_extra", mPartnerDetails.id);
            ContentResolver.requestSync(account, "com.jalsalix.plusgpschina.partner.model.provider", extras);
		}

		/**
		 * The weights add up to 1.0, so white gives 255 and black gives 0. Mid grey (128,128,128)
		 * gives exactly 128, which is not above the threshold, so it keeps the default styling.
		 */
		private static int getPerceivedBrightness(final int color) {
			// Weighted RGB brightness in the range 0..255
			return (int) Math.sqrt(
					Color.red(color) * Color.red(color) * .299 +
							Color.green(color) * Color.green(color) * .587 +
							Color.blue(color) * Color.blue(color) * .114);
		}

	}

	/**
	 * Immutable holder for one partner's display and launch data. It crosses the intent as a
	 * Bundle through putBundleExtras and getBundleExtras, which must use the same keys.
	 */
	public static class PartnerDetails {

		private static final String ID_EXTRA = "id";
		private static final String BRAND_COLOR_EXTRA = "brandColor";
		private static final String NAME_EXTRA = "name";
		private static final String INFO_EXTRA = "info";
		private static final String ICON_URL_EXTRA = "iconUrl";
		private static final String APP_PACKAGE_EXTRA = "appPackage";
		private static final String WEB_CONNECT_URL_EXTRA = "webConnectUrl";
		private static final String WEB_URL_EXTRA = "webUrl";
		public final String id;
		public final int brandColor;
		public final String name;
		public final String info;
		public final String iconUrl;
		public final String appPackage;
		public final String webConnectUrl;
		public final String webUrl;

		private PartnerDetails(final String id,
							   final int brandColor,
							   final String name,
							   final String info,
							   final String iconUrl,
							   final String appPackage,
							   final String webConnectUrl,
							   final String webUrl) {

			this.id = id;
			this.brandColor = brandColor;
			this.name = name;
			this.info = info;
			this.iconUrl = iconUrl;
			this.appPackage = appPackage;
			this.webConnectUrl = webConnectUrl;
			this.webUrl = webUrl;
		}

		private static void putBundleExtras(Bundle extras, PartnerDetails partnerDetails) {
			extras.putString(ID_EXTRA, partnerDetails.id);
			extras.putInt(BRAND_COLOR_EXTRA, partnerDetails.brandColor);
			extras.putString(NAME_EXTRA, partnerDetails.name);
			extras.putString(INFO_EXTRA, partnerDetails.info);
			extras.putString(ICON_URL_EXTRA, partnerDetails.iconUrl);
			extras.putString(APP_PACKAGE_EXTRA, partnerDetails.appPackage);
			extras.putString(WEB_CONNECT_URL_EXTRA, partnerDetails.webConnectUrl);
			extras.putString(WEB_URL_EXTRA, partnerDetails.webUrl);
		}

		/**
		 * A missing colour key reads as 0, a fully transparent black with brightness 0, and
		 * missing string keys read as null.
		 */
		private static PartnerDetails getBundleExtras(Bundle extras) {
			return new Builder()
					.setId(extras.getString(ID_EXTRA))
					.setBrandColor(extras.getInt(BRAND_COLOR_EXTRA))
					.setName(extras.getString(NAME_EXTRA))
					.setInfo(extras.getString(INFO_EXTRA))
					.setIconUrl(extras.getString(ICON_URL_EXTRA))
					.setAppPackage(extras.getString(APP_PACKAGE_EXTRA))
					.setWebConnectUrl(extras.getString(WEB_CONNECT_URL_EXTRA))
					.setWebUrl(extras.getString(WEB_URL_EXTRA))
					.build();
		}


		/**
		 * Any setter left uncalled leaves its field null, or 0 for brandColor, in the built
		 * PartnerDetails.
		 */
		public static class Builder {
			private String id;
			private int brandColor;
			private String name;
			private String info;
			private String iconUrl;
			private String appPackage;
			private String webConnectUrl;
			private String webUrl;

			public Builder setId(final String id) {
				this.id = id;
				return this;
			}

			public Builder setBrandColor(final int brandColor) {
				this.brandColor = brandColor;
				return this;
			}

			public Builder setName(final String name) {
				this.name = name;
				return this;
			}

			public Builder setInfo(final String info) {
				this.info = info;
				return this;
			}

			public Builder setIconUrl(final String iconUrl) {
				this.iconUrl = iconUrl;
				return this;
			}

			public Builder setAppPackage(final String appPackage) {
				this.appPackage = appPackage;
				return this;
			}

			public Builder setWebConnectUrl(final String webConnectUrl) {
				this.webConnectUrl = webConnectUrl;
				return this;
			}

			public Builder setWebUrl(final String webUrl) {
				this.webUrl = webUrl;
				return this;
			}

			public PartnerDetails build() {
				return new PartnerDetails(
						id,
						brandColor,
						name,
						info,
						iconUrl,
						appPackage,
						webConnectUrl,
						webUrl
				);
			}

		}

	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// After navigating up, this activity finishes, and the method still falls through
				// to super for every item, home included.
				NavUtils.navigateUpTo(this, NavUtils.getParentActivityIntent(this));
				finish();
				break;
		}

		return super.onOptionsItemSelected(item);
	}
}
