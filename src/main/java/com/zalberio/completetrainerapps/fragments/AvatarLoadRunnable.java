/*
 * Loads a login avatar in two steps, one runnable per step. Step 0 downloads the thread's url into
 * the local path avatarUrl, then posts a step-1 copy of itself through App.postToMain. Step 1
 * shows that file in the fragment's avatar image. A failed download posts FragmentActionRunnable
 * with action 2 instead of step 1.
 */
package com.zalberio.completetrainerapps.fragments;

import android.widget.ImageView;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.App;

import java.io.IOException;

import unnamed.ImageLoader;
import unnamed.ResourceUtils;

public final class AvatarLoadRunnable implements Runnable {
    public final LoginFragment.LoadAvatarFromUrlAndDismissWaitingScreenThread thread;
    public final String avatarUrl;
    public final int step;

    public AvatarLoadRunnable(final LoginFragment.LoadAvatarFromUrlAndDismissWaitingScreenThread thread, final String avatarUrl,
                       final int step) {
        this.step = step;
        this.thread = thread;
        this.avatarUrl = avatarUrl;
    }

    @Override
    public void run() {
        // Step 0 downloads the avatar to avatarUrl, any other step displays it
        switch(step) {
            case 0:
                try {
                    ResourceUtils.downloadFile(thread.url, avatarUrl);
                } catch(IOException e) {
                    // On IOException the display step is never posted; action 2 goes to the same
                    // thread instead.
                    App.postToMain(new FragmentActionRunnable(2, thread));
                    return;
                }
                App.postToMain(new AvatarLoadRunnable(thread, avatarUrl, 1));
                break;
            default:
                LoginFragment outerFragment = thread.getLoginFragment();
                // The view lookup below needs a live, attached fragment, because the download may
                // finish after the screen has gone away. If any check fails, nothing is shown.
                if(outerFragment.activity != null && !outerFragment.activity.isFinishing() && outerFragment.isAdded()) {
                    ImageLoader.loadImage("file://" + avatarUrl,
                            (ImageView)outerFragment.contentView.findViewById(R.id.avatar_image), true,
                            new ImageLoadListener(thread));
                }
                break;
        }
    }
}
