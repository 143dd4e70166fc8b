package com.jalsalix.plusgps.music;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.jalsalix.plusgps.R;
import com.jalsalix.plusgps.model.MusicMode;
import com.jalsalix.plusgps.model.MusicOptions;
import com.jalsalix.plusgps.preference.SharedPreferencesWrapper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The music controls of a run, on a device whose media library holds one playlist. */
@RunWith(RobolectricTestRunner.class)
public class RunMusicController2Test {

    /** The media library: the playlist "Run mix" of three tracks, which play from their content URIs. */
    public static class MediaLibrary extends ContentProvider {
        static final long PLAYLIST_ID = 7;
        static final String[] TITLES = {"Long Road Home", "Tempo Run", "Hill Repeats"};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            if (!"members".equals(uri.getLastPathSegment())) {
                MatrixCursor playlists = new MatrixCursor(new String[] {"_id", "name"});
                playlists.addRow(new Object[] {PLAYLIST_ID, "Run mix"});
                return playlists;
            }
            MatrixCursor members = new MatrixCursor(new String[] {"_id", "artist", "title", "_data", "audio_id"});
            for (int i = 0; i < TITLES.length; i++) {
                members.addRow(new Object[] {i + 1, "The Pacers", TITLES[i], null, audioId(i)});
            }
            return members;
        }

        static long audioId(int track) {
            return 20 + track;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    /**
     * With the playlist chosen without shuffle, the run's music starts with its first track; next
     * plays the second, and previous then plays the first again.
     */
    @Test
    public void previousAfterNextPlaysTheTrackBeforeTheCurrentOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaLibrary.class, MediaStore.AUTHORITY);
        final List<DataSource> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                played.add(dataSource);
                return new ShadowMediaPlayer.MediaInfo();
            }
        });
        MusicOptions options = new MusicOptions();
        options.setMusicMode(MusicMode.PLAYLIST);
        options.setPlaylistId(MediaLibrary.PLAYLIST_ID);
        options.setPlaylistName("Run mix");
        options.setShuffle(false);
        SharedPreferencesWrapper.getInstance(app).setMusicOptions(options);

        RunMusicController2 controller = new RunMusicController2(app);
        RunMusicView view = new RunMusicView(app);
        controller.setRunMusicView(view);
        controller.startMusic();
        assertEquals("starts with " + MediaLibrary.TITLES[0], track(0), played.get(played.size() - 1));
        view.findViewById(R.id.run_music_control_next).performClick();
        assertEquals("next plays " + MediaLibrary.TITLES[1], track(1), played.get(played.size() - 1));
        view.findViewById(R.id.run_music_control_prev).performClick();
        assertEquals("previous plays " + MediaLibrary.TITLES[0], track(0), played.get(played.size() - 1));
        controller.dispose();
    }

    private static DataSource track(int index) {
        return DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(MediaLibrary.audioId(index))));
    }
}
