/*
 * Lets the user edit one staff of rhythm bars. onCreateView builds the input views and restores
 * the staff, its settings and the previous bar, either from fragment arguments or from saved
 * state, then hands the staff to a StaffInputController whose dictation callbacks come back to
 * this fragment. onResume reattaches the fragment as listener and rebuilds the wheel and renderer
 * when the resolved color theme has changed. When the controller reports item code 1, onItemAdded
 * appends a blank bar and replays the item into it, first asking for a time signature and possibly
 * a mixed-meter helper when multipleTimeSignatures is set. showTimeSignatureDialog rewrites the
 * first bar of each voice while the staff is still a lone blank bar, and two parallel static
 * arrays map dialog item indexes to time signatures.
 */
package com.zalberio.completerhythmtrainer.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.zalberio.completerhythmtrainer.AddStaffClickListener;
import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completerhythmtrainer.Staff;
import com.zalberio.completerhythmtrainer.StaffInputController;
import com.zalberio.completerhythmtrainer.StaffRenderer;
import com.zalberio.completerhythmtrainer.AppUtils;
import com.zalberio.completerhythmtrainer.widget.RhythmInputWheel;
import com.zalberio.completerhythmtrainer.widget.StaffView;
import com.zalberio.completerhythmtrainer.widget.TintableTextView;
import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.MixedMeterHelper;
import com.zalberio.musictheory.MusicItem;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;
import com.zalberio.musictheory.Tuplet;

import colors.ColorTheme;
import dialogs.Dialog;
import tasks.HideOverlayRunnable;
import theme.ThemeUtils;
import util.ListUtils;

import java.util.List;

/**
 * Implements the StaffInputController dictation callbacks; most are fixed answers or no-ops here,
 * and the ones with real work are onItemAdded and showTimeSignatureDialog.
 */
public class StaffEditFragment extends BaseFragment implements StaffInputController.DictationListener {


    /**
     * When true, appending a bar asks the user for its time signature; when false, new bars copy
     * the first bar's signature and showTimeSignatureDialog refuses to run on any staff after
     * index 0.
     */
    public boolean multipleTimeSignatures;
    /**
     * Passed to the Staff constructor and to each new renderer, selects the two-staves aspect
     * ratio dimen, and makes each bar append and first-bar rewrite happen once per voice.
     */
    public boolean twoVoices;

    /**
     * Position of this staff in its sequence; previousBar is read, saved and used for mixed-meter
     * checks only when this is above 0, so on index 0 previousBar stays null.
     */
    public int staffIndex;
    public Bar previousBar;

    /**
     * Color theme the wheel was last set up with; onResume compares it with app.resolveColorTheme
     * to detect a theme change.
     */
    @Nullable public ColorTheme wheelButtons;

    // Layout references
    @Nullable public ConstraintLayout staffInputBaseLayout;
    @Nullable public StaffView staffView;
    @Nullable public View inputCursor;
    @Nullable public TintableTextView correctButton;
    @Nullable public TintableTextView validateButton;
    @Nullable public RhythmInputWheel rhythmInputWheel;

    /**
     * Built from arguments or restored from saved state in onCreateView, and serialized whole in
     * onSaveInstanceState.
     */
    @Nullable public Staff staff;
    /**
     * Not assigned in onCreateView; onResume posts HideOverlayRunnable while it is null, and
     * onDestroyView sets it back to null.
     */
    @Nullable public StaffRenderer staffRenderer;
    /**
     * Created in onCreateView with the saved bundle, which also holds whatever its saveState wrote
     * in onSaveInstanceState.
     */
    @Nullable public StaffInputController inputHandler;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflates fragment_staff_edit inside fragment_base; every later view lookup goes through
        // staffInputBaseLayout.
        rootView = inflateWithBase(R.layout.fragment_base, R.layout.fragment_staff_edit, container);
        staffInputBaseLayout = (ConstraintLayout) rootView.findViewById(R.id.staff_input_base_layout);

