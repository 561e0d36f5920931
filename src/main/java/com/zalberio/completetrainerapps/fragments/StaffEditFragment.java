/*
 * Hosts an editor for a staff of up to five bars. It builds a BarTimeline from a list of bars in
 * the arguments or restores it, then wires a rhythm input wheel and a StaffView to a
 * RhythmInputHelper. When the helper rejects input with type 1, it appends a blank bar in the
 * first bar's time signature, or, if multiple time signatures are allowed, first asks for one from
 * the names list. A staff holding at most one all-blank bar can also reopen that choice. twoVoices
 * decides the staff's layout ratio and whether bar addition adds a second, cloned bar. The
 * renderer is rebuilt through a posted runnable after each new view, and again when the
 * NotationStyle changes.
 */
package com.zalberio.completetrainerapps.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.widget.RhythmInputWheel;
import com.zalberio.completetrainerapps.widget.StaffView;
import com.zalberio.completetrainerapps.widget.TintableTextView;
import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.MixedMeterHelper;
import com.zalberio.musictheory.MusicItem;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;
import com.zalberio.musictheory.Tuplet;

import java.util.List;

import unnamed.AlertDialogBuilder;
import unnamed.AppHelper;
import unnamed.BarTimeline;
import unnamed.ClickListener;
import unnamed.ConstraintSetHelper;
import unnamed.DialogClickListener;
import unnamed.InputListener;
import unnamed.NotationStyle;
import unnamed.PostedRunnable;
import unnamed.RhythmInputHelper;
import unnamed.ResourceUtils;
import unnamed.StaffRenderer;
import unnamed.TimeSignatureClickListener;
import unnamed.TouchListener;
import unnamed.Toaster;

public class StaffEditFragment extends BaseFragment implements InputListener {

    /**
     * Labels for the dialog item lists, built from each TimeSignature's toString. Entry i names
     * timeSignatures[i], so both 40-entry arrays must be edited together and kept in the same
     * order.
     */
    public static final String timeSignatureNames[] = {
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
            TimeSignature.EIGHT_FOUR.toString(),
    };
    /**
     * Values in the same order as timeSignatureNames, one per label.
     */
    public static final TimeSignature timeSignatures[] = {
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
            TimeSignature.EIGHT_FOUR,
    };

    public ConstraintLayout staffLayout;
    /**
     * Position of this staff; above 0, previousBar is read and saved. Unless
     * multipleTimeSignatures is set, onNothingToRemove offers the time signature dialog only at 0
     * or below.
     */
    public int staffIndex;
    /**
     * When true, adding a bar asks for a time signature instead of copying the first bar's, and
     * onNothingToRemove ignores staffIndex.
     */
    public boolean multipleTimeSignatures;
    /**
     * Passed to BarTimeline and StaffRenderer; it also picks the two-staves ratio resource and
     * makes bar addition add a cloned second bar.
     */
    public boolean twoVoices;
    public BarTimeline staff;
    public NotationStyle rhythmElements;
    public StaffRenderer staffRenderer;
    public StaffView staffView;
    public View inputCursor;
    public TintableTextView correctButton;
    public TintableTextView validateButton;
    public RhythmInputWheel inputWheel;
    public RhythmInputHelper inputController;
    /**
     * Set only when staffIndex > 0 and otherwise null; isMeterChangeNeeded returns false for a
     * null bar.
     */
    public Bar previousBar;

    public StaffEditFragment() {

    }

    public boolean isFullscreen() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflateLayout(R.layout.fragment_base, R.layout.fragment_staff_edit, container);

        staffLayout = rootView.findViewById(R.id.main_content_layout);
        staffView = staffLayout.findViewById(R.id.staff_view);
        inputCursor = staffLayout.findViewById(R.id.input_cursor);
        correctButton = staffLayout.findViewById(R.id.correct);
        validateButton = staffLayout.findViewById(R.id.validate);
        inputWheel = staffLayout.findViewById(R.id.rhythm_input_wheel);

        staffLayout.setVisibility(View.VISIBLE);
        inputCursor.setSoundEffectsEnabled(false);
        correctButton.setSoundEffectsEnabled(false);
        validateButton.setSoundEffectsEnabled(false);

        staffView.setOnTouchListener(new TouchListener(10, this));
        correctButton.setOnClickListener(new ClickListener(this, 0));
        validateButton.setOnClickListener(new ClickListener(this, 1));

