/*
 * Provides static helpers for three jobs: showing styled snackbar messages on the current
 * activity, generating random rhythm bars and staves for drills, and turning locally cached
 * progress into four cloud save slots and merging downloaded slots back. Staff generation runs
 * generateStaff, which calls generateBar once per bar (twice per step for two-voice staves), and
 * generateBar calls applyTempo. All random choices come from the one Random held in AppHelper's
 * payload. The cloud code shares App cache keys such as dataUID_SlotN, mustReset_* and
 * lastResetUID_*. buildCloudData reads them, commitSlotData stores the uids from an object shaped
 * like its output, and mergeSlotData compares incoming slots against them. A few small platform
 * utilities (process name, parcel and editor-info helpers) sit alongside.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.StrictMode;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.zalberio.completerhythmtrainer.CRTActivity;
import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.drill.DrillConfig;
import com.zalberio.completetrainerapps.drill.DrillRhythmElement;
import com.zalberio.completetrainerapps.drill.DrillTimeSignature;
import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.BarUtils;
import com.zalberio.musictheory.Cursor;
import com.zalberio.musictheory.Fraction;
import com.zalberio.musictheory.MixedMeterHelper;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.RhythmElement;
import com.zalberio.musictheory.Tie;
import com.zalberio.musictheory.TimeSignature;
import com.zalberio.musictheory.Tuplet;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.CutCornerTreatment;
import com.google.android.material.shape.RoundedCornerTreatment;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members; it is declared abstract and keeps no instance state.
 */
public abstract class Toaster {
    /**
     * Cache filled by getProcessName; while it is null, each call tries the lookup again, so a
     * failed read is retried on the next call.
     */
    public static String processName;
    /**
     * Process id cached by getProcessName on the path for API levels below 28; 0 means it has not
     * been read yet.
     */
    public static int pid;
    public static Boolean cachedFlag;
    /**
     * Shared zero-length array, so callers that need an empty String[] can reuse this one
     * instance.
     */
    public static final String[] EMPTY_STRINGS = new String[0];

    /**
     * Type 1 selects a cut corner; every other value, including 0 and negatives, falls back to a
     * rounded corner.
     */
    public static CornerTreatment createTreatment(int type) {
        if (type == 1) {
            return new CutCornerTreatment();
        }
        return new RoundedCornerTreatment();
    }

    /**
     * Passing 0 as the action id means no action button, because showSnackbarResources only
     * resolves action ids greater than 0.
     */
    public static void showMessage(int stringResourceId) {
        showSnackbarResources(stringResourceId, 0, null);
    }

    /**
     * Same behaviour as showMessage; both end in showSnackbarResources with no action.
     */
    public static void showResource(int stringResourceId) {
        showMessage(stringResourceId);
    }

    /**
     * Shows literal text rather than a resource string; there is never an action button.
     */
    public static void showText(String message) {
        showSnackbarText(message);
    }

    /**
     * Resolves the strings through the current activity's resources and shows the snackbar on that
     * activity's fragment_container view. When no activity is current, when findViewById throws,
     * or when the container is absent, it returns without showing anything and without logging, so
     * messages sent while screens change are dropped.
     */
    public static void showSnackbarResources(int stringResourceId, int actionStringResourceId, final View.OnClickListener clickListener) {
        // The activity reference is read once into a local so the null check and every later use
        // see the same object, even if the current activity changes meanwhile.
        CRTActivity appActivity = App.instance.currentActivity;

        if(appActivity != null) {
            View containerViewObj;

            try {
                containerViewObj = appActivity.findViewById(R.id.fragment_container);
            } catch(Exception e) {
                return;
            }

            if(containerViewObj == null) {
                return;
            }

            Resources res = appActivity.getResources();

            // The action label is looked up only for ids above 0. With a null label,
            // showSnackbarOnView adds no action, so clickListener is ignored in that case.
            showSnackbarOnView(appActivity, containerViewObj, res.getString(stringResourceId), actionStringResourceId > 0 ? res.getString(actionStringResourceId) : null, clickListener);
        }
    }

    /**
     * The search walks up from view. The first CoordinatorLayout wins. The android.R.id.content
     * frame stops the walk. Any other FrameLayout becomes the fallback, and a higher one replaces
     * a lower one. Snackbar.make does that search.
     */
    public static void showSnackbarOnView(Activity activity, View view, String message, String actionTitle, View.OnClickListener clickListener) {
        Snackbar snackbar;
        try {
            // Snackbar.make throws IllegalArgumentException when the walk up from view finds no
            // usable parent; that case is logged and nothing is shown.
            snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        } catch (IllegalArgumentException e) {
            Logger2.error("No suitable parent found from the given view. Please provide a valid view.");
            return;
        }

        // TextUtils.isEmpty treats null and the empty string alike, so either one leaves the
        // snackbar without an action button even when a listener is passed.
        if (!TextUtils.isEmpty(actionTitle)) {
            snackbar.setAction(actionTitle, clickListener);
        }
        final ViewGroup snackbarLayout = (ViewGroup) snackbar.getView();
        // Replaces the library's default background with the app drawable before the colours and
        // margins below are applied.
        snackbarLayout.setBackgroundResource(R.drawable.snack_background);

        // A colour of 0 is treated as "not set": the text keeps the library's default colour
        // instead of being made fully transparent.
        int snackbarTextColor = ResourceUtils.getThemeColor(R.attr.App_SnackBarTextColor, activity);
        if(snackbarTextColor != 0) {
            ((TextView) snackbarLayout.findViewById(R.id.snackbar_text)).setTextColor(snackbarTextColor);
        }

        // The action button is reached through the first child of the snackbar view, cast to
        // SnackbarContentLayout, so this line depends on the library keeping that layout
        // structure. A colour of 0 again leaves the default in place.
        int snackbarActionColor = ResourceUtils.getThemeColor(R.attr.App_SnackBarActionColor, activity);
        if(snackbarActionColor != 0) {
            ((SnackbarContentLayout) snackbarLayout.getChildAt(0)).getActionView().setTextColor(snackbarActionColor);
        }

        // The layout params are cast to FrameLayout.LayoutParams and given the same 8dp margin on
        // every side, so the bar stands off all screen edges. setLayoutParams is called again so
        // the changed margins take effect.
        final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) snackbarLayout.getLayoutParams();
        int margin = ResourceUtils.dpToPx(8.0F, activity);
        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;
        layoutParams.topMargin = margin;
        layoutParams.bottomMargin = margin;
        snackbarLayout.setLayoutParams(layoutParams);

        // Adds 8dp of horizontal padding inside the bar and sets vertical padding to 0.
        snackbarLayout.setPadding(ResourceUtils.dpToPx(8.0F, activity), 0, ResourceUtils.dpToPx(8.0F, activity), 0);

