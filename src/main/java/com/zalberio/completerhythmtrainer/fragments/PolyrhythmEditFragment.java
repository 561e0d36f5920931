/*
 * Lets the user edit a single bar of a polyrhythm on a staff, entering notes through a rhythm
 * input wheel. onCreateView builds the view and fixes the staff view's aspect ratio. It then
 * either restores the staff from saved state or builds a new editable polyrhythm staff from the
 * "bar" argument. A StaffInputController, shared with the wheel, takes input and reports rejected
 * input back through onElementRejected. onResume reattaches the controller and rebuilds the
 * renderer and wheel when the color theme has changed; onPause detaches it, and onDestroyView
 * drops the renderer.
 */
package com.zalberio.completerhythmtrainer.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.zalberio.completerhythmtrainer.AppUtils;
import com.zalberio.completerhythmtrainer.DrillConfig;
import com.zalberio.completerhythmtrainer.AddStaffClickListener;
import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completerhythmtrainer.Staff;
import com.zalberio.completerhythmtrainer.StaffInputController;
import com.zalberio.completerhythmtrainer.StaffRenderer;
import com.zalberio.completerhythmtrainer.widget.RhythmInputWheel;
import com.zalberio.completerhythmtrainer.widget.StaffView;
import com.zalberio.completerhythmtrainer.widget.TintableTextView;
import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.MusicItem;
import tasks.HideOverlayRunnable;
import theme.ColorTheme;
import util.ThemeUtils;

/**
 * Acts as the controller's dictation listener only between onResume and onPause, where the
 * reference is set and cleared.
 */
public class PolyrhythmEditFragment extends BaseFragment implements StaffInputController.DictationListener {
    public static final int NONE = 0;

    public ConstraintLayout layout;
    public Staff staff;
    public StaffRenderer staffPainter;
    public StaffView staffView;
    public View inputCursor;
    public TintableTextView correctButton;
    public TintableTextView validateButton;
    public RhythmInputWheel rhythmInputWheel;
    public int staffNumber;

    public ColorTheme staffStyle;

    public StaffInputController inputController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflateBaseLayout(R.layout.fragment_base, R.layout.fragment_staff_edit, container);

        layout = rootView.findViewById(R.id.staff_input_base_layout);
        staffView = layout.findViewById(R.id.staff_view);
        inputCursor = layout.findViewById(R.id.input_cursor);
        correctButton = layout.findViewById(R.id.correct);
        validateButton = layout.findViewById(R.id.validate);
        rhythmInputWheel = layout.findViewById(R.id.rhythm_input_wheel);

        layout.setVisibility(View.VISIBLE);

        // Silence the system click sound on these views
        inputCursor.setSoundEffectsEnabled(false);
        correctButton.setSoundEffectsEnabled(false);
        validateButton.setSoundEffectsEnabled(false);

        staffView.setOnTouchListener(new StaffTouchListener(this));
        correctButton.setOnClickListener(new AddStaffClickListener(this));
        validateButton.setOnClickListener(new ValidateClickListener(this));

        if (activity.screenInfo.isPortrait()) {
            AppUtils.setViewSizePercent(activity,
                    rhythmInputWheel, R.dimen.drill_inputWheel_widthPercent, R.dimen.drill_inputWheel_maxHeightPercent);
        }
        else {
            AppUtils.setViewSizePercent(activity,
                    rhythmInputWheel, R.dimen.drill_inputWheel_heightPercent, R.dimen.drill_inputWheel_maxWidthPercent);
        }

        float ratio = ThemeUtils.getFloatDimen(activity,
                R.dimen.polyrhythm_edit_staff_ratio);

        // The aspect ratio is applied by cloning the layout's constraints, changing only the staff
        // view's ratio and applying them back; a ratio of 2.5 becomes the string "2.5".
        ConstraintSet set = new ConstraintSet();
        set.clone(layout);
        set.setDimensionRatio(R.id.staff_view, ""+ratio);
        set.applyTo(layout);

        // Created before the staff branch so it can restore its own state from the same bundle
        // that saveState writes in onSaveInstanceState.
        inputController = new StaffInputController(this, savedInstanceState);
        inputController.keepElementTooltipVisibleAfterTouch = true;