        // Restore reads exactly the keys onSaveInstanceState wrote; previousBar is present only
        // when staffIndex > 0, mirroring how it was saved.
        if (savedInstanceState != null) {
            staffIndex = savedInstanceState.getInt("staffIndex");
            multipleTimeSignatures = savedInstanceState.getBoolean("multipleTimeSignatures");
            twoVoices = savedInstanceState.getBoolean("twoVoices");
            staff = (BarTimeline) savedInstanceState.getSerializable("staff");
            if (staffIndex > 0) {
                previousBar = (Bar) savedInstanceState.getSerializable("previousBar");
            }
        } else {
            Bundle arguments = getArguments();
            // staffIndex defaults to 0 when missing; the timeline is created with twoVoices before
            // any bar is added.
            staffIndex = arguments.getInt("staffIndex", 0);
            multipleTimeSignatures = arguments.getBoolean("multipleTimeSignatures");
            twoVoices = arguments.getBoolean("twoVoices");
            if (staffIndex > 0) {
                previousBar = (Bar) arguments.getSerializable("previousBar");
            }
            staff = new BarTimeline(twoVoices);
            staff.visible = true;
            staff.plain = true;
            // Bars are added in the list's stored order, and rebuildCaches runs once after the
            // loop.
            List<Bar> bars = (List<Bar>) arguments.getSerializable("bars");
            for (Bar bar : bars) {
                staff.addBar(bar);
            }
            staff.rebuildCaches();
        }

        // Input wheel and staff layout setup
        float ratio = ResourceUtils.getDimensionFloat(twoVoices ?
                R.dimen.drill_staff_ratio_two_staves : R.dimen.drill_staff_ratio, activity);
        // The ratio resource depends on twoVoices; ratio + "" hands the float over as text, e.g.
        // 2.0f becomes "2.0".
        ConstraintSetHelper csh = new ConstraintSetHelper();
        csh.clone(staffLayout);
        csh.setDimensionRatio(R.id.staff_view, ratio + "");
        csh.applyTo(staffLayout);
        // The helper receives savedInstanceState to restore what saveState wrote; the staff
        // reaches it only in onResume through setStaff.
        inputController = new RhythmInputHelper(this, savedInstanceState);
        inputController.allowRemovingBars = true;
        rhythmElements = app.selectSoundEngine(null);
        int backColorResourceId =
                ResourceUtils.getAttrResourceId(R.attr.App_WheelButtonLevel1BackgroundDrawable, activity);
        // Configured without a DrillConfig, unlike the one-bar editor; onResume repeats this call
        // when the style changes.
        inputWheel.configure(rhythmElements, backColorResourceId, false, inputController);
        updateInputWheelSize();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clearing the listener stops callbacks into a fragment without a view; nulling
        // staffRenderer makes the next onResume post the setup again.
        inputController.listener = null;
        staffRenderer = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // staffRenderer is null on the first resume, because the field starts unset, and after
        // onDestroyView.
        if (staffRenderer == null) {
            // No renderer yet: set it up from the root view's message queue
            rootView.post(new PostedRunnable(7, this));
        }

