/*
 * Runs one of several UI updates on the object in target, picking the branch by kind and casting
 * argument to that branch's input type. The three drill-fragment branches take an AudioSession and
 * use its startTime as the time origin: they shift staff timecodes onto it, point staff cursors at
 * the beats, then refresh the fragment. The wheel branch registers each wheel button with a
 * TouchDelegateBuilder before installing it. The default branch lays out a wizard staff page once
 * its staff view has a width. Nothing is checked when the runnable is built, so a target or
 * argument of the wrong type throws ClassCastException only inside run.
 */
package unnamed;

import android.graphics.Typeface;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.fragments.drills.RhythmDictationsFragment;
import com.zalberio.completetrainerapps.fragments.drills.RhythmImitationFragment;
import com.zalberio.completetrainerapps.fragments.drills.RhythmReadingFragment;
import com.zalberio.completetrainerapps.widget.StaffView;
import com.zalberio.musictheory.Bar;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.concurrent.CountDownLatch;

public final class ChangeRunnable implements Runnable {
    /**
     * Input for the chosen branch: an AudioSession for kinds 5 to 7, a TouchDelegateBuilder for
     * kind 11, and a ViewGroup for the default branch.
     */
    public final Object argument;
    public final int kind;
    /**
     * Object the chosen branch updates; its required type depends on kind in the same way as
     * argument.
     */
    public final Object target;

