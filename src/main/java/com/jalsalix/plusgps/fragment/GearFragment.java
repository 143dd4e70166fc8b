/*
 * Shows a web page of gear picked by device country and profile gender in a WebView, and fills the
 * options menu with the shop menu's run, notification and home actions. onCreateView looks up the
 * shared profile, run and notification providers and finds the holder frame. onViewCreated then
 * creates the WebView inside that frame, and onDestroyView removes and destroys it, so the WebView
 * lives only as long as the fragment's view. JavaScript is switched off in onPause and back on in
 * onResume, which also reloads the page on every resume.
 */
package com.jalsalix.plusgps.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.MainFragmentActivity;
import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.RunSetupActivity;
import com.jalsalix.plusgps.dao.ProfileDao;
import com.jalsalix.plusgps.dataprovider.ProfileProvider;
import com.jalsalix.plusgps.dataprovider.RunProvider;
import com.jalsalix.plusgps.model.Gender;
import com.jalsalix.plusgps.model.Unit;
import com.jalsalix.plusgps.model.template.ProfileRunTemplate;
import com.jalsalix.plusgps.running.fragment.RoboSpiceBaseFragment;
import com.jalsalix.plusgps.running.notifications.provider.NotificationsProvider;

import java.util.Locale;

public class GearFragment extends RoboSpiceBaseFragment {

    /**
     * Read in onOptionsItemSelected to build the run template passed to run setup.
     */
    private ProfileProvider profileProvider;
    private ProfileDao profileDao;
    private NotificationsProvider notificationsProvider;
    private WebView webview;
    private FrameLayout webviewHolder;
    private RunProvider runProvider;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All providers are fetched here, before onViewCreated, onResume or the menu callbacks
        // that use them.
        View view = inflater.inflate(R.layout.gear_layout, container, false);
        profileDao = ProfileDao.getInstance(getActivity());
        profileProvider = ProfileProvider.getInstance(getActivity());
        runProvider = RunProvider.getInstance(getActivity());
        notificationsProvider = NotificationsProvider.getInstance(getActivity());
        // Holder frame for the WebView, which is added in onViewCreated rather than declared in
        // the layout.
        this.webviewHolder = (FrameLayout) view.findViewById(R.id.gear_webview_holder);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The WebView is built in code so that onDestroyView can detach it from the holder and
        // destroy it.
        webview = new WebView(activity);
        webview.setWebViewClient(new GearWebViewClient());
        webviewHolder.addView(webview);
    }

    @Override
    public void onDestroyView() {
        // Removed from its parent before destroy so the destroyed view is not left attached to the
        // layout.
        webviewHolder.removeView(webview);
        webview.destroy();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Scripts stay off while the fragment is paused; onResume turns them on again before
        // loading.
        webview.getSettings().setJavaScriptEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        webview.getSettings().setJavaScriptEnabled(true);
        // Picks the string resource from the device's three-letter country code and the profile
        // gender. Example: "GBR" with MALE gives uk_gear_url_male, and "GBR" with any other
        // gender, null included, gives uk_gear_url_female. A country not listed keeps
        // gear_url_male whatever the gender.
        String iso3Locale = Locale.getDefault().getISO3Country();
        int resource = R.string.gear_url_male;
        Gender gender = profileDao.getGender();
        if ("USA".equals(iso3Locale)) {
            resource = gender == Gender.MALE ? R.string.us_gear_url_male : R.string.us_gear_url_female;
        } else if ("GBR".equals(iso3Locale)) {
            resource = gender == Gender.MALE ? R.string.uk_gear_url_male : R.string.uk_gear_url_female;
        } else if ("ESP".equals(iso3Locale)) {
            resource = gender == Gender.MALE ? R.string.es_gear_url_male : R.string.es_gear_url_female;
        } else if ("DEU".equals(iso3Locale)) {
            resource = gender == Gender.MALE ? R.string.de_gear_url_male : R.string.de_gear_url_female;
        } else if ("FRA".equals(iso3Locale)) {
            resource = gender == Gender.MALE ? R.string.fr_gear_url_male : R.string.fr_gear_url_female;
        } else if ("CHN".equals(iso3Locale)) {
            resource = gender == Gender.MALE ? R.string.ch_gear_url_male : R.string.ch_gear_url_female;
        } else if ("KOR".equals(iso3Locale)) {
            resource = gender == Gender.MALE ? R.string.kr_gear_url_male : R.string.kr_gear_url_female;
        } else if ("JPN".equals(iso3Locale)) {
            resource = gender == Gender.MALE ? R.string.jp_gear_url_male : R.string.jp_gear_url_female;
        }

        // Loads on every resume, so the page follows a country or gender change made while the
        // fragment was away.
        webview.loadUrl(getString(resource));
    }

    /**
     * Keeps link navigation inside this WebView: each requested URL is loaded into the same view,
     * and returning true tells the WebView the load was handled here.
     */
    private class GearWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Clears any existing items and inflates shop_menu, so the menu holds only this fragment's
        // items each time it is prepared.
        MenuInflater menuInflater = activity.getMenuInflater();
        menu.clear();
        menuInflater.inflate(R.menu.shop_menu, menu);

        final MenuItem item = menu.findItem(R.id.menu_notification);

        // The notification item uses a custom action view whose label shows the unread count read
        // from the notifications provider at prepare time.
        View view = MenuItemCompat.getActionView(item);
        TextView notificationCountLabelTV = (TextView) view.findViewById(R.id.unread_notification_count);
        notificationCountLabelTV.setText(String.valueOf(notificationsProvider.getUnreadNotificationCount()));
        notificationCountLabelTV.setVisibility(View.VISIBLE);
        // Taps on the count label are forwarded to onOptionsItemSelected with the notification
        // item, so tapping the label acts like selecting the item.
        notificationCountLabelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                onOptionsItemSelected(item);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            homeButton();
        } else if (itemId == R.id.menu_run) {
            // Starts run setup with a template built from the profile stats, the last run, the
            // profile distance unit and minutes as the time unit, plus runMode 0.
            Intent runSetupIntent = new Intent(activity, RunSetupActivity.class);
            runSetupIntent.putExtra("runTemplate",
                    new ProfileRunTemplate(profileProvider.getProfileStats(),
                            runProvider.getLastRun(),
                            profileDao.getDistanceUnit(),
                            Unit.min));
            runSetupIntent.putExtra("runMode", 0);
            startActivity(runSetupIntent);
        } else if (itemId == R.id.menu_notification && (getActivity() != null)
                && (getActivity() instanceof MainFragmentActivity)) {
            ((MainFragmentActivity) getActivity()).toggleSecondary();
        }
        // Every branch falls through to here, so the superclass result is what each item returns.
        return super.onOptionsItemSelected(item);
    }

}