        snackbar.show();
    }

    /**
     * Uses the same guards as showSnackbarResources: no current activity, a throwing lookup or a
     * missing fragment_container all end the call silently.
     */
    public static void showSnackbarText(String message) {
        CRTActivity appActivity = App.instance.currentActivity;

        if(appActivity != null) {
            View containerViewObj;

            try {
                containerViewObj = appActivity.findViewById(R.id.fragment_container);
            } catch(Exception e) {
                return;
            }

            if(containerViewObj == null) {
                return;
            }

            showSnackbarOnView(appActivity, containerViewObj, message, null, null);
        }
    }

    /*
        DrillStaffGenerator
     */

    public static int generateBar(DrillConfig config, int question, Bar bar, Bar previousBar, int barIndexInTheWholeStaff, BarTimeline previousStaff, TimeSignature forcedTimeSignature) {
        // Fills bar with randomly drawn rhythm elements until its beats are complete, backtracking
        // one position whenever every element has failed at a spot. It returns -1 when the config
        // cannot yield a bar, -2 when the finished bar is rejected for its content, 1 when it
        // holds a mandatory element (or a tie, if a mandatory tie exists), and 0 otherwise.
        // Clearing first lets callers reuse one Bar object across repeated attempts.
        bar.clear();
        // Drops any mixed-meter helper left by an earlier attempt on this same Bar object; a
        // helper is only set again below if this attempt changes meter.
        bar.setMixedMeterHelper(null);

        // Every draw in this method uses the shared Random from AppHelper's payload, so generation
        // follows one sequence across bars and staves.
        Random random = (Random) AppHelper.getInstance().payload;

        if((config.timeSignatures == null) || config.timeSignatures.isEmpty()) {
            DebugLogger.log("DrillStaffGenerator: no available time signature!");
            return -1;
        }

        // A null previous bar (the first bar of a drill) means no meter change can occur, so no
        // mixed-meter helper is ever attached to that bar.
        TimeSignature previousTimeSignature = previousBar == null ? null : previousBar.getTimeSignature();

        TimeSignature timeSignature;
        boolean timeSignatureOK;
        int pass = 0;
        // Each attempt picks a time signature: the forced one when given, otherwise one drawn
        // uniformly from the config's list. The bar is assigned that signature before it is
        // tested.
        do {
            if(forcedTimeSignature != null) {
                timeSignature = forcedTimeSignature;
            } else {
                timeSignature = config.timeSignatures.get(random.nextInt(config.timeSignatures.size())).timeSignature;
            }

            bar.setTimeSignature(timeSignature);

            // A signature not yet unlocked at this question number fails the attempt at once,
            // without computing a tempo. When that signature is the forced one, every attempt
            // fails the same way and the method ends with -1.
            if(question < config.getTimeSignatureStartingQuestion(timeSignature)) {
                timeSignatureOK = false;
            } else {
                // The helper work below runs only on a real meter change. Repeating the previous
                // signature skips it, so the bar keeps no helper.
                if((previousTimeSignature != null) && !previousTimeSignature.equals(timeSignature)) {
                    int mixedMetersType = config.mixedMetersType;
                    // Mode 3 resolves to mode 2 or mode 1 with equal chance for this bar, using
                    // one draw from the shared Random.
                    if(mixedMetersType == 3) {
                        if(random.nextInt(2) == 0) {
                            mixedMetersType = 2;
                        } else {
                            mixedMetersType = 1;
                        }
                    }

                    // The equal-beat helper is attached only when its two note values differ; if
                    // both sides would show the same note value, the bar gets no helper.
                    if(mixedMetersType == 2) {
                        MixedMeterHelper mixedMeterHelper  = MixedMeterHelper.getEqualBeatHelper(previousTimeSignature, timeSignature);
                        if(!mixedMeterHelper.getFirstNoteValue().equals(mixedMeterHelper.getSecondNoteValue())) {
                            bar.setMixedMeterHelper(mixedMeterHelper);
                        }
                    } else {
                        // For every mode other than 2, a helper appears only when the config asks
                        // for helpers and the denominators differ. For example, 4/4 followed by
                        // 6/8 gets one, while 3/4 followed by 4/4 does not.
                        if(config.alwaysDisplayMixedMeterHelpers) {
                            if(previousTimeSignature.getDenominator() != timeSignature.getDenominator()) {
                                bar.setMixedMeterHelper(MixedMeterHelper.getEqualNoteDurationHelper(previousTimeSignature, timeSignature));
                            }
                        }
                    }
                }

                // The tempo is set here, inside the attempt, because the acceptance test on the
                // next line reads bar.getTempo().
                applyTempo(config, bar, previousBar);

                // This reads config.mixedMetersType, not the value drawn above. Only a mode-3
                // config with more than one time signature rejects a bar whose tempo exceeds
                // config.maxTempo; any other config accepts the first unlocked signature.
                timeSignatureOK = ((config.mixedMetersType != 3) || (config.timeSignatures.size() <= 1) || (bar.getTempo() <= config.maxTempo));
            }

            pass++;
        }
        while(!timeSignatureOK && (pass <= 20));

        // The loop stops once pass passes 20, so at most 21 attempts are made; reaching that limit
        // is reported as a config problem with -1.
        if(pass > 20) {
            DebugLogger.log("DrillStaffGenerator: MAXIMUM_TIME_SIGNATURE_PASSES time signature passes. Drill config problem.");
            return -1;
        }

        // The time signature is displayed according to the previous bar; a bar at index 1 (the
        // first of its staff) passes true.
        BarUtils.setDisplayTimeSignature(bar, previousBar, barIndexInTheWholeStaff == 1);

        // These elements and their total weight drive both getRandomRhythmElement and the tie
        // probability computed below.
        List<DrillRhythmElement> availableElements = config.getRhythmElements(timeSignature);
        int totalWeight = config.getTotalWeight(timeSignature);

        if((availableElements == null) || availableElements.isEmpty()) {
            DebugLogger.log("DrillStaffGenerator: no available element for time signature: " + timeSignature);
            return -1;
        }

        // Elements placed so far, in order
        ArrayList<DrillRhythmElement> randomRhythmElements = new ArrayList<>();
        // Elements already tried at each position
        SparseArray<ArrayList<DrillRhythmElement>> randomRhythmElementsTesteds = new SparseArray<>();

        // This sums the weights of tie elements already unlocked at this question and is compared
        // with a draw below totalWeight. For example, with totalWeight 10 and one unlocked tie of
        // weight 2, nextInt(10) < 2 holds 2 times in 10.
        int passesForTies = 0;
        // Counts the non-tie elements. Once this many distinct elements have been tried at one
        // position, that position is exhausted and the loop steps back.
        int notesFormingSingleEntityAllowed = 0;
        boolean tiesGenerationAllowed = false;
        // This flag only notes a tie marked mandatory. Non-tie mandatory elements are detected
        // after the loop by scanning randomRhythmElements.
        boolean mandatoryElementFound = false;

        for(DrillRhythmElement drillRhythmElement : availableElements) {
            if(drillRhythmElement.rhythmElement.isATie()) {
                if(drillRhythmElement.mandatory) {
                    mandatoryElementFound = true;
                }

                if(question >= drillRhythmElement.startingQuestion) {
                    passesForTies += drillRhythmElement.weight;
                }

                tiesGenerationAllowed = true;
            } else {
                notesFormingSingleEntityAllowed++;
            }
        }

        int beatCount = timeSignature.getNumberOfBeats();
        // Scratch fraction reused for every length computed below; its value is only meaningful
        // right after the line that sets it.
        Fraction testFraction = new Fraction(0, 1);

        // currentCursor marks the end of the elements placed so far. nextCursor is a trial copy
        // that is moved forward to test a candidate before anything is committed.
        Cursor currentCursor = new Cursor(timeSignature);
        // Created once, rather than re-instantiating a new one at every cursor test
        Cursor nextCursor = new Cursor(timeSignature);

        // Already filled portion of the current tuplet
        Fraction totalTupletFractionConsumed = new Fraction(0, 1);
        // Fraction that is still available for the current tuplet
        Fraction totalTupletFractionAvailable = new Fraction(0, 1);
        // Total fraction of the current tuplet
        Fraction totalTupletFractionTotal = new Fraction(0, 1);

        // Opens the bar with a tie from the previous bar by random chance, using the tie
        // probability above. This requires that tie elements exist in the config and that the
        // previous bar ends on a sounding note rather than a rest.
        if(
            (previousBar != null) &&
            tiesGenerationAllowed &&
            (random.nextInt(totalWeight) < passesForTies) &&
            previousBar.getLastNoteValue().isNote()
        ) {
            // The tie is added to the previous bar only if it is not already there. When this is
            // the staff's first bar, the previous bar lives in previousStaff, whose caches must
            // then be rebuilt.
            if(!previousBar.isEndingWithATie()) {
                previousBar.add(Tie.TIE);

                if(barIndexInTheWholeStaff == 1 && previousStaff != null) {
                    previousStaff.rebuildCaches();
                }
            }

            bar.add(Tie.TIE);
        }
        else if((previousBar != null) && (previousBar.isEndingWithATie())) {
            previousBar.removeEndingTie();

            if(barIndexInTheWholeStaff == 1 && previousStaff != null) {
                previousStaff.rebuildCaches();
            }
        }

        // Currently checked tuplet
        Tuplet currentTuplet = null;
        // Set when a tie has been added to the previous bar by this generation
        boolean previousBarTieAdded = false;

        // Each pass either steps back by one placed element or tests one newly drawn element at
        // the current position, until the cursor has completed all beats of the bar.
        while(currentCursor.completedBeats < beatCount) {
            int n = randomRhythmElements.size();
            // Tried elements are kept per position n, the number of elements placed so far, so a
            // failure at one spot does not block the same element elsewhere in the bar.
            ArrayList<DrillRhythmElement> randomRhythmElementsTested = randomRhythmElementsTesteds.get(n);
            if(randomRhythmElementsTested == null) {
                randomRhythmElementsTested = new ArrayList<>();
                randomRhythmElementsTesteds.put(n, randomRhythmElementsTested);
            }

            // Exhausted at position 0 means no bar can be built at all, because there is nothing
            // left to step back from.
            if(randomRhythmElementsTested.size() >= notesFormingSingleEntityAllowed) {
                if(n == 0) {
                    DebugLogger.log("DrillStaffGenerator: all elements have been tested at place 0. We can't generate a bar with this drill config.");
                    return -1;
                }

                // All the possible rhythm elements have been tested at this position: step back
                RhythmElement rhythmElement2 = ((DrillRhythmElement) StringUtils.getFromEnd(randomRhythmElements, 1)).rhythmElement;
                // The popped element is removed item by item from the end of the bar, starting
                // from the number of items it added.
                int deltaOffset = rhythmElement2.getElements().size();

                // A tie drawn randomly after the element is not part of it and is removed first.
                // If the element's own trailing tie was already dropped when a following equal
                // value was accepted, one fewer item remains on the bar.
                boolean barEndsWithTie = bar.isEndingWithATie();
                boolean elementEndsWithTie = rhythmElement2.isEndingWithATie();

                if(barEndsWithTie && !elementEndsWithTie) {
                    bar.removeEndingTie();
                }

                if(elementEndsWithTie && !barEndsWithTie) {
                    deltaOffset--;
                }

                for(int i = 0; i < deltaOffset; i++) {
                    bar.getElements().remove(bar.getElements().size() - 1);
                }

                // Popping a tuplet's opening element closes the tuplet, so the length below is
                // taken without tuplet scaling.
                if(rhythmElement2.isATuplet()) {
                    currentTuplet = null;
                }

                // While a tuplet is open, the cursor goes back by the tuplet-scaled length, and
                // the nominal length is refunded to the tuplet budget.
                Fraction rhythmFraction = rhythmElement2.getFraction();

                if(currentTuplet == null) {
                    Fraction.clone(rhythmFraction, testFraction);
                } else {
                    currentTuplet.setRealFraction(rhythmFraction, testFraction);
                }

                currentCursor.moveBackwardBy(testFraction);

                if(currentTuplet != null) {
                    // Refund the consumed and available tuplet fractions
                    totalTupletFractionConsumed.subtract(rhythmFraction);
                    totalTupletFractionAvailable.add(rhythmFraction);
                }

                // The popped element stays in position n-1's tried list, so it will not be drawn
                // there again. Clearing position n's list opens all elements again for the next
                // time that position is reached.
                randomRhythmElements.remove(randomRhythmElements.size() - 1);
                randomRhythmElementsTested.clear();

                continue;
            }

            DrillRhythmElement randomRhythmElement;
            // Keeps drawing until it gets a non-tie element not yet tried here. Ties are placed
            // only by the random tie logic, never as drawn elements.
            do {
                randomRhythmElement = config.getRandomRhythmElement(timeSignature, random, totalWeight);
                if(randomRhythmElement == null) {
                    DebugLogger.log("DrillStaffGenerator: no element returned by config.getRandomRhythmElement()");
                    return -1;
                }
            }
            while(
                randomRhythmElement.rhythmElement.isATie() ||
                randomRhythmElementsTested.contains(randomRhythmElement)
            );

            RhythmElement rhythmElement = randomRhythmElement.rhythmElement;
            // Simple elements get the placement rules below; other elements must meet the stricter
            // checks on even division within one beat.
            boolean isSimpleCombo = rhythmElement.isSimple();

            // The candidate is tried on a copy of the cursor. Inside a tuplet, setRealFraction
            // scales its length, so the cursor moves by the time actually played.
            Cursor.clone(currentCursor, nextCursor);
            if(currentTuplet == null) {
                Fraction.clone(rhythmElement.getFraction(), testFraction);
            } else {
                currentTuplet.setRealFraction(rhythmElement.getFraction(), testFraction);
            }
            nextCursor.moveForwardBy(testFraction);

            int rc1 = currentCursor.beat;
            Tuplet previousTuplet = currentTuplet;
            // rc1 and rc2 are the first and last beats the element touches. An element ending
            // exactly on a beat boundary has rc2 lowered to the beat it finishes. In 4/4, a
            // quarter placed at the start of beat 0 leaves nextCursor at beat 1 with nothing
            // consumed, so rc2 becomes 0, equal to rc1.
            int rc2 = nextCursor.beat;
            if(nextCursor.completedBeats < beatCount) {
                // = we are not ending on the first beat of the subsequent bar
                if(nextCursor.beatConsumedFraction.getNumerator() == 0) {
                    // = we perfectly ended on a beat (rather than right after the beat)
                    rc2--;
                }
            }

            NoteValue firstNoteValue = rhythmElement.getFirstNoteValue();
            NoteValue lastNoteValue = rhythmElement.getLastNoteValue();
            NoteValue barLastNoteValue = bar.getLastNoteValue();

            // -1 = failure
            //  1 = success
            // 0 = undecided
            int partialSuccess = 0;

            // The checks run in order. Each acts only while the verdict is still 0 (or, for the
            // later vetoes, not -1), so the first -1 sticks, and an element still at 0 after every
            // check is refused like a failure.
            if(!rhythmElement.isValid()) {
                partialSuccess = -1;
            }

            // The element must be available at this question
            if((partialSuccess == 0) && (question < randomRhythmElement.startingQuestion)) {
                partialSuccess = -1;
            }

            // No rest right after a tie
            if((partialSuccess == 0) && (firstNoteValue != null) && firstNoteValue.isRest() && bar.isEndingWithATie()) {
                partialSuccess = -1;
            }

            // No two consecutive ties
            if((partialSuccess == 0) && rhythmElement.isStartingWithATie() && bar.isEndingWithATie()) {
                partialSuccess = -1;
            }

            // No tie starting from a rest
            if((partialSuccess == 0) && rhythmElement.isStartingWithATie() && (barLastNoteValue != null) && barLastNoteValue.isRest()) {
                partialSuccess = -1;
            }

            // Tuplets
            if((partialSuccess == 0) && rhythmElement.isATuplet()) {
                // currentTuplet is set tentatively so its whole span can be tested. If the tuplet
                // is refused, currentTuplet is restored to previousTuplet before the loop
                // continues.
                currentTuplet = (Tuplet) rhythmElement.getElements().get(0);

                Cursor.clone(currentCursor, nextCursor);
                // The trial cursor restarts from the current position and moves by the tuplet's
                // full real length, so rc2_2 is the last beat the complete tuplet would touch.
                currentTuplet.setRealTotalTupletFraction(testFraction);
                nextCursor.moveForwardBy(testFraction);

                int rc2_2 = nextCursor.beat;
                if(nextCursor.completedBeats < beatCount) {
                    if(nextCursor.beatConsumedFraction.getNumerator() == 0) {
                        rc2_2--;
                    }
                }

                // Tuplet not permitted inside another tuplet
                if(previousTuplet != null) {
                    partialSuccess = -1;
                }

                // The whole tuplet must fit into this bar
                if((partialSuccess == 0) && (nextCursor.remainingFraction.getNumerator() > 0)) {
                    partialSuccess = -1;
                }

                // A tuplet that starts and ends exactly on beats is accepted when rules is 1 and
                // every beat of the signature is regular, or when rules is 5 and the beats it
                // spans are regular.
                if((partialSuccess == 0) &&
                    (currentCursor.beatConsumedFraction.getNumerator() == 0) &&
                    (nextCursor.beatConsumedFraction.getNumerator() == 0) &&
                    (
                        ((config.rules == 1) && timeSignature.hasRegularBeats()) ||
                        ((config.rules == 5) && timeSignature.hasRegularBeats(rc1, rc2_2))
                    )
                ) {
                    partialSuccess = 1;
                }

                // Under rules 5, a tuplet may also start halfway into one beat and end halfway
                // into the next. For example, in 4/4 it could start 1/8 into beat 0 and end 1/8
                // into beat 1, so long as both beats are regular and simple.
                if((partialSuccess == 0) &&
                    (config.rules == 5) &&
                    (rc1 + 1 == rc2_2) &&
                    (
                        currentCursor.beatConsumedFraction.isEqualTo(
                            timeSignature.getBeat(rc1).getNumerator(),
                            timeSignature.getBeat(rc1).getDenominator() * 2
                        ) &&
                        nextCursor.beatConsumedFraction.isEqualTo(
                            timeSignature.getBeat(rc2_2).getNumerator(),
                            timeSignature.getBeat(rc2_2).getDenominator() * 2
                        ) &&
                        timeSignature.hasRegularBeats(rc1, rc2_2) &&
                        timeSignature.hasSimpleBeats(rc1, rc2_2)
                    )
                ) {
                    partialSuccess = 1;
                }

                // Last chance for a tuplet still undecided: it must stay within one beat, and the
                // part of that beat used after it must be a whole multiple of the tuplet's length.
                // So a tuplet of length 1/8 placed at the start of a quarter beat leaves 1/8 used
                // and is accepted.
                int tupletResult = (partialSuccess == 0) && (rc1 == rc2_2) && nextCursor.beatConsumedFraction.isAMultipleOf(testFraction) ? 1 : partialSuccess;

                // The tuplet is marked as tried whether or not it is accepted, so it will not be
                // drawn again at this position.
                randomRhythmElementsTested.add(randomRhythmElement);

                if(tupletResult == 1) {
                    // A new tuplet starts
                    totalTupletFractionConsumed.setValue(0, 1);
                    // Accepting a tuplet does not move the cursor; the element only opens the
                    // frame. Consumed is reset to 0, and available and total are both set to the
                    // tuplet's nominal size, which the following inner elements use up.
                    currentTuplet.setFakeTotalTupletFraction(totalTupletFractionAvailable);
                    currentTuplet.setFakeTotalTupletFraction(totalTupletFractionTotal);

                    bar.add(rhythmElement);
                    randomRhythmElements.add(randomRhythmElement);
                    continue;
                }

                // A refused tuplet restores the enclosing state. Since previousTuplet was null to
                // get here, no tuplet is left open.
                currentTuplet = previousTuplet;
                continue;
            }

            // If we're inside a tuplet...
            if((partialSuccess == 0) && (previousTuplet != null)) {
                // Tuplet does not have enough fraction left
                if(totalTupletFractionAvailable.isLessThan(rhythmElement.getFraction())) {
                    // The budget check uses nominal lengths while the cursor uses real ones. An
                    // element longer than what remains of the tuplet fails here.
                    partialSuccess = -1;
                }

                // Only simple elements are allowed inside tuplets
                if((partialSuccess != -1) && !isSimpleCombo) {
                    partialSuccess = -1;
                }

                // Rests cannot fill the rest of the tuplet after a single element
                if(
                    (partialSuccess != -1) &&
                    firstNoteValue.isRest() &&
                    totalTupletFractionAvailable.isEqualTo(rhythmElement.getFraction()) &&
                    (barLastNoteValue != null) &&
                    totalTupletFractionConsumed.isEqualTo(barLastNoteValue.getFraction())
                ) {
                    // Refuses a rest that would exactly fill the rest of the tuplet when only the
                    // bar's last note value has been placed in it. An example is a lone note
                    // followed by a rest that closes the tuplet.
                    partialSuccess = -1;
                }

                if(
                    (partialSuccess == 0) &&
                    (config.rules == 5) &&
                    previousTuplet.getNoteValue().getFraction().isEqualTo(
                        firstNoteValue.getFraction().getNumerator() * 2,
                        firstNoteValue.getFraction().getDenominator()
                    )
                ) {
                    // Under rules 5, an element whose first note value is half the tuplet's note
                    // value is accepted. For example, a tuplet built on 1/8 with a first value of
                    // 1/16 qualifies, since 2/16 equals 1/8.
                    partialSuccess = 1;
                }

                if(
                    (partialSuccess == 0) &&
                    rhythmElement.getFraction().isLessThan(totalTupletFractionTotal) &&
                    rhythmElement.getFraction().isAMultipleOf(previousTuplet.getNoteValue().getFraction()) &&
                    totalTupletFractionConsumed.isAMultipleOf(previousTuplet.getNoteValue().getFraction())
                ) {
                    // Otherwise, the element must be shorter than the whole tuplet and a multiple
                    // of its note value, and the part already consumed must also be such a
                    // multiple, so notes stay on the tuplet's grid.
                    partialSuccess = 1;
                }

                if(partialSuccess == 0) {
                    // Inside a tuplet, an element still undecided fails here. The beat placement
                    // rules below therefore never apply to tuplet contents; only the later vetoes
                    // that test != -1 still apply.
                    partialSuccess = -1;
                }
            }

            // The element must fit into the bar
            if((partialSuccess == 0) && (nextCursor.remainingFraction.getNumerator() > 0)) {
                partialSuccess = -1;
            }

            // A simple element that stays within one beat is accepted, except for one case under
            // rules 1 described below.
            if((partialSuccess == 0) && isSimpleCombo && (rc1 == rc2)) {
                if(config.rules == 1) {
                    // Under rules 1, a first note value of 2/3 of the beat that starts 1/6 into
                    // the beat is refused. With a quarter beat, that is a value of 1/6 placed at
                    // 1/24 into the beat.
                    Fraction.clone(timeSignature.getBeat(rc1), testFraction);
                    testFraction.multiply(2, 3);
                    if(testFraction.isEqualTo(firstNoteValue.getFraction())) {
                        Fraction.clone(timeSignature.getBeat(rc1), testFraction);
                        testFraction.multiply(1, 6);
                        if(currentCursor.beatConsumedFraction.isEqualTo(testFraction)) {
                            partialSuccess = -1;
                        }
                    }
                }

                if(partialSuccess != -1) {
                    partialSuccess = 1;
                }
            }

            if((partialSuccess == 0) && !isSimpleCombo && (rc1 == rc2)) {
                // Complex combos on a single beat must divide the beat evenly
                testFraction.setValue(1, timeSignature.getBeat(rc1).getDenominator());
                testFraction.divide(rhythmElement.getFraction());
                if(
                    (testFraction.getDenominator() == 1) &&
                        (
                            (testFraction.getNumerator() == 1) ||
                                ((testFraction.getNumerator() % 2) == 0)
                        ) &&
                        currentCursor.beatConsumedFraction.isAMultipleOf(rhythmElement.getFraction())
                ) {
                    partialSuccess = 1;
                }
            }

            // Any element that starts and ends on beats is accepted, apart from the rest case
            // handled on the next lines.
            if((partialSuccess == 0) && (currentCursor.beatConsumedFraction.getNumerator() == 0) && (nextCursor.beatConsumedFraction.getNumerator() == 0)) {
                // Starts and ends on beats: OK, except for a rest going from an even beat to an odd beat
                if(isSimpleCombo && (firstNoteValue != null) && firstNoteValue.isRest() && (beatCount >= 4) && ((beatCount % 2) == 0) && ((rc1 % 2) == 0) && ((rc2 % 2) == 1)) {
                    // In even bars of four or more beats, a simple rest spanning from an even beat
                    // to an odd one stays undecided. In 4/4, a half rest at beat 0 (rc1 0, rc2 1)
                    // or at beat 2 stays undecided, while one at beat 1 (rc1 1, rc2 2) is
                    // accepted.
                    partialSuccess = 0;
                } else {
                    partialSuccess = 1;
                }
            }
            // Accepts a simple element that starts on a beat and ends halfway into beat rc2 over
            // simple beats. For example, a dotted quarter placed from beat 0 in 4/4 ends 1/8 into
            // beat 1.
            if((partialSuccess == 0) && isSimpleCombo && (currentCursor.beatConsumedFraction.getNumerator() == 0) &&
                (
                    nextCursor.beatConsumedFraction.isEqualTo(
                        timeSignature.getBeat(rc2).getNumerator(),
                        timeSignature.getBeat(rc2).getDenominator() * 2
                    ) &&
                    timeSignature.hasSimpleBeats(rc1, rc2) &&
                    (
                        ((config.rules == 1) && timeSignature.hasRegularBeats()) ||
                        ((config.rules == 5) && timeSignature.hasRegularBeats(rc1, rc2))
                    )
                )
            ) {
                partialSuccess = 1;
            }
            // This is the mirror case for sounding notes only: the element starts halfway into a
            // beat and ends on a beat. For example, a dotted quarter starting 1/8 into beat 0 ends
            // exactly on beat 2, which gives rc2 1.
            if((partialSuccess == 0) && isSimpleCombo && (firstNoteValue != null) && !firstNoteValue.isRest() &&
                (
                    currentCursor.beatConsumedFraction.isEqualTo(
                        timeSignature.getBeat(rc1).getNumerator(),
                        timeSignature.getBeat(rc1).getDenominator() * 2
                    ) &&
                    (nextCursor.beatConsumedFraction.getNumerator() == 0) &&
                    timeSignature.hasSimpleBeats(rc1, rc2) &&
                    (
                        ((config.rules == 1) && timeSignature.hasRegularBeats()) ||
                        ((config.rules == 5) && timeSignature.hasRegularBeats(rc1, rc2))
                    )
                )
            ) {
                partialSuccess = 1;
            }
            // A double-dotted simple value that touches a beat boundary at either end, over simple
            // beats, is accepted. It is subject to the same even-to-odd rest exception as above.
            if((partialSuccess == 0) && (firstNoteValue != null) && isSimpleCombo && firstNoteValue.isDoubleDotted() &&
                (
                    (currentCursor.beatConsumedFraction.getNumerator() == 0) ||
                    (nextCursor.beatConsumedFraction.getNumerator() == 0)
                ) &&
                (
                    timeSignature.hasSimpleBeats(rc1, rc2)
                )
            ) {
                if((firstNoteValue.isRest() && (beatCount >= 4) && ((beatCount % 2) == 0) && ((rc1 % 2) == 0) && ((rc2 % 2) == 1))) {
                    partialSuccess = 0;
                } else {
                    partialSuccess = 1;
                }
            }
            // Under rules 5, any element (not only simple ones) running from the middle of beat
            // rc1 to the middle of the next beat, over regular simple beats, is accepted.
            if((partialSuccess == 0) && (config.rules == 5) && (rc1 + 1 == rc2) &&
                (
                    currentCursor.beatConsumedFraction.isEqualTo(
                        timeSignature.getBeat(rc1).getNumerator(),
                        timeSignature.getBeat(rc1).getDenominator() * 2
                    ) &&
                        nextCursor.beatConsumedFraction.isEqualTo(
                            timeSignature.getBeat(rc2).getNumerator(),
                            timeSignature.getBeat(rc2).getDenominator() * 2
                        ) &&
                        timeSignature.hasRegularBeats(rc1, rc2) &&
                        timeSignature.hasSimpleBeats(rc1, rc2)
                    )
            ) {
                // (this happens only if rules=MIXED)
                partialSuccess = 1;
            }
            // Under rules 5, a simple element starting off the beat and crossing into the next
            // beat is accepted when the bar already has a note value starting at beat rc1.
            if((partialSuccess == 0) && isSimpleCombo && (config.rules == 5) && (rc1 + 1 == rc2) &&
                (
                    (currentCursor.beatConsumedFraction.getNumerator() != 0) &&
                        bar.isThereANoteValueStartingAt(rc1) &&
                        timeSignature.hasRegularBeats(rc1, rc2) &&
                        timeSignature.hasSimpleBeats(rc1, rc2)
                )
            ) {
                // (this happens only if rules=MIXED)
                partialSuccess = 1;
            }
            // No two consecutive rests off the beat or longer than a beat
            if((partialSuccess != -1) && (firstNoteValue != null) && firstNoteValue.isRest() && (barLastNoteValue != null) && barLastNoteValue.isRest() && ((currentCursor.beatConsumedFraction.getNumerator() != 0) || firstNoteValue.getFraction().isGreaterOrEqualThan(timeSignature.getBeat(rc1)))) {
                // These vetoes test != -1, so they can overturn an element already accepted. Two
                // rests in a row are refused when the new rest starts off a beat or lasts at least
                // the beat it starts in. For example, in 4/4 a quarter rest on a beat right after
                // a rest is refused, because 1/4 >= 1/4.
                partialSuccess = -1;
            }
            // Short rests at the end of a beat only if allowed by the config
            if((partialSuccess != -1) && !config.allowRestsAtTheEndOfBeats && (nextCursor.beatConsumedFraction.getNumerator() == 0) && isSimpleCombo && (firstNoteValue != null) && firstNoteValue.isRest() && firstNoteValue.getFraction().isLessThan(timeSignature.getBeat(rc2))) {
                // Unless the config allows it, a simple rest shorter than a beat that ends exactly
                // on a beat is refused. An example is an eighth rest filling the second half of a
                // quarter beat.
                partialSuccess = -1;
            }
            // The bar can't end with a tie
            if((partialSuccess != -1) && (nextCursor.completedBeats == beatCount) && rhythmElement.isEndingWithATie()) {
                // An element that would end the bar with a tie is refused; ties across the barline
                // are only created from the next bar's side.
                partialSuccess = -1;
            }
            // An element that starts with a tie at the very start of the bar needs the previous
            // bar to end on a sounding note. The tie is then added there, and previousBarTieAdded
            // lets a later -2 rejection undo it.
            if((partialSuccess != -1) && rhythmElement.isStartingWithATie() && (currentCursor.barConsumedFraction.getNumerator() == 0)) {
                // At the start of a bar the tie has to come from the end of the previous bar
                if((previousBar != null) && previousBar.getLastNoteValue().isNote()) {
                    if(!previousBar.isEndingWithATie()) {
                        previousBar.add(Tie.TIE);

                        if(barIndexInTheWholeStaff == 1 && previousStaff != null) {
                            previousStaff.rebuildCaches();
                        }

                        previousBarTieAdded = true;
                    }
                } else {
                    partialSuccess = -1;
                }
            }

            // Every tested candidate is recorded at this position, whatever its verdict, which
            // keeps the draw loop from repeating it.
            randomRhythmElementsTested.add(randomRhythmElement);

            if(partialSuccess == 1) {
                // When an accepted element repeats the bar's last note value, starts and ends on
                // beats, and follows a tie over regular beats, the tie is removed, so equal
                // on-beat values are written as separate notes.
                if((firstNoteValue != null) && (barLastNoteValue != null) && barLastNoteValue.equals(firstNoteValue) &&
                    (currentCursor.beatConsumedFraction.getNumerator() == 0) &&
                    (nextCursor.beatConsumedFraction.getNumerator() == 0) &&
                    bar.isEndingWithATie() &&
                    timeSignature.hasRegularBeats(rc1 - 1, rc2)
                ) {
                    bar.removeEndingTie();
                }

                // Add the element
                bar.add(rhythmElement);
                randomRhythmElements.add(randomRhythmElement);
                // Committing copies the trial cursor into currentCursor, so the next position
                // starts where this element ends.
                Cursor.clone(nextCursor, currentCursor);

                // Inside a tuplet, the element's nominal length moves from available to consumed,
                // and the tuplet closes as soon as isTupletConsumed reports it full.
                if(previousTuplet != null) {
                    totalTupletFractionConsumed.add(rhythmElement.getFraction());
                    totalTupletFractionAvailable.subtract(rhythmElement.getFraction());
                    currentTuplet = previousTuplet;
                    if(currentTuplet.isTupletConsumed(totalTupletFractionConsumed)) {
                        currentTuplet = null;
                    }
                } else {
                    currentTuplet = previousTuplet;
                }

                // Randomly tie the element to the next one when ending on a beat
                if(tiesGenerationAllowed &&
                    (currentCursor.beatConsumedFraction.getNumerator() == 0) &&
                    (currentCursor.completedBeats < beatCount) &&
                    (lastNoteValue != null) &&
                    !lastNoteValue.isRest() &&
                    !bar.isEndingWithATie() &&
                    (random.nextInt(totalWeight) < passesForTies)
                ) {
                    // After a sounding element that ends on a beat before the bar's end, a tie may
                    // be added at random with the same tie probability as at the bar start.
                    bar.add(Tie.TIE);
                }
            } else {
                // On refusal, the tuplet state tested for this candidate is restored; nothing was
                // added to the bar.
                currentTuplet = previousTuplet;
            }
        }

        // A bar counts as only silences when it has no sounding note value and does not hold
        // exactly one note value. A bar with a single rest is therefore not counted.
        boolean onlySilences = (bar.getNumberOfNoteValues() != 1) && (bar.getNumberOfNonSilentNoteValues() == 0);
        if(
            (
                (
                    (!bar.isStartingWithATie() && (bar.getNumberOfNonSilentNoteValues() == 1)) ||
                    (bar.isStartingWithATie() && (bar.getNumberOfNonSilentNoteValues() == 0))
                ) &&
                (bar.getNumberOfTypedNoteValues(1) > 1) &&
                (bar.getNumberOfTypedNoteValues(2) == 0)
            ) ||
            onlySilences
        ) {
            // On rejection, a tie this call added to the previous bar for a tied bar start is
            // removed, and previousStaff's caches are refreshed when that bar lives there.
            if((previousBar != null) && previousBarTieAdded) {
                previousBar.removeEndingTie();

                if(barIndexInTheWholeStaff == 1 && previousStaff != null) {
                    previousStaff.rebuildCaches();
                }
            }
            // -2 tells generateStaff to generate this bar again.
            return -2;
        }

        // A mandatory tie counts as used only when this bar actually contains a tie.
        if(mandatoryElementFound && bar.getElements().contains(Tie.TIE)) {
            return 1;
        }

        for(DrillRhythmElement drillRhythmElement : randomRhythmElements) {
            if(drillRhythmElement.mandatory) {
                return 1;
            }
        }

        return 0;
    }

    /**
     * Builds one JSON object with four slots: last viewed items, progression, custom drills and
     * free practice configurations. Each slot carries version, platform and a dataUID. The uid is
     * reused from the App cache or newly generated, but it is not stored here; commitSlotData
     * stores it after the data is handled, and mergeSlotData clears it to force a new uid.
     */
    public static JSONObject buildCloudData() throws JSONException {
        JSONObject cloudData = new JSONObject();

        for(int i = 0; i < 4; i++) {
            // commitSlotData reads the slots back under the keys "Slot" + i, so the names built
            // here must match that form.
            String slotName = NumberFormatter.format(i, "Slot");
            JSONObject slotData;

            // Last viewed items
            if(i == 0) {
                String tag = Constants.tag;
                App app = App.instance;
                slotData = new JSONObject();

                slotData.put("version", app.appInfo.versionCode);
                slotData.put("platform", "android");
                // A missing cached uid is replaced by a new timestamp id, so every slot always has
                // a dataUID. mergeSlotData relies on comparing this value.
                String uid = App.getCachedString("dataUID_Slot0", null, false);
                if (TextUtils.isEmpty(uid)) {
                    // New data uid
                    uid = AppHelper.getInstance().generateTimestampId();
                }
                slotData.put("dataUID", uid);

                // Only a positive last drill is written, so a slot without one means nothing was
                // viewed.
                int lastDrill = DrillId.getLastDrill();
                if(lastDrill > 0) {
                    slotData.put("lastDrill", lastDrill);
                }

                String lastCustomProgramDrill = CustomProgramManager.getLastDrillUid();
                if(!TextUtils.isEmpty(lastCustomProgramDrill)) {
                    slotData.put("lastCustomProgramDrill", lastCustomProgramDrill);
                }

                // While a reset is pending, this upload's own uid becomes lastResetUID, so other
                // devices see a reset marker newer than theirs. commitSlotData later stores the
                // same value locally.
                if(App.getCachedInt("mustReset_Slot0", 0) > 0) {
                    slotData.put("lastResetUID", uid);
                } else {
                    String lri = App.getCachedString("lastResetUID_Slot0", "", false);
                    if (!lri.isEmpty()) {
                        slotData.put("lastResetUID", lri);
                    }
                }

                // Only display-once keys with a positive value are uploaded; missing keys read as
                // 0 on the merge side.
                String[] displayOnceKeys = OverlayHelper.getDisplayOnceKeys();
                for(String displayOnceKey : displayOnceKeys) {
                    int value = App.getIntPreference(displayOnceKey, 0);

                    if(value > 0) {
                        slotData.put(displayOnceKey, value);
                    }
                }

                if(App.getCachedInt("mustReset_DisplayOnceItems", 0) > 0) {
                    slotData.put("lastReset_DisplayOnceItems", uid);
                } else {
                    String lri = App.getCachedString("lastReset_DisplayOnceItems", "", false);
                    if (!lri.isEmpty()) {
                        slotData.put("lastReset_DisplayOnceItems", lri);
                    }
                }
            }
            // Progression parameters
            else if(i == 1) {
                String tag = Constants.tag;
                App app = App.instance;
                SettingsStore settingsStore = app.settingsStore;
                // Progression keys match one of four shapes: five digits and an underscore, three
                // digits and "_unlocked", "arcade_" with a number, or "achievement_".
                String[] patterns = {"^[0-9]{5}_.*", "^[0-9]{3}_unlocked", "^arcade_[0-9]+_.*", "^achievement_.*"};
                char[] cipherKey = settingsStore.cipherKey;
                Map<String, ?> localSettings = settingsStore.prefs.getAll();
                JSONObject progression = new JSONObject();

                // Keys are decrypted only when the store is encrypted, but every matching value
                // goes through decrypt with cipherKey in either case.
                for (Map.Entry<String, ?> entry : localSettings.entrySet()) {
                    String key;
                    if(settingsStore.encrypted) {
                        key = ResourceUtils.decrypt(entry.getKey(), cipherKey);
                    } else {
                        key = entry.getKey();
                    }

                    // The loop stops at the first pattern that matches, so each preference is
                    // added at most once.
                    for(int p = 0; p < 4; p++) {
                        if(key.matches(patterns[p])) {
                            progression.put(key, ResourceUtils.decrypt(entry.getValue().toString(), cipherKey));
                            break;
                        }
                    }
                }

                slotData = new JSONObject();
                slotData.put("version", app.appInfo.versionCode);
                slotData.put("platform", "android");
                String secondCloudSlotDataUID = App.getCachedString("dataUID_Slot1", null, false);
                if (TextUtils.isEmpty(secondCloudSlotDataUID)) {
                    // New data uid
                    secondCloudSlotDataUID = AppHelper.getInstance().generateTimestampId();
                }
                slotData.put("dataUID", secondCloudSlotDataUID);

                Iterator<String> keys = progression.keys();
                while (keys.hasNext()) {
                    String key = keys.next();

                    // JSONObject.getLong converts numeric strings, so each matched value has to
                    // read as a number; otherwise a JSONException is thrown out of this method.
                    slotData.put(key, progression.getLong(key));
                }

                // This running count is merged against questions_answered_correctly_synced by
                // mergeSlotData, and that synced value is set by commitSlotData.
                slotData.put("questions_answered_correctly", App.getCachedInt("questions_answered_correctly", 0).intValue());

                // Value 2 marks a progression reset as well, so this upload's uid becomes
                // lastProgressionResetUID; any positive value also sets lastResetUID below.
                if(App.getCachedInt("mustReset_Slot1", 0) == 2) {
                    slotData.put("lastProgressionResetUID", secondCloudSlotDataUID);
                } else {
                    String lpri = App.getCachedString("lastProgressionResetUID_Slot1", "", false);
                    if (!lpri.isEmpty()) {
                        slotData.put("lastProgressionResetUID", lpri);
                    }
                }

                if(App.getCachedInt("mustReset_Slot1", 0) > 0) {
                    slotData.put("lastResetUID", secondCloudSlotDataUID);
                } else {
                    String lri = App.getCachedString("lastResetUID_Slot1", "", false);
                    if (!lri.isEmpty()) {
                        slotData.put("lastResetUID", lri);
                    }
                }
            }
            // Settings
            else if(i == 2) {
                String tag = Constants.tag;
                App app = App.instance;
                slotData = new JSONObject();

                slotData.put("version", app.appInfo.versionCode);
                slotData.put("platform", "android");
                String uid = App.getCachedString("dataUID_Slot2", null, false);
                if (TextUtils.isEmpty(uid)) {
                    uid = AppHelper.getInstance().generateTimestampId();
                }
                slotData.put("dataUID", uid);

                // The custom drill list is uploaded only when it is non-empty, but its last-save
                // time is always written as a number, with "0" when never saved.
                String customDrills = App.getStringPreference("customDrills", "");
                if(!customDrills.isEmpty()) {
                    slotData.put("customDrills", customDrills);
                }
                slotData.put("customDrills_lastSave", Long.parseLong(App.getStringPreference("customDrills_lastSave", "0")));

                // Each custom drill value is stored under "customDrill_" plus its key, which is
                // the form mergeSlotData looks up.
                String[] drillKeys = ValueUtils.getCustomDrillKeys();
                if(drillKeys != null) {
                    for(String drillKey : drillKeys) {
                        slotData.put(StringUtils.concat("customDrill_", drillKey), ValueUtils.getCustomDrillValue(drillKey));
                    }
                }

                if(App.getCachedInt("mustReset_Slot2", 0) > 0) {
                    slotData.put("lastResetUID", uid);
                } else {
                    String lri = App.getCachedString("lastResetUID_Slot2", "", false);
                    if (!lri.isEmpty()) {
                        slotData.put("lastResetUID", lri);
                    }
                }
            }
            // Free practice configurations
            else if(i == 3) {
                String tag = Constants.tag;
                App app = App.instance;
                slotData = new JSONObject();

                slotData.put("version", app.appInfo.versionCode);
                slotData.put("platform", "android");
                String uid = App.getCachedString("dataUID_Slot3", null, false);
                if (TextUtils.isEmpty(uid)) {
                    uid = AppHelper.getInstance().generateTimestampId();
                }
                slotData.put("dataUID", uid);

                // Unlike the custom drill slot, the last-save time is kept here as the stored
                // string; mergeSlotData parses it with Long.parseLong.
                slotData.put("saved_free_practice_uids", App.getStringPreference("saved_free_practice_uids", ""));
                slotData.put("free_practice_configurations_lastSave", App.getStringPreference("free_practice_configurations_lastSave", "0"));

                // Every preference named free_practice_, then digits, then an underscore and more
                // text, is copied with its raw value. This includes the staff keys that
                // mergeSlotData reads back by index.
                for (Map.Entry<String, ?> entry : app.preferences.getAll().entrySet()) {
                    String key = entry.getKey();

                    if(key.matches("^free_practice_[0-9]+_.+")) {
                        slotData.put(key, entry.getValue());
                    }
                }
            } else {
                slotData = null;
            }

            // A null slot value would remove the key from the JSON object; indexes 0 to 3 always
            // build an object.
            cloudData.put(slotName, slotData);
        }

        return cloudData;
    }

    /**
     * Returns the name of the running process, computed once and then cached in processName.
     */
    public static String getProcessName() {
        if (processName == null) {
            // From API level 28, the platform call is used directly.
            if (Build.VERSION.SDK_INT >= 28) {
                processName = Application.getProcessName();
            } else {
                int processId = Toaster.pid;
                // On older levels the pid is read once and cached in the static pid field.
                if (processId == 0) {
                    processId = android.os.Process.myPid();
                    Toaster.pid = processId;
                }
                String name = null;
                if (processId > 0) {
                    BufferedReader reader = null;
                    try {
                        // /proc/<pid>/cmdline holds the process's command line; its first line,
                        // trimmed, is taken as the name.
                        String path = "/proc/" + processId + "/cmdline";
                        // Disk reads are allowed by StrictMode only while the reader is opened,
                        // and the previous policy is restored in the finally block even if opening
                        // fails.
                        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
                        try {
                            reader = new BufferedReader(new FileReader(path));
                        } finally {
                            StrictMode.setThreadPolicy(policy);
                        }
                        String line = reader.readLine();
                        Objects.requireNonNull(line);
                        // String.trim strips every leading and trailing character at or below a
                        // space, which includes the NUL bytes that end cmdline entries.
                        name = line.trim();
                    } catch (IOException e) {
                        // The process name stays unknown
                    } finally {
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                }
                // On a read failure name stays null, so processName stays null and the next call
                // tries again.
                processName = name;
            }
        }
        return processName;
    }

    /**
     * Builds a staff for one question: fixed questions copy stored bars; otherwise bars (or bar
     * pairs for two-voice drills) are generated one step at a time until the length and note-count
     * limits are met. A full restart happens when the staff fails a final check. It returns null
     * on config errors or when it runs out of passes. Bar objects already in staff are cleared and
     * reused rather than replaced.
     */
    public static BarTimeline generateStaff(int drillType, DrillConfig config, int question, BarTimeline staff, BarTimeline previousStaff, boolean forceTiedIntoNext, int baseBarsInTimeSignature) {
        // Counts mandatory elements unlocked at this question across all unlocked signatures. Only
        // whether the count is above 0 matters, and it decides whether a mandatory element is
        // required.
        int aimedNumberOfBarsOfAcceptedElements = 0;
        for(DrillTimeSignature timeSignature : config.timeSignatures) {
            if(question < timeSignature.startingQuestion) {
                continue;
            }

            List<DrillRhythmElement> elements = config.getRhythmElements(timeSignature.timeSignature);

            if((elements != null) && !elements.isEmpty()) {
                for(DrillRhythmElement element : elements) {
                    if(element.mandatory && (question >= element.startingQuestion)) {
                        aimedNumberOfBarsOfAcceptedElements++;
                    }
                }
            }
        }

        System.nanoTime();

        boolean isTwoStaffSystem = DrillUtils.isTwoVoiceOrDictation(drillType);
        // A staff passed in for reuse must have the same grand-staff flag as the drill type;
        // otherwise null is returned and nothing is changed.
        if(staff == null) {
            staff = new BarTimeline(isTwoStaffSystem);
        } else if(staff.grandStaff != isTwoStaffSystem) {
            DebugLogger.warn("Staff's isTwoStaffSystem() value is not consistent with the drill type");
            return null;
        }

        Bar previousBar = null;
        // The last bar of the previous staff links the two staves for ties, tempo and time
        // signature display.
        if((previousStaff != null) && (previousStaff.bars != null) && !previousStaff.bars.isEmpty()) {
            previousBar = (Bar) ArrayUtils.getFromEnd(1, previousStaff.bars);
        }

        staff.visible = true;
        staff.plain = true;
        staff.timeSignatureOverride = null;
        // A staff ends tied only for reading drills asked to tie into the next staff, and only
        // when no fallout note is configured.
        staff.endsTied = forceTiedIntoNext && DrillUtils.isReadingType(drillType) && !config.falloutNote;
        // A fallout note is used when the config has one and either the staff must tie into the
        // next one or the drill is not a reading type.
        staff.hasFalloutNote = config.falloutNote && (forceTiedIntoNext || !DrillUtils.isReadingType(drillType));

        if(config.isFixed(question)) {
            // Fixed questions are stored from index 0 while question numbers start at 1, so
            // question 1 reads entry 0.
            List<Bar> fixedStaff = config.questions.get(question - 1);

            // Existing bars are reused rather than re-instantiated
            List currentlyProposedBars = staff.bars;
            int currentlyProposedBarsCount = (currentlyProposedBars == null) ? 0 : currentlyProposedBars.size();
            for(int i = 0; i < fixedStaff.size(); i++) {
                Bar bar = fixedStaff.get(i);

                if(i < currentlyProposedBarsCount) {
                    // Existing Bar objects receive the fixed content through cloneInto; only extra
                    // bars are added as fresh clones.
                    bar.cloneInto((Bar) currentlyProposedBars.get(i));
                } else {
                    staff.addBar(bar.clone());
                }
            }
            // When the staff had no list before, addBar created one, so it is read again for the
            // trim below.
            if(currentlyProposedBars == null) {
                currentlyProposedBars = staff.bars;
            }
            // Bars beyond the fixed length, left over from a longer earlier staff, are removed.
            if((currentlyProposedBars != null) && (fixedStaff.size() < currentlyProposedBars.size())) {
                currentlyProposedBars.subList(fixedStaff.size(), currentlyProposedBars.size()).clear();
            }

            // Apply tempo & set display time signature in every bar
            int fixedStaffBarCount = staff.getBarCount();
            // Tempo and time signature display are set bar by bar, because each depends on the bar
            // before it. Bar 0 depends on the previous staff's last bar.
            for(int i = 0; i < fixedStaffBarCount; i++) {
                Bar bar = staff.getBar(0, i);
                Bar previousBar2;
                if(i == 0) {
                    previousBar2 = previousBar;
                } else {
                    previousBar2 = staff.getBar(0, i - 1);
                }
                applyTempo(config, bar, previousBar2);
                BarUtils.setDisplayTimeSignature(bar, previousBar2, i == 0);

                if(isTwoStaffSystem) {
                    Bar bar2 = staff.getBar(1, i);
                    // In two-voice staves the second voice copies the first voice's tempo and
                    // display flag, so both voices stay in step.
                    bar2.setTempo(bar.getTempo());
                    bar2.setDisplayTimeSignature(bar.isTimeSignatureDisplayed());
                }
            }
        } else {
            Random random = (Random) AppHelper.getInstance().payload;

            List bars = staff.bars;
            if(bars == null) {
                bars = new ArrayList<>();
                staff.bars = bars;
            }

            // Starting from the caller's count lets a run of one time signature continue across
            // staves when counting toward the minimum and maximum.
            int barsInTimeSignature = baseBarsInTimeSignature;
            String lastFailingReason = null;
            int pass = 0;
            int barIndexInTheWholeStaff = 0;
            boolean staffGenerationOK = false;
            int barCount = 0;
            // Set when the last generated bar is the one that brought the first mandatory element
            boolean lastBarAddedMandatoryElement = false;
            boolean mandatoryElementHasBeenAccepted = false;
            // na is the running note count used for the min and max note limits; for two-voice
            // steps it adds the larger voice's count.
            int na = 0;

            // Up to 201 passes in total, shared by all restarts. Each pass adds one step (one bar,
            // or a pair of bars).
            for(; !staffGenerationOK && (pass <= 200); pass++) {
                // Time signature forced on the new bar: the last one unless it is time to change it
                TimeSignature newTimeSignature;
                // The signature is forced only for reading drills with more than one unlocked
                // signature. Otherwise null is passed and generateBar picks a signature for each
                // bar itself.
                if(DrillUtils.isReadingType(drillType) && (config.getNumberOfTimeSignatures(question) > 1)) {
                    if(barIndexInTheWholeStaff > 0) {
                        newTimeSignature = ((Bar) bars.get(barIndexInTheWholeStaff - 1)).getTimeSignature();
                    } else if(previousBar != null) {
                        newTimeSignature = previousBar.getTimeSignature();
                    } else {
                        newTimeSignature = null;
                    }

                    boolean mustChangeTimeSignature = true;
                    int maxNumberOfBarsPerTimeSignature = config.maxNumberOfBarsPerTimeSignature;
                    // Below the maximum, a change is possible once the minimum is reached, with
                    // chance 1/(max + 1 - min). For example, with min 2, max 4 and 2 bars so far,
                    // nextInt(3) == 0 gives 1 in 3. At the maximum, a change is certain.
                    if(barsInTimeSignature < maxNumberOfBarsPerTimeSignature) {
                        int minNumberOfBarsPerTimeSignature = config.minNumberOfBarsPerTimeSignature;
                        mustChangeTimeSignature = (barsInTimeSignature >= minNumberOfBarsPerTimeSignature) &&
                            (random.nextInt(maxNumberOfBarsPerTimeSignature + 1 - minNumberOfBarsPerTimeSignature) == 0);
                    }

                    if(mustChangeTimeSignature) {
                        DrillTimeSignature drillTimeSignature;
                        TimeSignature candidate;
                        // Redraws until it gets an unlocked signature that differs from the
                        // current one.
                        do {
                            drillTimeSignature = config.timeSignatures.get(random.nextInt(config.timeSignatures.size()));
                            candidate = drillTimeSignature.timeSignature;
                        }
                        while(candidate.equals(newTimeSignature) || (drillTimeSignature.startingQuestion > question));
                        newTimeSignature = candidate;
                        barsInTimeSignature = 0;
                    }
                } else {
                    newTimeSignature = null;
                }

                int newNoteValues;
                int barsPerStep;
                if(!isTwoStaffSystem) {
                    Bar b1;
                    // Existing Bar objects at this index are cleared and reused; new ones are
                    // appended only past the current list size.
                    if(bars.size() > barIndexInTheWholeStaff) {
                        b1 = (Bar) bars.get(barIndexInTheWholeStaff);
                        b1.clear();
                    } else {
                        b1 = new Bar();
                        staff.addBar(b1);
                    }

                    // The first bar compares against the previous staff's last bar; later bars
                    // compare against the bar just before them in this staff.
                    Bar previousGeneratedBar = (barIndexInTheWholeStaff == 0) ? previousBar : (Bar) bars.get(barIndexInTheWholeStaff - 1);

                    barCount++;
                    barIndexInTheWholeStaff++;

                    // Let's generate bars until we obtain a valid bar that differs from the previous one
                    int timeSubPass = 0;
                    int fixedFlagValue;
                    // Regenerates the bar up to 201 times until it is not rejected (-2) and
                    // differs from its predecessor, so two identical bars in a row never pass. A
                    // -1 stops the whole staff at once.
                    do {
                        // 0 = partial success
                        // 1 = complete success
                        // -1 = complete failure
                        // -2 = rejected bar
                        fixedFlagValue = generateBar(config, question, b1, previousGeneratedBar, barIndexInTheWholeStaff, previousStaff, newTimeSignature);

                        if(fixedFlagValue == -1) {
                            DebugLogger.log("DrillStaffGenerator: bar generation failed due to a drill config error");
                            return null;
                        }

                        timeSubPass++;
                    }
                    while(((fixedFlagValue == -2) || b1.equals(previousGeneratedBar)) && (timeSubPass <= 200));

                    if(timeSubPass > 200) {
                        DebugLogger.log("DrillStaffGenerator: MAXIMUM_PASSES bars have been generated and they are all equals: drill config problem");
                        DebugLogger.log("Bar: " + b1);
                        DebugLogger.log("PreviousBar: " + previousGeneratedBar);
                        return null;
                    }

                    // lastBarAddedMandatoryElement is true only for the step that first brought a
                    // mandatory element. If that step is later dropped for having too many notes,
                    // acceptance can be undone.
                    if(fixedFlagValue == 1) {
                        lastBarAddedMandatoryElement = !mandatoryElementHasBeenAccepted;
                        mandatoryElementHasBeenAccepted = true;
                    } else if(lastBarAddedMandatoryElement) {
                        lastBarAddedMandatoryElement = false;
                    }

                    newNoteValues = b1.getNumberOfNoteValues();
                    na += newNoteValues;
                    barsPerStep = 1;
                } else {
                    Bar b1;
                    if(bars.size() > barIndexInTheWholeStaff) {
                        b1 = (Bar) bars.get(barIndexInTheWholeStaff);
                        b1.clear();
                    } else {
                        b1 = new Bar();
                        staff.addBar(b1);
                    }

                    Bar b2;
                    if(bars.size() > barIndexInTheWholeStaff + 1) {
                        b2 = (Bar) bars.get(barIndexInTheWholeStaff + 1);
                        b2.clear();
                    } else {
                        b2 = new Bar();
                        staff.addBar(b2);
                    }

                    Bar previousGeneratedBar1;
                    if(barCount == 0) {
                        // For the first pair, the previous pair is the second-last and last bar of
                        // the previous staff, which hold the two voices of its final step.
                        previousGeneratedBar1 = (previousBar == null) ? null : (Bar) ArrayUtils.getFromEnd(2, previousStaff.bars);
                    } else {
                        previousGeneratedBar1 = (Bar) bars.get(barIndexInTheWholeStaff - 2);
                    }
                    Bar previousGeneratedBar2 = (barCount == 0) ? previousBar : (Bar) bars.get(barIndexInTheWholeStaff - 1);

                    barCount++;
                    barIndexInTheWholeStaff += 2;
                    barsPerStep = 2;

                    // Let's generate bars until we obtain valid bars that differ from the previous ones
                    int timeSubPass = 0;
                    int fixedFlagValue;
                    int fixedFlagValue2;
                    // Both voices are regenerated together until neither is rejected, the pair
                    // does not repeat the previous pair, and the two voices differ.
                    do {
                        // Passing barCount means the first pair sees 1, so generateBar treats it
                        // as the first bar of the staff for ties and display.
                        fixedFlagValue = generateBar(config, question, b1, previousGeneratedBar1, barCount, previousStaff, newTimeSignature);

                        if(fixedFlagValue == -1) {
                            DebugLogger.log("DrillStaffGenerator: bar generation failed due to a drill config error");
                            return null;
                        }

                        // The second voice is forced to the first voice's signature so both voices
                        // share the same meter.
                        fixedFlagValue2 = generateBar(config, question, b2, previousGeneratedBar2, barCount, previousStaff, b1.getTimeSignature());

                        if(fixedFlagValue2 == -1) {
                            DebugLogger.log("DrillStaffGenerator: bar generation failed due to a drill config error");
                            return null;
                        }

                        timeSubPass++;
                    }
                    while(((fixedFlagValue == -2) || (fixedFlagValue2 == -2) || (b1.equals(previousGeneratedBar1) && b2.equals(previousGeneratedBar2)) || b1.equals(b2)) && (timeSubPass <= 200));

                    if(timeSubPass > 200) {
                        DebugLogger.log("DrillStaffGenerator: MAXIMUM_PASSES bars have been generated and they are all equals: drill config problem");
                        DebugLogger.log("Bar1: " + b1);
                        DebugLogger.log("Bar2: " + b2);
                        DebugLogger.log("PreviousBar1: " + previousGeneratedBar1);
                        DebugLogger.log("PreviousBar2: " + previousGeneratedBar2);
                        return null;
                    }

                    if((fixedFlagValue != 1) && (fixedFlagValue2 != 1)) {
                        if(lastBarAddedMandatoryElement) {
                            lastBarAddedMandatoryElement = false;
                        }
                    } else {
                        lastBarAddedMandatoryElement = !mandatoryElementHasBeenAccepted;
                        mandatoryElementHasBeenAccepted = true;
                    }

                    // A pair adds the larger of its two voices' note counts to na.
                    newNoteValues = Math.max(b1.getNumberOfNoteValues(), b2.getNumberOfNoteValues());
                    na += newNoteValues;
                }

                if(DrillUtils.isReadingType(drillType) && (config.timeSignatures.size() > 1)) {
                    barsInTimeSignature++;
                }
                // Reading drills stop once they have enough notes and the minimum number of bars,
                // or reach the maximum bars. Other drills need the aimed bar count plus enough
                // notes, or the maximum bars.
                if(
                    DrillUtils.isReadingType(drillType) ?
                        (
                            ((na >= config.minNumberOfNotes) && (barCount >= config.minNumberOfBarsPerQuestion)) ||
                            (barCount >= config.maxNumberOfBarsPerQuestion)
                        )
                        :
                        (
                            ((barCount >= config.aimedNumberOfBarsPerQuestion) && (na >= config.minNumberOfNotes)) ||
                            (barCount >= config.maxNumberOfBarsPerQuestion)
                        )
                ) {
                    staffGenerationOK = true;
                }

                int maxNumberOfNotes = config.maxNumberOfNotes;
                // A fallout note on a tied reading staff takes one note slot, so one fewer
                // generated note is allowed.
                if(DrillUtils.isReadingType(drillType) && config.falloutNote && forceTiedIntoNext) {
                    maxNumberOfNotes--;
                }

                boolean mustRestart = false;
                // Too many notes drops the newest step. For example, with a max of 12, 10 notes so
                // far and a new bar of 4, na reaches 14, so it falls back to 10 and barCount goes
                // back by one. The dropped bars stay in the list until the trim below.
                if(na > maxNumberOfNotes) {
                    // Too many notes: drop the last generated bar(s)
                    na -= newNoteValues;
                    barCount--;
                    barIndexInTheWholeStaff -= barsPerStep;

                    if(lastBarAddedMandatoryElement) {
                        lastBarAddedMandatoryElement = false;
                        mandatoryElementHasBeenAccepted = false;
                    }

                    if(DrillUtils.isReadingType(drillType) && (config.timeSignatures.size() > 1)) {
                        barsInTimeSignature--;
                    }

                    // After the drop, the staff is accepted if what remains still meets the
                    // minimums; otherwise everything restarts.
                    if((na >= config.minNumberOfNotes) && (barCount >= config.minNumberOfBarsPerQuestion)) {
                        staffGenerationOK = true;
                    } else {
                        String tag = Constants.tag;
                        staffGenerationOK = false;
                        lastFailingReason = "NOT_ENOUGH_NOTES_AFTER_REMOVING_NOTES";
                        mustRestart = true;
                    }
                }

                if(staffGenerationOK) {
                    // Bars past the accepted index, from a dropped step or a longer earlier
                    // attempt, are removed before the checks below.
                    if(barIndexInTheWholeStaff < bars.size()) {
                        bars.subList(barIndexInTheWholeStaff, bars.size()).clear();
                    }

                    // At least 1 non silent note must be present
                    int nonSilentNoteValues = 0;
                    List staffBars = staff.bars;
                    if((staffBars != null) && !staffBars.isEmpty()) {
                        int staffBarCount = staff.getBarCount();
                        for(int k = 0; k < staffBarCount; k++) {
                            if(!staff.grandStaff) {
                                nonSilentNoteValues += ((Bar) staff.bars.get(k)).getNumberOfNonSilentNoteValues();
                            } else {
                                // In a grand staff, each pair contributes the smaller of its two
                                // voices' sounding counts. A pair with 3 and 0 adds nothing.
                                int index = k * 2;
                                nonSilentNoteValues += Math.min(((Bar) staff.bars.get(index)).getNumberOfNonSilentNoteValues(), ((Bar) staff.bars.get(index + 1)).getNumberOfNonSilentNoteValues());
                            }
                        }
                    }
                    if(nonSilentNoteValues == 0) {
                        String tag = Constants.tag;
                        lastFailingReason = "NEED_ONE_NON_SILENT_NOTE_VALUE";
                        mustRestart = true;
                    }

                    // Drill type 20 doesn't allow staves starting with a silent bar
                    if((drillType == 20) && (((Bar) bars.get(0)).getNumberOfNonSilentNoteValues() == 0)) {
                        String tag = Constants.tag;
                        lastFailingReason = "FIRST_BAR_NEEDS_ONE_NON_SILENT_NOTE_VALUE";
                        mustRestart = true;
                    }

                    // The staff can't be equal to the previous one
                    if((previousStaff != null) && previousStaff.equals(staff)) {
                        String tag = Constants.tag;
                        lastFailingReason = "SAME_STAFF_AS_PREVIOUS_ONE";
                        mustRestart = true;
                    }

                    // The staff can't sound the same as the previous one
                    if(!DrillUtils.isReadingType(drillType) && (previousStaff != null) &&
                        BarTimeline.sameTimecodes(
                            staff,
                            previousStaff,
                            false,
                            false,
                            false,
                            new ArrayList<>(),
                            new ArrayList<>(),
                            null, null,
                            staff.grandStaff ? new ArrayList<>() : null,
                            staff.grandStaff ? new ArrayList<>() : null,
                            null,
                            null
                        )
                    ) {
                        String tag = Constants.tag;
                        lastFailingReason = "STAFF_IS_SOUNDING_THE_SAME_AS_PREVIOUS_ONE";
                        mustRestart = true;
                    }

                    // At least minNumberOfNotes notes must be present
                    if(na < config.minNumberOfNotes) {
                        String tag = Constants.tag;
                        lastFailingReason = "NOT_ENOUGH_NOTES";
                        mustRestart = true;
                    }

                    // At least one element flagged as mandatory must be present
                    if((aimedNumberOfBarsOfAcceptedElements > 0) && !mandatoryElementHasBeenAccepted) {
                        String tag = Constants.tag;
                        lastFailingReason = "STAFF_DOESNT_HAVE_A_MANDATORY_ELEMENT";
                        mustRestart = true;
                    }
                }

                // A restart resets the counters but keeps the Bar objects for reuse. pass keeps
                // counting, so the 201-pass limit covers every restart.
                if(mustRestart) {
                    barsInTimeSignature = baseBarsInTimeSignature;
                    barIndexInTheWholeStaff = 0;
                    staffGenerationOK = false;
                    barCount = 0;
                    lastBarAddedMandatoryElement = false;
                    mandatoryElementHasBeenAccepted = false;
                    na = 0;
                }
            }

            // Running out of passes returns null, and the last reason a staff failed its checks is
            // logged.
            if(pass > 200) {
                DebugLogger.log("DrillStaffGenerator: MAXIMUM_PASSES have been made: drill config problem");
                DebugLogger.log("LastFailingReason: " + lastFailingReason);
                return null;
            }
        }

        if(previousBar != null) {
            // Check if there's a time signature change
            Bar firstBar = (Bar) staff.bars.get(0);
            // When the new staff opens in a different meter, the previous staff is given that
            // signature as an override.
            if(!firstBar.getTimeSignature().equals(previousBar.getTimeSignature())) {
                previousStaff.timeSignatureOverride = firstBar.getTimeSignature();
            }
        }

        // Caches are rebuilt once, after all bars are final, for both the fixed and the generated
        // paths.
        staff.rebuildCaches();

        String tag = Constants.tag;

        return staff;
    }

    /**
     * Maps the powers of two from 1 to 256 to their exponents, 0 to 8; for example, 32 gives 5.
     * Any other value logs an error and returns 0, the same result as 1.
     */
    public static int typeToIndex(int mode) {
        switch(mode) {
            case 1: return 0;
            case 2: return 1;
            case 4: return 2;
            case 8: return 3;
            case 16: return 4;
            case 32: return 5;
            case 64: return 6;
            case 128: return 7;
            case 256: return 8;
        }

        Logger2.error(NumberFormatter.format(mode, "type needs to be >= FIRST and <= LAST, type="));

        return 0;
    }

    /**
     * Merges one downloaded slot into the local cache. It returns false when the slot's dataUID
     * equals the local one (already in sync), and also for slot numbers outside 0 to 3. Every
     * other path returns true. Uids and reset markers are compared as numbers with
     * Double.parseDouble, so they must parse as numbers.
     */
    public static boolean mergeSlotData(int slot, JSONObject slotData) throws JSONException {
        if(slot == 0) {
            String tag = Constants.tag;
            // The display-once items are rebuilt only when the cloud's reset marker is newer than
            // the local one; a missing local marker counts as "0".
            boolean mustRebuildDisplayOnce = slotData.has("lastReset_DisplayOnceItems") && Double.parseDouble(slotData.getString("lastReset_DisplayOnceItems")) > Double.parseDouble(App.getCachedString("lastReset_DisplayOnceItems", "0", false));
            // A reset older than the installation is not taken into account
            if(mustRebuildDisplayOnce && (AppHelper.getFirstInstallTime() * 100L > Double.parseDouble(slotData.getString("lastReset_DisplayOnceItems")))) {
                // A reset marker older than the first-install time scaled by 100 is stored as
                // already seen, so later merges compare against it and do not rebuild.
                App.cacheString("lastReset_DisplayOnceItems", slotData.getString("lastReset_DisplayOnceItems"), false);
                mustRebuildDisplayOnce = false;
            }

            // Values are copied only when no local reset is pending and the cloud data differs
            // from what this device last synced.
            if(App.getCachedInt("mustReset_DisplayOnceItems", 0) <= 0 && !slotData.getString("dataUID").equals(App.getCachedString("dataUID_Slot0", "", false))) {
                if(mustRebuildDisplayOnce) {
                    App.cacheString("lastReset_DisplayOnceItems", slotData.getString("lastReset_DisplayOnceItems"), false);
                }

                String[] keys = OverlayHelper.getDisplayOnceKeys();
                for(String key : keys) {
                    if(slotData.has(key)) {
                        int cloudValue = slotData.getInt(key);

                        // Positive cloud values overwrite local ones. A zero or missing cloud
                        // value deletes the local key only during a rebuild; otherwise the local
                        // value is kept.
                        if(cloudValue > 0) {
                            App.putInt2(key, cloudValue);
                        } else if(mustRebuildDisplayOnce) {
                            App.removePreference(key);
                        }
                    } else if(mustRebuildDisplayOnce) {
                        App.removePreference(key);
                    }
                }
            }

            // The slot reset is detected the same way as the display-once reset, using the
            // lastResetUID_Slot0 marker.
            boolean isSlotReset = slotData.has("lastResetUID") && Double.parseDouble(slotData.getString("lastResetUID")) > Double.parseDouble(App.getCachedString("lastResetUID_Slot0", "0", false));
            // A reset older than the installation is not taken into account
            if(isSlotReset) {
                long installTime = AppHelper.getFirstInstallTime() * 100L;
                String tag2 = Constants.tag;
                if(installTime > Double.parseDouble(slotData.getString("lastResetUID"))) {
                    App.cacheString("lastResetUID_Slot0", slotData.getString("lastResetUID"), false);
                    isSlotReset = false;
                }
            }

            // The user is in the reset situation
            if(App.getCachedInt("mustReset_Slot0", 0) > 0) {
                // A pending local reset wins: nothing is taken from the cloud, and the next
                // buildCloudData uploads the reset.
                String tag2 = Constants.tag;
                return true;
            }

            // The cloud slot has been reset: take its data
            if(isSlotReset) {
                String tag2 = Constants.tag;
                // A reset cloud slot replaces the last drill fields outright, removing them
                // locally when the cloud has neither.
                if(!slotData.has("lastDrill") && !slotData.has("lastCustomProgramDrill")) {
                    App.removeCachedPreference("lastCustomProgramDrill");
                    App.removeCachedPreference("lastDrill");
                } else {
                    App.cacheInt("lastDrill", slotData.has("lastDrill") ? slotData.getInt("lastDrill") : 0);
                    App.cacheString("lastCustomProgramDrill", slotData.has("lastCustomProgramDrill") ? slotData.getString("lastCustomProgramDrill") : "", false);
                }

                // Storing the cloud's uid and reset marker makes the next merge of the same data
                // return false.
                App.cacheString("dataUID_Slot0", slotData.getString("dataUID"), false);
                App.cacheString("lastResetUID_Slot0", slotData.getString("lastResetUID"), false);

                return true;
            }

            // Same uid means this device already holds this slot's data.
            if(slotData.getString("dataUID").equals(App.getCachedString("dataUID_Slot0", "", false))) {
                String tag2 = Constants.tag;
                return false;
            }

            // A missing local uid reads as 0, which disables the newer-than test below.
            double currentULDataUid = Double.parseDouble(App.getCachedString("dataUID_Slot0", "0", false));

            // Take the cloud's last drill when it is newer or when there is no local one
            if(((currentULDataUid != 0 && (Double.parseDouble(slotData.getString("dataUID")) > currentULDataUid)) || (App.getCachedInt("lastDrill", 0) == 0 && App.getCachedString("lastCustomProgramDrill", "", false).isEmpty())) && (slotData.has("lastDrill") || slotData.has("lastCustomProgramDrill"))) {
                // The cloud's last drill is taken when the cloud uid is numerically greater than a
                // non-zero local uid, or when nothing is stored locally, and only if the cloud has
                // a last drill.
                App.cacheInt("lastDrill", slotData.has("lastDrill") ? slotData.getInt("lastDrill") : 0);
                App.cacheString("lastCustomProgramDrill", slotData.has("lastCustomProgramDrill") ? slotData.getString("lastCustomProgramDrill") : "", false);
            }

            // Removing the uid makes the next buildCloudData generate a new one, so the merged
            // state is uploaded as new data.
            App.removeCachedPreference("dataUID_Slot0");

            String tag2 = Constants.tag;
            return true;
        }
        // Progression slot
        else if(slot == 1) {
            String tag = Constants.tag;
            // The whole merge runs only when uids differ; otherwise control reaches the final
            // return false.
            if(!slotData.getString("dataUID").equals(App.getCachedString("dataUID_Slot1", "", false))) {
                // 2 = full reset, 1 = scores reset only
                int mustReset = App.getCachedInt("mustReset_Slot1", 0);

                boolean isSlotReset = slotData.has("lastResetUID") && Double.parseDouble(slotData.getString("lastResetUID")) > Double.parseDouble(App.getCachedString("lastResetUID_Slot1", "0", false));
                // A reset older than the installation is not taken into account
                if (isSlotReset && (AppHelper.getFirstInstallTime() * 100L > Double.parseDouble(slotData.getString("lastResetUID")))) {
                    // A reset older than the install is stored as seen and then ignored, the same
                    // rule as in slot 0.
                    App.cacheString("lastResetUID_Slot1", slotData.getString("lastResetUID"), false);
                    isSlotReset = false;
                }

                // The progression reset marker is checked the same way against its own local
                // marker.
                boolean isProgressionSlotReset = slotData.has("lastProgressionResetUID") && Double.parseDouble(slotData.getString("lastProgressionResetUID")) > Double.parseDouble(App.getCachedString("lastProgressionResetUID_Slot1", "0", false));
                if (isProgressionSlotReset && (AppHelper.getFirstInstallTime() * 100L > Double.parseDouble(slotData.getString("lastProgressionResetUID")))) {
                    App.cacheString("lastProgressionResetUID_Slot1", slotData.getString("lastProgressionResetUID"), false);
                    isProgressionSlotReset = false;
                }

                // The cached writes below are grouped into one batch that flushEdits closes after
                // all merging is done.
                App.beginBatchEdit();

                // Will call updateAllScore()/updateAllCompletion() only if it has been modified
                boolean mustUpdateAllScore = false;

                for(int i = 1; i <= 4; i++) {
                    // Will call updateChapterScore()/updateChapterCompletion()
                    // only if it has been modified
                    boolean mustUpdateChapterScore = false;

                    for(int j = 1; j <= DrillId.getLevelCount(i); j++) {
                        // With mustReset at 0 or 1, unlocks are merged; scores further down are
                        // merged only when it is 0.
                        if(mustReset < 2) {
                            // Unlocked
                            String unlockedPrefName = DrillId.toLevelKey(i, j) + "_unlocked";

                            // During a progression reset, unlock keys missing from the cloud are
                            // removed locally. In every case an unlock value is only raised, never
                            // lowered.
                            if(isProgressionSlotReset) {
                                if(!slotData.has(unlockedPrefName)) {
                                    App.removeCachedPreference(unlockedPrefName);
                                } else if(slotData.getInt(unlockedPrefName) > App.getCachedInt(unlockedPrefName, 0)) {
                                    App.cacheInt(unlockedPrefName, slotData.getInt(unlockedPrefName));
                                }
                            } else {
                                if(slotData.has(unlockedPrefName) && slotData.getInt(unlockedPrefName) > App.getCachedInt(unlockedPrefName, 0)) {
                                    App.cacheInt(unlockedPrefName, slotData.getInt(unlockedPrefName));
                                }
                            }
                        }

                        // Will call updateScore()/updateCompletion() only if it
                        // has been modified
                        boolean mustUpdateScore = false;

                        for(int k = 1; k <= DrillId.getDrillCount(i, j); k++) {
                            int p = DrillId.toDrillNumber(i, j, k);

                            if(mustReset < 1) {
                                // A reset cloud slot is copied as-is: keys missing in the cloud
                                // are deleted. lastUpdated comes from the cloud, is set to now
                                // when only a score exists, or is removed.
                                if(isSlotReset) {
                                    // The cloud slot has been reset: take its data
                                    String[] drillKeys = new String[] {"score", "stars", "timeBonus", "numberOfQuestions", "numberOfCorrectQuestions", "averageResponseTime", "minimumResponseTime", "maximumResponseTime"};
                                    for(String drillKey : drillKeys) {
                                        String drillFullKey = p + "_" + drillKey;

                                        if(slotData.has(drillFullKey)) {
                                            App.cacheInt(drillFullKey, slotData.getInt(drillFullKey));
                                        } else {
                                            App.removeCachedPreference(drillFullKey);
                                        }
                                    }

                                    String lastUpdatedPrefName = p + "_lastUpdated";

                                    if(slotData.has(lastUpdatedPrefName)) {
                                        App.cacheLong(lastUpdatedPrefName, slotData.getLong(lastUpdatedPrefName));
                                    } else {
                                        if(slotData.has(p + "_score")) {
                                            App.cacheLong(lastUpdatedPrefName, System.currentTimeMillis());
                                        } else {
                                            App.removeCachedPreference(lastUpdatedPrefName);
                                        }
                                    }

                                    mustUpdateScore = true;
                                } else {
                                    String scoreKey = p + "_score";
                                    String averageResponseTimeKey = p + "_averageResponseTime";

                                    // Take the cloud's result only if it is better
                                    if(slotData.has(scoreKey)) {
                                        // The cloud result is better with a higher score, or with
                                        // an equal score and a lower average response time. For
                                        // example, local 80 at 1200 and cloud 80 at 1100 means the
                                        // cloud result is taken.
                                        if((slotData.getInt(scoreKey) > App.getCachedInt(scoreKey, 0)) || ((slotData.getInt(scoreKey) == App.getCachedInt(scoreKey, 0)) && (slotData.getInt(averageResponseTimeKey) < App.getCachedInt(averageResponseTimeKey, 0)))) {
                                            App.cacheInt(scoreKey, slotData.getInt(scoreKey));

                                            String[] drillKeys = new String[] {"stars", "timeBonus", "numberOfQuestions", "numberOfCorrectQuestions", "averageResponseTime", "minimumResponseTime", "maximumResponseTime"};
                                            for(String drillKey : drillKeys) {
                                                String drillFullKey = p + "_" + drillKey;

                                                if(slotData.has(drillFullKey)) {
                                                    App.cacheInt(drillFullKey, slotData.getInt(drillFullKey));
                                                }
                                            }

                                            String lastUpdatedPrefName = p + "_lastUpdated";

                                            if(slotData.has(lastUpdatedPrefName)) {
                                                App.cacheLong(lastUpdatedPrefName, slotData.getLong(lastUpdatedPrefName));
                                            } else {
                                                App.cacheLong(lastUpdatedPrefName, System.currentTimeMillis());
                                            }

                                            mustUpdateScore = true;
                                        }
                                    }
                                }
                            }
                        }

                        // Level, chapter and overall aggregates are recomputed only where a drill
                        // score changed.
                        if(mustUpdateScore) {
                            DrillId.updateScore(i, false, j);
                            DrillId.updateCompletion(i, j, false, true);
                            DrillId.updateFiveStarCompletion(i, j, false, true);
                            mustUpdateChapterScore = true;
                        }
                    }

                    if(mustUpdateChapterScore) {
                        DrillId.updateChapterScore(i, false);
                        DrillId.updateChapterCompletion(i, false, true);
                        DrillId.updateChapterFiveStarCompletion(i, false, true);
                        mustUpdateAllScore = true;
                    }
                }

                if(mustUpdateAllScore) {
                    DrillId.updateAllScore();
                    DrillId.updateAllCompletion(true);
                    DrillId.updateAllFiveStarCompletion(true);
                }

                boolean arcadeChanged = false;
                // Arcade entries 1 to 11 follow the same reset or better-result pattern, but they
                // compare only the score.
                for(int i = 1; i <= 11; i++) {
                    if(mustReset < 1) {
                        if(isSlotReset) {
                            // The cloud slot has been reset: take its data
                            String[] arcadeKeys = new String[] {"score", "numberOfQuestions", "numberOfCorrectQuestions", "averageResponseTime", "minimumResponseTime", "maximumResponseTime"};
                            for(String arcadeKey : arcadeKeys) {
                                String arcadeFullKey = "arcade_" + i + "_" + arcadeKey;

                                if(slotData.has(arcadeFullKey)) {
                                    App.cacheInt(arcadeFullKey, slotData.getInt(arcadeFullKey));
                                } else {
                                    App.removeCachedPreference(arcadeFullKey);
                                }
                            }

                            String lastUpdatedPrefName = ArrayUtils.wrap(i, "arcade_", "_lastUpdated");

                            if(slotData.has(lastUpdatedPrefName)) {
                                App.cacheLong(lastUpdatedPrefName, slotData.getLong(lastUpdatedPrefName));
                            } else {
                                if(slotData.has("arcade_" + i + "_score")) {
                                    App.cacheLong(lastUpdatedPrefName, System.currentTimeMillis());
                                } else {
                                    App.removeCachedPreference(lastUpdatedPrefName);
                                }
                            }

                            arcadeChanged = true;
                        } else {
                            String scoreKey = ArrayUtils.wrap(i, "arcade_", "_score");

                            if(slotData.has(scoreKey)) {
                                if(slotData.getInt(scoreKey) > App.getCachedInt(scoreKey, 0)) {
                                    App.cacheInt(scoreKey, slotData.getInt(scoreKey));

                                    String[] arcadeKeys = new String[] {"numberOfQuestions", "numberOfCorrectQuestions", "averageResponseTime", "minimumResponseTime", "maximumResponseTime"};
                                    for(String arcadeKey : arcadeKeys) {
                                        String arcadeFullKey = "arcade_" + i + "_" + arcadeKey;

                                        if(slotData.has(arcadeFullKey)) {
                                            App.cacheInt(arcadeFullKey, slotData.getInt(arcadeFullKey));
                                        }
                                    }

                                    String lastUpdatedPrefName = ArrayUtils.wrap(i, "arcade_", "_lastUpdated");

                                    if(slotData.has(lastUpdatedPrefName)) {
                                        App.cacheLong(lastUpdatedPrefName, slotData.getLong(lastUpdatedPrefName));
                                    } else {
                                        App.cacheLong(lastUpdatedPrefName, System.currentTimeMillis());
                                    }

                                    arcadeChanged = true;
                                }
                            }
                        }
                    }
                }

                if(arcadeChanged) {
                    ArcadeScores.update();
                }

                // Achievements
                RequestBuilder hmr = RequestBuilder.getInstance();
                // ids and thresholds are parallel arrays: the threshold at an id's index is the
                // progress that unlocks that achievement.
                String[] ids = (String[]) hmr.ids;
                int[] thresholds = (int[]) hmr.thresholds;

                for(String abnk : ids) {
                    String ikey = RequestBuilder.getIntKey(abnk);
                    String tkey = RequestBuilder.getTimestampKey(abnk);

                    int aLocalProgress = App.getCachedInt(RequestBuilder.getIntKey(abnk), 0);
                    int aRemoteProgress = 0;
                    if(slotData.has(ikey)) {
                        aRemoteProgress = slotData.getInt(ikey);
                    }

                    int cachedValue = App.getCachedInt(RequestBuilder.getIntKey(abnk), 0);
                    boolean isLocalUnlocked;
                    // A leveled achievement counts as unlocked once progress reaches its
                    // threshold; any other achievement counts as unlocked at any positive
                    // progress.
                    if(hmr.isLeveled(abnk)) {
                        int pos = ArrayUtils.indexOf(ids, abnk);
                        int maxValue = pos == -1 ? 0 : thresholds[pos];

                        isLocalUnlocked = cachedValue >= maxValue;
                    } else {
                        isLocalUnlocked = cachedValue > 0;
                    }

                    boolean isRemoteUnlocked = false;
                    if(aRemoteProgress > 0) {
                        if(hmr.isLeveled(abnk)) {
                            int pos = ArrayUtils.indexOf(ids, abnk);
                            int maxValue = pos == -1 ? 0 : thresholds[pos];

                            isRemoteUnlocked = aRemoteProgress >= maxValue;
                        } else {
                            isRemoteUnlocked = aRemoteProgress > 0;
                        }
                    }

                    long aLocalAchievementTimestamp = RequestBuilder.getTimestamp(abnk);
                    long aRemoteAchievementTimestamp = 0;
                    if(slotData.has(tkey)) {
                        aRemoteAchievementTimestamp = slotData.getLong(tkey);
                    }

                    // The remote timestamp is kept when the remote is unlocked and the local is
                    // not, when both are unlocked and the remote is earlier, or when both are
                    // locked and the remote has more progress (or equal progress with an earlier
                    // timestamp).
                    boolean shouldKeepTheRemoteOne = false;
                    if(aRemoteAchievementTimestamp > 0) {
                        if(isRemoteUnlocked && !isLocalUnlocked) {
                            shouldKeepTheRemoteOne = true;
                        } else if(isRemoteUnlocked && isLocalUnlocked) {
                            if(aRemoteAchievementTimestamp < aLocalAchievementTimestamp) {
                                shouldKeepTheRemoteOne = true;
                            }
                        } else if(!isRemoteUnlocked && !isLocalUnlocked) {
                            if(aRemoteProgress == aLocalProgress) {
                                if(aRemoteAchievementTimestamp < aLocalAchievementTimestamp) {
                                    shouldKeepTheRemoteOne = true;
                                }
                            } else if(aRemoteProgress > aLocalProgress) {
                                shouldKeepTheRemoteOne = true;
                            }
                        }
                    }

                    // Always keep the highest value
                    if(aRemoteProgress > aLocalProgress) {
                        // Progress only grows: the larger of the local and cloud values is kept.
                        App.cacheInt(ikey, slotData.getInt(ikey));
                    }

                    // If we determined the remote value is the best then use its timestamp, too
                    if(shouldKeepTheRemoteOne) {
                        App.cacheLong(tkey, aRemoteAchievementTimestamp);
                    }
                }

                // Add the answers counted in the cloud since the last sync
                if(slotData.has("questions_answered_correctly")) {
                    int aLocalQA = App.getCachedInt("questions_answered_correctly", 0);
                    int aLocalSyncedQA = App.getCachedInt("questions_answered_correctly_synced", 0);
                    int aRemoteQA = slotData.getInt("questions_answered_correctly");
                    // Adds the cloud total and the local answers given since the last upload. For
                    // example, cloud 30, local 25 and synced 20 gives 35.
                    aLocalQA = aRemoteQA + aLocalQA - aLocalSyncedQA;
                    App.cacheInt("questions_answered_correctly", aLocalQA);

                    // Each achievement gets the count capped at its target; with 35 answers, the
                    // targets of 20 and 50 get 20 and 35.
                    RequestBuilder.setAchievementProgress(R.string.achievement_practice, false, Math.min(aLocalQA, 20));
                    RequestBuilder.setAchievementProgress(R.string.achievement_additional_practice, false, Math.min(aLocalQA, 50));
                    RequestBuilder.setAchievementProgress(R.string.achievement_further_practice, false, Math.min(aLocalQA, 100));
                    RequestBuilder.setAchievementProgress(R.string.achievement_and_even_further_practice, false, Math.min(aLocalQA, 500));
                    RequestBuilder.setAchievementProgress(R.string.achievement_makes_perfect, false, Math.min(aLocalQA, 1000));
                }

                if(isSlotReset) {
                    App.cacheString("lastResetUID_Slot1", slotData.getString("lastResetUID"), false);
                }

                if(isProgressionSlotReset) {
                    App.cacheString("lastProgressionResetUID_Slot1", slotData.getString("lastProgressionResetUID"), false);
                }

                // Clearing the uid makes the next upload carry a new one holding the merged
                // progress.
                App.removeCachedPreference("dataUID_Slot1");

                App.flushEdits();

                // For slots without a platform field, the version code after its first three
                // digits is compared with 85. For example, 1010084 gives 84, which triggers a
                // resync.
                if(!slotData.has("platform") && Integer.parseInt(("" + slotData.getInt("version")).substring(3)) < 85) {
                    RequestBuilder.resync();
                }

                String tag2 = Constants.tag;
                return true;
            }
        }
        // Custom drills slot
        else if(slot == 2) {
            String tag = Constants.tag;
            // The custom drill slot's reset marker is checked like the others, including the rule
            // about resets older than the install.
            boolean isSlotReset = slotData.has("lastResetUID") && Double.parseDouble(slotData.getString("lastResetUID")) > Double.parseDouble(App.getCachedString("lastResetUID_Slot2", "0", false));
            // A reset older than the installation is not taken into account
            if (isSlotReset && (AppHelper.getFirstInstallTime() * 100L > Double.parseDouble(slotData.getString("lastResetUID")))) {
                App.cacheString("lastResetUID_Slot2", slotData.getString("lastResetUID"), false);
                isSlotReset = false;
            }

            // A cloud slot without a last-save time defaults to 1, so it still counts as newer
            // than a device that never saved (local "0").
            long aRemoteCustomDrillsLastSave = 1L;
            try {
                aRemoteCustomDrillsLastSave = Long.parseLong(slotData.getString("customDrills_lastSave"));
            } catch(JSONException e) {
                // Keeps the default value
            }
            boolean shouldRestoreCustomDrills = aRemoteCustomDrillsLastSave > Long.parseLong(App.getStringPreference("customDrills_lastSave", "0"));

            // If we have a reset in place, the local data is kept
            if(App.getCachedInt("mustReset_Slot2", 0) > 0) {
                // A pending local reset keeps the local custom drills, and the method returns true
                // so the reset gets uploaded.
                String tag2 = Constants.tag;
            }
            else if(!isSlotReset && !shouldRestoreCustomDrills) {
                if(slotData.getString("dataUID").equals(App.getCachedString("dataUID_Slot2", "", false))) {
                    String tag2 = Constants.tag;
                    return false;
                }

                String tag2 = Constants.tag;
                // Nothing newer in the cloud: the local last-save time is recorded as the last
                // cloud sync, and the uid is cleared so the next upload gets a new one.
                App.putString2("customDrills_lastCloudSync", "" + Long.parseLong(App.getStringPreference("customDrills_lastSave", "0")));
                App.removeCachedPreference("dataUID_Slot2");
            }
            // Overwrite the local data with the cloud one
            else {
                if(isSlotReset) {
                    String tag2 = Constants.tag;
                }

                if(shouldRestoreCustomDrills) {
                    String tag2 = Constants.tag;
                }

                // Restoring first deletes every local custom drill, so drills absent from the
                // cloud do not survive.
                String[] drillKeys = ValueUtils.getCustomDrillKeys();
                if(drillKeys != null) {
                    for(String drillKey : drillKeys) {
                        ValueUtils.deleteCustomDrill(drillKey);
                    }
                }

                if(slotData.has("customDrills")) {
                    App.putString2("customDrills", slotData.getString("customDrills"));

                    // The keys are read again after the cloud list is stored, so the loops below
                    // walk the keys as they stand after that write.
                    drillKeys = ValueUtils.getCustomDrillKeys();
                    if(drillKeys != null) {
                        for (String drillKey : drillKeys) {
                            if (slotData.has("customDrill_" + drillKey)) {
                                App.putString2(StringUtils.concat("customDrill_", drillKey), slotData.getString("customDrill_" + drillKey));
                            }
                        }
                    }

                    if(drillKeys != null) {
                        for (String drillKey : drillKeys) {
                            if (slotData.has("customDrill_" + drillKey)) {
                                // Each restored drill is read back raw and stored again through
                                // putCustomDrillValue.
                                ValueUtils.putCustomDrillValue(drillKey, ValueUtils.getCustomDrillValueRaw(drillKey));
                            }
                        }
                    }
                } else {
                    App.removePreference("customDrills");
                }

                // The local last-save and last-sync times take the cloud's value, so the next
                // merge does not see the same data as newer.
                App.putString2("customDrills_lastSave", "" + aRemoteCustomDrillsLastSave);
                App.putString2("customDrills_lastCloudSync", "" + aRemoteCustomDrillsLastSave);
                App.cacheString("dataUID_Slot2", slotData.getString("dataUID"), false);
                if(isSlotReset) {
                    App.cacheString("lastResetUID_Slot2", slotData.getString("lastResetUID"), false);
                }
            }

            return true;
        }
        // Free practice configurations slot
        else if(slot == 3) {
            String tag = Constants.tag;
            long remoteLastSave;
            if(slotData != null) {
                remoteLastSave = 1L;
                try {
                    remoteLastSave = Long.parseLong(slotData.getString("free_practice_configurations_lastSave"));
                } catch(JSONException e) {
                    // Keeps the default value
                }
            } else {
                // With no slot data, the last-save time is 0, which is never newer, so nothing is
                // restored.
                remoteLastSave = 0L;
            }
            boolean shouldRestoreSettings = remoteLastSave > Long.parseLong(App.getStringPreference("free_practice_configurations_lastSave", "0"));

            if(slotData != null && shouldRestoreSettings) {
                String tag2 = Constants.tag;
                // Restoring wipes the saved uid list and every local free practice preference
                // before writing the cloud's entries.
                App.removePreference("saved_free_practice_uids");

                for (Map.Entry<String, ?> entry : App.instance.preferences.getAll().entrySet()) {
                    String key = entry.getKey();

                    if (key.matches("^free_practice_[0-9]+_.+")) {
                        App.removePreference(key);
                    }
                }

                String list = slotData.optString("saved_free_practice_uids", "");
                App.putString2("saved_free_practice_uids", list);
                // An empty list gives one empty uid from split, which is skipped. "a,,b" gives the
                // configurations a and b.
                for(String uid : list.split(",")) {
                    if(TextUtils.isEmpty(uid)) {
                        continue;
                    }

                    App.putString2(StringUtils.concat("free_practice_", uid, "_name"), slotData.optString("free_practice_" + uid + "_name", uid));
                    // Fields missing from the cloud get defaults: tempo 66, volumes 1.0, switches
                    // off, and the default sounds.
                    App.putInt2("free_practice_" + uid + "_tempo", slotData.optInt("free_practice_" + uid + "_tempo", 66));
                    App.putBoolean2("free_practice_" + uid + "_two_voices", slotData.optBoolean("free_practice_" + uid + "_two_voices", false));
                    App.putBoolean2("free_practice_" + uid + "_loop", slotData.optBoolean("free_practice_" + uid + "_loop", false));
                    App.putBoolean2("free_practice_" + uid + "_swing_eighths", slotData.optBoolean("free_practice_" + uid + "_swing_eighths", false));
                    App.putBoolean2("free_practice_" + uid + "_multiple_time_signatures", slotData.optBoolean("free_practice_" + uid + "_multiple_time_signatures", false));
                    App.putBoolean2("free_practice_" + uid + "_count_off", slotData.optBoolean("free_practice_" + uid + "_count_off", false));
                    App.putBoolean2("free_practice_" + uid + "_abbreviated_count_off", slotData.optBoolean("free_practice_" + uid + "_abbreviated_count_off", false));

                    App.putString2("free_practice_" + uid + "_metronome", slotData.optString(StringUtils.concat("free_practice_", uid, "_metronome"), ShortcutConstants.DEFAULT_METRONOME.soundName));
                    App.putString2(StringUtils.appendText(new StringBuilder("free_practice_"), uid, "_instrument"), slotData.optString(StringUtils.concat("free_practice_", uid, "_instrument"), ShortcutConstants.DEFAULT_INSTRUMENT.soundName));
                    App.putString2(StringUtils.appendText(new StringBuilder("free_practice_"), uid, "_instrument1"), slotData.optString(StringUtils.concat("free_practice_", uid, "_instrument1"), ShortcutConstants.DEFAULT_INSTRUMENT1.soundName));
                    App.putString2(StringUtils.appendText(new StringBuilder("free_practice_"), uid, "_instrument2"), slotData.optString(StringUtils.concat("free_practice_", uid, "_instrument2"), ShortcutConstants.DEFAULT_INSTRUMENT2.soundName));

                    App.putFloat2(StringUtils.appendText(new StringBuilder("free_practice_"), uid, "_metronome_volume"), (float) slotData.optDouble(StringUtils.concat("free_practice_", uid, "_metronome_volume"), 1.0));
                    App.putFloat2("free_practice_" + uid + "_instrument_volume", (float) slotData.optDouble(StringUtils.concat("free_practice_", uid, "_instrument_volume"), 1.0));
                    App.putFloat2("free_practice_" + uid + "_instrument1_volume", (float) slotData.optDouble(StringUtils.concat("free_practice_", uid, "_instrument1_volume"), 1.0));
                    App.putFloat2("free_practice_" + uid + "_instrument2_volume", (float) slotData.optDouble(StringUtils.concat("free_practice_", uid, "_instrument2_volume"), 1.0));

                    // Staff strings are copied by index until a gap. With keys _staff_0_0,
                    // _staff_0_1 and _staff_1_0, three are copied, and the loop stops because
                    // _staff_2_0 is missing.
                    for (int j = 0; slotData.has("free_practice_" + uid + "_staff_" + j + "_0"); j++) {
                        for (int k = 0; slotData.has("free_practice_" + uid + "_staff_" + j + "_" + k); k++) {
                            String staffKey = "free_practice_" + uid + "_staff_" + j + "_" + k;
                            App.putString2(staffKey, slotData.getString(staffKey));
                        }
                    }
                }

                App.putString2("free_practice_configurations_lastSave", "" + remoteLastSave);
                // Storing the cloud's uid makes the next merge of the same data return false.
                App.cacheString("dataUID_Slot3", slotData.getString("dataUID"), false);
            }
            else {
                // A null slot skips the uid comparison and goes on to clear the local uid.
                if(slotData != null && slotData.getString("dataUID").equals(App.getCachedString("dataUID_Slot3", "", false))) {
                    String tag2 = Constants.tag;
                    return false;
                }

                String tag2 = Constants.tag;
                App.removeCachedPreference("dataUID_Slot3");
            }

            return true;
        }

        return false;
    }

    // Stores the uids of the slots that have been saved to the cloud
    public static void commitSlotData(JSONObject cloudData) throws JSONException {
        // All four slots must be present: getJSONObject throws for a missing one before anything
        // is stored.
        ArrayList<JSONObject> slots = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            slots.add(cloudData.getJSONObject("Slot" + i));
        }

        String dataUID0 = slots.get(0).getString("dataUID");
        App.cacheString("dataUID_Slot0", dataUID0, false);
        // A pending reset becomes a reset marker equal to the uploaded uid, and the pending flag
        // is removed.
        if (App.getCachedInt("mustReset_Slot0", 0) > 0) {
            App.cacheString("lastResetUID_Slot0", dataUID0, false);
            App.removeCachedPreference("mustReset_Slot0");
        }
        if (App.getCachedInt("mustReset_DisplayOnceItems", 0) > 0) {
            App.cacheString("lastReset_DisplayOnceItems", dataUID0, false);
            App.removeCachedPreference("mustReset_DisplayOnceItems");
        }

        String dataUID1 = slots.get(1).getString("dataUID");
        App.cacheString("dataUID_Slot1", dataUID1, false);
        // The uploaded answer count becomes the synced baseline that mergeSlotData subtracts.
        App.cacheInt("questions_answered_correctly_synced", slots.get(1).getInt("questions_answered_correctly"));
        // This check must run before the flag is removed two lines below, or a full progression
        // reset would never get its marker.
        if (App.getCachedInt("mustReset_Slot1", 0) == 2) {
            App.cacheString("lastProgressionResetUID_Slot1", dataUID1, false);
        }
        if (App.getCachedInt("mustReset_Slot1", 0) > 0) {
            App.cacheString("lastResetUID_Slot1", dataUID1, false);
            App.removeCachedPreference("mustReset_Slot1");
        }

        String dataUID2 = slots.get(2).getString("dataUID");
        App.cacheString("dataUID_Slot2", dataUID2, false);
        if (App.getCachedInt("mustReset_Slot2", 0) > 0) {
            App.cacheString("lastResetUID_Slot2", dataUID2, false);
            App.removeCachedPreference("mustReset_Slot2");
        }

        App.cacheString("dataUID_Slot3", slots.get(3).getString("dataUID"), false);
    }

    /**
     * Writes the surrounding text and the selection bounds into the editor's extras under the same
     * keys that androidx EditorInfoCompat reads. It creates the extras Bundle when missing; the
     * text is wrapped in a new SpannableStringBuilder, and null stays null.
     */
    public static void setSurroundingText(EditorInfo editorInfo, CharSequence text, int selectionHead, int selectionEnd) {
        if (editorInfo.extras == null) {
            editorInfo.extras = new Bundle();
        }
        SpannableStringBuilder builder = text != null ? new SpannableStringBuilder(text) : null;
        editorInfo.extras.putCharSequence("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SURROUNDING_TEXT", builder);
        editorInfo.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_HEAD", selectionHead);
        editorInfo.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_END", selectionEnd);
    }

    /**
     * Sets a bar's tempo. A staff's opening bar with no predecessor gets it from the config; every
     * other bar gets it from BarUtils.setTempo based on the previous bar.
     */
    public static void applyTempo(DrillConfig config, Bar bar, Bar previousBar) {
        TimeSignature timeSignature = bar.getTimeSignature();
        if (previousBar == null) {
            // An opening bar in a meter other than the config's first one has its tempo converted
            // for equal note durations when the mode is 1 or there is only one signature.
            // Otherwise it uses config.tempo unchanged.
            if (!timeSignature.equals(config.timeSignatures.get(0).timeSignature)
                    && (config.mixedMetersType == 1 || config.timeSignatures.size() <= 1)) {
                bar.setTempo(BarUtils.getEqualNoteDurationTempo(timeSignature,
                        config.timeSignatures.get(0).timeSignature, config.tempo));
                return;
            }
            bar.setTempo(config.tempo);
            return;
        }
        BarUtils.setTempo(bar, previousBar);
    }

    /**
     * Writes a 1 followed by the object's contents, or only a 0 for null. A reader must read this
     * int first to know whether the contents follow.
     */
    public static void writeNullableParcelable(Parcel out, Parcelable parcelable) {
        if (parcelable != null) {
            out.writeInt(1);
            parcelable.writeToParcel(out, 0);
        } else {
            out.writeInt(0);
        }
    }

    // Returns the value paired with the given key, or null
    public static String findMatching(String key, String[] keys, String[] values) {
        // Only indexes present in both arrays are searched, so extra keys without values are
        // ignored.
        int min = Math.min(keys.length, values.length);
        for (int i = 0; i < min; i++) {
            String candidate = keys[i];
            // A null key matches a null entry, and otherwise equals is used; the first match wins.
            if (key == null && candidate == null || key != null && key.equals(candidate)) {
                return values[i];
            }
        }
        return null;
    }
}
