/*
 * Edits the weighted rhythm elements that a custom drill uses for one of its time signatures; the
 * "timeSignatureIndex" argument picks which one. Each element is shown as a row in contentLayout
 * with a small rendered staff, a weight slider, a mandatory switch and a delete icon, and
 * rhythmElements and elementViews are kept parallel by index. Tapping the floating button or a
 * row's staff builds an editable one-bar Staff and opens an input overlay driven by
 * StaffInputController. Validate turns that bar into a RhythmElement and either appends a row or
 * updates the edited one. Back and next write the list into drillConfig and step to the
 * neighbouring time signature's instance of this fragment, or leave the sequence at either end.
 */
package com.zalberio.completerhythmtrainer.fragments.customdrills;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalberio.completerhythmtrainer.AppUtils;
import com.zalberio.completerhythmtrainer.CustomDrill;
import com.zalberio.completerhythmtrainer.CustomProgramHelper;
import com.zalberio.completerhythmtrainer.DrillConfig;
import com.zalberio.completerhythmtrainer.DrillRhythmElement;
import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completerhythmtrainer.Staff;
import com.zalberio.completerhythmtrainer.StaffInputController;
import com.zalberio.completerhythmtrainer.StaffRenderer;
import com.zalberio.completerhythmtrainer.TimeSignatureRenderer;
import com.zalberio.completerhythmtrainer.widget.RhythmInputWheel;
import com.zalberio.completerhythmtrainer.widget.StaffView;
import com.zalberio.completerhythmtrainer.widget.TintableTextView;
import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.Cursor;
import com.zalberio.musictheory.MusicItem;
import com.zalberio.musictheory.RhythmElement;
import com.zalberio.musictheory.TimeSignature;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import theme.ColorTheme;
import util.ThemeUtils;

public class RhythmElementsFragment extends CustomDrillFragment implements StaffInputController.DictationListener {

    /**
     * Time signature of this step, read from drillConfig.timeSignatures at timeSignatureIndex;
     * every staff built here uses it.
     */
    private TimeSignature timeSignature;

    private int timeSignatureIndex;
    /**
     * Parallel to elementViews: the row for rhythmElements.get(i) is elementViews.get(i), and
     * listeners find rows through rhythmElements.indexOf, so both lists must always be added to
     * and removed from together.
     */
    private List<DrillRhythmElement> rhythmElements;
    /**
     * Element being edited in the overlay, or null when the overlay is creating a new element.
     */
    private DrillRhythmElement editedElement;
    private TimeSignatureRenderer timeSignatureTitleRenderer;
    private ColorTheme colorTheme;
    private List<ViewGroup> elementViews;
    private LinearLayout contentLayout;
    /**
     * Number of contentLayout children that come before the first element row, so row i sits at
     * child i + elementViewOffset.
     */
    private int elementViewOffset;
    private int staffViewWidth;
    private int staffViewHeight;
    private StaffRenderer elementStaffRenderer;
    private ConstraintLayout staffInputLayout;
    private StaffView inputStaffView;
    private View inputCursorView;
    private TintableTextView correctButton;
    private TintableTextView validateButton;
    private RhythmInputWheel inputWheel;
    /**
     * Created lazily by showEditionOverlay once the input staff view has a measured size, and
     * rebuilt in onResume when the colour theme changes.
     */
    private StaffRenderer overlayStaffRenderer;
    private StaffInputController staffInputController;

    /**
     * Staff shown and edited in the overlay; it is kept across recreation through the "staff"
     * entry of the saved state.
     */
    private Staff staff;

    @Override
    public String getTitle() {
        // The overlay counts as shown while it is INVISIBLE as well, so the title switches as soon
        // as openEditionOverlay starts.
        if(isEditionOverlayShown()) {
            return this.getResources().getString(R.string.title_rhythmelement);
        } else {
            return this.getResources().getString(R.string.title_customdrill);
        }
    }