        // Re-attached on every resume because onDestroyView clears it.
        inputController.listener = this;
        inputController.setStaff(staff, false);
        if (staffRenderer != null) {
            // Rebuild the input wheel and renderer if the notation style changed
            NotationStyle newStaffLayout = app.selectSoundEngine(rhythmElements);
            // The wheel and renderer are rebuilt only when equals reports a different style from
            // the one currently held.
            if (!newStaffLayout.equals(rhythmElements)) {
                rhythmElements = newStaffLayout;
                int backColorResourceId =
                        ResourceUtils.getAttrResourceId(R.attr.App_WheelButtonLevel1BackgroundDrawable, activity);
                inputWheel.configure(rhythmElements, backColorResourceId, false, inputController);
                // The renderer gets twoVoices; it is sized from the view's padded size before
                // rendering, and attach runs last so the helper uses the new renderer.
                staffRenderer = new StaffRenderer(activity, rhythmElements, twoVoices);
                staffRenderer.onSizeChanged(staffView.getWidthMinusPadding(), staffView.getHeightMinusPadding());
                staffRenderer.renderToView(staff, staffView);
                inputController.attach(staff, staffRenderer, staffView, inputCursor);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Keys mirror those read in onCreateView; previousBar is written only under the same
        // staffIndex > 0 condition used when reading it.
        bundle.putInt("staffIndex", staffIndex);
        bundle.putBoolean("multipleTimeSignatures", multipleTimeSignatures);
        bundle.putBoolean("twoVoices", twoVoices);
        bundle.putSerializable("staff", staff);
        if (staffIndex > 0) {
            bundle.putSerializable("previousBar", previousBar);
        }

        inputController.saveState(bundle);

        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onBarsRemoved() {

    }

    @Override
    public void onElementRejected(int type, MusicItem musicItem, boolean archive) {
        // Type 1 leads to bar addition; type 5 and every other type only show a message.
        if (type == 1) {
            // The limit is checked before anything is added, e.g. a bar count of 4 passes and 5
            // stops with a snackbar.
            if (staff.getBarCount() >= 5) {
                Toaster.showSnackbarText("You can only add up to 5 bars.");
                return;
            }

            if (!multipleTimeSignatures) {
                // The new bar copies the time signature of the bar at (0, 0), hides its time
                // signature display, and is filled with blanks before being added.
                Bar newBar = new Bar();
                newBar.setTimeSignature(staff.getBar(0, 0).getTimeSignature());
                newBar.setDisplayTimeSignature(false);
                newBar.clearAndFillWithBlanks();
                staff.addBar(newBar);
                // With twoVoices, a clone of the new bar is added as well.
                if (twoVoices) {
                    staff.addBar(newBar.clone());
                }
                // The rejected item is then retried through the helper: note values via
                // addNoteValue, tuplets via addTuplet with the original archive flag; other item
                // types are not retried.
                if (musicItem instanceof NoteValue) {
                    inputController.addNoteValue((NoteValue) musicItem);
                } else if (musicItem instanceof Tuplet) {
                    inputController.addTuplet((Tuplet) musicItem, archive);
                }
            } else {
                // Ask the user for the time signature
                AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                builder.setTitle(R.string.custom_drill_select_time_signature_dialog);
                builder.setItems(timeSignatureNames);
                // The positive button's listener carries the rejected item and its archive flag
                // along with this fragment.
                builder.setButton(-1,
                        new TimeSignatureClickListener(this, musicItem, archive, 1));
                builder.show();
            }
        } else if (type == 5) {
            Toaster.showMessage(R.string.drill_too_many_elements);
        } else {
            Toaster.showMessage(R.string.drill_cant_add_element);
        }
    }

    @Override
    public void onElementAdded() {

    }

    @Override
    public void onElementRemoved() {

    }

    @Override
    public void onWheelShown() {

    }

    /**
     * Returns false when there is no previous bar or the signature is unchanged. Otherwise it
     * builds an equal-beat MixedMeterHelper for the pair and returns false only when both
     * denominators match and the helper's first and second note values are equal. Any other case
     * returns true; e.g. 3/4 followed by 6/8 has denominators 4 and 8, so it returns true whatever
     * the helper reports.
     */
    public static boolean isMeterChangeNeeded(Bar previousBar, TimeSignature newTimeSignature) {
        if (previousBar == null || newTimeSignature.equals(previousBar.getTimeSignature())) {
            return false;
        }

        MixedMeterHelper mixedMeterHelper = MixedMeterHelper.getEqualBeatHelper(
                previousBar.getTimeSignature(), newTimeSignature);

        if (previousBar.getTimeSignature().getDenominator() == newTimeSignature.getDenominator()
                && mixedMeterHelper.getFirstNoteValue().equals(mixedMeterHelper.getSecondNoteValue())) {
            return false;
        }

        return true;
    }

    public void updateInputWheelSize() {
        if (inputWheel == null) {
            // Before first onCreateView()
            return;
        }

        // Landscape sizes the square wheel from a width percentage capped by a height percentage;
        // portrait uses a height percentage capped by a width percentage.
        if (activity.contextHelper.isLandscape()) {
            AppHelper.layoutSquareView(activity, inputWheel, R.dimen.drill_inputWheel_widthPercent,
                    R.dimen.drill_inputWheel_maxHeightPercent);
        } else {
            AppHelper.layoutSquareView(activity, inputWheel, R.dimen.drill_inputWheel_heightPercent,
                    R.dimen.drill_inputWheel_maxWidthPercent);
        }
    }

    /**
     * Whether the screen can still take a choice: false once it is no longer added.
     */
    public final boolean isReady() {
        return isAdded();
    }

    @Override
    public boolean isInputEnabled() {
        // This screen never blocks input.
        return true;
    }

    @Override
    public void onNothingToRemove() {
        // Acts only when multiple time signatures are allowed or this is the first staff
        // (staffIndex 0 or less). It returns early if any bar holds more than blanks or if there
        // is more than one bar. The dialog therefore appears only for zero bars or a single
        // all-blank bar, e.g. one blank bar of 4/4 reopens the time signature choice.
        if (multipleTimeSignatures || staffIndex <= 0) {
            for (Bar bar : (List<Bar>) staff.bars) {
                if (!bar.isOnlyBlanksOrEmpty()) {
                    return;
                }
            }
            if (staff.getBarCount() > 1) {
                return;
            }
            // Uses the same title and item list as bar addition, but its positive button goes to a
            // DialogClickListener bound to this fragment instead of carrying a rejected item.
            AlertDialogBuilder builder = new AlertDialogBuilder(activity);
            builder.setTitle(R.string.custom_drill_select_time_signature_dialog);
            builder.setItems(timeSignatureNames);
            builder.setButton(-1,
                    new DialogClickListener(17, this));
            builder.show();
        }
    }
}
