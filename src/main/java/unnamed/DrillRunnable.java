package unnamed;

import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.fragments.drills.RhythmDictationsFragment;
import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.Fraction;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import java.util.ArrayList;

/**
 * Steps of a dictation drill, chosen by kind.
 *
 * kind:
 *   0 — the staff view has been measured: the renderer is built and the staffs drawn
 *   1 — the audio engine is ready: its events come to the drill, and the buttons follow
 *   2 — the wrong-answer feedback is laid out: the right answer is drawn in it and it fades in
 *   3 — (background) the next question is generated, then set up and played (kind 4, main thread)
 *   5 — the engine is ready again: the user's answer is played
 *   8 — the drill is over: the results screen opens
 *   9 — after a restored arcade question: the time-limit bar runs on from where it was
 */
public final class DrillRunnable implements Runnable {
    public final RhythmDictationsFragment fragment;
    public final int kind;

    public DrillRunnable(RhythmDictationsFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void run() {
        RhythmDictationsFragment f = fragment;
        switch (kind) {
            case 0:
                if (!f.isAdded()) {
                    return;
                }
                // Before the first layout the width is 0; the step is tried again after it.
                if (f.staffView.getWidthMinusPadding() <= 0) {
                    f.rootView.post(this);
                    return;
                }
                f.staffRenderer = new StaffRenderer(f.activity, f.progressState, f.isSecondaryInstrumentEnabled());
                f.staffRenderer.onSizeChanged(f.staffView.getWidthMinusPadding(), f.staffView.getHeightMinusPadding());
                f.rhythmController.attach(f.userStaff, f.staffRenderer, f.staffView, f.inputCursor);
                if (f.userStaff != null) {
                    f.staffRenderer.renderToView(f.userStaff, f.staffView);
                }
                if (f.wrongAnswerFeedbackIsVisible) {
                    f.staffRenderer.renderToView(f.questionStaff, f.correctAnswerStaffView);
                }
                f.updateUi();
                return;
            case 1:
                f.audioPlayer.addCallback(f);
                f.activity.runOnUiThread(() -> {
                    if (f.isAdded()) {
                        f.showHelperIfNeeded();
                        f.updateUi();
                    }
                });
                return;
            case 2:
                if (!f.isAdded()) {
                    return;
                }
                if (f.staffRenderer != null) {
                    f.staffRenderer.renderToView(f.questionStaff, f.correctAnswerStaffView);
                }
                f.fadeInGroup(f.wrongAnswerFeedback);
                return;
            case 3:
                generateQuestion(f);
                App.postToMain(new DrillRunnable(f, 4));
                return;
            case 4:
                startQuestion(f);
                return;
            case 5:
                f.prepareUserAudio();
                return;
            case 8:
                f.showResults();
                return;
            default:
                if (f.isAdded()) {
                    f.updateCompletionCountdown(f.questionStartTime, f.getTimeLimitDeadline());
                }
                return;
        }
    }

    /**
     * The previous question is kept to avoid asking the same one twice in a row: the generator is
     * asked again until the question differs, unless the drill fixes this question. A null
     * question means the drill's configuration cannot produce one.
     */
    public static void generateQuestion(RhythmDictationsFragment f) {
        boolean twoInstruments = f.isSecondaryInstrumentEnabled();
        if (f.questionStaff == null) {
            f.questionStaff = new BarTimeline(twoInstruments);
        }
        if (f.previousStaff == null) {
            f.previousStaff = new BarTimeline(twoInstruments);
        } else {
            // The two staffs swap, so previousStaff holds the last question and the older object
            // is handed back to the generator.
            BarTimeline staff = f.questionStaff;
            f.questionStaff = f.previousStaff;
            f.previousStaff = staff;
        }
        int nextQuestion = f.drillStats.numberOfQuestions + 1;
        while (true) {
            f.questionStaff = Toaster.generateStaff(f.drillType, f.drillConfig, nextQuestion, f.questionStaff, null, true, 0);
            if (f.questionStaff == null || f.drillConfig.isFixed(nextQuestion) || !f.previousStaff.equals(f.questionStaff)) {
                break;
            }
        }
    }

    /**
     * The user's staff gets the question's bars and staff flags, each beat holding a blank note of
     * that beat's length; an answer still holding one of them is incomplete. Then the question
     * plays.
     */
    public static void startQuestion(RhythmDictationsFragment f) {
        if (!f.isAdded()) {
            return;
        }
        if (f.questionStaff == null) {
            f.showInvalidConfigError();
            return;
        }
        if (f.userStaff == null) {
            f.userStaff = new BarTimeline(f.isSecondaryInstrumentEnabled());
        }
        // The user's staff takes the question staff's flags (its fallout note among them), so that
        // a right answer times alike.
        f.userStaff.visible = f.questionStaff.visible;
        f.userStaff.plain = f.questionStaff.plain;
        f.userStaff.endsTied = f.questionStaff.endsTied;
        f.userStaff.hasFalloutNote = f.questionStaff.hasFalloutNote;
        f.userStaff.timeSignatureOverride = f.questionStaff.timeSignatureOverride;
        int barCount = f.questionStaff.bars.size();
        if (f.userStaff.bars == null) {
            f.userStaff.bars = new ArrayList();
        }
        while (f.userStaff.bars.size() < barCount) {
            f.userStaff.bars.add(new Bar());
        }
        if (f.userStaff.bars.size() > barCount) {
            f.userStaff.bars.subList(barCount, f.userStaff.bars.size()).clear();
        }
        Fraction beat = new Fraction(0, 1);
        for (int i = 0; i < barCount; i++) {
            Bar bar = (Bar) f.userStaff.bars.get(i);
            bar.clear();
            bar.configureFromModel((Bar) f.questionStaff.bars.get(i));
            TimeSignature timeSignature = bar.getTimeSignature();
            for (int b = 1; b <= timeSignature.getNumberOfBeats(); b++) {
                Fraction.clone(timeSignature.getBeat(b), beat);
                bar.add(NoteValue.get(beat, 3));
            }
        }
        f.userStaff.rebuildCaches();
        f.status = 20;
        if (f.staffRenderer != null) {
            f.staffRenderer.renderToView(f.userStaff, f.staffView);
        }
        f.rhythmController.setStaff(f.userStaff, true);
        f.updateUi();
        f.prepareQuestionAudio(false);
    }
}