    public ChangeRunnable(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object argument = this.argument;
        Object target = this.target;
        // Kinds 5, 6, 7 and 11 have their own cases; the library kinds 0-4 and 8-10 are in
        // ChangeRunnable.lib.java. Any other value, negative ones included, takes the default
        // wizard staff branch.
        switch (this.kind) {
            case 5:
                RhythmDictationsFragment rhythmDictationsFragment = (RhythmDictationsFragment) target;
                AudioSession audioSession = (AudioSession) argument;
                // Only status 40 moves the cursors; under any other status the branch goes
                // straight to updateUi.
                if (rhythmDictationsFragment.status == 40) {
                    // getVisibility() == 0 is View.VISIBLE. In that case, or while the user staff
                    // is pending, the user's staff drives the main cursor and the answer view is
                    // cleared with (null, 0). Otherwise the question staff drives the answer view
                    // and the main view is cleared.
                    if (rhythmDictationsFragment.userStaffPending ||
                            rhythmDictationsFragment.correctAnswerFeedback.getVisibility() == 0) {
                        rhythmDictationsFragment.userStaff.shiftTimecodes(audioSession.startTime);
                        rhythmDictationsFragment.staffView.updateCursor(
                                rhythmDictationsFragment.userStaff.beats,
                                AudioLatency.getLatency(rhythmDictationsFragment.audioPlayer));
                        rhythmDictationsFragment.correctAnswerStaffView.updateCursor(null, 0L);
                    } else {
                        rhythmDictationsFragment.questionStaff.shiftTimecodes(
                                audioSession.startTime);
                        rhythmDictationsFragment.correctAnswerStaffView.updateCursor(
                                rhythmDictationsFragment.questionStaff.beats,
                                AudioLatency.getLatency(rhythmDictationsFragment.audioPlayer));
                        rhythmDictationsFragment.staffView.updateCursor(null, 0L);
                    }
                }
                // Runs whatever the status, so the screen is refreshed even when no cursor moved.
                rhythmDictationsFragment.updateUi();
                return;
            case 6:
                RhythmImitationFragment rhythmImitationFragment = (RhythmImitationFragment) target;
                // The session start is the origin for every time computed below.
                long position = ((AudioSession) argument).startTime;
                rhythmImitationFragment.staff.shiftTimecodes(position);
                rhythmImitationFragment.staffView.updateCursor(rhythmImitationFragment.staff.beats,
                                                               AudioLatency.getLatency(rhythmImitationFragment.audioPlayer));
                BarTimeline barTimeline = rhythmImitationFragment.staff;
                ArrayList arrayList = rhythmImitationFragment.barTimeList;
                boolean swingEighths = rhythmImitationFragment.drillConfig.swingEighths;
                // Both lists are emptied before addTimecodes fills them, so they hold only times
                // for this session. The two calls differ only in the fourth argument.
                arrayList.clear();
                barTimeline.addTimecodes(arrayList, null, position, false, swingEighths, false);
                BarTimeline barTimeline2 = rhythmImitationFragment.staff;
                ArrayList arrayList2 = rhythmImitationFragment.expectedNoteTimes;
                boolean swingEighths2 = rhythmImitationFragment.drillConfig.swingEighths;
                arrayList2.clear();
                barTimeline2.addTimecodes(arrayList2, null, position, true, swingEighths2, false);
                // With no expected notes the drill is reported invalid and the branch stops before
                // updateUi. This check also keeps the get(0) below from failing on an empty list.
                if (rhythmImitationFragment.expectedNoteTimes.isEmpty()) {
                    rhythmImitationFragment.reportInvalidDrill();
                    return;
                }
                // End of the staff on the session clock. For example, position 1000 and staff
                // duration 8000 give 9000, which is stored in all three fields.
                long duration2 = rhythmImitationFragment.staff.getDuration() + position;
                rhythmImitationFragment.questionStartTime = duration2;
                rhythmImitationFragment.scheduledDuration = duration2;
                rhythmImitationFragment.previousQuestionEnd = duration2;
                rhythmImitationFragment.questionDuration = position;
                rhythmImitationFragment.autoFallout = false;
                // The gap runs from the first expected note to the end of the first bar. For
                // example, position 0, first bar 2000000000 and first note 1800000000 give a gap
                // of 200000000. That is below both 1800000000 and 600000000, so autoFallout
                // becomes true.
                long duration3 = position + ((Bar) rhythmImitationFragment.staff.bars.get(0)).getDuration();
                long longValue = ((Long) rhythmImitationFragment.expectedNoteTimes.get(0)).longValue();
                long gap = duration3 - longValue;
                if (gap < longValue - position && gap < 600000000L) {
                    rhythmImitationFragment.autoFallout = true;
                    DebugLogger.log("Staff is a problematic staff");
                }
                rhythmImitationFragment.updateUi();
                return;
            case 7:
                RhythmReadingFragment rhythmReadingFragment = (RhythmReadingFragment) target;
                AudioSession audioSession2 = (AudioSession) argument;
                BarTimeline bar = rhythmReadingFragment.getBar(1);
                // Fails here with NullPointerException if bar 1 is missing, before bars.get(0) is
                // reached.
                Objects.requireNonNull(bar);
                Bar bar2 = (Bar) bar.bars.get(0);
                rhythmReadingFragment.beatOffsets = bar2.getBeatTimecodes(audioSession2.startTime);
                // A short count-in needs the app flag and more than two beats in the bar, so that
                // a beat at index 2 exists.
                if (rhythmReadingFragment.app.appInfo.shortCountIn
                        && bar2.getTimeSignature().getNumberOfBeats() > 2) {
                    // Shortens the count-in to its last two beats, moved back by the span of the
                    // first two beat intervals. For four beats at 0, 500, 1000 and 1500, the span
                    // is 1000. The loop keeps 1000 and 1500, and the subtraction makes them 0 and
                    // 500.
                    long longValue2 = ((Long) StringUtils.getItem(rhythmReadingFragment.beatOffsets,
                                                              2)).longValue() -
                            ((Long) rhythmReadingFragment.beatOffsets.get(0)).longValue();
                    // A do-while always removes at least once; with three or more beats the size
                    // is never below 3 on entry.
                    do {
                        rhythmReadingFragment.beatOffsets.remove(0);
                    } while (rhythmReadingFragment.beatOffsets.size() > 2);
                    ArrayList arrayList3 = rhythmReadingFragment.beatOffsets;
                    arrayList3.set(0, (Long) arrayList3.get(0) - longValue2);
                    ArrayList arrayList4 = rhythmReadingFragment.beatOffsets;
                    arrayList4.set(1, (Long) arrayList4.get(1) - longValue2);
                }
                // The reading start stays the unshifted session start even when the count-in
                // offsets were moved back.
                rhythmReadingFragment.readingStartTime = audioSession2.startTime;
                // Bars 1 and 2 are prepared first, then the completion view is updated after both.
                rhythmReadingFragment.prepareBar(1);
                rhythmReadingFragment.prepareBar(2);
                rhythmReadingFragment.updateCompletionView();
                return;
            case 11:
                WheelLayout wheelLayout = (WheelLayout) target;
                TouchDelegateBuilder touchDelegateBuilder = (TouchDelegateBuilder) argument;
                ArrayList secondaryButtons = wheelLayout.secondaryButtons;
                ArrayList mainButtons = wheelLayout.mainButtons;
                // Main buttons go in first, then secondary ones, then any extra main-wheel lists,
                // each with the same centerOffset. A null extra list is skipped.
                for (int i = 0; i < mainButtons.size(); i++) {
                    touchDelegateBuilder.addView((View) mainButtons.get(i),
                            wheelLayout.centerOffset);
                }
                for (int i = 0; i < secondaryButtons.size(); i++) {
                    touchDelegateBuilder.addView((View) secondaryButtons.get(i),
                            wheelLayout.centerOffset);
                }
                List<List<View>> additionalMainWheelButtonLists = wheelLayout
                        .getAdditionalMainWheelButtonLists();
                if (additionalMainWheelButtonLists != null) {
                    for (List<View> list : additionalMainWheelButtonLists) {
                        for (int i = 0; i < list.size(); i++) {
                            touchDelegateBuilder.addView(list.get(i), wheelLayout.centerOffset);
                        }
                    }
                }
                // The delegate is installed only after every button has been added to the builder.
                wheelLayout.setTouchDelegate(touchDelegateBuilder);
                return;
            default:
                WizardStaffPage wizardStaffPage = (WizardStaffPage) target;
                View parentView = (ViewGroup) argument;
                StaffView staffView = (StaffView) parentView.findViewById(R.id.wizard_staff_view);
                // A width of 0 means the staff view has not been laid out yet. In that case this
                // run does nothing at all, and onContentCreated is not called.
                if (staffView.getWidth() != 0) {
                    if (wizardStaffPage.isWizardDrillPage()) {
                        // On wizard drill pages the staff is raised by 20% of its height minus
                        // padding.
                        staffView.setTranslationY(-(staffView.getHeightMinusPadding() * 0.2f));
                    }
                    wizardStaffPage.onContentCreated(parentView);
                    return;
                }
                return;
        }
    }
}
