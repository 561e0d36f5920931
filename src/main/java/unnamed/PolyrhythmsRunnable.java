package unnamed;

import android.view.View;
import android.view.WindowManager;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.fragments.PolyrhythmsFragment;

/**
 * One step of PolyrhythmsFragment, chosen by kind.
 *
 * kind:
 *   0 — the player's sources are ready: listen to it and enable the play button
 *   1 — first layout done: build the bars and the staff renderers
 *   2 — resumed without renderers: build them
 *   3 — (posted by 11) the settings save is over: read the settings and show the screen
 *   4 — the play button shows Play or Stop
 *   5 — the session started or ended: start the cursors, or end playback
 *   7 — start playback (reposted to the main thread)
 *   8 — a new player is ready: listen to it, enable the play button and start playback
 *   9 — playback started: keep the screen on
 *   10 — playback stopped: let the screen turn off
 *   11 — (background queue) waits for the settings save posted before it, then posts 3
 */
public final class PolyrhythmsRunnable implements Runnable {
    public final PolyrhythmsFragment fragment;
    public final int kind;

    public PolyrhythmsRunnable(PolyrhythmsFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void run() {
        PolyrhythmsFragment f = fragment;
        switch (kind) {
            case 0:
                f.audioPlayer.addCallback(f);
                // Posted, so that with sources already loaded the button is enabled after
                // onCreateView has wired it.
                App.instance.getMainHandler().post(new PolyrhythmsRunnable(f, 6));
                return;
            case 1:
                f.rebuildSequences();
                f.createStaffRenderers();
                return;
            case 2:
                f.createStaffRenderers();
                return;
            case 3:
                // The fragment may have been left while the save ran.
                if (!f.isAdded()) {
                    return;
                }
                f.activity.dismissProgressDialog();
                f.mainContentLayout.setVisibility(View.VISIBLE);
                f.loadPreferencesAndSoundRelatedVarsAsyncThenProceed();
                return;
            case 4:
                f.playButton.setText(f.playing ? R.string.free_practice_button_stop : R.string.free_practice_button_play);
                return;
            case 5: {
                AudioSession session = f.audioTrack;
                if (session == null) {
                    return;
                }
                // State 4 is an ended session: playback is over unless it was already stopped.
                if (session.state == 4) {
                    if (f.playing) {
                        f.stopPlayback();
                    }
                    return;
                }
                // The session started rendering: the cursors follow it from its start, drawn late
                // by the output latency like the sound.
                f.playbackOffset = AudioLatency.getLatency(f.audioPlayer);
                f.sequence1.shiftTimecodes(session.startTime);
                f.sequence2.shiftTimecodes(session.startTime);
                f.twoVoiceSequence.shiftTimecodes(session.startTime);
                if (f.overlayVisible) {
                    f.updateCursorView();
                } else {
                    f.updateStaffData();
                }
                return;
            }
            case 6:
                f.playButton.setEnabled(true);
                return;
            case 7:
                f.startPlayback();
                return;
            case 8:
                f.audioPlayer.addCallback(f);
                // Posted, so that with sources already loaded the button is enabled after
                // onCreateView has wired it.
                App.instance.getMainHandler().post(new PolyrhythmsRunnable(f, 6));
                f.startPlayback();
                return;
            case 9:
                f.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                return;
            case 10:
                f.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                return;
            // 11: the background queue runs its tasks in order, so the save posted on pause is
            // done by now and has cleared the lock.
            default:
                App.postToMain(new PolyrhythmsRunnable(f, 3));
                return;
        }
    }
}
