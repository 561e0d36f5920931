package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.fragments.CalibrateFragment;
import com.zalberio.completetrainerapps.fragments.FreePracticeFragment;
import com.zalberio.completetrainerapps.fragments.PolyrhythmEditFragment;
import com.zalberio.completetrainerapps.fragments.PolyrhythmsFragment;
import com.zalberio.completetrainerapps.fragments.StaffEditFragment;
import com.zalberio.completetrainerapps.fragments.customdrills.FixedQuestionsFragment;
import com.zalberio.completetrainerapps.fragments.customdrills.RhythmElementsFragment;
import com.zalberio.completetrainerapps.fragments.drills.RhythmDictationsFragment;
import com.zalberio.completetrainerapps.fragments.drills.RhythmImitationFragment;
import com.zalberio.completetrainerapps.fragments.drills.RhythmReadingFragment;

import java.util.ArrayList;

/**
 * Touch listener of the screens, chosen by kind. Only the finger going down counts.
 *
 * kind:
 *   0 — CalibrateFragment tap pad
 *   2 — FixedQuestionsFragment staff, 4 — PolyrhythmEditFragment staff, 6 — RhythmDictationsFragment
 *       staff, 7 — RhythmElementsFragment staff, 10 — StaffEditFragment staff: the input helper
 *       moves its cursor to the touched note
 *   3 — FreePracticeFragment tap tempo, 5 — PolyrhythmsFragment tap tempo
 *   8 — RhythmImitationFragment tap pad
 *   9 — RhythmReadingFragment tap pads (tap_input2 feeds the second voice of two-voice drills)
 */
public final class TouchListener implements View.OnTouchListener {
    /**
     * Tap tempo forgets earlier taps once a pause is longer than this (2 s, the interval of 30 bpm).
     */
    public static final long TAP_TEMPO_TIMEOUT = 2000000000L;

    public final int kind;
    public final Object fragment;
    /**
     * Times of the recent tap-tempo taps, oldest first; kinds 3 and 5 only.
     */
    public final ArrayList<Long> tapTimes = new ArrayList<>();

    public TouchListener(int kind, Object fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        // The event's age is taken off so the tap is timed when the finger touched the screen,
        // on the System.nanoTime() base the drills and the audio engine use.
        long tapTime = System.nanoTime() - AppHelper.getEventLatencyNanos(event);
        switch (kind) {
            case 0:
                ((CalibrateFragment) fragment).recordTap(tapTime);
                // Not consuming the event lets the button show its pressed state.
                return false;
            case 2:
                return ((FixedQuestionsFragment) fragment).editionOverlay.handleTouch(event);
            case 3: {
                int tempo = tapTempo(tapTime);
                if (tempo > 0) {
                    FreePracticeFragment f = (FreePracticeFragment) fragment;
                    // The seek bar's listener shows the tempo and stores it in the configuration.
                    f.tempoSeekBar.setProgress(tempo - 30);
                    f.reloadAndRefresh();
                }
                return false;
            }
            case 4:
                return ((PolyrhythmEditFragment) fragment).inputController.handleTouch(event);
            case 5: {
                int tempo = tapTempo(tapTime);
                if (tempo > 0) {
                    PolyrhythmsFragment f = (PolyrhythmsFragment) fragment;
                    f.tempoSeekBar.setProgress(tempo - 30);
                    f.onRhythmChanged();
                }
                return false;
            }
            case 6:
                return ((RhythmDictationsFragment) fragment).rhythmController.handleTouch(event);
            case 7:
                return ((RhythmElementsFragment) fragment).rhythmInputHelper.handleTouch(event);
            case 8:
                ((RhythmImitationFragment) fragment).onTap(0, tapTime);
                return false;
            case 9: {
                RhythmReadingFragment f = (RhythmReadingFragment) fragment;
                f.recordTap(f.isTwoVoice() && view.getId() == R.id.tap_input2, tapTime - f.startTimeNanos);
                return false;
            }
            // 10 and any other kind: the staff editor.
            default:
                return ((StaffEditFragment) fragment).inputController.handleTouch(event);
        }
    }

    /**
     * Adds a tap and returns the tempo of the taps so far, from the average interval between
     * them, clamped to 30..300. Taps 500 ms apart give 120. Returns 0 while there is only one tap.
     */
    public final int tapTempo(long tapTime) {
        if (!tapTimes.isEmpty() && tapTime - tapTimes.get(tapTimes.size() - 1) > TAP_TEMPO_TIMEOUT) {
            tapTimes.clear();
        }
        tapTimes.add(tapTime);
        // The last 8 taps are enough to follow a tempo that changes.
        if (tapTimes.size() > 8) {
            tapTimes.remove(0);
        }
        if (tapTimes.size() < 2) {
            return 0;
        }
        long averageInterval = (tapTimes.get(tapTimes.size() - 1) - tapTimes.get(0)) / (tapTimes.size() - 1);
        if (averageInterval <= 0) {
            return 0;
        }
        int tempo = Math.round(60000000000f / averageInterval);
        return Math.max(30, Math.min(300, tempo));
    }
}
