/*
 * Forwards the player view's button actions to the controller: previous and next go straight to
 * the music device with any exception logged, while powersong and change-music are delegated.
 */
package com.jalsalix.plusgps.music;

import com.jalsalix.temp.Log;

 class RunMusicPlayerActionListener implements RunMusicPlayer.MusicPlayerActionListener {
    final RunMusicController controller;

    RunMusicPlayerActionListener(RunMusicController controller) {
        super();
        this.controller = controller;
    }

    @Override
    public void onPrevious() {
        try {
            controller.getMusicDevice().previousTrack();
        } catch (Exception e) {
            Log.e(RunMusicController.TAG, e.getMessage());
        }
    }

    @Override
    public void onNext() {
        try {
            controller.getMusicDevice().nextTrack();
        } catch (Exception e) {
            Log.e(RunMusicController.TAG, e.getMessage());
        }
    }

    @Override
    public void onPowersong() {
        controller.playPowersong();
    }

    @Override
    public void onChangeMusic() {
        // Throws if no change-request listener was registered on the controller.
        controller.onRunMusicChangeRequestListener.requestChangeMusic();
    }
}
