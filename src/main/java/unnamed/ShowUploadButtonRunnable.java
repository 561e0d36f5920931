package unnamed;

import android.view.View;

import com.zalberio.completetrainerapps.fragments.customtraining.CustomProgramFragment;

/**
 * Posted when an image upload of the custom program form ended without the device being online:
 * the progress goes, and the upload button comes back only once the device is online again. Only
 * kind 0 exists.
 */
public final class ShowUploadButtonRunnable implements Runnable {
    public final CustomProgramFragment fragment;
    public final int kind;

    public ShowUploadButtonRunnable(CustomProgramFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (!fragment.isAdded()) {
            return;
        }
        fragment.customImageProgressBar.setVisibility(View.GONE);
        fragment.customImageButton.setVisibility(ResourceUtils.isOnline() ? View.VISIBLE : View.GONE);
    }
}
