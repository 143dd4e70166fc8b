/*
 * Lets the user pick how music plays during a workout (no music, library shuffle or a playlist)
 * and whether a powersong is set. The MusicOptions read from settings in onCreate is the shared
 * working copy: option-group listeners and onActivityResult update it, and the done button in the
 * custom action bar hands it back to settings and finishes with RESULT_OK. The playlist and
 * powersong buttons launch picker activities, and a cancelled pick reverts the matching choice.
 * After wiring the views, onCreate checks the device's playlists and songs, then disables, hides
 * and reorders choices that cannot work.
 */
package com.jalsalix.plusgps;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalsalix.plusgps.gui.GroupButton;
import com.jalsalix.plusgps.gui.OptionGroup;
import com.jalsalix.plusgps.model.MusicMode;
import com.jalsalix.plusgps.model.MusicOptions;
import com.jalsalix.plusgps.music.PlaylistManager;
import com.jalsalix.plusgps.preference.SharedPreferencesWrapper;

/**
 * Shows music selection capabilities.
 */
public class MusicSelectionActivity extends NikePlusActivity {

    /**
     * Every listener and result handler writes to this object, and the done click handler is the
     * only place here that passes it back to settings.
     */
    MusicOptions musicOptions;
    SharedPreferencesWrapper settings;

    /**
     * These are the tags of the two powersong choices. The powersong listener treats any tag other
     * than NO_POWERSONG as having a powersong.
     */
    private static final String NO_POWERSONG = "NO_POWERSONG";
    private static final String POWERSONG = "POWERSONG";

    private OptionGroup musicOptionGroup;
    private GroupButton musicShuffleButton;
    private GroupButton musicPlaylistButton;

    private OptionGroup powersongOptionGroup;
    private GroupButton musicPowersongButton;
    private TextView musicPowersongTitle;

    private PlaylistManager playlistManager;

    /**
     * Set from PlaylistManager; it decides which of the two playlist-unavailable branches in
     * onCreate runs.
     */
    private boolean hasAndroidPlaylists;

