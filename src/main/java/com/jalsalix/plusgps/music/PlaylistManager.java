package com.jalsalix.plusgps.music;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.crittercism.app.Crittercism;
import com.jalsalix.plusgps.audio.AudioTrack;
import com.jalsalix.plusgps.audio.DefaultAudioTrack;
import com.jalsalix.temp.Log;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * Reads the device's external MediaStore audio and playlists and turns rows into AudioTrack
 * objects.
 */
public class PlaylistManager {

    private static final String TAG = PlaylistManager.class.getSimpleName();
    private static final Uri PLAYLIST_URI = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
    private static final Uri AUDIO_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

    // Constants for Google Music to use as a playlist.
    private static final String GOOGLE_MUSIC_CONTENT_URI =
            "content://com.google.android.music.MusicContent";
    private static final String GOOGLE_MUSIC_PACKAGE = "com.google.android.music";
    /**
     * Built from the Google Music provider authority. Queries against it may fail when that app is
     * absent.
     */
    private static final Uri GOOGLE_PLAYLIST_URI = Uri.parse(GOOGLE_MUSIC_CONTENT_URI +
            "/playlists");
    private static final Uri GOOGLE_AUDIO_URI = Uri.parse(GOOGLE_MUSIC_CONTENT_URI +
            "/audio");

    private ContentResolver contentResolver;

    public PlaylistManager(Context context) {
        this.contentResolver = context.getContentResolver();
    }

    /**
     * Checks to see if a user has Google Music installed on their device.
     *
     * @return True if Google Music is installed, false otherwise.
     */
    public boolean hasGoogleMusic(Context context) {
        // GET_PROVIDERS is needed to fill packageInfo.providers. Without it the check below would
        // always be false.
        List<PackageInfo> packages = context.getPackageManager().
                getInstalledPackages(PackageManager.GET_PROVIDERS);
        for (PackageInfo packageInfo : packages) {
            if (GOOGLE_MUSIC_PACKAGE.equals(packageInfo.packageName)) {
                // The package counts only if it declares content providers.
                return packageInfo.providers != null;
            }
        }
        return false;
    }

    public Cursor getPlaylists() {
        Log.i(TAG, "Retrieving playlists...");
        // Null projection, selection and sort return every column of every playlist in the
        // provider's order.
        String[] projection = null; // all available
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;
        // The caller owns the cursor and must close it. It may be null.
        return contentResolver.query(
                PLAYLIST_URI,
                projection,
                selection,
                selectionArgs,
                sortOrder);
    }

    public Cursor getSongs(String query) {
        // IS_MUSIC = 1 leaves out non-music audio such as ringtones and notifications.
        String selection = MediaStore.Audio.AudioColumns.IS_MUSIC + " = 1";
        String[] selectionArgs = null;

        // A null or empty query adds no filter and leaves selectionArgs null.
        if (!TextUtils.isEmpty(query)) {
            selection += " AND " +
                    "(" +
                    MediaStore.Audio.AudioColumns.ARTIST + " LIKE ? " +
                    "OR " +
                    MediaStore.Audio.AudioColumns.TITLE + " LIKE ?" +
                    ")";
            // The text is bound, not concatenated, and matches anywhere in artist or title: "run"
            // becomes "%run%". Any % or _ the user types still acts as a wildcard.
            query = "%" + query + "%";
            selectionArgs = new String[] {
                    query,
                    query
            };
        }

        // The duration expression turns milliseconds into a fraction of a day and formats it as
        // minutes:seconds, so 245,000 ms shows "04:05". Hours are not kept, so 3,725,000 ms shows
        // "02:05".
        String[] projection = {
                MediaStore.Audio.AudioColumns._ID,
                MediaStore.Audio.AudioColumns.ARTIST,
                MediaStore.Audio.AudioColumns.TITLE,
                MediaStore.Audio.AudioColumns.DATA,
                MediaStore.Audio.AudioColumns.IS_MUSIC,
                "strftime('%M:%S', CAST(" + MediaStore.Audio.AudioColumns.DURATION +
                        " / 1000 / 86400.0 AS DATETIME)) AS DURATIONS"
        };

        String sortOrder = null;

        return contentResolver.query(
                AUDIO_URI,
                projection,
                selection,
                selectionArgs,
                sortOrder);
    }

    /**
     * Checks to see if the device has any audio in it.
     *
     * @return True if any audio is found, false if none.
     */
    public boolean hasSongs() {
        Cursor cursor = getSongs(null);
        boolean isEmpty = true;

        if (cursor != null) {
            // A null cursor or a cursor with no first row both count as no songs.
            isEmpty = !cursor.moveToFirst();
            cursor.close();
        }

        return !isEmpty;
    }