        staffView = (StaffView) staffInputBaseLayout.findViewById(R.id.staff_view);
        inputCursor = staffInputBaseLayout.findViewById(R.id.input_cursor);
        correctButton = (TintableTextView) staffInputBaseLayout.findViewById(R.id.correct);
        validateButton = (TintableTextView) staffInputBaseLayout.findViewById(R.id.validate);
        rhythmInputWheel = (RhythmInputWheel) staffInputBaseLayout.findViewById(R.id.rhythm_input_wheel);

        staffInputBaseLayout.setVisibility(View.VISIBLE);

        // The cursor and both buttons are clicked with no system click sound.
        inputCursor.setSoundEffectsEnabled(false);
        correctButton.setSoundEffectsEnabled(false);
        validateButton.setSoundEffectsEnabled(false);


        // Set the touch listener on the staff view
        staffView.setOnTouchListener(new StaffTouchListener(this));

        // Correct button
        correctButton.setOnClickListener(new AddStaffClickListener(this));

        // Validate button
        validateButton.setOnClickListener(new ValidateClickListener(this));


        // Set the size of the input wheel based on the device orientation
        if (activity.displayInfo.isPortrait()) {
            // In portrait the wheel is sized by a width percentage capped by a maximum height; in
            // landscape by a height percentage capped by a maximum width.
            AppUtils.setPercentSize(
                    activity, rhythmInputWheel, R.dimen.drill_inputWheel_widthPercent,
                    R.dimen.drill_inputWheel_maxHeightPercent);
        } else {
            AppUtils.setPercentSize(
                    activity, rhythmInputWheel, R.dimen.drill_inputWheel_heightPercent,
                    R.dimen.drill_inputWheel_maxWidthPercent);
        }

        // A null bundle means a fresh start, so state comes from the arguments; otherwise the keys
        // written by onSaveInstanceState are read back and the arguments are not consulted.
        if (savedInstanceState == null) {

            Bundle arguments = getArguments();

            // staffIndex falls back to 0 when the key is absent, which also means no previousBar
            // is read.
            staffIndex = arguments.getInt("staffIndex", 0);
            multipleTimeSignatures = arguments.getBoolean("multipleTimeSignatures");
            twoVoices = arguments.getBoolean("twoVoices");
            if (staffIndex > 0) {
                previousBar = (Bar)arguments.getSerializable("previousBar");
            }

            // The fresh staff is marked editable and locked, filled with the bars from the
            // arguments in list order, and refreshed once after the last one is added.
            staff = new Staff(twoVoices);
            staff.editable = true;
            staff.locked = true;

            for (Bar bar : (List<Bar>)arguments.getSerializable("bars")) {
                staff.addBar(bar);
            }

            staff.refresh();

        } else {

            staffIndex = savedInstanceState.getInt("staffIndex");
            multipleTimeSignatures = savedInstanceState.getBoolean("multipleTimeSignatures");
            twoVoices = savedInstanceState.getBoolean("twoVoices");

            staff = (Staff)savedInstanceState.getSerializable("staff");
            if (staffIndex > 0) {
                previousBar = (Bar)savedInstanceState.getSerializable("previousBar");
            }

        }

        // Apply the staff's aspect ratio
        float staffRatio = ThemeUtils.getDimenFloat(
                activity, twoVoices ? R.dimen.drill_staff_ratio_two_staves :
                        R.dimen.drill_staff_ratio);
        // The constraints are copied from the layout, only the staff view's ratio is changed, and
        // the result is applied back; the ratio goes in as a string, so a dimen of 2.5 becomes 2.5
        // width per unit of height.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(staffInputBaseLayout);
        constraintSet.setDimensionRatio(R.id.staff_view, "" + staffRatio);
        constraintSet.applyTo(staffInputBaseLayout);


        inputHandler = new StaffInputController(this, savedInstanceState);
        // Input is on from the start, matching isStaffInputEnabled, which returns true.
        inputHandler.inputEnabled = true;

        wheelButtons = app.getColorTheme();
        int background = ThemeUtils.getAttrValue(activity,
                R.attr.App_WheelButtonLevel1BackgroundDrawable);
        // The wheel sends its input to inputHandler; onResume repeats this same setUp call when
        // the theme changes.
        rhythmInputWheel.setUp(wheelButtons, background, false, inputHandler);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // While no renderer exists, HideOverlayRunnable is queued on the root view so it runs on
        // the UI thread after the current pass.
        if (staffRenderer == null) {
            rootView.post(new HideOverlayRunnable(this));
        }

