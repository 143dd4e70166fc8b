/*
 * Builds the side navigation list, with one row per localized menu section and the profile row
 * relabelled with the user's name and photo. Profile data and image loading come from singletons
 * fetched in onCreateView, and onActivityCreated then fills the adapter. A tapped position goes to
 * MainFragmentActivity.switchSection. selectedPosition picks the highlighted row, and hosts change
 * it through selectPosition or redraw through refresh.
 */
package com.jalsalix.plusgps.fragment;

import android.app.ListFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsalix.plusgps.MainFragmentActivity;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.menu.MenuSection;
import com.jalsalix.plusgps.util.ImageManager;

import java.util.List;

public class MenuListFragment extends ListFragment {

	private MenuAdapter adapter;
	/**
	 * Starts at the HOME section's ordinal and is compared directly with adapter positions in
	 * getView.
	 */
	private int selectedPosition = MenuSection.HOME.ordinal();
	private ProfileDao profileDao;
	private ImageManager imageManager;
	private String oldProfilePic;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// These are set here because onCreateView runs before onActivityCreated, where
		// getProfileName already reads profileDao while the labels are built.
		profileDao = ProfileDao.getInstance(getActivity());
		imageManager = ImageManager.getInstance(getActivity());
		return inflater.inflate(R.layout.list, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new MenuAdapter(getActivity());

		List<MenuSection> localizedSections = MenuSection.getLocalizeSection(getActivity());
		for (int i = 0; i < localizedSections.size(); i++) {
			String tag = getString(localizedSections.get(i).nameId);
			int iconRes = localizedSections.get(i).iconId;
			String profileName;
			// Labels are fixed at this point. With no name available the localized PROFILE string
			// stays, and refresh later redraws rows without changing their labels.
			if ((localizedSections.get(i) == MenuSection.PROFILE) && ((profileName = getProfileName()) != null)) {
				tag = profileName;
			}

			adapter.add(new MenuItem(tag, iconRes));
		}

		setListAdapter(adapter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		switchFragment(position);
	}

	/**
	 * The list is redrawn only on a real change, and only once the adapter exists.
	 */
	public void selectPosition(int position) {
		if (selectedPosition != position) {
			selectedPosition = position;
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void switchFragment(int position) {
		// A tap is dropped while the fragment is detached, and also when the host is not a
		// MainFragmentActivity.
		if (getActivity() == null) return ;
		if (getActivity() instanceof MainFragmentActivity) {
			MainFragmentActivity fca = (MainFragmentActivity) getActivity();
			fca.switchSection(position, true, null);
		}
	}

	private class MenuItem {
		public String tag;
		public int iconRes;
		public MenuItem(String tag, int iconRes) {
			this.tag = tag;
			this.iconRes = iconRes;
		}
	}

	public class MenuAdapter extends ArrayAdapter<MenuItem> {
		public MenuAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// The ListView recycles rows, so every call resets the icon, title and background
				// instead of keeping the old view's state.
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.row, null);
			}
			ImageView icon = (ImageView) convertView.findViewById(R.id.row_icon);
			int picture_id = getItem(position).iconRes;
			icon.setImageResource(picture_id);
			// Only the row whose label equals the current profile name gets the stored user photo,
			// with the section icon resource passed along. An empty photo string keeps the plain
			// icon, and a null name never matches.
			if (getItem(position).tag.equals(getProfileName()) && imageManager != null && profileDao != null && !"".equals(profileDao.getUserPhoto())) {
				imageManager.displayImage(profileDao.getUserPhoto(), icon, picture_id);
			}
			TextView title = (TextView) convertView.findViewById(R.id.row_title);
			title.setText(getItem(position).tag);

			if (position == selectedPosition) {
				convertView.setBackgroundResource(R.drawable.nav_menu_item_selected_bg);
			} else {
				convertView.setBackgroundResource(android.R.color.transparent);
			}
			return convertView;
		}
	}

	/**
	 * Prefers first and last name joined by a space, so first "X" and last "Y" give "X Y". If
	 * either is null it falls back to the screen name, and otherwise returns null.
	 */
	private String getProfileName() {
		String profileName = null;
		if (profileDao != null) {
			if (profileDao.getFirstName() != null && profileDao.getLastName() != null) {
				profileName = profileDao.getFirstName() + ' ' + profileDao.getLastName();
			} else if (profileDao.getScreenName() != null) {
				profileName = profileDao.getScreenName();
			}
		}
		return profileName;
	}
	
	public void refresh() {
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	public void setOldProfilePic(String oldPic) {
		oldProfilePic = oldPic;
	}
	
	public String getOldProfilePic() {
		return oldProfilePic;
	}
	
	/**
	 * Returns the photo stored in profileDao once that exists, and otherwise whatever was last
	 * passed to setOldProfilePic.
	 */
	public String getCurrentProfilePic() {
		String current = oldProfilePic;
		if (profileDao != null) {
			current = profileDao.getUserPhoto();
		} 
		
		return current;
	}
}
