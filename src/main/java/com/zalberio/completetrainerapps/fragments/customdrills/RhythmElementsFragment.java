/*
 * Edits the rhythm elements of one time signature of a custom drill, with one screen for each
 * entry of the drill config's time signature list, chosen by timeSignatureIndex. Elements come
 * from the drill config, or from the stored last drill when the fragment is recreated. Each
 * element is shown as an inflated block inserted into contentLayout, holding a one-bar staff, a
 * weight seek bar and a mandatory switch. An edition overlay (mainContentLayout) holds a staff, a
 * cursor and a rhythm input wheel driven by RhythmInputHelper, which reaches this fragment as its
 * InputListener only between onResume and onPause. The next and back actions write the list into
 * the drill config and move to the neighbouring time signature, and onStop also copies the list
 * into the stored last drill.
 */
package com.zalberio.completetrainerapps.fragments.customdrills;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.drill.DrillConfig;
import com.zalberio.completetrainerapps.drill.DrillRhythmElement;
import com.zalberio.completetrainerapps.widget.RhythmInputWheel;
import com.zalberio.completetrainerapps.widget.StaffView;
import com.zalberio.completetrainerapps.widget.TintableTextView;
import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.Cursor;
import com.zalberio.musictheory.MusicItem;
import com.zalberio.musictheory.TimeSignature;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import unnamed.BarTimeline;
import unnamed.CustomDrill;
import unnamed.Destination;
import unnamed.InputListener;
import unnamed.MandatorySwitchListener;
import unnamed.NavigationManager;
import unnamed.NotationStyle;
import unnamed.RhythmElementClickListener;
import unnamed.RhythmElementStaffRunnable;
import unnamed.RhythmElementsRunnable;
import unnamed.RhythmInputHelper;
import unnamed.ResourceUtils;
import unnamed.StaffRenderer;
import unnamed.TimeSignatureRenderer;
import unnamed.TouchListener;
import unnamed.UiDialogs;
import unnamed.AppHelper;
import unnamed.CustomProgramManager;
import unnamed.ViewLayoutHelper;
import unnamed.Toaster;

public class RhythmElementsFragment extends CustomDrillFragment implements InputListener {
    /**
     * Pixel size of every block's staff, applied to staffRenderer here and again whenever onResume
     * rebuilds it.
     */
    public int staffViewWidth;
    public int staffViewHeight;
    public NotationStyle notationStyle;
    public StaffRenderer staffRenderer;
    /**
     * Element currently opened in the edition overlay; saved by its index in rhythmElements and
     * restored from that index.
     */
    public DrillRhythmElement editedRhythmElement;
    /**
     * Block views, fetched with the index their element has in rhythmElements (see onResume and
     * the seek bar listener), so both lists must stay in the same order.
     */
    public ArrayList<ViewGroup> rhythmElementViews;
    public LinearLayout contentLayout;
    /**
     * Child index of contentLayout where the first block goes.
     */
    public int contentStartIndex;
    /**
     * Position in drillConfig.timeSignatures that this screen edits; 0 when the arguments carry no
     * value.
     */
    public int timeSignatureIndex;
    public TimeSignature timeSignature;
    public TimeSignatureRenderer timeSignatureTitleRenderer;
    public ArrayList<DrillRhythmElement> rhythmElements;
    public ConstraintLayout mainContentLayout;
    public StaffView staffView;
    public View inputCursor;
    public TintableTextView correctButton;
    public TintableTextView validateButton;
    public RhythmInputWheel rhythmInputWheel;
    /**
     * Timeline shown in the edition overlay, kept across recreation under the bundle key "staff".
     */
    public BarTimeline staff;
    /**
     * Created lazily by showEditionOverlay once the overlay staff has a positive width, and null
     * until then.
     */
    public StaffRenderer editionStaffRenderer;
    public RhythmInputHelper rhythmInputHelper;