        // The listener is set on every resume because onDestroyView clears it; setStaff then hands
        // the controller the current staff.
        inputHandler.listener = this;
        inputHandler.setStaff(staff, false);

        if (staffRenderer != null) {

            // The color theme might have changed since the renderer was created
            ColorTheme resolvedColorTheme = app.resolveColorTheme(wheelButtons);
            // Only a changed theme triggers the rebuild: the wheel is set up again, a new renderer
            // is sized to the staff view's area inside its padding and draws the staff, and
            // setViews gives the controller the new renderer.
            if (!resolvedColorTheme.equals(wheelButtons)) {

                wheelButtons = resolvedColorTheme;

                // Update the wheel buttons
                int background = ThemeUtils.getAttrValue(
                        activity, R.attr.App_WheelButtonLevel1BackgroundDrawable);
                rhythmInputWheel.setUp(wheelButtons, background, false, inputHandler);

                // Our staffRenderer is now outdated
                staffRenderer = new StaffRenderer(activity, wheelButtons, twoVoices);
                staffRenderer.setSize(staffView.getWidthMinusPadding(),
                        staffView.getHeightMinusPadding());
                staffRenderer.render(staff, staffView);
                inputHandler.setViews(
                        staff, staffRenderer, staffView, inputCursor);

            }

        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Each pause makes the activity navigate to FreePracticeFragment, passing null for both
        // other arguments.
        activity.navigateTo(FreePracticeFragment.class, null, null);
    }

    @Override
    public void onDestroyView()  {
        super.onDestroyView();
        // With the renderer cleared, the next onResume takes the null-renderer path and posts
        // HideOverlayRunnable again.
        inputHandler.listener = null;
        staffRenderer = null;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

        // Keys match those read in onCreateView, and previousBar is written under the same
        // staffIndex above 0 condition it is read under.
        outState.putInt("staffIndex", staffIndex);
        outState.putBoolean("multipleTimeSignatures", multipleTimeSignatures);
        outState.putBoolean("twoVoices", twoVoices);

        outState.putSerializable("staff", staff);
        if (staffIndex > 0) {
            outState.putSerializable("previousBar", previousBar);
        }

        // The controller adds its own state to the same bundle, which onCreateView later passes to
        // its constructor.
        inputHandler.saveState(outState);

        super.onSaveInstanceState(outState);
    }


    /**
     * Fixed answers to the controller: no custom playback controls, input always enabled, and
     * every staff counted as valid.
     */
    @Override
    public boolean hasCustomPlaybackControls() {
        return false;
    }

    @Override
    public boolean isStaffInputEnabled() {
        return true;
    }

    @Override
    public boolean isStaffValid() {
        // Nothing to do
        return true;
    }

    /**
     * The remaining dictation callbacks need no reaction in this fragment.
     */
    @Override
    public void onStaffChanged() {
        // Nothing to do
    }

    @Override
    public void onInputStart() {
        // Nothing to do
    }

    @Override
    public void onInputEnd() {
        // Nothing to do
    }

    @Override
    public void onInputReset() {
        // Nothing to do
    }

