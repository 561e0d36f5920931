/*
 * Player listener for the display test: when a source becomes ready, it unregisters itself, so it
 * handles only one such event, and runs a SourceReadyRunnable with that source on the UI thread.
 */
package com.zalberio.completerhythmtrainer.fragments;

import com.zalberio.completerhythmtrainer.App;

import audio.AudioSource;
import audio.AudioSourceListener;

// The other callbacks keep the interface's default behaviour
class PlaybackListener implements AudioSourceListener {

    public final DisplayTestFragment fragment;

    public PlaybackListener(DisplayTestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReady(final AudioSource audioSource) {
        fragment.player.removeListener(this);
        App.runOnUiThread(new SourceReadyRunnable(this, audioSource));
    }
}