    @Override
    public void goBack() {
        super.goBack();
        // With the overlay open, back only hides it and discards the pending input; rhythmElements
        // is left unchanged.
        if (isEditionOverlayShown()) {
            staffInputLayout.setVisibility(View.GONE);
            refreshDrillView();
        } else {
            // Stores the list before leaving so that this step's edits carry over to the next
            // fragment.
            this.drillConfig.setRhythmElements(timeSignature, rhythmElements);
            Bundle args = buildDrillArguments();
            // Index 0 returns to the time signature list; otherwise, for example, index 2 reopens
            // this fragment with index 1.
            if(timeSignatureIndex <= 0) {
                args.remove("timeSignatureIndex");
                activity.openFragment(TimeSignaturesFragment.class, args, null);
            } else {
                args.putInt("timeSignatureIndex", timeSignatureIndex - 1);
                activity.openFragment(RhythmElementsFragment.class, args, null);
            }
        }
    }

    @Override
    public void onNextDrill() {
        // Needs at least two elements and at least two of them with a weight above zero; for
        // example, weights 0, 0 and 3 give the weight toast, and a single element gives the other
        // toast.
        if (rhythmElements != null && rhythmElements.size() >= 2) {
            int rhythmElementsWithWheight = 0;
            for (DrillRhythmElement drillRhythmElement : rhythmElements) {
                if (drillRhythmElement.weight > 0) {
                    rhythmElementsWithWheight++;
                }
            }
            if (rhythmElementsWithWheight < 2) {
                AppUtils.showToast(activity, R.string.custom_drill_not_enough_rhythm_elements_weight);
            } else {
                this.drillConfig.setRhythmElements(timeSignature, rhythmElements);
                Bundle args = buildDrillArguments();
                // Past the last time signature, the wizard moves on to the fixed questions step
                // and drops the index argument.
                if (timeSignatureIndex < drillConfig.timeSignatures.size() - 1) {
                    args.putInt("timeSignatureIndex", timeSignatureIndex + 1);
                    activity.openFragment(RhythmElementsFragment.class, args, null);
                } else {
                    args.remove("timeSignatureIndex");
                    activity.openFragment(FixedQuestionsFragment.class, args, null);
                }
            }
        } else {
            AppUtils.showToast(activity, R.string.custom_drill_not_enough_rhythm_elements);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // If the base class could not build the view, no view is returned and rootView stays null,
        // which onStop checks.
        if (!loadAndCreateView(R.layout.fragment_rhythm_elements, container)) {
            return null;
        }

        TextView titleTextView = (TextView) rootView.findViewById(R.id.custom_drill_form_title);
        titleTextView.setText(ThemeUtils.wrapTitle(titleTextView.getText().toString(), 21, 2));

        staffViewWidth = getResources().getDimensionPixelSize(R.dimen.customDrillsForm_rhythmElementBlock_staffView_width);
        staffViewHeight = getResources().getDimensionPixelSize(R.dimen.customDrillsForm_rhythmElementBlock_staffView_height);

        colorTheme = app.getColorTheme();
        timeSignatureTitleRenderer = new TimeSignatureRenderer(getContext(), colorTheme);
        elementStaffRenderer = new StaffRenderer(getContext(), colorTheme, false);
        elementStaffRenderer.setSize(staffViewWidth, staffViewHeight);

        // Without arguments, or without the key, the first time signature is edited.
        timeSignatureIndex = getArguments() != null ? getArguments().getInt("timeSignatureIndex", 0) : 0;

        contentLayout = (LinearLayout) rootView.findViewById(R.id.content_layout);
        elementViewOffset = 2;
        rhythmElements = new ArrayList<>();

        DrillConfig drillConfig = null;
        // After recreation the config is parsed again from the drill string, using the extracted
        // form when extractDrillString finds one and the raw string otherwise.
        if (savedInstanceState != null) {
            String drillString = CustomDrill.extractDrillString(drillData.drillString);
            drillConfig = (new CustomDrill(drillString != null ? drillString : drillData.drillString)).getConfig();
        } else if (drillData != null) {
            drillConfig = this.drillConfig;
        }

        if (drillConfig != null) {
            // timeSignatureIndex must be a valid position in drillConfig.timeSignatures, or get
            // throws.
            timeSignature = drillConfig.timeSignatures.get(timeSignatureIndex).timeSignature;
            List<DrillRhythmElement> rhythmElementsOnConfig = drillConfig.getRhythmElements(timeSignature);
            if (rhythmElementsOnConfig != null) {
                rhythmElements.addAll(rhythmElementsOnConfig);
            }
        }
        updateTimeSignatureTitle();

        elementViews = new ArrayList<>();
        // Rows are created with oldElement true, so they are not drawn here; the
        // StaffUpdateRunnable posted in onResume renders them after layout.
        for (int i = 0; i < rhythmElements.size(); i++) {
            DrillRhythmElement drillRhythmElement = rhythmElements.get(i);
            ViewGroup viewGroup = createElementView(timeSignature, drillRhythmElement, contentLayout, true);
            contentLayout.addView(viewGroup, i + elementViewOffset);
        }

        FloatingActionButton floatingActionButton = rootView.findViewById(R.id.floatingActionButton);
        floatingActionButton.setColorNormal(themeColor);
        // Pressed colour is the theme colour scaled by 0.8 and the ripple colour is scaled by 1.1.
        floatingActionButton.setColorPressed(ThemeUtils.scaleColor(themeColor, 0.8f));
        floatingActionButton.setColorRipple(ThemeUtils.scaleColor(themeColor, 1.1f));
        floatingActionButton.setOnClickListener(new FabClickListener());

        staffInputLayout = (ConstraintLayout) rootView.findViewById(R.id.staff_input_base_layout);
        inputStaffView = (StaffView) staffInputLayout.findViewById(R.id.staff_view);
        inputCursorView = staffInputLayout.findViewById(R.id.input_cursor);
        correctButton = (TintableTextView) staffInputLayout.findViewById(R.id.correct);
        validateButton = (TintableTextView) staffInputLayout.findViewById(R.id.validate);
        inputWheel = staffInputLayout.findViewById(R.id.rhythm_input_wheel);
        inputCursorView.setSoundEffectsEnabled(false);
        correctButton.setSoundEffectsEnabled(false);
        validateButton.setSoundEffectsEnabled(false);
        inputStaffView.setOnTouchListener(new StaffTouchListener());
        correctButton.setOnClickListener(new CorrectClickListener());
        validateButton.setOnClickListener(new ValidateClickListener());

        // Orientation decides which pair of percentage dimensions sizes the input wheel.
        if(activity.screen.isPortrait()) {
            AppUtils.setInputWheelSize(activity, inputWheel, R.dimen.drill_inputWheel_widthPercent, R.dimen.drill_inputWheel_maxHeightPercent);
        } else {
            AppUtils.setInputWheelSize(activity, inputWheel, R.dimen.drill_inputWheel_heightPercent, R.dimen.drill_inputWheel_maxWidthPercent);
        }

        // The controller is built before the staff is restored, and it takes its own saved state
        // from the same bundle.
        staffInputController = new StaffInputController(this, savedInstanceState);
        if (savedInstanceState != null) {
            staff = (Staff) savedInstanceState.getSerializable("staff");
            // A missing entry gives -1, meaning the overlay was creating a new element.
            int editedIndex = savedInstanceState.getInt("editedDrillRhythmElementIndex", -1);
            if (editedIndex >= 0) {
                // The stored index is only valid because rhythmElements was rebuilt above from the
                // config in the same order.
                editedElement = rhythmElements.get(editedIndex);
            }
        }

        updateInputWheel();

        // Restores an overlay that was open when the state was saved.
        if (savedInstanceState != null && savedInstanceState.getBoolean("editionOverlayIsShown")) {
            openEditionOverlay();
        }

        return rootView;
    }

    private void updateInputWheel() {
        // Custom program drills take the wheel button background from their program; other drills
        // take it from the theme attribute.
        int wheelButtonBackgroundResId = isCustomProgramDrill ?
                CustomProgramHelper.getWheelButtonBackground(activity, customProgram) :
                ThemeUtils.resolveAttribute(activity, R.attr.App_WheelButtonCustomDrillsBackgroundDrawable);

        inputWheel.setUp(colorTheme, wheelButtonBackgroundResId, false, staffInputController);
    }

    public void updateTimeSignatureTitle() {
        // A new bitmap is allocated on every call, sized from the title dimensions, drawn by the
        // renderer and set on the title ImageView.
        Bitmap timeSignatureTitleBitmap = Bitmap.createBitmap(
            getResources().getDimensionPixelSize(R.dimen.customDrillsForm_timeSignatureTitle_width),
            getResources().getDimensionPixelSize(R.dimen.customDrillsForm_timeSignatureTitle_height),
            Bitmap.Config.ARGB_8888
        );
        timeSignatureTitleRenderer.draw(timeSignature, timeSignatureTitleBitmap);
        ((ImageView) contentLayout.findViewById(R.id.time_signature_title)).setImageBitmap(timeSignatureTitleBitmap);
    }

    @Override
    public void onStop() {
        // When no view was created, nothing is saved.
        super.onStop();
        // Persist the current rhythm elements of this time signature
        if (rootView != null) {
            // Writes this step's list into a freshly parsed copy of the drill and saves it, using
            // the same string choice as onCreateView.
            String drillString = CustomDrill.extractDrillString(drillData.drillString);
            CustomDrill customDrill;
            if (drillString != null) {
                customDrill = new CustomDrill(drillString);
            } else {
                customDrill = new CustomDrill(drillData.drillString);
            }
            customDrill.getConfig().setRhythmElements(timeSignature, rhythmElements);
            CustomDrill.save(customDrill);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Detaches the listener while paused so controller callbacks do not reach this fragment;
        // onResume attaches it again.
        staffInputController.dictationListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Posted so that the element rows are drawn after the layout pass has given their staff
        // views a size.
        rootView.post(new StaffUpdateRunnable());

        staffInputController.dictationListener = this;
        // Hands the current overlay staff to the controller; it may be null if nothing has been
        // edited yet.
        staffInputController.setStaff(staff, false);

        // When the app's colour theme changed while paused, every renderer is recreated and every
        // drawing is redone with the new theme.
        ColorTheme updatedColorTheme = app.getUpdatedColorTheme(colorTheme);
        if (!updatedColorTheme.equals(colorTheme)) {
            colorTheme = updatedColorTheme;

            elementStaffRenderer = new StaffRenderer(getContext(), colorTheme, false);
            elementStaffRenderer.setSize(staffViewWidth, staffViewHeight);

            // The title renderer is reset only when it holds a different theme object.
            if (timeSignatureTitleRenderer.colorTheme != colorTheme) {
                timeSignatureTitleRenderer.colorTheme = colorTheme;
                timeSignatureTitleRenderer.reset();
            }
            updateTimeSignatureTitle();

            if (rhythmElements != null) {
                for (DrillRhythmElement drillRhythmElement : rhythmElements) {
                    // The row is found through indexOf so that it matches the parallel
                    // elementViews list.
                    ViewGroup v = elementViews.get(rhythmElements.indexOf(drillRhythmElement));
                    StaffView staffView = (StaffView) v.findViewById(R.id.staff_view);
                    elementStaffRenderer.render(buildElementStaff(timeSignature, drillRhythmElement), staffView);
                }
            }

            updateInputWheel();

            // An existing overlay renderer is rebuilt only while the overlay is visible; otherwise
            // it is dropped, and showEditionOverlay creates it again on the next opening.
            if (overlayStaffRenderer != null) {
                if (isEditionOverlayShown()) {
                    overlayStaffRenderer = new StaffRenderer(activity, colorTheme, false);
                    overlayStaffRenderer.setSize(inputStaffView.getWidthMinusPadding(), inputStaffView.getHeightMinusPadding());
                    overlayStaffRenderer.render(staff, inputStaffView);
                    staffInputController.showInput(staff, overlayStaffRenderer, inputStaffView, inputCursorView);
                } else {
                    overlayStaffRenderer = null;
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("editionOverlayIsShown", isEditionOverlayShown());
        outState.putSerializable("staff", staff);
        if (editedElement != null) {
            // Only the position is saved; onCreateView maps it back to the element in the rebuilt
            // list.
            outState.putSerializable("editedDrillRhythmElementIndex", rhythmElements.indexOf(editedElement));
        }
        staffInputController.saveState(outState);
    }

    public ViewGroup createElementView(
        final TimeSignature timeSignature,
        final DrillRhythmElement drillRhythmElement,
        LinearLayout contentLayout,
        boolean oldElement
    ) {
        // Inflated without attaching; the caller inserts the row. The row is appended to
        // elementViews here, so the caller must have appended the element to rhythmElements, or be
        // appending it, at the same position.
        ViewGroup viewGroup = (ViewGroup) layoutInflater.inflate(R.layout.rhythm_element, contentLayout, false);
        elementViews.add(viewGroup);

        // Existing elements are rendered on resume, new ones once laid out
        StaffView staffView = (StaffView) viewGroup.findViewById(R.id.staff_view);
        // New rows are drawn once their staff view has been laid out; existing rows are drawn by
        // StaffUpdateRunnable.
        if (!oldElement) {
            staffView.post(new ElementStaffRunnable(staffView, timeSignature, drillRhythmElement));
        }
        staffView.setOnClickListener(new ElementClickListener(drillRhythmElement));

        // Setup the weight slider
        SeekBar seekBar = (SeekBar) viewGroup.findViewById(R.id.weight);
        // Weight ranges from 0 to 16.
        seekBar.setMax(16);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // The slider writes straight into the element, and the label is found through
                // indexOf so that the right row is updated even after earlier rows were deleted.
                drillRhythmElement.weight = progress;
                TextView weightTextView = (TextView) elementViews.get(rhythmElements.indexOf(drillRhythmElement)).findViewById(R.id.weight_feedback);
                weightTextView.setText("" + drillRhythmElement.weight);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });
        // Called after the listener is set, so a nonzero weight triggers onProgressChanged here;
        // the element and its row must already be in their lists at the same index. The next line
        // sets the label for the zero case as well.
        seekBar.setProgress(drillRhythmElement.weight);
        ((TextView) viewGroup.findViewById(R.id.weight_feedback)).setText("" + drillRhythmElement.weight);

        // Setup the mandatory switch
        SwitchCompat mandatorySwitch = (SwitchCompat) viewGroup.findViewById(R.id.mandatory);
        mandatorySwitch.setOnCheckedChangeListener(new MandatoryCheckListener(drillRhythmElement));
        // Set after the listener is attached, which writes the same value back into the element.
        mandatorySwitch.setChecked(drillRhythmElement.mandatory);
        // Tapping the title toggles the switch, and the element is updated through
        // MandatoryCheckListener.
        viewGroup.findViewById(R.id.mandatory_title).setOnClickListener(new MandatoryTitleClickListener(drillRhythmElement));

        viewGroup.findViewById(R.id.delete_icon).setOnClickListener(new DeleteElementListener(drillRhythmElement));

        return viewGroup;
    }

    private boolean isEditionOverlayShown() {
        // INVISIBLE counts as shown, which covers the short period between openEditionOverlay and
        // showEditionOverlay.
        return staffInputLayout.getVisibility() != View.GONE;
    }

    /**
     * Fills a bar with blanks, then adds the element's items one after another at a cursor. A null
     * element gives an empty bar, which the floating button uses as a blank input. The staff is
     * read-only and compact for the small row view.
     */
    public Staff buildElementStaff(TimeSignature timeSignature, DrillRhythmElement drillRhythmElement) {
        Bar newMusicBar = new Bar();
        newMusicBar.setTimeSignature(timeSignature);
        newMusicBar.setDisplayTimeSignature(true);
        newMusicBar.clearAndFillWithBlanks();

        Cursor cursor = new Cursor(timeSignature);
        if (drillRhythmElement != null) {
            for (MusicItem musicItem : drillRhythmElement.rhythmElement.getElements()) {
                newMusicBar.addElementAtCursor(cursor, musicItem);
            }
        }

        Staff newStaff = new Staff(false);
        newStaff.readOnly = true;
        newStaff.compact = true;
        newStaff.setBar(newMusicBar);
        newStaff.update();

        return newStaff;
    }

    public class FabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Staff newStaff = buildElementStaff(timeSignature, null);
            // Made writable so the input controller can change it in the overlay.
            newStaff.readOnly = false;

            // A null edited element makes validation append a new row.
            editedElement = null;
            staff = newStaff;
            openEditionOverlay();
        }
    }

    private void showEditionOverlay() {
        if (overlayStaffRenderer == null) {
            // If the input staff view has no width yet, the method returns early and leaves the
            // overlay layout invisible.
            if (inputStaffView.getWidthMinusPadding() <= 0) {
                return;
            }
            overlayStaffRenderer = new StaffRenderer(activity, colorTheme, false);
            overlayStaffRenderer.setSize(inputStaffView.getWidthMinusPadding(), inputStaffView.getHeightMinusPadding());
        }

        overlayStaffRenderer.render(staff, inputStaffView);
        staffInputController.showInput(staff, overlayStaffRenderer, inputStaffView, inputCursorView);

        staffInputLayout.setVisibility(View.VISIBLE);
    }

    private void openEditionOverlay() {
        // The cursor is hidden here; showEditionOverlay passes it to the controller's showInput.
        inputCursorView.setVisibility(View.GONE);

        // Laid out invisible first so the staff view has its size before rendering
        staffInputLayout.setVisibility(View.INVISIBLE);
        // Showing is deferred to a posted runnable, so showEditionOverlay reads the staff view's
        // size after layout.
        inputStaffView.post(new OverlayShowRunnable());

        // The overlay is already INVISIBLE at this point, so isEditionOverlayShown is true from
        // here on and getTitle returns the rhythm element title.
        refreshDrillView();
    }

    public class ElementStaffRunnable implements Runnable {
        private StaffView staffView;
        private TimeSignature timeSignature;
        private DrillRhythmElement drillRhythmElement;

        public ElementStaffRunnable (StaffView staffView, TimeSignature timeSignature, DrillRhythmElement drillRhythmElement) {
            this.staffView = staffView;
            this.timeSignature = timeSignature;
            this.drillRhythmElement = drillRhythmElement;
        }

        @Override
        public void run() {
            // A new read-only staff is built on each run from the element's current items.
            Staff newStaff = buildElementStaff(timeSignature, drillRhythmElement);
            elementStaffRenderer.render(newStaff, staffView);
        }
    }

    public class ElementClickListener implements View.OnClickListener {
        private DrillRhythmElement drillRhythmElement;
        public ElementClickListener(DrillRhythmElement drillRhythmElement) {
            this.drillRhythmElement = drillRhythmElement;
        }

        @Override
        public void onClick(View view) {
            Staff newStaff = buildElementStaff(timeSignature, drillRhythmElement);
            newStaff.readOnly = false;

            // Tracks the element being edited so that validation replaces its rhythm instead of
            // adding a row.
            editedElement = drillRhythmElement;
            staff = newStaff;
            openEditionOverlay();
        }
    }

    public class MandatoryTitleClickListener implements View.OnClickListener {
        private DrillRhythmElement drillRhythmElement;
        public MandatoryTitleClickListener(DrillRhythmElement drillRhythmElement) { this.drillRhythmElement = drillRhythmElement; }

        @Override
        public void onClick(View view) {
            // Toggling the switch also fires MandatoryCheckListener, which stores the new value.
            ViewGroup v = elementViews.get(rhythmElements.indexOf(drillRhythmElement));
            ((SwitchCompat) v.findViewById(R.id.mandatory)).toggle();
        }
    }

    public class MandatoryCheckListener implements CompoundButton.OnCheckedChangeListener {
        private DrillRhythmElement drillRhythmElement;
        public MandatoryCheckListener(DrillRhythmElement drillRhythmElement) { this.drillRhythmElement = drillRhythmElement; }

        @Override
        public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
            drillRhythmElement.mandatory = isChecked;
        }
    }