    /**
     * Receives a result code for an attempted add: code 1 appends a bar and then adds the element
     * again, code 5 shows the too-many-elements toast, and any other code the cannot-add toast.
     * Only NoteValue and Tuplet elements are replayed; any other MusicItem is dropped after the
     * bar is appended.
     */
    @Override
    public void onItemAdded(int item, MusicItem element, boolean complexTuplet) {

        switch (item) {
            case 1:

                // Add a new bar, then the item
                if (multipleTimeSignatures) {

                    // The new bar's signature is chosen in a dialog, so nothing is appended until
                    // the user picks an item; until then the staff is unchanged.
                    Dialog.DialogBuilder builder = new Dialog.DialogBuilder(activity);
                    builder.setTitle(R.string.custom_drill_select_time_signature_dialog);
                    builder.setItems(timeSignatureNames);
                    builder.setItemSelectedCallback(-1, new Dialog.ItemSelectedCallback() {
                        @Override
                        public boolean onItemSelected(@NonNull Dialog dialog, View view, int itemIndex, CharSequence itemText) {
                            if (isActive()) {
                                // The bar that ListUtils.get returns for staff.bars and index 1 is
                                // the reference for both the mixed-meter check and whether the new
                                // bar shows its signature.
                                Bar currentBar = (Bar) ListUtils.get(staff.bars, 1);
                                if (isMixedMeterRequired(currentBar, timeSignatures[itemIndex])) {

                                    // Both helpers are computed before the second dialog and kept
                                    // in final locals so the nested callback can capture them.
                                    final TimeSignature timeSignature = timeSignatures[itemIndex];
                                    final MixedMeterHelper equalBeatHelper = MixedMeterHelper.getEqualBeatHelper(currentBar.getTimeSignature(), timeSignature);
                                    final MixedMeterHelper equalNoteDurationHelper = MixedMeterHelper.getEqualNoteDurationHelper(currentBar.getTimeSignature(), timeSignature);

                                    Dialog.DialogBuilder mixedMeterHelperBuilder = new Dialog.DialogBuilder(activity);
                                    mixedMeterHelperBuilder.setTitle(R.string.custom_drill_select_mixed_meter_helper_dialog);
                                    mixedMeterHelperBuilder.setItemsRes(R.array.custom_drill_add_bar_mixed_meter_helper_options);
                                    mixedMeterHelperBuilder.setItemSelectedCallback(-1, new Dialog.ItemSelectedCallback() {
                                        @Override
                                        public boolean onItemSelected(@NonNull Dialog dialog, View view, int itemIndex, CharSequence itemText) {
                                            if (isActive()) {

                                                // Item 1 of the helper list selects the equal note
                                                // duration helper, item 2 the equal beat helper, and
                                                // any other item leaves the bar with none.
                                                MixedMeterHelper mixedMeterHelper = null;
                                                if (itemIndex == 1) {
                                                    mixedMeterHelper = equalNoteDurationHelper;
                                                } else if (itemIndex == 2) {
                                                    mixedMeterHelper = equalBeatHelper;
                                                } // any other itemIndex: no helper

                                                Bar currentBar = new Bar();
                                                currentBar.setTimeSignature(timeSignature);
                                                currentBar.setMixedMeterHelper(mixedMeterHelper);
                                                // This comparison runs before addBar, so it checks
                                                // against the existing reference bar, not the new
                                                // one; the signature is shown only when it changes.
                                                currentBar.setDisplayTimeSignature(
                                                        !timeSignature.equals(((Bar) ListUtils.get(staff.bars, 1)).getTimeSignature()));
                                                currentBar.clearAndFillWithBlanks();

                                                // With two voices the bar is appended a second time
                                                // as a clone, so each append gets its own Bar
                                                // object.
                                                staff.addBar(currentBar);
                                                if (twoVoices) {
                                                    staff.addBar(currentBar.clone());
                                                }

                                                // The element that produced code 1 is added again
                                                // now that a blank bar exists to take it;
                                                // complexTuplet is passed through as received.
                                                if (element instanceof NoteValue) {
                                                    inputHandler.addNoteValue((NoteValue)element);

                                                } else if (element instanceof Tuplet) {
                                                    inputHandler.addTuplet((Tuplet)element, complexTuplet);
                                                }
                                            }
                                            return true;
                                        }
                                    });
                                    mixedMeterHelperBuilder.show();

                                } else {

                                    // Same steps as the helper path, without setMixedMeterHelper,
                                    // since no mixed meter was required.
                                    Bar currentBar = new Bar();
                                    currentBar.setTimeSignature(timeSignatures[itemIndex]);
                                    currentBar.setDisplayTimeSignature(
                                            !timeSignatures[itemIndex].equals(((Bar) ListUtils.get(staff.bars, 1)).getTimeSignature()));
                                    currentBar.clearAndFillWithBlanks();

                                    staff.addBar(currentBar);
                                    if (twoVoices) {
                                        staff.addBar(currentBar.clone());
                                    }

                                    if (element instanceof NoteValue) {
                                        inputHandler.addNoteValue((NoteValue)element);

                                    } else if (element instanceof Tuplet) {
                                        inputHandler.addTuplet((Tuplet)element, complexTuplet);
                                    }

                                }
                            }
                            return true;
                        }
                    });
                    builder.show();

                } else {

                    // With a single time signature the new bar copies the signature of the first
                    // bar of the first voice and never shows it.
                    Bar firstBar = new Bar();
                    firstBar.setTimeSignature(staff.getBar(0, 0).getTimeSignature());
                    firstBar.setDisplayTimeSignature(false);
                    firstBar.clearAndFillWithBlanks();

                    staff.addBar(firstBar);
                    if (twoVoices) {
                        staff.addBar(firstBar.clone());
                    }

                    if (element instanceof NoteValue) {
                        inputHandler.addNoteValue((NoteValue)element);

                    } else if (element instanceof Tuplet) {
                        inputHandler.addTuplet((Tuplet)element, complexTuplet);
                    }

                }

                break;

            case 5:
                AppUtils.showToast(R.string.drill_too_many_elements);
                break;

            default:
                AppUtils.showToast(R.string.drill_cant_add_element);
        }
    }

