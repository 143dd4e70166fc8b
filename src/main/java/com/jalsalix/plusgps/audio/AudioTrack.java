package com.jalsalix.plusgps.audio;

import android.net.Uri;

/**
 * Interface for all audio tracks that are supposed to be played by a generic audio device
 */
public interface AudioTrack {

    /**
     * @return the asset full path including the file extension or NULL if missing
     */
    String getFilePath();

    /**
     * @return the android uri of the track to play
     */
    Uri getAudioUri();

    /**
     * Returns a number that could be used to identify the track
     *
     * @return a number as track id
     */
    int getId();

    /**
     * @return the title of the track if available, NULL instead
     */
    String getTitle();

    /**
     * @return the artist info as string if available, NULL instead
     */
    String getArtistInfo();
}
