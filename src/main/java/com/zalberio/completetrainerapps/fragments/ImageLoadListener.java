package com.zalberio.completetrainerapps.fragments;

import com.zalberio.completetrainerapps.App;

import unnamed.ImageLoader;

/**
 * Display of the avatar downloaded from the other service: once shown it becomes the automatic
 * avatar of the new account; if it can't be shown the default image is used. The waiting screen
 * goes either way.
 */
public final class ImageLoadListener implements ImageLoader.LoadCallback {
    public final LoginFragment.LoadAvatarFromUrlAndDismissWaitingScreenThread thread;

    public ImageLoadListener(LoginFragment.LoadAvatarFromUrlAndDismissWaitingScreenThread thread) {
        this.thread = thread;
    }

    @Override
    public void onLoaded() {
        LoginFragment fragment = thread.getLoginFragment();
        fragment.hasAvatar = true;
        fragment.useAutomaticAvatar = true;
        fragment.usePickedAvatar = false;
        App.postToMain(new FragmentActionRunnable(2, thread));
    }

    @Override
    public void onError() {
        LoginFragment fragment = thread.getLoginFragment();
        fragment.hasAvatar = false;
        App.postToMain(new FragmentActionRunnable(1, fragment));
        App.postToMain(new FragmentActionRunnable(2, thread));
    }
}