    /**
     * Must keep the same order and length as timeSignatureNames: the dialogs list those names and
     * use the chosen item index to read this array.
     */
    public static final TimeSignature[] timeSignatures = {
            TimeSignature.TWO_FOUR,
            TimeSignature.THREE_FOUR,
            TimeSignature.FOUR_FOUR,
            TimeSignature.TWO_EIGHT,
            TimeSignature.THREE_EIGHT,
            TimeSignature.FOUR_EIGHT,
            TimeSignature.TWO_TWO,
            TimeSignature.THREE_TWO,
            TimeSignature.FOUR_TWO,
            TimeSignature.TWO_SIXTEEN,
            TimeSignature.THREE_SIXTEEN,
            TimeSignature.FOUR_SIXTEEN,
            TimeSignature.SIX_FOUR,
            TimeSignature.NINE_FOUR,
            TimeSignature.TWELVE_FOUR,
            TimeSignature.SIX_EIGHT,
            TimeSignature.NINE_EIGHT,
            TimeSignature.TWELVE_EIGHT,
            TimeSignature.SIX_TWO,
            TimeSignature.NINE_TWO,
            TimeSignature.TWELVE_TWO,
            TimeSignature.SIX_SIXTEEN,
            TimeSignature.NINE_SIXTEEN,
            TimeSignature.TWELVE_SIXTEEN,
            TimeSignature.FIVE_EIGHT_3_2,
            TimeSignature.FIVE_EIGHT_2_3,
            TimeSignature.FIVE_EIGHT_2_2_1,
            TimeSignature.SEVEN_EIGHT_2_2_3,
            TimeSignature.SEVEN_EIGHT_3_2_2,
            TimeSignature.SEVEN_EIGHT_2_3_2,
            TimeSignature.SEVEN_EIGHT_2_2_2_1,
            TimeSignature.EIGHT_EIGHT_3_3_2,
            TimeSignature.EIGHT_EIGHT_3_2_3,
            TimeSignature.EIGHT_EIGHT_2_3_3,
            TimeSignature.NINE_EIGHT_2_2_2_3,
            TimeSignature.ELEVEN_EIGHT_3_3_3_2,
            TimeSignature.ELEVEN_EIGHT_2_2_2_2_3,
            TimeSignature.FIVE_FOUR,
            TimeSignature.SEVEN_FOUR,
            TimeSignature.EIGHT_FOUR
    };
    /**
     * Dialog labels from each signature's toString, entry for entry in the order of
     * timeSignatures.
     */
    public static final String[] timeSignatureNames = {
            TimeSignature.TWO_FOUR.toString(),
            TimeSignature.THREE_FOUR.toString(),
            TimeSignature.FOUR_FOUR.toString(),
            TimeSignature.TWO_EIGHT.toString(),
            TimeSignature.THREE_EIGHT.toString(),
            TimeSignature.FOUR_EIGHT.toString(),
            TimeSignature.TWO_TWO.toString(),
            TimeSignature.THREE_TWO.toString(),
            TimeSignature.FOUR_TWO.toString(),
            TimeSignature.TWO_SIXTEEN.toString(),
            TimeSignature.THREE_SIXTEEN.toString(),
            TimeSignature.FOUR_SIXTEEN.toString(),
            TimeSignature.SIX_FOUR.toString(),
            TimeSignature.NINE_FOUR.toString(),
            TimeSignature.TWELVE_FOUR.toString(),
            TimeSignature.SIX_EIGHT.toString(),
            TimeSignature.NINE_EIGHT.toString(),
            TimeSignature.TWELVE_EIGHT.toString(),
            TimeSignature.SIX_TWO.toString(),
            TimeSignature.NINE_TWO.toString(),
            TimeSignature.TWELVE_TWO.toString(),
            TimeSignature.SIX_SIXTEEN.toString(),
            TimeSignature.NINE_SIXTEEN.toString(),
            TimeSignature.TWELVE_SIXTEEN.toString(),
            TimeSignature.FIVE_EIGHT_3_2.toString(),
            TimeSignature.FIVE_EIGHT_2_3.toString(),
            TimeSignature.FIVE_EIGHT_2_2_1.toString(),
            TimeSignature.SEVEN_EIGHT_2_2_3.toString(),
            TimeSignature.SEVEN_EIGHT_3_2_2.toString(),
            TimeSignature.SEVEN_EIGHT_2_3_2.toString(),
            TimeSignature.SEVEN_EIGHT_2_2_2_1.toString(),
            TimeSignature.EIGHT_EIGHT_3_3_2.toString(),
            TimeSignature.EIGHT_EIGHT_3_2_3.toString(),
            TimeSignature.EIGHT_EIGHT_2_3_3.toString(),
            TimeSignature.NINE_EIGHT_2_2_2_3.toString(),
            TimeSignature.ELEVEN_EIGHT_3_3_3_2.toString(),
            TimeSignature.ELEVEN_EIGHT_2_2_2_2_3.toString(),
            TimeSignature.FIVE_FOUR.toString(),
            TimeSignature.SEVEN_FOUR.toString(),
            TimeSignature.EIGHT_FOUR.toString()
    };