    /**
     * Checks to see if the user has any playlists.
     *
     * @return True if playlists are found, false if none.
     */
    public boolean hasPlaylists() {
        Cursor cursor = getPlaylists();
        boolean isEmpty = true;
        if (cursor != null) {
            isEmpty = !cursor.moveToFirst();
            cursor.close();
        }

        return !isEmpty;
    }

    /**
     * Checks to see if a user has playlists in Google Music.
     *
     * @return True if there are playlists, false otherwise. Exceptions are
     * swallowed here.
     */
    public boolean hasGoogleMusicPlaylists() {
        Cursor cursor;
        boolean isEmpty = true;
        // Any exception while querying the provider makes this return false.
        try {
            String[] projection = {
            // Empty
            };
            String selection = null;
            String[] selectionArgs = null;
            String sortOrder = null;
            cursor = contentResolver.query(
                    GOOGLE_PLAYLIST_URI,
                    projection,
                    selection,
                    selectionArgs,
                    sortOrder);

            // A null cursor leaves isEmpty true, so the result is false.
            if (cursor != null) {
                cursor.moveToFirst();
                isEmpty = !cursor.moveToFirst();
                if (!isEmpty) { // There is some track info.
                    // Not empty once any row has a non-zero value in column 2.
                    isEmpty = cursor.getInt(2) == 0;
                    while (cursor.moveToNext()) {
                        if (isEmpty && cursor.getInt(2) > 0) {
                            isEmpty = false;
                        }
                    }
                }
                cursor.close();
            }
            return !isEmpty;

        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Gets a cursor for the tracks in Google Music.
     *
     * @param query The query string to use as artist or title. Used for
     *              searching. Can be null for all tracks.
     *
     * @return The Cursor containing the tracks in Google Music.
     */
    public Cursor getGoogleMusicSongs(String query) {
        // The three isInLocal placeholders come first. The argument arrays below must keep that
        // order, with the two LIKE patterns after them.
        String selection = "isInLocal IN (?, ?, ?)";
        String[] selectionArgs = null;

        if (!TextUtils.isEmpty(query)) {
            selection += " AND (" +
                    MediaStore.Audio.AudioColumns.ARTIST + " LIKE ? " +
                    "OR " +
                    MediaStore.Audio.AudioColumns.TITLE + " LIKE ?" +
                    ")";
            query = "%" + query + "%";
            selectionArgs = new String[] {
                    "100", "200", "300", query, query
            };
        } else {
            selectionArgs = new String[] {
                    "100", "200", "300"
            };
        }

        // LocalCopyType is aliased as isInLocal so the selection can refer to it by that name.
        String[] projection = {
                MediaStore.Audio.AudioColumns._ID,
                MediaStore.Audio.AudioColumns.ARTIST,
                MediaStore.Audio.AudioColumns.TITLE,
                MediaStore.Audio.AudioColumns.DATA,
                "LocalCopyType as " + "isInLocal",
                "strftime('%M:%S', CAST(" + MediaStore.Audio.AudioColumns.DURATION +
                        " / 1000 / 86400.0 AS DATETIME)) AS DURATIONS"
        };

        String sortOrder = null;

        return contentResolver.query(
                GOOGLE_AUDIO_URI,
                projection,
                selection,
                selectionArgs,
                sortOrder);
    }

    /**
     * Gets the list of tracks for a particular playlist.
     *
     * @param playlistId
     *
     * @return A cursor containing the information for playlist tracks.
     */
    public Cursor getSongsForPlaylist(long playlistId) {
        // Members._ID is the row in the playlist and AUDIO_ID is the track in the audio table. The
        // track URI is built from AUDIO_ID, while the track id is taken from _ID.
        String[] projection = {
                MediaStore.Audio.Playlists.Members._ID,
                MediaStore.Audio.Playlists.Members.ARTIST,
                MediaStore.Audio.Playlists.Members.TITLE,
                MediaStore.Audio.Playlists.Members.DATA,
                MediaStore.Audio.Playlists.Members.AUDIO_ID,
                "strftime('%M:%S', CAST(" + MediaStore.Audio.Playlists.Members.DURATION +
                        " / 1000 / 86400.0 AS DATETIME)) AS DURATIONS"
        };

        Uri uri = getPlaylistUri(playlistId);
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;

        return contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    private Cursor getSongById(long songId) {

        String[] projection = {
                MediaStore.Audio.AudioColumns._ID,
                MediaStore.Audio.AudioColumns.ARTIST,
                MediaStore.Audio.AudioColumns.TITLE,
                MediaStore.Audio.AudioColumns.DATA,
                "strftime('%M:%S', CAST(" + MediaStore.Audio.AudioColumns.DURATION +
                        " / 1000 / 86400.0 AS DATETIME)) AS DURATIONS"
        };

        // An item URI, so the query returns at most one row.
        Uri uri = Uri.parse(AUDIO_URI + "/" + songId);
        String selection = null; // Not filtering by this.
        String[] selectionArgs = null; // Not filtering by this.
        String sortOrder = null; // Default order.

        return contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Get a single song given the track id.
     *
     * @param songId The id of the song to fetch.
     *
     * @return The AudioTrack object or null if the track was not found in the database.
     */
    public AudioTrack getSong(long songId) {
        AudioTrack track = null;
        Cursor cursor = getSongById(songId);

        if (cursor != null) {
            // On an empty cursor moveToFirst leaves it after the last row. The miss is reported as
            // a handled exception and null is returned.
            cursor.moveToFirst();
            if (cursor.isAfterLast()) {
                // Nothing to find, fail.
                Crittercism.logHandledException(new RuntimeException("Could not find the selected AudioTrack"));
            } else {
                // Use the result for the track.
                DefaultAudioTrack newTrack = new DefaultAudioTrack();
                newTrack.setId(cursor.getInt(cursor
                        .getColumnIndex(MediaStore.Audio.AudioColumns._ID)));
                newTrack.setTitle(cursor.getString(
                        cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE)));
                newTrack.setFilePath(cursor.getString(
                        cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA)));
                newTrack.setAudioUri(getAudioUri(cursor
                        .getLong(cursor.getColumnIndex(
                        MediaStore.Audio.AudioColumns._ID))));
                newTrack.setArtistInfo(cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST)));

                track = newTrack;
            }
            cursor.close();
        }

        return track;
    }