    @Override
    public final String getTitle() {
        // Depends on mainContentLayout, so it can only be called after onCreateView has found that
        // view.
        if (isEditionOverlayVisible()) {
            return getResources().getString(R.string.title_rhythmelement);
        }
        return getResources().getString(R.string.title_customdrill);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        // When createDrillView reports failure, no view is returned and nothing else is set up.
        if (createDrillView(viewGroup, R.layout.fragment_rhythm_elements)) {
            TextView titleView = (TextView) rootView.findViewById(R.id.custom_drill_form_title);
            titleView.setText(ResourceUtils.formatTitle(21, 2, titleView.getText().toString()));

            // Set the dims
            staffViewWidth = getResources().getDimensionPixelSize(R.dimen.customDrillsForm_rhythmElementBlock_staffView_width);
            staffViewHeight = getResources().getDimensionPixelSize(R.dimen.customDrillsForm_rhythmElementBlock_staffView_height);

            // Passing null picks a style from scratch; onResume passes the current one and
            // rebuilds the renderers only when a different style comes back.
            notationStyle = app.selectSoundEngine(null);

            timeSignatureTitleRenderer = new TimeSignatureRenderer(requireContext(), notationStyle);
            staffRenderer = new StaffRenderer(requireContext(), notationStyle, false);
            // Sized once so that every block staff renders at the same dimensions.
            staffRenderer.onSizeChanged(staffViewWidth, staffViewHeight);

            timeSignatureIndex = 0;
            if (getArguments() != null) {
                timeSignatureIndex = getArguments().getInt("timeSignatureIndex", 0);
            }

            contentLayout = ((LinearLayout) rootView.findViewById(R.id.content_layout));
            // Rhythm element blocks are inserted after the first two children of the content layout
            contentStartIndex = 2;
            ViewLayoutHelper.applyInsets(contentLayout, "ContentLayout", true, false, true, true);

            rhythmElements = new ArrayList<>();

            CustomDrill customDrill;
            DrillConfig drillConfig = null;
            // On recreation the elements are taken from the stored last drill, which onStop
            // writes, so the edits made before recreation come back.
            if (bundle != null) {
                String lastCustomDrillString = CustomDrill.loadLastDrill(this.customDrill.type);
                customDrill = new CustomDrill(lastCustomDrillString);
                drillConfig = customDrill.getDrillConfig();
            } else if (this.customDrill != null && this.drillConfig != null) {
                drillConfig = this.drillConfig;
            }

            if (drillConfig != null) {
                // timeSignatureIndex must lie inside drillConfig.timeSignatures, or get throws;
                // without a config, timeSignature stays null.
                timeSignature = drillConfig.timeSignatures.get(timeSignatureIndex).timeSignature;
                List<DrillRhythmElement> drillRhythmElements = drillConfig.getRhythmElements(
                        timeSignature);
                if (drillRhythmElements != null) {
                    rhythmElements.addAll(drillRhythmElements);
                }
            }
            // Needs contentLayout and timeSignature to be set first, which is why it runs only
            // here.
            updateTimeSignatureTitle();
            rhythmElementViews = new ArrayList<>();
            // Blocks are created with forInitialLoad true, so no staff runnable is posted for
            // them; with three elements they land at child indexes 2, 3 and 4.
            for (int i = 0; i < rhythmElements.size(); i++) {
                DrillRhythmElement rhythmElement = rhythmElements.get(i);
                View view = createRhythmElementView(this.timeSignature, rhythmElement, contentLayout,
                        true);

                contentLayout.addView(view, contentStartIndex + i);
            }

            FloatingActionButton floatingActionButton = (FloatingActionButton) rootView.findViewById(
                    R.id.floating_action_button);

            // Pressed colour is the primary colour at 0.8 brightness and the ripple at 1.1.
            floatingActionButton.setColorNormal(primaryColor);
            floatingActionButton.setColorPressed(
                    ResourceUtils.adjustBrightness(primaryColor, 0.8f));
            floatingActionButton.setColorRipple(
                    ResourceUtils.adjustBrightness(primaryColor, 1.1f));
            floatingActionButton.setOnClickListener(new RhythmElementClickListener(this, 0));

            mainContentLayout = rootView.findViewById(R.id.main_content_layout);
            staffView = mainContentLayout.findViewById(R.id.staff_view);
            inputCursor = mainContentLayout.findViewById(R.id.input_cursor);
            correctButton = (TintableTextView) mainContentLayout.findViewById(R.id.correct);
            validateButton = (TintableTextView) mainContentLayout.findViewById(R.id.validate);
            rhythmInputWheel = mainContentLayout.findViewById(R.id.rhythm_input_wheel);

            inputCursor.setSoundEffectsEnabled(false);
            correctButton.setSoundEffectsEnabled(false);
            validateButton.setSoundEffectsEnabled(false);

            staffView.setOnTouchListener(new TouchListener(7, this));
            correctButton.setOnClickListener(new RhythmElementClickListener(this, 1));
            validateButton.setOnClickListener(new RhythmElementClickListener(this, 2));

            // The helper must exist before updateInputWheel, which hands it to the wheel.
            rhythmInputHelper = new RhythmInputHelper(this, bundle);
            updateLayout();

            // A saved index of -1, or no saved index, leaves editedRhythmElement null.
            if (bundle != null) {
                staff = (BarTimeline) bundle.getSerializable("staff");
                int editedDrillRhythmElementIndex = bundle.getInt(
                        "editedDrillRhythmElementIndex", -1);
                if (editedDrillRhythmElementIndex >= 0) {
                    editedRhythmElement = rhythmElements.get(editedDrillRhythmElementIndex);
                }
            }

            updateInputWheel();

            // Reopens the overlay only if it counted as shown when the state was saved.
            if (bundle != null && bundle.getBoolean("editionOverlayIsShown")) {
                enterEditionMode();
            }

            updateLayout();
            return rootView;
        } else {
            return null;
        }
    }