    /**
     * Request codes that onActivityResult uses to tell the playlist picker and the powersong
     * picker apart.
     */
    private static final int PLAYLIST_SELECTION = 0;
    private static final int POWERSONG_SELECTION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.music_selection);

        musicPowersongTitle = (TextView) findViewById(R.id.music_powersong_title);

        musicOptionGroup = (OptionGroup) findViewById(R.id.music_option);
        powersongOptionGroup = (OptionGroup) findViewById(R.id.powersong_option);

        musicShuffleButton = (GroupButton) findViewById(R.id.music_shuffle_library_button);
        musicPlaylistButton = (GroupButton) findViewById(R.id.music_playlist_button);
        musicPowersongButton = (GroupButton) findViewById(R.id.music_powersong_button);

        settings = SharedPreferencesWrapper.getInstance(this);
        // The done handler reads settings and musicOptions only when clicked, so it is enough that
        // musicOptions is assigned just below.
        createSecondaryActionBar();

        /*
         * MUSIC OPTIONS
         */
        musicOptions = settings.getMusicOptions();
        musicOptionGroup.init();
        // Group item tags are MusicMode names, so the saved mode selects its button here and the
        // listener turns the tag back into a mode with MusicMode.valueOf.
        musicOptionGroup.setSelectedItem(musicOptions.getMusicMode().name());
        musicOptionGroup.setOnChangedListener(new OptionGroup.OnChangedListener() {

            @Override
            public void onChanged(String tag) {
                musicOptions.setMusicMode(MusicMode.valueOf(tag));
                // Switching to NO_MUSIC hides the powersong group and its title; any other mode
                // shows them.
                updatePowersongVisibility();
            }

        });

        // The group itself is passed as the wrapped listener, so a click reaches the group's own
        // handler first and then opens the playlist picker.
        musicPlaylistButton.setOnClickListener(new PlaylistOnClickListener(musicOptionGroup));
        musicPlaylistButton .setValue(musicOptions.getPlaylistName());

        /*
         * POWERSONG OPTIONS
         */
        powersongOptionGroup.init();
        powersongOptionGroup.setSelectedItem(musicOptions.hasPowersong() ? POWERSONG : NO_POWERSONG);
        powersongOptionGroup.setOnChangedListener(new OptionGroup.OnChangedListener() {

            @Override
            public void onChanged(String tag) {
                musicOptions.setHasPowersong(!NO_POWERSONG.equals(tag));

            }
        });

        musicPowersongButton.setOnClickListener(new PowersongOnClickListener (powersongOptionGroup));
        musicPowersongButton .setValue(musicOptions.getPowersongName());

        // Sets the powersong visibility for the loaded mode before the user has changed anything.
        updatePowersongVisibility();

        /*
         * Playlist validation
         */
        playlistManager = new PlaylistManager(this);
        hasAndroidPlaylists = playlistManager.hasPlaylists();
        // With no Android playlists, this branch runs when the hasGoogleMusic source has playlists
        // and marks the button unsupported with an info text; the next branch just shows a
        // no-playlist value. Both hide the button, move it to the end of the group, and drop a
        // saved PLAYLIST mode to NO_MUSIC so the selection does not point at the hidden button.
        if (!hasAndroidPlaylists && playlistManager.hasGoogleMusic(this) && playlistManager.hasGoogleMusicPlaylists()) {
            musicPlaylistButton.setValue(R.string.music_playlist_not_supported);
            musicPlaylistButton.setInfo(R.string.music_playlist_not_supported_title, R.string.music_playlist_not_supported_info);
            musicPlaylistButton.setVisibility(View.GONE);
            swapPlaylistButtons();
            if (musicOptions.getMusicMode() == MusicMode.PLAYLIST) {
                musicOptions.setMusicMode(MusicMode.NO_MUSIC);
                musicOptionGroup.setSelectedItem(musicOptions.getMusicMode().name());
            }
        } else if (!hasAndroidPlaylists) {
            musicPlaylistButton.setValue(R.string.music_no_playlist);
            musicPlaylistButton.setVisibility(View.GONE);
            swapPlaylistButtons();
            if (musicOptions.getMusicMode() == MusicMode.PLAYLIST) {
                musicOptions.setMusicMode(MusicMode.NO_MUSIC);
                musicOptionGroup.setSelectedItem(musicOptions.getMusicMode().name());
            }
        }

        /*
         * Song validation
         */
        if (!playlistManager.hasSongs()) {
            musicPowersongButton.setValue(R.string.music_no_songs);
            musicPowersongButton.setEnabled(false);

            if (musicOptions.hasPowersong()) {
                musicOptions.setHasPowersong(false);
                powersongOptionGroup.setSelectedItem(NO_POWERSONG);
            }
            swapPowersongButtons();
            
            musicShuffleButton.setValue(R.string.music_no_songs);
            musicShuffleButton.setEnabled(false);
            musicShuffleButton.setType(0);

            if (musicOptions.getMusicMode() == MusicMode.SHUFFLE) {
                musicOptions.setMusicMode(MusicMode.NO_MUSIC);
                musicOptionGroup.setSelectedItem(musicOptions.getMusicMode().name());
            }
            swapShuffleButtons();

        }

    }

    /**
     * Removing and re-adding the playlist button moves it to the last position among the music
     * group's children.
     */
    protected void swapPlaylistButtons() {
        musicOptionGroup.removeView(musicPlaylistButton);
        musicOptionGroup.addView(musicPlaylistButton);
    }

    /**
     * Re-inserts the shuffle button at index 1, which makes it the second child of the music
     * group.
     */
    protected void swapShuffleButtons() {
        musicOptionGroup.removeView(musicShuffleButton);
        musicOptionGroup.addView(musicShuffleButton, 1);
    }

    /**
     * Moves the powersong button to the last position in its group.
     */
    protected void swapPowersongButtons() {
        powersongOptionGroup.removeView(musicPowersongButton);
        powersongOptionGroup.addView(musicPowersongButton);
    }

    protected void updatePowersongVisibility() {
        final boolean musicEnabled = musicOptions.getMusicMode() != MusicMode.NO_MUSIC;
        
        powersongOptionGroup.setVisibility(musicEnabled ? View.VISIBLE : View.GONE);
        musicPowersongTitle.setVisibility(musicEnabled ? View.VISIBLE : View.GONE);
    }

    /**
     * The result arrives in onActivityResult under PLAYLIST_SELECTION.
     */
    public void onPlaylistClick(View view) {
        Intent intent = new Intent(this, PlaylistSelectionActivity.class);
        startActivityForResult(intent, PLAYLIST_SELECTION);
    }

    public void onPowersongClick(View view) {
        Intent intent = new Intent(this, PowersongSelectionActivity.class);
        intent.putExtra("music_selection", true);
        startActivityForResult(intent, POWERSONG_SELECTION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == PLAYLIST_SELECTION) {
            if (resultCode == RESULT_OK) {
                // A missing id becomes -1 and a missing shuffle flag becomes true. The name goes
                // both to the button and to musicOptions.
                final long id = data.getLongExtra("extra_playlist_id", -1);
                final String name = data.getStringExtra("extra_playlist_name");
                final Boolean shuffle = data.getBooleanExtra("extra_shuffle", true);
                musicPlaylistButton.setValue(name);

                musicOptions.setPlaylistId(id);
                musicOptions.setPlaylistName(name);
                musicOptions.setShuffle(shuffle);
            } else {
                // Any result other than RESULT_OK, including backing out, resets the mode to
                // NO_MUSIC so PLAYLIST does not stay selected without a list. It also hides the
                // powersong group to match.
                musicOptionGroup.setSelectedItem(MusicMode.NO_MUSIC.name());
                musicOptions.setMusicMode(MusicMode.NO_MUSIC);
                updatePowersongVisibility();
            }
        } else if (requestCode == POWERSONG_SELECTION) {
            if (resultCode == RESULT_OK) {
                // A missing powersong id becomes 0. The stored name is then read back for the
                // button.
                musicOptions.setHasPowersong(true);
                musicOptions.setPowersongId(data.getLongExtra("powersong_id", 0));
                musicOptions.setPowersongName(data.getStringExtra("powersong_name"));
                musicPowersongButton.setValue(musicOptions.getPowersongName());
            } else {
                // Cancelling the picker turns the powersong off in both the options and the group.
                musicOptions.setHasPowersong(false);
                powersongOptionGroup.setSelectedItem(NO_POWERSONG);
            }
        }
    }
    
    /**
     * Replaces the action bar's content with an inflated custom view whose done container saves
     * the options and closes the screen.
     */
    protected void createSecondaryActionBar() {
        final ActionBar actionBar = getActionBar();
        
        final LayoutInflater inflater = (LayoutInflater) actionBar.getThemedContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        final View customActionBarView = inflater.inflate(R.layout.actionbar_custom_view_done, null);
        final FrameLayout doneContainer = (FrameLayout) customActionBarView.findViewById(R.id.actionbar_done);
        
        doneContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settings.setMusicOptions(musicOptions);
                setResult(RESULT_OK);
                finish();

            }
        });
        // Bits that are in the mask but not in options are cleared. With CUSTOM in options and
        // CUSTOM, TITLE and HOME in the mask, the custom view is shown while the title and home
        // are hidden.
        final int options = ActionBar.DISPLAY_SHOW_CUSTOM;
        final int mask = options
                | ActionBar.DISPLAY_SHOW_TITLE
                | ActionBar.DISPLAY_SHOW_HOME;
        actionBar.setDisplayOptions(options, mask);
        actionBar.setCustomView(customActionBarView);
    }
    
    /**
     * Runs the wrapped listener before opening the picker, so the group's own click handling still
     * happens first.
     */
    private final class PlaylistOnClickListener implements View.OnClickListener {
        private View.OnClickListener original;

        public PlaylistOnClickListener(final View.OnClickListener original) {
            this.original = original;
        }

        @Override
        public void onClick(final View view) {
            original.onClick(view);
            MusicSelectionActivity.this.onPlaylistClick(view);
        }
    }

    /**
     * Same wrapping as PlaylistOnClickListener, but it opens the powersong picker under
     * POWERSONG_SELECTION.
     */
    private final class PowersongOnClickListener implements View.OnClickListener {
        private View.OnClickListener original;

        public PowersongOnClickListener(final View.OnClickListener original) {
            this.original = original;
        }

        @Override
        public void onClick(final View view) {
            original.onClick(view);
            MusicSelectionActivity.this.onPowersongClick(view);
        }
    }
    
}
