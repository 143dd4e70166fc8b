/*
 * Shows the user's Facebook friends as a list of rows the user can tick, starting with the friends
 * already tagged in the incoming share message, and returns the ticked set to the calling
 * activity. onCreate sets up the views and starts LoadFriendsTask, whose callback stores the
 * fetched friends and then, on the UI thread, builds the list with populateList unless the
 * activity has been destroyed. populateList puts recently tagged friends under one header, then
 * the other friends under one header per last-name initial, all into totalItemsList. The adapter
 * and the click and scroll handlers all index that list by row position. selectedFriends is the
 * one record of choices, and the back key and the Done button both end the activity through
 * endFriendsTagging.
 */
package com.jalsalix.plusgps.share;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsalix.plusgps.NikePlusListActivity;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dataprovider.SocialProvider;
import com.jalsalix.plusgps.gui.ListItem;
import com.jalsalix.plusgps.model.social.FacebookFriend;
import com.jalsalix.plusgps.model.social.ShareMessage;
import com.jalsalix.plusgps.social.facebook.FacebookProvider;
import com.jalsalix.plusgps.util.TrackManager;
import com.jalsalix.temp.Log;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Lists native Facebook friends of the user and allows to select multiple
 * friends.
 */
public class ShareTagFriends extends NikePlusListActivity implements AbsListView.OnScrollListener {

	/**
	 * Selected friends are returned to the calling activity as parameter
	 * with this identifier.
	 */
	public static final String FRIENDS_SELECTED = "FRIENDS_SELECTED";
	
	static final String TAG = ShareTagFriends.class.getSimpleName();
	private ShareTagFriendsAdapter adapter;
	private ProgressDialog loadingDialog;
	/**
	 * Set in onDestroy so that a friends response arriving after the activity is gone skips
	 * building the list.
	 */
	private boolean destroyed;
    private FacebookProvider facebookProvider;
    private SocialProvider socialProvider;

	private TextView noFriendsText;
	/**
	 * Holds only friend rows, headerList only header rows, and totalItemsList both in display
	 * order; all three are rebuilt by populateList, and totalItemsList stays null until then.
	 */
	private List<ListItem> itemsList;
	private List<ListItem> headerList;
	/**
	 * Set by the load callback and still null before the first response.
	 */
	List<FacebookFriend> friends;
	List<ListItem> totalItemsList;
	private List<FacebookFriend> recentFriends;
    TrackManager trackManager;
	
	private ShareTagFriendsFixHeader fixHeader;
	/**
	 * First visible position from the previous onScroll call, used to tell scrolling down from
	 * scrolling up; the start value of -1 makes the first call count as moving down.
	 */
	private int oldFirstVisibleItem = -1;
	/**
	 * Seeded from the share message in init and kept in step with row taps; as a HashSet,
	 * membership depends on FacebookFriend equality and hashing.
	 */
	Set<FacebookFriend> selectedFriends = new HashSet<FacebookFriend>();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	facebookProvider = FacebookProvider.getInstance(this);
    	socialProvider = SocialProvider.getInstance(this);
		trackManager = TrackManager.getInstance(this);
		
