package com.zalberio.completetrainerapps.fragments.customtraining;

import com.zalberio.completetrainerapps.App;

import java.io.File;

import unnamed.UserSession;

/**
 * After a successful image upload of the custom program form.
 * <p>
 * kind:
 *   0 — (off the main thread) the saved picked image becomes the local copy of the uploaded image,
 *       under the uid the server gave it; then kind 1 is posted
 *   other — (main thread) the form shows the uploaded image
 */
public final class ImageUploadRunnable implements Runnable {
    public final CustomProgramFragment$2 callback;
    public final String imageUid;
    public final int kind;

    public ImageUploadRunnable(CustomProgramFragment$2 callback, String imageUid, int kind) {
        this.callback = callback;
        this.imageUid = imageUid;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            File picked = new File(UserSession.getCustomImageDirectory() + "picked_custom_image");
            File target = new File(UserSession.getCustomImagePath(imageUid));
            if (target.exists()) {
                //noinspection ResultOfMethodCallIgnored
                target.delete();
            }
            //noinspection ResultOfMethodCallIgnored
            picked.renameTo(target);
            App.postToMain(new ImageUploadRunnable(callback, imageUid, 1));
            return;
        }
        CustomProgramFragment fragment = callback.fragment;
        if (!fragment.isAdded()) {
            return;
        }
        fragment.setImage(imageUid, true);
        fragment.resetImageUploadState();
        fragment.hideImageChooser();
    }
}
