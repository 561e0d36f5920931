package com.zalberio.completetrainerapps.fragments.customtraining;

import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.api.data.APIUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import unnamed.ByteEncoding;
import unnamed.UserSession;

/**
 * Run once the image picked in the custom program form is saved (as "picked_custom_image" in the
 * custom image directory): the image is uploaded, and CustomProgramFragment$2 handles the answer.
 * Without a signed-in user, or when the file can't be read, the upload button comes back.
 */
public final class ImageSavedCallback implements Runnable {
    public final CustomProgramFragment fragment;

    public ImageSavedCallback(CustomProgramFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        UserSession session = App.instance.getSessionState();
        APIUser user = session.user;
        String imageData = null;
        File file = new File(UserSession.getCustomImageDirectory() + "picked_custom_image");
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            imageData = ByteEncoding.encode(bytes);
        } catch (IOException e) {
            imageData = null;
        }
        if (user == null || imageData == null) {
            App.postToMain(new Runnable() {
                @Override
                public void run() {
                    if (fragment.isAdded()) {
                        fragment.resetImageUploadState();
                    }
                }
            });
            return;
        }
        session.api.uploadImage(imageData, user.getUID(), user.getSecret())
                .enqueue(new CustomProgramFragment$2(fragment));
    }
}