    public class DeleteElementListener implements View.OnClickListener {
        private DrillRhythmElement drillRhythmElement;
        public DeleteElementListener(DrillRhythmElement drillRhythmElement) { this.drillRhythmElement = drillRhythmElement; }

        @Override
        public void onClick(View view) {
            int index = rhythmElements.indexOf(drillRhythmElement);
            // A listener whose element is no longer in the list gets -1 from indexOf and does
            // nothing; otherwise the element, its row entry and the view are removed at the same
            // index.
            if (index >= 0 && index < elementViews.size()) {
                View viewToRemove = elementViews.get(index);
                rhythmElements.remove(index);
                elementViews.remove(index);
                contentLayout.removeView(viewToRemove);
            }
        }
    }

    private class ValidateClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // When validation fails, the overlay stays open.
            if (staffInputController.validateInput()) {
                // The bar's current items become the element's rhythm.
                RhythmElement rhythmElement = new RhythmElement(staff.getBar().getElements());
                // Also appends a new row if the edited element was deleted while the overlay was
                // open.
                if (editedElement == null || !rhythmElements.contains(editedElement)) {
                    // Create a new rhythm element block
                    editedElement = new DrillRhythmElement(rhythmElement, 1);
                    rhythmElements.add(editedElement);
                    ViewGroup elementView = createElementView(
                        timeSignature,
                        editedElement,
                        contentLayout,
                        false
                    );
                    // Inserted after the existing rows; for example, with three elements after the
                    // add, the row goes to child 2 + 2 = 4.
                    contentLayout.addView(elementView, rhythmElements.size() - 1 + elementViewOffset);
                } else {
                    // Replaces only the rhythm; the weight and mandatory flag are kept.
                    editedElement.rhythmElement = rhythmElement;
                    ViewGroup v = elementViews.get(rhythmElements.indexOf(editedElement));
                    StaffView staffView = (StaffView) v.findViewById(R.id.staff_view);
                    elementStaffRenderer.render(buildElementStaff(timeSignature, editedElement), staffView);
                }
                // Clears the edit target before hiding the overlay, so the next opening starts
                // fresh.
                editedElement = null;
                staffInputLayout.setVisibility(View.GONE);
                refreshDrillView();
            }
        }
    }

    private class CorrectClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            staffInputController.correct();
        }
    }

    public class StaffUpdateRunnable implements Runnable {
        @Override
        public void run() {
            // Redraws every row with its current element.
            for (DrillRhythmElement drillRhythmElement : rhythmElements) {
                ViewGroup v = elementViews.get(rhythmElements.indexOf(drillRhythmElement));
                StaffView staffView = (StaffView) v.findViewById(R.id.staff_view);
                elementStaffRenderer.render(buildElementStaff(timeSignature, drillRhythmElement), staffView);
            }
        }
    }

    public class OverlayShowRunnable implements Runnable {
        @Override
        public void run() {
            showEditionOverlay();
        }
    }

    public class StaffTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only the touch-down position is passed to the controller and consumed; other actions
            // return false.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                staffInputController.didTouchStaff((int) event.getX(), (int) event.getY());
                return true;
            }
            return false;
        }
    }

    @Override
    public void onInputReset() {

    }

    @Override
    public void onInputChanged() {

    }

    @Override
    public void onInputCleared(int clearedBarsCount, MusicItem clearedRest, boolean passedBarLimit) {
        // A count of exactly 5 selects the too-many-elements message; any other count gives the
        // generic cannot-add message.
        if(clearedBarsCount == 5) {
            AppUtils.showErrorToast(R.string.drill_too_many_elements);
        } else {
            AppUtils.showErrorToast(R.string.drill_cant_add_element);
        }
    }

    @Override
    public boolean isEditing() {
        // The controller treats input as active while the overlay is visible or still becoming
        // visible.
        return isEditionOverlayShown();
    }

    @Override
    public void onInputValidated() {

    }

    @Override
    public void onInputDismissed() {

    }

    @Override
    public void onInputStarted() {

    }
}
