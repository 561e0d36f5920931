/*
 * Hosts an editor for a single bar. It builds a one-bar BarTimeline from the arguments or restores
 * it from saved state, then wires a rhythm input wheel and a StaffView to a RhythmInputHelper.
 * Rejected input is reported as a toast message. onCreateView sets up views and state before
 * onResume, which re-registers this fragment as the helper's listener and rebuilds the wheel and
 * StaffRenderer when the selected NotationStyle changes. The renderer is dropped in onDestroyView,
 * so each new view gets a fresh one through a posted runnable.
 */
package com.zalberio.completetrainerapps.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.drill.DrillConfig;
import com.zalberio.completetrainerapps.widget.RhythmInputWheel;
import com.zalberio.completetrainerapps.widget.StaffView;
import com.zalberio.completetrainerapps.widget.TintableTextView;
import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.MusicItem;

import unnamed.AppHelper;
import unnamed.BarTimeline;
import unnamed.PolyrhythmEditClickListener;
import unnamed.ConstraintSetHelper;
import unnamed.InputListener;
import unnamed.NotationStyle;
import unnamed.PostedRunnable;
import unnamed.RhythmInputHelper;
import unnamed.ResourceUtils;
import unnamed.StaffRenderer;
import unnamed.TouchListener;
import unnamed.Toaster;

public class PolyrhythmEditFragment extends BaseFragment implements InputListener {

    public ConstraintLayout staffLayout;
    public int staffNumber;
    /**
     * The edited timeline; it is written whole to the bundle in onSaveInstanceState and read back
     * from the same key in onCreateView.
     */
    public BarTimeline staff;
    public NotationStyle rhythmElements;
    public StaffRenderer staffRenderer;
    public StaffView staffView;
    public View inputCursor;
    public TintableTextView correctButton;
    public TintableTextView validateButton;
    public RhythmInputWheel inputWheel;
    public RhythmInputHelper inputController;

    public PolyrhythmEditFragment() {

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

        staffView.setOnTouchListener(new TouchListener(4, this));
        correctButton.setOnClickListener(new PolyrhythmEditClickListener(this, 0));
        validateButton.setOnClickListener(new PolyrhythmEditClickListener(this, 1));

        float ratio = ResourceUtils.getDimensionFloat(R.dimen.polyrhythm_edit_staff_ratio, activity);
        ConstraintSetHelper csh = new ConstraintSetHelper();
        csh.clone(staffLayout);
        // ratio + "" passes the float as text, e.g. 1.5f becomes "1.5".
        csh.setDimensionRatio(R.id.staff_view, ratio + "");
        csh.applyTo(staffLayout);

        // The helper receives savedInstanceState so it can restore what saveState wrote; the staff
        // itself reaches it only later, through setStaff in onResume.
        inputController = new RhythmInputHelper(this, savedInstanceState);
        inputController.allowRemovingBars = true;

        // A restored instance reads the keys written in onSaveInstanceState; a fresh one builds a
        // one-bar timeline from the arguments, with staffNumber defaulting to 1 when absent.
        if (savedInstanceState != null) {
            staffNumber = savedInstanceState.getInt("staffNumber");
            staff = (BarTimeline) savedInstanceState.getSerializable("staff");
        } else {
            Bundle arguments = getArguments();
            staff = new BarTimeline(false);
            staff.visible = true;
            staff.plain = true;
            staffNumber = arguments.getInt("staffNumber", 1);
            Bar bar = (Bar) arguments.getSerializable("bar");
            staff.addBar(bar);
            // Runs after addBar, so cached data covers the added bar.
            staff.rebuildCaches();
        }

        // Input wheel setup
        rhythmElements = app.selectSoundEngine(null);
        int backColorResourceId =
                ResourceUtils.getAttrResourceId(R.attr.App_WheelButtonLevel1BackgroundDrawable, activity);
        // The wheel gets a fresh DrillConfig and that config's simple elements as its selection
        // before configure; onResume repeats these same steps when the style changes, so both
        // places must change together.
        DrillConfig drillConfig = new DrillConfig();
        drillConfig.inputWheelType = 2;
        inputWheel.drillConfig = drillConfig;
        inputWheel.selectedItems = drillConfig.getSimpleElements();
        inputWheel.configure(rhythmElements, backColorResourceId, false, inputController);
        // Sizes the wheel now that it exists; the null guard in updateInputWheelSize covers calls
        // made before this point.
        updateInputWheelSize();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clearing the listener stops the helper from calling back into a fragment whose view is
        // gone; nulling staffRenderer makes the next onResume post the setup again for the new
        // view.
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
            rootView.post(new PostedRunnable(3, this));
        }

        // Re-attached on every resume because onDestroyView clears it; setStaff gets the current
        // staff, including one restored from saved state.
        inputController.listener = this;
        inputController.setStaff(staff, false);
        if (staffRenderer != null) {
            // Rebuild the input wheel and renderer if the notation style changed
            NotationStyle newStaffLayout = app.selectSoundEngine(rhythmElements);
            // selectSoundEngine is given the current style, and the wheel and renderer are rebuilt
            // only when equals reports a different one, so an unchanged style keeps the existing
            // renderer.
            if (!newStaffLayout.equals(rhythmElements)) {
                rhythmElements = newStaffLayout;
                int backColorResourceId =
                        ResourceUtils.getAttrResourceId(R.attr.App_WheelButtonLevel1BackgroundDrawable, activity);
                DrillConfig drillConfig = new DrillConfig();
                drillConfig.inputWheelType = 2;
                inputWheel.drillConfig = drillConfig;
                inputWheel.selectedItems = drillConfig.getSimpleElements();
                inputWheel.configure(rhythmElements, backColorResourceId, false, inputController);
                // The new renderer is sized from the view's padded width and height before
                // rendering, and attach comes last so the helper works with the new renderer and
                // view.
                staffRenderer = new StaffRenderer(activity, rhythmElements, false);
                staffRenderer.onSizeChanged(staffView.getWidthMinusPadding(), staffView.getHeightMinusPadding());
                staffRenderer.renderToView(staff, staffView);
                inputController.attach(staff, staffRenderer, staffView, inputCursor);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        bundle.putInt("staffNumber", staffNumber);
        bundle.putSerializable("staff", staff);

        // The helper writes into the same bundle its constructor reads from in onCreateView.
        inputController.saveState(bundle);

        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onBarsRemoved() {

    }

    @Override
    public void onElementRejected(int type, MusicItem item, boolean archive) {
        // Type 5 shows the too-many-elements message; every other type only shows the can't-add
        // message, and unlike the staff editor no bar is ever added here.
        if (type == 5) {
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

    @Override
    public boolean isInputEnabled() {
        // This screen never blocks input.
        return true;
    }

    @Override
    public void onNothingToRemove() {

    }

}