    @Override
    public final void onStop() {
        super.onStop();

        // Store the current rhythm element list in the last drill
        if (rootView != null) {
            CustomDrill lastCustomDrill;
            String currentLastCustomDrillString = CustomDrill.loadLastDrill(
                    customDrill.type);
            if (currentLastCustomDrillString != null) {
                // If there's a current last drill, use it and set the new rhythm elements
                lastCustomDrill = new CustomDrill(currentLastCustomDrillString);
            } else {
                // Otherwise, create a new one and set the new rhythm elements
                lastCustomDrill = new CustomDrill(customDrill.type);
            }
            DrillConfig drillConfig = lastCustomDrill.getDrillConfig();
            // Only the list for this time signature is replaced in the copy before saveLastDrill
            // stores it.
            drillConfig.setRhythmElements(timeSignature, rhythmElements);
            CustomDrill.saveLastDrill(lastCustomDrill);
        }
    }

    public final void updateLayout() {
        // Null until onCreateView has found the wheel. Portrait sizes the square wheel from a
        // width percentage capped by a height percentage, and landscape does the reverse.
        if (rhythmInputWheel != null) {
            if (activity.contextHelper.isPortrait()) {
                AppHelper.layoutSquareView(activity, rhythmInputWheel,
                        R.dimen.drill_inputWheel_widthPercent,
                        R.dimen.drill_inputWheel_maxHeightPercent);
            } else {
                AppHelper.layoutSquareView(activity, rhythmInputWheel,
                        R.dimen.drill_inputWheel_heightPercent, R.dimen.drill_inputWheel_maxWidthPercent);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Posted to run from the root view's message queue, after the current pass.
        rootView.post(new RhythmElementsRunnable(this, 0));

        // The listener is set here and cleared in onPause(), so input callbacks reach this fragment only
        // between those two calls.
        rhythmInputHelper.listener = this;
        rhythmInputHelper.setStaff(staff, false);

        // Compared with equals; when it is unchanged, none of the renderers are rebuilt.
        NotationStyle newNotationStyle = app.selectSoundEngine(notationStyle);
        if (!newNotationStyle.equals(notationStyle)) {
            notationStyle = newNotationStyle;
            staffRenderer = new StaffRenderer(requireContext(), notationStyle, false);
            staffRenderer.onSizeChanged(staffViewWidth, staffViewHeight);
            // The title renderer is rebuilt only when its own style reference differs.
            if (timeSignatureTitleRenderer.notationStyle != notationStyle) {
                timeSignatureTitleRenderer.notationStyle = notationStyle;
                timeSignatureTitleRenderer.rebuild();
            }
            updateTimeSignatureTitle();

            if (rhythmElements != null) {
                // Each block staff is rebuilt from its element and rendered with the new style.
                for (DrillRhythmElement rhythmElement : rhythmElements) {
                    StaffView staffView = rhythmElementViews.get(rhythmElements.indexOf(
                            rhythmElement)).findViewById(R.id.staff_view);
                    staffRenderer.renderToView(buildStaff(timeSignature, rhythmElement), staffView);
                }
            }
            updateInputWheel();
            // An existing edition renderer is replaced and re-attached while the overlay is shown;
            // otherwise it is dropped so that showEditionOverlay builds a fresh one with the new
            // style.
            if (editionStaffRenderer != null) {
                if (isEditionOverlayVisible()) {
                    editionStaffRenderer = new StaffRenderer(activity, notationStyle, false);
                    editionStaffRenderer.onSizeChanged(staffView.getWidthMinusPadding(),
                            staffView.getHeightMinusPadding());
                    editionStaffRenderer.renderToView(staff, staffView);
                    rhythmInputHelper.attach(staff, editionStaffRenderer, staffView, inputCursor);
                } else {
                    editionStaffRenderer = null;
                }
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // These keys are the ones onCreateView reads back on recreation.
        bundle.putBoolean("editionOverlayIsShown", isEditionOverlayVisible());
        bundle.putSerializable("staff", staff);
        if (editedRhythmElement != null) {
            bundle.putSerializable("editedDrillRhythmElementIndex",
                    rhythmElements.indexOf(editedRhythmElement));
        }
        // The cursor is kept only for the element in edition; another one starts at its beginning.
        if (isEditionOverlayVisible()) rhythmInputHelper.saveState(bundle);
    }

    @Override
    public final void onPause() {
        super.onPause();

        rhythmInputHelper.listener = null;
    }

    @Override
    public final void onDrillStarted() {
        // While the overlay is shown, this action only closes it; otherwise it saves the list and
        // goes back one time signature.
        if (isEditionOverlayVisible()) {
            mainContentLayout.setVisibility(View.GONE);
            updateTitle();
        } else {
            drillConfig.setRhythmElements(timeSignature, rhythmElements);

            Bundle p = createArguments();
            // From index 2 it goes back with index 1; from index 0 the key is removed instead.
            if (timeSignatureIndex <= 0) {
                p.remove("timeSignatureIndex");
            } else {
                p.putInt("timeSignatureIndex", timeSignatureIndex - 1);
            }
            NavigationManager.getInstance().goBack2(1, fragmentId, p, true);
        }
    }

    @Override
    public final void onNextPressed() {
        // At least two elements are required, and at least two of them must have a weight above 0;
        // weights 3, 0, 0 give a counter of 1 and show the warning.
        if (rhythmElements == null || rhythmElements.size() < 2) {
            UiDialogs.showCustomDrillWarningDialog(activity,
                    R.string.custom_drill_not_enough_rhythm_elements);
        } else {
            int counter = 0;
            for (DrillRhythmElement rhythmElement : rhythmElements) {
                if (rhythmElement.weight > 0) {
                    ++counter;
                }
            }
            if (counter < 2) {
                UiDialogs.showCustomDrillWarningDialog(activity,
                        R.string.custom_drill_not_enough_rhythm_elements_weight);
            } else {
                drillConfig.setRhythmElements(timeSignature, rhythmElements);

                Bundle p = createArguments();
                // With three time signatures, index 1 moves on to index 2, and index 2 moves on to
                // the fixed questions screen without the key.
                if (timeSignatureIndex < drillConfig.timeSignatures.size() - 1) {
                    p.putInt("timeSignatureIndex", timeSignatureIndex + 1);
                    NavigationManager.getInstance().goToScreen2(Destination.RHYTHM_ELEMENTS, fragmentId, p);
                } else {
                    p.remove("timeSignatureIndex");
                    NavigationManager.getInstance().goToScreen2(Destination.FIXED_QUESTIONS, fragmentId, p);
                }
            }
        }
    }

    @Override
    public final boolean isInputEnabled() {
        // Input is accepted whenever the overlay is not GONE, including the INVISIBLE state set by
        // enterEditionMode.
        return isEditionOverlayVisible();
    }

    @Override
    public final void onWheelShown() {
        // Not used
    }

    @Override
    public final void onElementRejected(int newCursorPosition, MusicItem newMusicItem, boolean elementAdded) {
        // Cursor position 5 selects the too-many-elements message, and every other position gets
        // the generic one.
        if (newCursorPosition == 5) {
            Toaster.showMessage(R.string.drill_too_many_elements);
        } else {
            Toaster.showMessage(R.string.drill_cant_add_element);
        }
    }

    @Override
    public final void onBarsRemoved() {
        // Not used
    }

    @Override
    public final void onElementAdded() {
        // Not used
    }

    public final void updateInputWheel() {
        int backgroundDrawableId;
        // Inside a program the wheel background comes from the program manager; otherwise it comes
        // from a theme attribute.
        if (this.inProgram) {
            backgroundDrawableId = CustomProgramManager.getWheelButtonBackground(this.activity,
                    this.customProgram);
        } else {
            backgroundDrawableId = ResourceUtils.resolveAttributeResourceId(
                    R.attr.App_WheelButtonCustomDrillsBackgroundDrawable, activity);
        }

        rhythmInputWheel.configure(notationStyle, backgroundDrawableId, false,
                rhythmInputHelper);
    }

    @Override
    public final void onNothingToRemove() {
        // Not used
    }

    @Override
    public final void onElementRemoved() {
        // Not used
    }

    public final void updateTimeSignatureTitle() {
        // A new bitmap, sized from dimension resources, is made on each call and replaces the
        // image.
        Bitmap titleBitmap = Bitmap.createBitmap(
                getResources().getDimensionPixelSize(R.dimen.customDrillsForm_timeSignatureTitle_width),
                getResources().getDimensionPixelSize(R.dimen.customDrillsForm_timeSignatureTitle_height),
                Bitmap.Config.ARGB_8888
        );
        timeSignatureTitleRenderer.drawTimeSignature(timeSignature, titleBitmap);
        ((ImageView) contentLayout.findViewById(R.id.time_signature_title)).setImageBitmap(
                titleBitmap);
    }

    public final boolean isEditionOverlayVisible() {
        // Only GONE counts as hidden; both VISIBLE and INVISIBLE count as shown.
        return mainContentLayout.getVisibility() != View.GONE;
    }

    public final void showEditionOverlay() {
        if (editionStaffRenderer == null) {
            // Returns without showing anything while the overlay staff has not been measured; the
            // renderer is then created once and reused on later calls.
            if (staffView.getWidthMinusPadding() <= 0) {
                return;
            }
            editionStaffRenderer = new StaffRenderer(activity, notationStyle, false);
            editionStaffRenderer.onSizeChanged(staffView.getWidthMinusPadding(),
                    staffView.getHeightMinusPadding());
        }
        editionStaffRenderer.renderToView(staff, staffView);
        rhythmInputHelper.attach(staff, editionStaffRenderer, staffView, inputCursor);
        // Made visible only after the staff is rendered and the helper is attached.
        mainContentLayout.setVisibility(View.VISIBLE);
    }

    public final void enterEditionMode() {
        inputCursor.setVisibility(View.GONE);
        // INVISIBLE lets the overlay be laid out and measured without being drawn, and
        // showEditionOverlay needs that measured width.
        mainContentLayout.setVisibility(View.INVISIBLE);
        staffView.post(new RhythmElementsRunnable(this, 1));
        // The title already switches here, since the INVISIBLE overlay already counts as shown.
        updateTitle();
    }

    public static BarTimeline buildStaff(TimeSignature timeSignature,
                                         DrillRhythmElement rhythmElement) {
        // One bar with the time signature displayed and filled with blanks; a null element leaves
        // it blank.
        Bar bar = new Bar();
        bar.setTimeSignature(timeSignature);
        bar.setDisplayTimeSignature(true);
        bar.clearAndFillWithBlanks();

        // All items of the element go through a single Cursor that starts at the beginning of the
        // bar.
        Cursor c = new Cursor(timeSignature);
        if (rhythmElement != null) {
            for (MusicItem item : rhythmElement.rhythmElement.getElements()) {
                bar.addElementAtCursor(c, item);
            }
        }

        BarTimeline staff = new BarTimeline(false);
        staff.visible = true;
        staff.plain = true;
        staff.addBar(bar);
        // Caches are rebuilt only after the bar has been added.
        staff.rebuildCaches();
        return staff;
    }

    /**
     * buildStaff under the name RhythmElementStaffRunnable (task 9) uses.
     */
    public static BarTimeline buildStaffElements(TimeSignature timeSignature,
                                                 DrillRhythmElement rhythmElement) {
        return buildStaff(timeSignature, rhythmElement);
    }

    public final ViewGroup createRhythmElementView(TimeSignature timeSignature,
                                                   final DrillRhythmElement rhythmElement,
                                                   LinearLayout contentLayout, boolean forInitialLoad) {
        ViewGroup rhythmElementContainer;
        // Inflated with the parent for its layout params but not attached, so the caller adds it.
        rhythmElementContainer = (ViewGroup) layoutInflater.inflate(R.layout.rhythm_element,
                contentLayout, false);
        // Appended at the end of rhythmElementViews, so callers must create blocks in the order of
        // rhythmElements.
        rhythmElementViews.add(rhythmElementContainer);

        final StaffView staffView = rhythmElementContainer.findViewById(R.id.staff_view);
        // Blocks created after the initial load render their staff from a runnable posted to the
        // staff view.
        if (!forInitialLoad) {
            staffView.post(new RhythmElementStaffRunnable(this, staffView, timeSignature,
                    rhythmElement, 9));
        }
        staffView.setOnClickListener(new RhythmElementClickListener(this, rhythmElement, 1));

        SeekBar seekBar = rhythmElementContainer.findViewById(R.id.weight);
        // Weights range from 0 to 16. A weight of 0 leaves the element out of the positive-weight
        // count in onNextPressed().
        seekBar.setMax(16);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Writes straight into the element, and needs the element to be in rhythmElements
                // at the same index as its view, or get(-1) throws.
                rhythmElement.weight = progress;
                ViewGroup rhythmElementContainer = rhythmElementViews.get(
                        rhythmElements.indexOf(rhythmElement));
                TextView weightFeedback = rhythmElementContainer.findViewById(R.id.weight_feedback);
                weightFeedback.setText("" + rhythmElement.weight);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The listener is set before setProgress, so a nonzero weight also runs through it.
        seekBar.setProgress(rhythmElement.weight);
        TextView weightFeedback = rhythmElementContainer.findViewById(R.id.weight_feedback);
        // Set directly as well, because a weight of 0 matches the initial progress and then the
        // listener does not run.
        weightFeedback.setText("" + rhythmElement.weight);

        SwitchCompat mandatory = (SwitchCompat) rhythmElementContainer.findViewById(
                R.id.mandatory);
        mandatory.setOnCheckedChangeListener(new MandatorySwitchListener(this, rhythmElement));
        // Set after the listener, so a true value also goes through MandatorySwitchListener.
        mandatory.setChecked(rhythmElement.mandatory);
        rhythmElementContainer.findViewById(R.id.mandatory_title)
                .setOnClickListener(new RhythmElementClickListener(this, rhythmElement, 2));

        rhythmElementContainer.findViewById(R.id.delete_icon)
                .setOnClickListener(new RhythmElementClickListener(this, rhythmElement, 0));

        return rhythmElementContainer;
    }
}