    /**
     * Gets a shuffled list of tracks.
     *
     * @return A list of shuffled tracks.
     */
    public List<AudioTrack> getSongList() {
        List<AudioTrack> trackList;

        String artist = null; // get all artists
        try {
            Cursor cursor = getSongs(artist);
            // For device-wide rows, _ID is also the audio id used for the track URI.
            trackList = getSongsFromCursor(cursor, MediaStore.Audio.AudioColumns._ID);
            Collections.shuffle(trackList);

        } catch (Exception e) {
            Log.e(TAG, "Error trying to get device songs. " + e.getMessage());
            trackList = new Vector<AudioTrack>();
        }

        return trackList;
    }

    /**
     * Gets the songs from a particular playlist, with the ability to shuffle.
     *
     * @param playlistId The id of the playlist to retrieve.
     * @param shuffle    True to shuffle the playlist, false otherwise.
     *
     * @return The list of tracks in the playlist.
     */
    public List<AudioTrack> getSongListForPlaylist(long playlistId, boolean shuffle) {
        // Unlike getSongList, query errors propagate to the caller.
        Cursor cursor = getSongsForPlaylist(playlistId);
        List<AudioTrack> trackList = getSongsFromCursor(cursor,
                MediaStore.Audio.Playlists.Members.AUDIO_ID);

        if (shuffle) {
            Collections.shuffle(trackList);
        }
        return trackList;
    }

    /**
     * Take a cursor and build a list of AudioTrack objects from it.
     *
     * @param cursor    The Cursor to use to read data from.
     * @param audioIdKey The key to get the audio id value from the Cursor results.
     *                   MediaStore.Audio.AudioColumns._ID or
     *                   MediaStore.Audio.Playlists.Members.AUDIO_ID
     *
     * @return The list of tracks from the Cursor.
     */
    private List<AudioTrack> getSongsFromCursor(Cursor cursor, String audioIdKey) {
        // A null cursor gives an empty list.
        List<AudioTrack> trackList = new Vector<AudioTrack>();

        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                final DefaultAudioTrack track = new DefaultAudioTrack();
                track.setId(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID)));
                track.setTitle(
                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE)));
                track.setFilePath(
                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA)));
                track.setAudioUri(getAudioUri(cursor.getLong(cursor.getColumnIndex(audioIdKey))));
                track.setArtistInfo(cursor.getString(
                        cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST)));

                trackList.add(track);
                cursor.moveToNext();
            }
            // The cursor passed in is closed here, so callers must not use it afterwards.
            cursor.close();
        }

        return trackList;
    }

    private Uri getPlaylistUri(long playlistId) {
        return MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
    }

    private Uri getAudioUri(long audioId) {
        return Uri.parse(AUDIO_URI + "/" + audioId);
    }
}