    		super.onCreate(savedInstanceState);
    		setContentView(R.layout.share_tagfriends_list);
    		fixHeader = (ShareTagFriendsFixHeader) findViewById(R.id.share_tagfriends_fix_header);
    		noFriendsText = (TextView)findViewById(R.id.share_tagfriends_nofriends_text);
        // These calls must follow setContentView because they use the list view and the views of
        // that layout.
        setItemClickListener();
        createSecondaryActionBar();
   		init();
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    	// The scroll listener is active only while the activity is resumed; onPause removes it
    	// again.
    	getListView().setOnScrollListener(this);
    	trackManager.startActivity(this);
    }
    
    @Override
    public void onPause(){
        super.onPause();
        getListView().setOnScrollListener(null);
        trackManager.stopActivity();
    }

    @Override
    protected void onDestroy() {
        // The flag is set first so a late callback sees it, and the dialog is dismissed so it does
        // not outlive the activity's window.
        destroyed = true;
        hideLoadingDialog();
        super.onDestroy();
    }

    /**
     *  Preselect the friends already tagged in the share message and
     *  start loading the friends list.
     */
    private void init() {
		// Requires a SHARE_MESSAGE extra holding a ShareMessage; without it the result is null and
		// the next line throws.
		ShareMessage shareMessage = (ShareMessage) getIntent().getSerializableExtra("SHARE_MESSAGE");
		List<FacebookFriend> tagged = shareMessage.getTaggedFriends();
		// Clearing first makes the tagged list replace any earlier selection rather than add to
		// it.
		selectedFriends.clear();
		selectedFriends.addAll(tagged);
		
        LoadFriendsTask loadFriendsTask = new LoadFriendsTask();
        loadFriendsTask.execute((Void) null);
    }
    
    private void setItemClickListener() {
    	this.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {			
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    			// The clicked position indexes totalItemsList directly, which works because the
    			// adapter wraps that same list.
    			if(totalItemsList.get(position).isHeader()){
    				//Nothing happens when you press the header row
    				Log.d(TAG, "Clicked Header");
    			}else{
    				TagFriendsItem item = (TagFriendsItem)totalItemsList.get(position);		
    				// The flag is stored on the item so the adapter draws the right tick when the
    				// row is recycled, and selectedFriends is updated to match; only selecting,
    				// not unselecting, is tracked.
    				item.isSelected = !item.isSelected;
    				if(item.isSelected){
    					selectedFriends.add(item.getFriend());
    					trackManager.trackPage("summary>share>facebook>tag_friend");
    				} else {
    					selectedFriends.remove(item.getFriend());
    				}
    				// The tick is changed on the clicked view itself instead of redrawing the
    				// whole list; if the view can't be found, this is only logged.
    				try {
	    				ImageView viewTick = (ImageView)view.findViewById(R.id.share_tagfriends_item_tick);
	    				if(item.isSelected){
	    					viewTick.setVisibility(View.VISIBLE);
	    				}else{
	    					viewTick.setVisibility(View.GONE);
	    				}
    				}catch(Exception e) {
    					Log.d(TAG, "Couldn't find view");
    				}
    			}
    			
    		}
    	});
    }

    /**
     * Add recent friends first then the rest of the friends and finally if
     * the user has no friends on the system then show info text. 
     */
    protected void populateList() {
    	// Holds the initial of the previous friend in the main section; starting empty means the
    	// first friend always gets a header.
    	String nameSortKey = "";
    	totalItemsList = new Vector<ListItem>();
    	headerList = new Vector<ListItem>();
    	itemsList = new Vector<ListItem>();
		recentFriends = facebookProvider.getRecentFriends();
    	if(!recentFriends.isEmpty()) {
    		// Sort by last name and add recent friends
    		sortFriends(recentFriends);
	    	String headerText = getString(R.string.share_post_tag_prevously_tagged);
	    	addHeader(headerText);
	    	// Add items to list
			for(FacebookFriend friend : recentFriends) {
				addFriendItem(friend);
			}
    	}
		if(!friends.isEmpty()) {
			// Sort by last name and add items, with a header for each new initial
			sortFriends(friends);
			for(FacebookFriend friend : friends) {
				// Friends already shown in the recent section are skipped, so each friend appears
				// only once.
				if(!recentFriends.contains(friend)) {
					friend.setPhotoUrl(socialProvider.getFacebookImageUrl(friend.getUserId()));
					// Expects a non-empty last name. Example: sorted last names Adams, Allen and
					// Baker give headers A and B, since Adams differs from the empty key, Allen
					// matches A, and Baker differs; grouping relies on the sort placing equal
					// initials next to each other.
					String firstLetter = friend.getLastName().substring(0, 1);
					if(!nameSortKey.equals(firstLetter)){
						addHeader(firstLetter);
					} else {
						firstLetter = nameSortKey;
					}
					addFriendItem(friend);
					nameSortKey = firstLetter;
				}
			}
		}
		// The adapter wraps totalItemsList itself, so adapter positions and list indices match.
		adapter = new ShareTagFriendsAdapter(this, R.layout.share_tag_friends_item, totalItemsList); 
		adapter.setNotifyOnChange(true);
		setListAdapter(adapter);
		
		ListView view = getListView();
		view.setOnScrollListener(null);
		view.setOnScrollListener(this);
		
		// The no-friends text depends only on the full friends list, not on recent friends.
		if(friends.size() == 0){
			noFriendsText.setVisibility(View.VISIBLE);
		}else{
			noFriendsText.setVisibility(View.GONE);
		}
    }

	/**
	 * The tick state comes from selectedFriends, so friends already tagged appear ticked.
	 */
	protected void addFriendItem(FacebookFriend friend) {
		TagFriendsItem info = new TagFriendsItem(friend);
		info.isSelected = selectedFriends.contains(friend);
		itemsList.add(info);
		totalItemsList.add(info);
	}

	/**
	 * Add header item to the list.
	 * 
	 * @param header Text for header.
	 */
	protected void addHeader(String header) {
		// Headers enter headerList in the same order as in totalItemsList; onScroll relies on this
		// to find the header before a given one.
		TagFriendsHeader headerItem = new TagFriendsHeader(header);
		totalItemsList.add(headerItem);
		headerList.add(headerItem);
	}

	/**
	 * Sort by last name.
	 * 
	 * @param friends Collection to be sorted.
	 */
	private void sortFriends(List<FacebookFriend> friends) {
		// Uses String.compareTo, so the order is case-sensitive, with uppercase before lowercase;
		// Collections.sort is stable, so equal last names keep their order.
		Collections.sort(friends, new Comparator<FacebookFriend>() {
			@Override
			public int compare(FacebookFriend friendA, FacebookFriend friendB) {
				return friendA.getLastName().compareTo(friendB.getLastName());
			}
		});
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Nothing to do before populateList has built the rows.
		if(totalItemsList == null || totalItemsList.size() == 0){return;}
    	// When moving down or at the top and the top row is a header, the pinned header shows it
    	// without animation; for example, moving from 3 to 5 where row 5 is header B pins B.
    	if(firstVisibleItem > oldFirstVisibleItem || firstVisibleItem == 0) {
			if(totalItemsList.get(firstVisibleItem).isHeader()) {
				ListItem item = totalItemsList.get(firstVisibleItem);
				Log.w(TAG, "FIX HEADER //// "+fixHeader);
				fixHeader.populate(item, "down");
			}
		}else if(firstVisibleItem < oldFirstVisibleItem && totalItemsList.get(firstVisibleItem).isHeader()){
			ListItem item = headerList.get(0);
			for(int i = 0; i < headerList.size(); i++){
				if(headerList.get(i).equals(totalItemsList.get(firstVisibleItem))){
					item = headerList.get(i-1);
				}
			}
			fixHeader.populate(item, "up");
		}
    	oldFirstVisibleItem = firstVisibleItem;
    }

	/**
	 * Pins, with the up animation, the header whose title equals the first letter of the friend's
	 * last name; the item must be a TagFriendsItem.
	 */
	private void getRightTitle(ListItem item){
		String lastName = ((TagFriendsItem)(item)).getFriend().getLastName();
		String firstLetter = lastName.substring(0, 1);
		if(fixHeader.getTitle() != firstLetter){
			for(int i = 0; i < headerList.size(); i++){
				TagFriendsHeader header = (TagFriendsHeader)headerList.get(i);
				if(header.title.equals(firstLetter)){
					fixHeader.populate(header, "up");
				}
			}
		}
	}
	
	/**
	 * Required by OnScrollListener; scroll state changes aren't used.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}
	
	/**
	 * Detect back button click.
	 * 
	 * @param keyCode
	 * @param event
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed so the selection is returned with RESULT_OK, instead of the
		// default back, which finishes with no result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			endFriendsTagging();
			return true;
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Finish activity and pass selected friends to the calling activity.
	 */
	final void endFriendsTagging() {
		Intent data = new Intent();
		// The array follows the HashSet's iteration order, which is not the list order.
		data.putExtra(FRIENDS_SELECTED, selectedFriends.toArray());
		
		setResult(Activity.RESULT_OK, data);				
		finish();
	}

    /**
     *  Show loading dialog while friends are being loaded.
     */
    protected void showLoadingDialog() {
    	// Indeterminate and cancelable; cancelling finishes the activity without setting a result.
    	loadingDialog = ProgressDialog.show(
    			this, "", getString(R.string.login_loading), true, true, 
    			new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
				        // Close activity when loading is cancelled
				        ShareTagFriends.this.finish();
					}
				});
    }

    /**
     * Hide loading dialog.
     */
    protected void hideLoadingDialog() {
    	// Allows calls before showLoadingDialog has ever run.
    	if(loadingDialog != null){
    		loadingDialog.dismiss();
    	}
    }
    
    /**
     * Set up the action bar with a custom done button.
     */
    protected void createSecondaryActionBar() {
        ActionBar actionbar = getActionBar();
        LayoutInflater inflator = (LayoutInflater) actionbar.getThemedContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.actionbar_custom_view_done, null);
        FrameLayout done = (FrameLayout) v.findViewById(R.id.actionbar_done);
        done.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View arg0) {
    			endFriendsTagging();
    		}
    	});
        // The second argument is the mask: custom view on, title and home off.
        actionbar.setDisplayOptions(
                ActionBar.DISPLAY_SHOW_CUSTOM, 
                ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        actionbar.setCustomView(v);




    }

    /**
     * Get friends from Facebook API in background.
     */
	class LoadFriendsTask extends AsyncTask<Void, Void, Void> {
	    /**
	     * Shows the loading dialog when the async task is executed
	     */
		@Override
		protected void onPreExecute() {
			showLoadingDialog();
		}

		/**
		 * Use facebookProvider to pull friends we can tag.
		 */
		@Override
		protected Void doInBackground(Void...c) {
	        	// The list build is posted with runOnUiThread, so views are only touched on the UI
	        	// thread, wherever the response arrives.
	        	facebookProvider.getFriends(ShareTagFriends.this, new FacebookProvider.OnFacebookRequestComplete<List<FacebookFriend>>(){
					@Override
					public void onResponse(List<FacebookFriend> response) {
						friends = response;
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								if (destroyed) {
									return;
								}
								populateList();
								// The dialog is hidden only once a response arrives; if the
								// activity was destroyed first, onDestroy has already hidden it.
								hideLoadingDialog();
							}
						});
					}
	        	});
			return null;
		}
	}
}
