package unnamed;

import android.net.Uri;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;

import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.fragments.customtraining.CustomProgramFragment;
import com.zalberio.completetrainerapps.fragments.customtraining.ImageSavedCallback;

/**
 * Result of the image picker of the custom program form: the picked image is saved (task 1 of
 * RhythmElementStaffRunnable, off the main thread) and then uploaded by ImageSavedCallback. A
 * cancelled pick changes nothing. Only kind 0 exists.
 */
public final class ImagePickedCallback implements ActivityResultCallback<Uri> {
    public final CustomProgramFragment fragment;
    public final int kind;

    public ImagePickedCallback(CustomProgramFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onActivityResult(Uri uri) {
        if (uri == null || !fragment.isAdded()) {
            return;
        }
        fragment.customImageButton.setVisibility(View.GONE);
        fragment.customImageProgressBar.setVisibility(View.VISIBLE);
        App.postToGlobal(new RhythmElementStaffRunnable(fragment.activity, uri,
                new ImageSavedCallback(fragment), new ShowUploadButtonRunnable(fragment, 0), 1));
    }
}
