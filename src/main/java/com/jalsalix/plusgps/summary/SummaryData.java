/*
 * Shows one run's results: its distance, pace, duration, calories and fuel, a partner app stamp,
 * an achievements or attaboy button, and a cheers count button. onFinishInflate binds the child
 * views and the shared singletons, and setData must come after it. setData stores the run, which
 * the achievement button setup, the social task and the cheers click all read later.
 * executeSocialInfoTask resets the shared cheers count and asks the social provider for likes and
 * comments on the run's post. Each reply adds to that count and posts a cheers button refresh to
 * the main thread through the handler.
 */
package com.jalsalix.plusgps.summary;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crittercism.app.Crittercism;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.achievements.AchievementsCatalog;
import com.jalsalix.plusgps.attaboy.AttaboyType;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dataprovider.SocialProvider;
import com.jalsalix.plusgps.gui.GlazedText;
import com.jalsalix.plusgps.model.Achievement;
import com.jalsalix.plusgps.model.RunningAchievements;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.challenge.RunChallenge;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.plusgps.partner.PartnerAppContentProvider;
import com.jalsalix.plusgps.partner.model.PartnerAppSample;
import com.jalsalix.plusgps.running.gui.NumericTextView;
import com.jalsalix.plusgps.share.CheersActivity;
import com.jalsalix.plusgps.social.facebook.FacebookProvider;
import com.jalsalix.plusgps.util.ImageManager;
import com.jalsalix.plusgps.util.TrackManager;
import com.jalsalix.plusgps.util.Utils;
import com.jalsalix.plusgps.util.ValueUtil.StringSource;
import com.jalsalix.temp.Log;

import java.util.List;

public class SummaryData extends RelativeLayout
{
	static final String TAG = SummaryData.class.getSimpleName();
	
	private static String HUNDREDTHS = "0.00";

	private GlazedText distanceTextView;
	private NumericTextView distanceUnitTextView;
	private TextView paceTextView;
	private TextView durationTextView;
    private TextView caloriesTextView;
    private TextView fuelTextView;
	private SummaryFeedbackButton achievementsButton;
	SummaryFeedbackButton cheersButton;
	private View secondaryStatsBack;
	private View partnerContainer;
	private ImageView partnerIcon;
	private TextView partnerName;
	/**
	 * Text sizes in pixels captured right after inflation, in the order duration, pace, calories,
	 * fuel, so setData can restore them after an earlier call shrank them.
	 */
	private float[] statsTextSizes;

	TrackManager trackManager ;
	
	/**
	 * Bound to the main looper so refreshCommentsAndLikeCount can be called from the background
	 * task and still update views on the UI thread.
	 */
	private Handler handler = new Handler( Looper.getMainLooper() );
	Run run;
	/**
	 * Written by the background task and the social callback and read by the main-thread refresh
	 * runnable; the task resets it to 0 each time it starts.
	 */
	int nrCheers = 0;
	
	private SocialProvider socialProvider;
	/**
	 * The click handlers call this with no null check, so it must be set before the achievements
	 * or attaboy button is tapped.
	 */
	OnFeedbackButtonsClickListener feedbackButtonsListener;
	private ProfileDao profileDao;
	private AchievementsCatalog achievementsCatalog;

	public SummaryData( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}
	
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		
		distanceTextView = ( GlazedText ) findViewById( R.id.summary_distance_value );
		distanceUnitTextView = ( NumericTextView ) findViewById( R.id.summary_distance_unit );
		paceTextView = ( TextView ) findViewById( R.id.pace_value );
		durationTextView = ( TextView ) findViewById( R.id.duration_value );
        caloriesTextView = ( TextView ) findViewById(R.id.calories_value);
        fuelTextView = ( TextView ) findViewById(R.id.fuel_value);
		// Read here, before any setData call can change the sizes, so the array holds the layout's
		// own values.
		statsTextSizes = new float[] { durationTextView.getTextSize(), paceTextView.getTextSize(),
				caloriesTextView.getTextSize(), fuelTextView.getTextSize() };
		cheersButton = ( SummaryFeedbackButton ) findViewById( R.id.summary_cheers_button );
		achievementsButton = ( SummaryFeedbackButton ) findViewById( R.id.summary_achievements_button );
		secondaryStatsBack = findViewById( R.id.secondary_stats_background );
		partnerContainer = findViewById(R.id.partner_stamp);
		partnerIcon = (ImageView) findViewById(R.id.partner_activity_icon);
		partnerName = (TextView) findViewById(R.id.partner_name);