    /**
     * True only when previousBar exists, its signature differs, and either the denominators differ
     * or the equal-beat helper's first and second note values differ. Example: signatures whose
     * getDenominator values are 4 and 8 give true without consulting the helper; a null
     * previousBar or an equal signature gives false, and the null check short-circuits before any
     * dereference.
     */
    public boolean isMixedMeterRequired(Bar previousBar, TimeSignature timeSignature) {
        return (previousBar != null && !timeSignature.equals(previousBar.getTimeSignature())) &&
                (previousBar.getTimeSignature().getDenominator() != timeSignature.getDenominator() ||
                        !MixedMeterHelper.getEqualBeatHelper(previousBar.getTimeSignature(), timeSignature).
                                getFirstNoteValue().equals(MixedMeterHelper.getEqualBeatHelper(previousBar.getTimeSignature(), timeSignature).
                                        getSecondNoteValue()));
    }

    /**
     * Lets the user replace the first bar's signature, but only on a blank staff with no more than
     * one bar, and, without multipleTimeSignatures, only on staff index 0; in any other case it
     * returns without showing a dialog.
     */
    @Override
    public void showTimeSignatureDialog() {

        if (!multipleTimeSignatures && staffIndex > 0) {
            return;
        }
        if (!staff.isBlank()) {
            return;
        }
        if (staff.getBarCount() > 1) {
            return;
        }

        // Select initial time signature
        Dialog.DialogBuilder builder = new Dialog.DialogBuilder(activity);
        builder.setTitle(R.string.custom_drill_select_time_signature_dialog);
        builder.setItems(timeSignatureNames);
        builder.setItemSelectedCallback(-1, new Dialog.ItemSelectedCallback() {
            @Override
            public boolean onItemSelected(@NonNull Dialog dialog, View v, int itemIndex, CharSequence itemText) {
                if (isActive()) {

                    final TimeSignature timeSignature = timeSignatures[itemIndex];

                    // On staff index 0 previousBar is null, so the mixed-meter helper dialog is
                    // offered only from index 1 on.
                    if (staffIndex > 0 && isMixedMeterRequired(previousBar, timeSignature)) {

                        final MixedMeterHelper equalBeatHelper = MixedMeterHelper.getEqualBeatHelper(previousBar.getTimeSignature(), timeSignature);
                        final MixedMeterHelper equalNoteDurationHelper = MixedMeterHelper.getEqualNoteDurationHelper(previousBar.getTimeSignature(), timeSignature);

                        Dialog.DialogBuilder mixedMeterHelperBuilder = new Dialog.DialogBuilder(activity);
                        mixedMeterHelperBuilder.setTitle(R.string.custom_drill_select_mixed_meter_helper_dialog);
                        mixedMeterHelperBuilder.setItemsRes(R.array.custom_drill_add_bar_mixed_meter_helper_options);
                        mixedMeterHelperBuilder.setItemSelectedCallback(-1, new Dialog.ItemSelectedCallback() {
                            @Override
                            public boolean onItemSelected(@NonNull Dialog dialog, View view, int itemIndex, CharSequence itemText) {
                                if (isActive()) {

                                    MixedMeterHelper mixedMeterHelper = null;
                                    if (itemIndex == 1) {
                                        mixedMeterHelper = equalNoteDurationHelper;
                                    } else if (itemIndex == 2) {
                                        mixedMeterHelper = equalBeatHelper;
                                    } // any other itemIndex: no helper

                                    // Edit first bar of first voice
                                    Bar firstBar = staff.getBar(0, 0);
                                    // Picking the signature the first bar already has leaves the
                                    // staff and cursor as they are.
                                    if (timeSignature.equals(firstBar.getTimeSignature())) {
                                        return true;
                                    }
                                    // The first bar is cleared, given the new signature and
                                    // helper, refilled with blanks, and marked to show its
                                    // signature.
                                    firstBar.clear();
                                    firstBar.setTimeSignature(timeSignature);
                                    firstBar.setMixedMeterHelper(mixedMeterHelper);
                                    firstBar.clearAndFillWithBlanks();
                                    firstBar.setDisplayTimeSignature(true);

                                    if (twoVoices) {

                                        // Edit first bar of second voice
                                        firstBar = staff.getBar(1, 0);
                                        firstBar.clear();
                                        firstBar.setTimeSignature(timeSignature);
                                        firstBar.setMixedMeterHelper(mixedMeterHelper);
                                        firstBar.clearAndFillWithBlanks();
                                        firstBar.setDisplayTimeSignature(true);

                                    }

                                    // After the rewrite the staff is refreshed, redrawn through
                                    // staffRenderer, and the controller's cursor is reset before
                                    // its input is refreshed.
                                    staff.refresh();
                                    staffRenderer.render(staff, staffView);
                                    inputHandler.resetCursor();
                                    inputHandler.refreshInput();
                                }
                                return true;
                            }
                        });
                        mixedMeterHelperBuilder.show();

                    } else {

                        // Edit first bar of first voice
                        Bar firstBar = staff.getBar(0, 0);
                        if (timeSignature.equals(firstBar.getTimeSignature())) {
                            return true;
                        }
                        firstBar.clear();
                        firstBar.setTimeSignature(timeSignature);
                        firstBar.clearAndFillWithBlanks();
                        firstBar.setDisplayTimeSignature(true);

                        if (twoVoices) {

                            // Edit first bar of second voice
                            firstBar = staff.getBar(1, 0);
                            firstBar.clear();
                            firstBar.setTimeSignature(timeSignature);
                            firstBar.clearAndFillWithBlanks();
                            firstBar.setDisplayTimeSignature(true);

                        }

                        staff.refresh();
                        staffRenderer.render(staff, staffView);
                        inputHandler.resetCursor();
                        inputHandler.refreshInput();

                    }

                }
                return true;
            }
        });
        builder.show();
    }
}
