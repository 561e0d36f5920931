/*
 * Relays an audio-engine session state change to the main thread. On the first source-state
 * callback it unregisters itself from the fragment's engine, then posts a FragmentUpdateRunnable
 * carrying the session. Engine start and stop are ignored.
 */
package com.zalberio.completetrainerapps.fragments;

import com.zalberio.completetrainerapps.App;

import unnamed.AudioEngineCallback;
import unnamed.AudioSession;

public class DisplayTestCallback implements AudioEngineCallback {

    public final DisplayTestFragment fragment;

    public DisplayTestCallback(final DisplayTestFragment f) {
        fragment = f;
    }

    @Override
    public void onSourceStateChanged(final AudioSession s) {
        fragment.audioEngine.removeCallback(this);

        App.postToMain(new FragmentUpdateRunnable(0, this, s));
    }

    @Override
    public void onEngineStarted() {
    }

    @Override
    public void onEngineStopped() {
    }

}
