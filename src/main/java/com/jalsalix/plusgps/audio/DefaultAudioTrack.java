/*
 * Holds one audio track's id, title, file path, content Uri and artist text as a mutable bean
 * behind the AudioTrack getters. Each getter returns exactly what its setter last stored, so
 * nothing is derived or checked.
 */
package com.jalsalix.plusgps.audio;

import android.net.Uri;

/**
 * Plain audio track: a MediaStore song, a voice-over asset or an attaboy.
 */
public class DefaultAudioTrack implements AudioTrack {
    private int id;
    private String title;
    private String filePath;
    /**
     * Null until setAudioUri is called. A track may carry a file path, a Uri, both or neither, and
     * nothing here checks which.
     */
    private Uri audioUri;
    private String artistInfo;

    @Override
    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public Uri getAudioUri() {
        return audioUri;
    }

    public void setAudioUri(Uri audioUri) {
        this.audioUri = audioUri;
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getArtistInfo() {
        return artistInfo;
    }

    public void setArtistInfo(String artistInfo) {
        this.artistInfo = artistInfo;
    }
}
