/*
 * Runnable that holds a FreePracticeFragment and an action code, and on run performs the single
 * UI, window or playback step that the code selects. Several actions queue further tasks instead
 * of finishing the work inline. Actions 0 and 4 rebuild the staff views and post action 8, which
 * creates the renderer once the first view has a width. Action 2 posts action 12 to reveal the
 * content. Action 5 and the default branch run action 7 on the UI thread to enable the play
 * button. Window flag 128 is added by action 10 and cleared by actions 1 and 14.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.fragments.FreePracticeFragment;
import com.zalberio.completetrainerapps.widget.StaffView;

public final class FreePracticeTask implements Runnable {
    /**
     * Picks the branch in run(). Codes 0 to 14 each have their own case, and any other value falls
     * to the default branch.
     */
    public final int action;
    public final FreePracticeFragment fragment;

    public FreePracticeTask(FreePracticeFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        FreePracticeFragment fragment = this.fragment;
        switch (this.action) {
            // Clears every staff view and calls syncStaffViewCount, then posts action 8 through
            // App.postToMain so the renderer step runs later rather than inside this call.
            case 0:
                fragment.staffViews.clear();
                fragment.staffViewContainer.removeAllViews();
                fragment.syncStaffViewCount();
                App.postToMain(new FreePracticeTask(fragment, 8));
                return;
            case 1:
                fragment.activity.getWindow().clearFlags(128);
                return;
            case 2:
                // The timer is stopped only on the ready path. When isReady() is false the method
                // returns without calling stopTimer.
                long timerStart = EventBus.getInstance().startTimer();
                if (fragment.isReady()) {
                    // A stored free_practice_lock preference is removed once the fragment is
                    // ready. The FALSE default makes a missing key count as unset.
                    if (App.getBoolean("free_practice_lock", Boolean.FALSE)) {
                        App.removePreference("free_practice_lock");
                    }
                    // Action 12 checks isReady() again because it runs later, off this call.
                    App.postToMain(new FreePracticeTask(fragment, 12));
                    EventBus.getInstance().stopTimer(timerStart);
                    return;
                }
                return;
            case 3:
                fragment.startPlayback();
                return;
            // With twoVoices, the single instrument spinner and volume rows get visibility 8 and
            // the two per-voice rows get 0; without twoVoices it is the reverse. The parent of
            // each control is toggled, not the control itself.
            case 4:
                ((ViewGroup) fragment.instrumentSpinner.getParent()).setVisibility(fragment.configuration.twoVoices ? 8 : 0);
                ((ViewGroup) fragment.instrument1Spinner.getParent()).setVisibility(fragment.configuration.twoVoices ? 0 : 8);
                ((ViewGroup) fragment.instrument2Spinner.getParent()).setVisibility(fragment.configuration.twoVoices ? 0 : 8);
                ((ViewGroup) fragment.instrumentVolumeSeekBar.getParent()).setVisibility(fragment.configuration.twoVoices ? 8 : 0);
                ((ViewGroup) fragment.instrument1VolumeSeekBar.getParent()).setVisibility(fragment.configuration.twoVoices ? 0 : 8);
                ((ViewGroup) fragment.instrument2VolumeSeekBar.getParent()).setVisibility(fragment.configuration.twoVoices ? 0 : 8);
                // The staff views are rebuilt as in action 0, and action 8 builds a new
                // StaffRenderer that takes the current twoVoices value.
                fragment.staffViews.clear();
                fragment.staffViewContainer.removeAllViews();
                fragment.syncStaffViewCount();
                App.postToMain(new FreePracticeTask(fragment, 8));
                return;
            case 5: {
                // Registers the fragment as player callback and enables a disabled play button
                // through action 7 before starting playback. The default branch does the same but
                // never starts playback.
                fragment.player.addCallback(fragment);
                View view = fragment.playButton;
                if (view != null && !view.isEnabled()) {
                    fragment.activity.runOnUiThread(new FreePracticeTask(fragment, 7));
                }
                fragment.startPlayback();
                return;
            }
            case 6:
                fragment.updatePlayButtonText();
                Toaster.showMessage(R.string.error_processing_audio);
                return;
            case 7:
                fragment.playButton.setEnabled(true);
                return;
            case 8:
                // get(0) throws if staffViews is empty. A width of 0 or less, e.g. before layout,
                // returns at once, keeping the old renderer and redrawing nothing.
                if (((StaffView) fragment.staffViews.get(0)).getWidthMinusPadding() > 0) {
                    // A new renderer is built each time, sized from the first view's inner width
                    // and height, and then every staff view is updated.
                    fragment.staffRenderer = new StaffRenderer(fragment.activity, fragment.staffState, fragment.configuration.twoVoices);
                    fragment.staffRenderer.onSizeChanged(((StaffView) fragment.staffViews.get(0)).getWidthMinusPadding(), ((StaffView) fragment.staffViews.get(0)).getHeightMinusPadding());
                    fragment.updateStaffViews();
                    return;
                }
                return;
            case 9:
                fragment.updateStaffViews();
                return;
            case 10:
                fragment.activity.getWindow().addFlags(128);
                return;
            case 11:
                fragment.updateStaffPositions();
                return;
            case 12:
                // Only when ready does it call onViewReady, show the main layout (visibility 0)
                // and dismiss the progress dialog.
                if (fragment.isReady()) {
                    fragment.onViewReady();
                    fragment.mainContentLayout.setVisibility(0);
                    fragment.activity.dismissProgressDialog();
                    return;
                }
                return;
            case 13:
                // skipPreferenceSave is set before navigating to the FREE_PRACTICE destination
                // with this fragment's id.
                fragment.skipPreferenceSave = true;
                NavigationManager.getInstance().goToScreenWithEntries(Destination.FREE_PRACTICE, fragment.fragmentId, null, 1, null);
                return;
            case 14:
                fragment.activity.getWindow().clearFlags(128);
                return;
            default: {
                // Unknown codes land here: the callback is registered and a disabled play button
                // is enabled, but playback is not started.
                fragment.player.addCallback(fragment);
                View view = fragment.playButton;
                if (view != null && !view.isEnabled()) {
                    fragment.activity.runOnUiThread(new FreePracticeTask(fragment, 7));
                    return;
                }
                return;
            }
        }
    }
}
