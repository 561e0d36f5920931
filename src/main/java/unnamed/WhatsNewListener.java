package unnamed;

import android.content.Intent;
import android.net.Uri;

import com.zalberio.completetrainerapps.fragments.MainFragment;

/**
 * Buttons of the home screen's "What's new" dialog. Kind 0 ("yes") opens the changelog page;
 * either button then lets the home screen show its next popup, which the dialog had held back.
 */
public final class WhatsNewListener implements ClickableCallback {
    public final MainFragment fragment;
    public final int kind;

    public WhatsNewListener(MainFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onClick(AppDialog dialog) {
        if (kind == 0) {
            try {
                fragment.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://music-app.example/changelog/android/")));
            } catch (Exception e) {
                Toaster.showSnackbarText("No app found to handle intent");
            }
        }
        if (fragment.isAdded()) {
            fragment.showNextPopup();
        }
    }
}