        // After recreation, the staff and its number come from the saved bundle, not from the
        // arguments.
        if (savedInstanceState != null) {
            staffNumber = savedInstanceState.getInt("staffNumber");
            staff = (Staff) savedInstanceState.getSerializable("staff");
        } else {
            staff = new Staff();
            staff.editMode = true;
            staff.polyrhythmMode = true;

            Bundle args = getArguments();

            // Falls back to 1 when the arguments carry no staff number.
            staffNumber = args.getInt("staffNumber", 1);

            Bar bar = (Bar) args.getSerializable("bar");
            staff.addBar(bar);
            staff.update();
        }

        // Kept so that onResume can tell whether the theme changed while the fragment was away.
        staffStyle = app.getColorTheme();

        configureInputWheel();

        return rootView;
    }

    @Override
    public boolean isToolbarBackEnabled() {
        return false;
    }

    @Override
    public boolean isRhythmInputVisible() {
        return true;
    }

    @Override
    public void goBack() {
        super.goBack();
        activity.showFragment(PolyrhythmsFragment.class, null, null);
    }

    @Override
    public boolean isStaffEditable() {return true;}

    @Override
    public void onStartCallback() {

    }

    @Override
    public void onStopCallback() {

    }

    @Override
    public void onDestroyCallback() {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared on pause so the controller has no listener while the fragment is not resumed;
        // onResume sets it again.
        inputController.dictationListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A view recreated from the back stack gets a new renderer in onResume.
        staffPainter = null;
    }


    @Override
    public void onResume() {
        super.onResume();

        // With no renderer yet, as on first show or after onDestroyView, the overlay task is
        // posted to the root view so it runs after this call returns.
        if (staffPainter == null) {
            rootView.post(new HideOverlayRunnable(this));
        }

        inputController.dictationListener = this;
        // The staff is handed to the controller on every resume, whether or not a renderer exists.
        inputController.setStaff(staff, false);

        if (staffPainter != null) {
            // The current theme is passed in and the result compared with equals; only a different
            // theme triggers the rebuild below.
            ColorTheme thisStaffStyle = app.refreshColorTheme(staffStyle);
            if (!thisStaffStyle.equals(staffStyle)) {
                staffStyle = thisStaffStyle;
                configureInputWheel();

                // The replacement renderer is sized to the staff view's inner area, draws the
                // staff and is attached to the controller together with the cursor view.
                staffPainter = new StaffRenderer(activity, staffStyle, false);
                staffPainter.setSize(staffView.getWidthMinusPadding(), staffView.getHeightMinusPadding());
                staffPainter.drawStaff(staff, staffView);

                inputController.attachRenderer(staff, staffPainter, staffView, inputCursor);
            }
        }
    }

    @Override
    public void onCleanupCallback() {

    }

    @Override
    public void onDetachCallback() {

    }

    @Override
    public void onElementRejected(int reason, MusicItem durationSymbol, boolean touch) {
        // Reason code 5 shows the too-many-elements message; every other code shows the generic
        // cannot-add message.
        if (reason == 5)
            AppUtils.showToast(R.string.drill_too_many_elements);
        else
            AppUtils.showToast(R.string.drill_cant_add_element);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Staff number, staff and controller state all go into one bundle before super, so
        // onCreateView can restore everything from it.
        outState.putInt("staffNumber", staffNumber);
        outState.putSerializable("staff", staff);
        inputController.saveState(outState);

        super.onSaveInstanceState(outState);
    }

    /**
     * Rebuilds the wheel from a fresh DrillConfig and the current theme; called at creation and
     * again when onResume sees a theme change.
     */
    public final void configureInputWheel() {
        final int iconBoxDrawableResource = ThemeUtils.getAttrResourceId(activity,
                R.attr.App_WheelButtonLevel1BackgroundDrawable);

        DrillConfig drillConfig = new DrillConfig();
        drillConfig.inputWheelType = 2;

        rhythmInputWheel.drillConfig = drillConfig;
        rhythmInputWheel.simpleElements = drillConfig.getSimpleElements();
        rhythmInputWheel.configure(staffStyle, iconBoxDrawableResource, false, inputController);
    }
}
