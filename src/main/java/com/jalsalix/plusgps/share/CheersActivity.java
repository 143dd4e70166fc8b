/*
 * Lists the Facebook likes and comments on a run handed in through the intent. onCreate binds the
 * views, sets up the action bar, reads the Run extra and starts GetLikesCommentsTask. That task
 * picks a post id and asks SocialProvider for likes and comments. Each of the two callbacks stores
 * its list and calls showCommentsAndLikes, which rebuilds both lists on the UI thread. The screen
 * is redrawn once per response, so the count in the title covers whatever has arrived so far.
 */
package com.jalsalix.plusgps.share;

import android.app.ActionBar;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.NikePlusActivity;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dataprovider.SocialProvider;
import com.jalsalix.plusgps.model.run.Run;
import com.jalsalix.plusgps.model.social.FacebookComment;
import com.jalsalix.plusgps.model.social.FacebookLike;
import com.jalsalix.plusgps.social.facebook.FacebookProvider;

import java.util.List;
import java.util.Vector;

public class CheersActivity extends NikePlusActivity {
	/**
	 * Intent extra key. Its value is read back with getSerializableExtra and cast to Run.
	 */
	public static final String RUN_EXTRA="run";

	/**
	 * The four lists start as empty Vectors, so the redraw can count them before both responses
	 * arrive. cheersLikes and cheersComments are only read in this class.
	 */
	List<FacebookLike> likes = new Vector<FacebookLike>();
	List<FacebookComment> comments = new Vector<FacebookComment>();
	List<FacebookLike> cheersLikes = new Vector<FacebookLike>();
	List<FacebookComment> cheersComments = new Vector<FacebookComment>();
	LinearLayout likesList;
	LinearLayout commentsList;
	ImageView facebookImage;
	TextView facebookTitle;
	/**
	 * This is reset to 0 in the background task and recomputed on every redraw for the title.
	 */
	int nrCheers;
	private SocialProvider socialProvider;
	private Run run;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		socialProvider = SocialProvider.getInstance(this);
		
		setContentView(R.layout.cheers);
		
		likesList = (LinearLayout) findViewById(R.id.cheers_likes_list);
		commentsList = (LinearLayout) findViewById(R.id.cheers_comments_list);
		facebookTitle = (TextView) findViewById(R.id.cheers_facebook_title);
		facebookImage = (ImageView) findViewById(R.id.cheers_facebook_image);

		// Showing home button in ActionBar with the icon
		createSecondaryActionBar();
		
        // The run is read before the task starts because doInBackground dereferences it.
        run = (Run)getIntent().getSerializableExtra(RUN_EXTRA);
        new GetLikesCommentsTask().execute((Void)null);
	}
	
	class GetLikesCommentsTask extends AsyncTask<Void, Void, Void> {
    	@Override
    	protected void onPreExecute() {
    	}
    		
        @Override
        protected Void doInBackground(Void... params) {
        	nrCheers = 0;
        	
    		if (run.wasPostedToFacebook() || run.isAllowCheers())
    		{
    			String facebookFeedId = null;
    			// The Facebook post wins. If the run was posted there, its post id is used, and
    			// the cheers post id is used only otherwise. A null id requests nothing, so the
    			// lists stay as laid out.
    			if (run.wasPostedToFacebook())
    			{
    				facebookFeedId = run.getFacebookPost().getPublishedId();
    			}
    			else if (run.isAllowCheers())
    			{
    				facebookFeedId = run.getCheersPost().getPublishedId();
    			}
    			
    			if (facebookFeedId != null) {		
    				// These callbacks only swap a field and ask for a redraw. showCommentsAndLikes
    				// moves the view work onto the UI thread.
    				socialProvider.getFacebookLikes(CheersActivity.this, facebookFeedId, 
						new FacebookProvider.OnFacebookRequestComplete<List<FacebookLike>>() {
    					@Override
    					public void onResponse(List<FacebookLike> response) {
    						likes = response;
    						showCommentsAndLikes();
    					}
    				});
    				
    				socialProvider.getFacebookComments(CheersActivity.this, facebookFeedId, 
    					new FacebookProvider.OnFacebookRequestComplete<List<FacebookComment>>() {
    					@Override
    					public void onResponse(List<FacebookComment> response) {
    						comments = response;
    						showCommentsAndLikes();
    					}
    				});
    			}
    		}
            return null;
        }
    }
	
	final void showCommentsAndLikes() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// For example, 3 likes, 2 comments and empty cheers lists give the title followed
				// by " (5)".
				nrCheers = likes.size() + comments.size()
						+ cheersLikes.size() + cheersComments.size();
				
				facebookTitle.setText(getString(R.string.summary_share_facebook) 
						+ " (" + nrCheers + ")");
				facebookImage.setVisibility(View.VISIBLE);
				
				// Both layouts are cleared first because this runs once per response. Otherwise
				// the second response would add every row again.
				likesList.removeAllViews();
				if (likes != null)
					for (FacebookLike like : likes)
					{
						LikeCheerUnit cheerUnit = new LikeCheerUnit(CheersActivity.this, like);
						likesList.addView(cheerUnit);
					}
				if (cheersLikes != null)
					for (FacebookLike like : cheersLikes)
					{
						LikeCheerUnit cheerUnit = new LikeCheerUnit(CheersActivity.this, like);
						likesList.addView(cheerUnit);
					}

				commentsList.removeAllViews();
				// After both loops this holds the last row added, so only the final comment loses
				// its divider.
				CommentCheerRow commentCheerRow = null;
				if (comments != null) {
					for (FacebookComment comment : comments) {
						commentCheerRow = new CommentCheerRow(
								CheersActivity.this, comment);
						commentsList.addView(commentCheerRow);
					}
				}
				if (cheersComments != null) {
					for (FacebookComment comment : cheersComments) {
						commentCheerRow = new CommentCheerRow(
								CheersActivity.this, comment);
						commentsList.addView(commentCheerRow);
					}
				}
				// The comments layout is made visible once it has a row. It is never hidden again
				// here.
				if (commentsList.getChildCount() > 0) {
					commentsList.setVisibility(View.VISIBLE);
				}

				// remove the last divider
				if (commentCheerRow != null) {
					commentCheerRow.setLastOne();
				}
				
			}
		});
	}
	
	protected void createSecondaryActionBar()
	{
		final ActionBar actionBar = getActionBar();

		actionBar.setTitle(getString(R.string.cheers_comments_likes));
		actionBar.setIcon(R.drawable.menu_activity);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        super.onOptionsItemSelected(item);
        
        switch (item.getItemId())
        {
            case android.R.id.home:
                // Up goes to the parent activity declared for this screen, then this one is
                // finished. Every menu item returns true.
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                NavUtils.navigateUpTo(this, upIntent);
            	finish();
                break;
            default:
                break;
        }
        
        return true;
    }
    
}