		socialProvider = SocialProvider.getInstance( getContext() );
		profileDao = ProfileDao.getInstance( getContext() );
		achievementsCatalog = AchievementsCatalog.getInstance( getContext() );
		trackManager = TrackManager.getInstance(getContext()) ;
	}

	/**
	 * Needs onFinishInflate to have run, since it writes to the bound views and reads the distance
	 * unit from profileDao.
	 */
	public void setData( Run run )
	{
		this.run = run;
		// The distance is converted to the profile's unit and rounded to two decimals; the glazed
		// text gets an empty second part.
		String formatted = Utils.roundTwoDecimals( run.getDistanceValue( profileDao.getDistanceUnit() ) );
		distanceTextView.setTexts( formatted, "" );
		distanceUnitTextView.setText( StringSource.getUnitName( getContext(), profileDao.getDistanceUnit() ) );
	
		// For example, a 75-minute run on a screen of high density or lower sets all four stats to
		// 12sp. A 45-minute run, or any run on a denser screen, gets the inflated sizes back.
		if ( run.getDurationValue( Unit.min ) > 60 && getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_HIGH )
		{
			durationTextView.setTextSize( TypedValue.COMPLEX_UNIT_SP, 12 );
			paceTextView.setTextSize( TypedValue.COMPLEX_UNIT_SP, 12 );
			caloriesTextView.setTextSize( TypedValue.COMPLEX_UNIT_SP, 12 );
			fuelTextView.setTextSize( TypedValue.COMPLEX_UNIT_SP, 12 );
		}
		else
		{
			// PX is used because getTextSize returned pixels, and restoring those values as SP
			// would scale them a second time.
			durationTextView.setTextSize( TypedValue.COMPLEX_UNIT_PX, statsTextSizes[0] );
			paceTextView.setTextSize( TypedValue.COMPLEX_UNIT_PX, statsTextSizes[1] );
			caloriesTextView.setTextSize( TypedValue.COMPLEX_UNIT_PX, statsTextSizes[2] );
			fuelTextView.setTextSize( TypedValue.COMPLEX_UNIT_PX, statsTextSizes[3] );
		}
		
		durationTextView.setText( Utils.formatMinutesToHour( run.getDurationValue( Unit.min ) ) );
		// Pace is computed from the duration in minutes and the distance in the profile unit, then
		// "/" and that unit's name are appended.
		paceTextView.setText( Utils.formatPace( run.getDurationValue( Unit.min ), run.getDistanceValue( profileDao.getDistanceUnit() ) ) + "/"
				+ StringSource.getUnitName( getContext(), profileDao.getDistanceUnit() ) );
		caloriesTextView.setText( String.valueOf( run.getCalories() ) + StringSource.getUnitName( getContext(), Unit.cal ) );
		fuelTextView.setText( String.valueOf( run.getFuel()) );
		
		setPartnerData(run.getPartner());

		RunChallenge runChallenge = run.getRunChallenge();
		Log.d( TAG, "RUN CHALLENGE " + run.getRunChallenge() );
		if ( runChallenge != null )
		{
			runChallenge.getType();
			runChallenge.isCompleted();
		}

		setupAchievementAttaboyButton();
	}

	/**
	 * INVISIBLE rather than GONE keeps the stamp's space in the layout for non-partner runs. For
	 * an external partner, the icon and name are looked up by app_id through the partner content
	 * provider.
	 */
	private void setPartnerData(String appId) {
		boolean isExternalPartner = PartnerAppContentProvider.isExternalPartner(appId);
		partnerContainer.setVisibility(isExternalPartner ? View.VISIBLE : View.INVISIBLE);

		if (isExternalPartner) {

			// Clears the previous icon so a reused view does not show another partner's icon while
			// loading or after a failed query.
			partnerIcon.setImageResource(android.R.color.transparent);
			ContentResolver cr = getContext().getContentResolver();
			String[] projection = new String[] {
					"icon_64",
					"app_name"};
			String selection = "app_id = ?";
			String[] selectionArgs = new String[] {appId};

			Cursor cursor = cr.query(PartnerAppSample.CONTENT_URI, projection, selection, selectionArgs, null);

			// A null cursor and a query with no matching row are treated alike: the failure is
			// logged and reported as a handled exception, and the icon stays transparent.
			if (cursor == null || !cursor.moveToFirst()) {
				Log.e(TAG, "Partner icon query error");
				Crittercism.logHandledException(new NullPointerException("Icon query error for partner " + appId));
			} else {
				ImageManager.getInstance(getContext()).displayImage(cursor.getString(cursor.getColumnIndex("icon_64")), partnerIcon, 0);
				partnerName.setText(cursor.getString(cursor.getColumnIndex("app_name")));
			}
			// The cursor is closed whether or not a row was found.
			if (cursor != null)
				cursor.close();
		}
	}

    public void setSecondaryStatsBackVisible( boolean visible )
	{
		if ( visible )
			secondaryStatsBack.setVisibility( View.VISIBLE );
		else
		{
			secondaryStatsBack.setVisibility( View.GONE );
		}
	}
	
	/**
	 * Needs run to be set. With an attaboy and no achievements, the button shows the attaboy icon.
	 * With one achievement, it shows the longest or farthest badge, or else the count "1". With
	 * three achievements it shows "3". With neither, the button is hidden and its listener
	 * removed.
	 */
	public void setupAchievementAttaboyButton()
	{
		List<Achievement> achievementsFor = run.getKnownAchievements( achievementsCatalog );
		Log.d( TAG, "Run attaboy talent: " + run.getAttaboyType() + "type:" +run.getAttaboyTalent());
		Log.d( TAG, "Run achievements: " + achievementsFor );

		// The button is reused across setData calls, so both icons and the text are reset first.
		achievementsButton.setAchievementIcon( 0 );
		achievementsButton.setIcon( 0 );
		achievementsButton.setText( "" );
		// Any known achievement takes priority: a run with both an attaboy and achievements falls
		// through to the achievements branch.
		if ( isAttaboyAssociatedWithRun() && achievementsFor.size() == 0 )
		{
			achievementsButton.setIcon( R.drawable.summary_attaboy_button_icon );
			achievementsButton.setVisibility( View.VISIBLE );
			achievementsButton.setOnClickListener( new OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					Log.w(TAG, "omni ----- " + String.valueOf(trackManager));
					trackManager.trackPage("summary>records");
					feedbackButtonsListener.onAttaboysButtonClick();
				}
			} );
		}
		else if ( achievementsFor.size() > 0 )
		{
			
			achievementsButton.setIcon( R.drawable.summary_achievements_button_icon );
			achievementsButton.setVisibility( View.VISIBLE );
			if ( achievementsFor.size() == 1 )
			{
				Achievement achievement = achievementsFor.get( 0 );
				if ( achievement.getName().equals( RunningAchievements.RUNNING_AGG_LONGEST_DURATION.code ) )
					achievementsButton.setAchievementIcon( R.drawable.summary_achievements_button_longest_icon );
				else if ( achievement.getName().equals( RunningAchievements.RUNNING_AGG_FURTHEST.code ) )
					achievementsButton.setAchievementIcon( R.drawable.summary_achievements_button_farthest_icon );
				else
					achievementsButton.setText( String.valueOf( achievementsFor.size() ) );
			}
			else
				achievementsButton.setText( String.valueOf( achievementsFor.size() ) );
			achievementsButton.setOnClickListener( new OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					feedbackButtonsListener.onAchievementsButtonClick();
				}
			} );
		}
		else
		{
			achievementsButton.setVisibility( View.GONE );
			achievementsButton.setOnClickListener( null );
		}
	}

	/**
	 * A null type and NONE both count as no attaboy.
	 */
	protected boolean isAttaboyAssociatedWithRun()
	{
		AttaboyType runType = run.getAttaboyType();
		return runType != null &&  AttaboyType.NONE != runType;
	}

	public void setOnFeedbackButtonsListener( OnFeedbackButtonsClickListener feedbackButtonsListener )
	{
		this.feedbackButtonsListener = feedbackButtonsListener;
	}

	/**
	 * The runnable reads nrCheers when it runs on the main thread, not when it is posted. It hides
	 * the button and clears its listener first, then shows the count and the click action only
	 * when the count is above zero.
	 */
	protected void refreshCommentsAndLikeCount()
	{
		handler.post( new Runnable()
		{
			@Override
			public void run()
			{
				cheersButton.setVisibility( View.GONE );
				cheersButton.setIcon( R.drawable.summary_cheers_button_icon );
				cheersButton.setOnClickListener( null );
				if ( nrCheers > 0 )
				{
					cheersButton.setVisibility( View.VISIBLE );
					cheersButton.setText( String.valueOf( nrCheers ) );
					cheersButton.setOnClickListener( new OnClickListener()
					{
						@Override
						public void onClick( View v )
						{
							trackManager.trackPage("summary>cheers");
							Intent intent = new Intent( getContext(), CheersActivity.class );
							// putExtra accepts the run here only because Run is Parcelable or
							// Serializable.
							intent.putExtra( "run", run );
							getContext().startActivity( intent );
						}
					} );
				}
			}
		} );
	}
	
	public void executeSocialInfoTask()
	{
		new GetSocialInfoTask().execute( ( Void ) null );
	}

	class GetSocialInfoTask extends AsyncTask<Void, Void, Integer>
	{
		/**
		 * Private, so tasks are created only through SummaryData's executeSocialInfoTask.
		 */
		private GetSocialInfoTask()
		{
		}

		@Override
		protected Integer doInBackground(Void... params)
		{
			String currentPostId = null;

			Log.w(TAG, "WAS CHEERS ALLOWED ? " + run.isAllowCheers());
			Log.w(TAG, "WAS MAP SHARED ? " + run.isMapShared());

			// Resets the count and hides the cheers button right away, so an earlier total is not
			// shown while the new one loads.
			nrCheers = 0;
			refreshCommentsAndLikeCount();

			boolean wasPostedToFacebook = run.wasPostedToFacebook();
			boolean cheersAllowed = run.isAllowCheers();

			if ( wasPostedToFacebook || cheersAllowed)
			{
				// When the run was both posted to Facebook and open to cheers, the Facebook post's
				// id is used.
				if ( wasPostedToFacebook )
				{
					currentPostId = run.getFacebookPost().getPublishedId();
				}
				else if ( cheersAllowed )
				{
					currentPostId = run.getCheersPost().getPublishedId();
				}

				if ( currentPostId != null )
				{
					socialProvider.getLikesAndCommentsCount( getContext(), currentPostId, new FacebookProvider.OnFacebookRequestComplete<Integer>()
					{
						@Override
						public void onResponse( Integer response )
						{
							// Each reply adds to the running total and triggers another refresh,
							// so the displayed count grows as replies come in.
							nrCheers += response;
							refreshCommentsAndLikeCount();
						}
					} );
				}
			}
			return nrCheers;
		}
	}
	
	/**
	 * Implemented by the host to react to the achievements and attaboy actions of the feedback
	 * button.
	 */
	public interface OnFeedbackButtonsClickListener
	{
		void onAchievementsButtonClick();
		void onAttaboysButtonClick();
	}
}
