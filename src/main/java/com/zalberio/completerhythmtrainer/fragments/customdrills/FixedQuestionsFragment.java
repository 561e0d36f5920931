/*
 * Edits the fixed questions of a custom drill. Each question is a list of bars, shown as a
 * rendered staff block in a vertical list, and an overlay lets a StaffInputController edit a
 * MutableStaff built from one question or from a fresh bar. The list blocks share staffRenderer,
 * whose size is fixed from the form width and the largest question's note count. The overlay uses
 * overlayRenderer, which is created lazily once the overlay staff view has a width. Time
 * signatures come from the drill config, and when a new signature is a mixed-meter change against
 * a neighbouring bar, a second dialog picks a MixedMeterHelper. The questions list is written back
 * to the config on forward and back navigation and saved in q0, while overlay state goes into the
 * bundle in o0 and is read back in onCreateView.
 */
package com.zalberio.completerhythmtrainer.fragments.customdrills;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.zalberio.completerhythmtrainer.AppUtils;
import com.zalberio.completerhythmtrainer.CustomDrill;
import com.zalberio.completerhythmtrainer.CustomProgramHelper;
import com.zalberio.completerhythmtrainer.DrillConfig;
import com.zalberio.completerhythmtrainer.DrillTimeSignature;
import com.zalberio.completerhythmtrainer.MutableStaff;
import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completerhythmtrainer.StaffInputController;
import com.zalberio.completerhythmtrainer.StaffRenderer;
import com.zalberio.completerhythmtrainer.fragments.StaffTouchListener2;
import com.zalberio.completerhythmtrainer.fragments.ValidateClickListener;
import com.zalberio.completerhythmtrainer.widget.RhythmInputWheel;
import com.zalberio.completerhythmtrainer.widget.StaffView;
import com.zalberio.completerhythmtrainer.widget.TintableTextView;
import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.MixedMeterHelper;
import com.zalberio.musictheory.MusicItem;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;
import com.zalberio.musictheory.Tuplet;
import com.melnykov.fab.FloatingActionButton;

import dialogs.Dialog;
import features.FeatureFlags;
import lists.ListUtils;
import runnables.ShowOverlayRunnable;
import theme.ColorTheme;
import ui.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class FixedQuestionsFragment extends CustomDrillFragment implements StaffInputController.DictationListener {

  public ColorTheme notationSettings;

  public LinearLayout contentLayout;
  /**
   * Question i sits at child index firstQuestionPosition + i of contentLayout. staffWidth and
   * staffHeight size every question StaffView.
   */
  public int firstQuestionPosition, staffWidth, staffHeight;
  public List<List<Bar>> questions;
  /**
   * questionViews runs parallel to questions: entry i is the block showing question i, and
   * updateQuestionNumbers, n0 and refreshQuestionViews index both lists with the same i.
   */
  public List<ViewGroup> questionViews;
  /**
   * Holds the string form of each entry of timeSignatures in the same order, so a dialog position
   * maps straight back to timeSignatures.get(which).
   */
  public String[] timeSignatureNames;

  public StaffRenderer staffRenderer, overlayRenderer;

  public ConstraintLayout overlayLayout;
  public StaffView staffView;
  public View inputCursor;
  public TintableTextView correctButton, validateButton;
  public RhythmInputWheel inputWheel;
  public StaffInputController staffEditor;
  
  /**
   * editedStaff is the staff open in the overlay. editedBars is the stored question it was built
   * from, null for a new question, and editedIndex is its position, -1 for a new question.
   */
  public MutableStaff editedStaff;
  public List<Bar> editedBars;
  /**
   * The width-to-height ratio last applied to the overlay staff view. updateStaffScale touches the
   * layout only when a newly computed value differs from it.
   */
  public float staffScale;
  public int editedIndex;
  
  public List<DrillTimeSignature> timeSignatures;
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    // If loadAndCreateView fails, no view is built and null is returned.
    if (!loadAndCreateView(R.layout.fragment_fixed_questions, container)) {
      return null;
    }

    // Form title
    TextView formTitleTextView = rootView.findViewById(R.id.custom_drill_form_title);
    formTitleTextView.setText(ThemeUtils.formatTitle(formTitleTextView.getText().toString(), 18, 2));

    contentLayout = rootView.findViewById(R.id.content_layout);
    firstQuestionPosition = 1;

    questions = new ArrayList<>();

    DrillConfig drillConfig = null;
    // After a recreation, the config is reloaded from storage, by UID when CustomDrill has one for
    // the drill id and by drill id otherwise. On a first creation, the fragment's own drillConfig
    // is used.
    if (savedInstanceState != null) {
      String uid = CustomDrill.getDrillUID(drillData.drillId);
      drillConfig = (uid != null ? new CustomDrill(uid) : new CustomDrill(drillData.drillId)).loadConfig();
    } else if (drillData != null && this.drillConfig != null) {
      drillConfig = this.drillConfig;
    }

    // A config without questions leaves the list empty.
    if (drillConfig.questions != null) {
      questions.addAll(drillConfig.questions);
    }
    
    timeSignatures = drillConfig.timeSignatures;
    timeSignatureNames = new String[timeSignatures.size()];
    for(int i = 0; i < timeSignatures.size(); i++) {
      timeSignatureNames[i] = timeSignatures.get(i).timeSignature.toString();
    }
    
    // Full-width screens use the screen width minus the block margins and paddings, e.g. 1080 - 16
    // - 16 - 24 - 24 = 1000 pixels. Other layouts use the fixed block width minus its paddings.
    if(activity.screenInfo.isFullWidth()) {
      staffWidth = activity.screenInfo.getWidth() - 
          getResources().getDimensionPixelSize(R.dimen.customDrillsForm_fixedQuestionBlock_marginLeft) - 
          getResources().getDimensionPixelSize(R.dimen.customDrillsForm_fixedQuestionBlock_marginRight) - 
          getResources().getDimensionPixelSize(R.dimen.customDrillsForm_fixedQuestionBlock_paddingLeft) - 
          getResources().getDimensionPixelSize(R.dimen.customDrillsForm_fixedQuestionBlock_paddingRight);
    } else {
      staffWidth = getResources().getDimensionPixelSize(R.dimen.customDrillsForm_fixedQuestionBlock_width) -  
          getResources().getDimensionPixelSize(R.dimen.customDrillsForm_fixedQuestionBlock_paddingLeft) - 
          getResources().getDimensionPixelSize(R.dimen.customDrillsForm_fixedQuestionBlock_paddingRight);
    }

    // The height depends on the largest question, so it must be computed after questions is
    // filled.
    staffHeight = getQuestionHeight();

    notationSettings = app.getColorTheme();
    staffRenderer = new StaffRenderer(F(), notationSettings, usesTwoStaves());
    staffRenderer.setSize(staffWidth, staffHeight);

    questionViews = new ArrayList<>();
    for(int i = 0; i < questions.size(); i++) {
      List<Bar> question = questions.get(i);
      // Passing true skips posting a StaffLayoutRunnable for each block here.
      contentLayout.addView(addQuestionView(question, contentLayout, true), firstQuestionPosition + i);
    }

    updateQuestionNumbers();

    FloatingActionButton floatingActionButton = rootView.findViewById(R.id.floatingActionButton);
    floatingActionButton.setColorNormal(themeColor);
    floatingActionButton.setColorPressed(ThemeUtils.shadeColor(themeColor, 0.8f));
    floatingActionButton.setColorRipple(ThemeUtils.shadeColor(themeColor, 1.1f));
    floatingActionButton.setOnClickListener(new ClickListener(this, 0));

    // Overlay initialization
    overlayLayout = rootView.findViewById(R.id.staff_input_base_layout);

    staffView = overlayLayout.findViewById(R.id.staff_view);
    inputCursor = overlayLayout.findViewById(R.id.input_cursor);
    correctButton = overlayLayout.findViewById(R.id.correct);
    validateButton = overlayLayout.findViewById(R.id.validate);
    inputWheel = overlayLayout.findViewById(R.id.rhythm_input_wheel);

    inputCursor.setSoundEffectsEnabled(false);
    correctButton.setSoundEffectsEnabled(false);
    validateButton.setSoundEffectsEnabled(false);

    staffView.setOnTouchListener(new StaffTouchListener2(this));
    correctButton.setOnClickListener(new ClickListener(this, 1));
    validateButton.setOnClickListener(new ValidateClickListener(this));

    if (activity.screenInfo.isFullWidth()) {
      AppUtils.setUpInputWheel(
          activity, inputWheel, R.dimen.drill_inputWheel_widthPercent,
          R.dimen.drill_inputWheel_maxHeightPercent
      );
    } else {
      AppUtils.setUpInputWheel(
          activity, inputWheel, R.dimen.drill_inputWheel_heightPercent,
          R.dimen.drill_inputWheel_maxWidthPercent
      );
    }

    staffScale = AppUtils.getDefaultStaffScale(20, activity);
    // The editor must exist before updateInputWheel, which hands it to the wheel.
    staffEditor = new StaffInputController(this, savedInstanceState);
    staffEditor.acceptsInput = true;

    // Restores the overlay staff and, when an index was saved, the stored question it belongs to,
    // using the keys written in o0.
    if (savedInstanceState != null) {
      editedStaff = (MutableStaff)savedInstanceState.getSerializable("staff");
      updateStaffScale(false);

      int editedFixedQuestionIndex = 
          savedInstanceState.getInt("editedFixedQuestionIndex", -1);
      if(editedFixedQuestionIndex >= 0) {
        this.editedIndex = editedFixedQuestionIndex;
        this.editedBars = questions.get(editedFixedQuestionIndex);
      }
    }

    updateInputWheel();

    // The overlay is reopened last, once the staff, editor and wheel are set up.
    if (savedInstanceState != null && 
          savedInstanceState.getBoolean("editionOverlayIsShown")) {
      openEditionOverlay();
    }

    return rootView;
  }

  @Override
  public void onConfigChanged() {
    updateStaffScale(true);
  }

  @Override
  public void onLayoutUpdated() {
    updateStaffScale(true);
  }

  @Override
  public void onStaffUpdated() {
    updateStaffScale(true);
  }

  @Override
  public boolean consumesBackPress() {
    // Back is consumed while the overlay is shown, including the INVISIBLE state that
    // openEditionOverlay sets before drawing it.
    return isEditionOverlayVisible();
  }

  @Override
  public void onNextPressed() {
    drillConfig.questions = questions;
    activity.showFragment(OptionsFragment.class, buildDrillArguments(), null);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();

    if (isEditionOverlayVisible()) {
      overlayLayout.setVisibility(View.GONE);
      refreshForm();
    } else {
      drillConfig.questions = questions;
      Bundle extras = buildDrillArguments();
      // The index passed back is the last position of the time signature list, e.g. 2 when there
      // are three.
      extras.putInt("timeSignatureIndex", drillConfig.timeSignatures.size() - 1);
      activity.showFragment(RhythmElementsFragment.class, extras, null);
    }
  }

  @Override
  public String getTitle() {
    if (isEditionOverlayVisible()) {
      return getResources().getString(R.string.title_fixedquestion);
    } else {
      return getResources().getString(R.string.title_customdrill);
    }
  }

  @Override
  public void showTimeSignatureDialog() {
    // A change is offered only when there is more than one signature to pick, the staff allows the
    // change and the staff has at most one bar.
    if(timeSignatures.size() == 1) {
      return;
    }
    
    if(editedStaff.isTimeSignatureChangeable() == false) {
      return;
    }
    
    if(editedStaff.getBarCount() > 1) {
      return;
    }
    
    Dialog.Builder dialog = new Dialog.Builder(activity);
    dialog.setTitle(R.string.custom_drill_select_time_signature_dialog);
    dialog.setItems(timeSignatureNames);
    dialog.setItemSelectedCallback(-1, new Dialog.ItemSelectedCallback() {
      @Override
      public boolean onItemSelected(Dialog dialog, View view, int which, CharSequence text) {
        if(FixedQuestionsFragment.this.X() == false) {
          return true;
        }

        final TimeSignature timeSignature = timeSignatures.get(which).timeSignature;
        
        Bar otherBar = null;
        // As in AddBarCallback, the neighbouring bar comes from the stored questions, and only
        // when mixed meters are supported.
        if(FeatureFlags.supportsMixedMeters(drillData.drillId) && questions.size() > 0) {
          otherBar = (Bar) ListUtils.getItem((List) ListUtils.getItem(questions, 1), 1);
        }
        
        if(isMixedMeterChange(FixedQuestionsFragment.this, otherBar, timeSignature)) {
          final MixedMeterHelper equalBeatHelper = MixedMeterHelper.getEqualBeatHelper(
              otherBar.getTimeSignature(), timeSignature);
          final MixedMeterHelper equalNoteDurationHelper = MixedMeterHelper.getEqualNoteDurationHelper(
              otherBar.getTimeSignature(), timeSignature);
          
          Dialog.Builder helperDialog = new Dialog.Builder(activity);
          helperDialog.setTitle(R.string.custom_drill_select_mixed_meter_helper_dialog);
          helperDialog.setItems(R.array.custom_drill_add_bar_mixed_meter_helper_options);
          helperDialog.setItemSelectedCallback(-1, new Dialog.ItemSelectedCallback() {
            @Override
            public boolean onItemSelected(Dialog dialog, View view, int which, CharSequence text) {
              if(FixedQuestionsFragment.this.X() == false) {
                return true;
              }

              MixedMeterHelper mixedMeterHelper = null;
              if (which == 1) {
                mixedMeterHelper = equalNoteDurationHelper;
              } else if (which == 2) {
                mixedMeterHelper = equalBeatHelper;
              }
              
              // Picking the signature the first bar already has changes nothing. Otherwise the bar
              // is emptied, refilled with blanks for the new signature and shown with its
              // signature. On two staves, the second bar copies its setup from the first.
              Bar bar = editedStaff.bars.get(0);
              if(timeSignature.equals(bar.getTimeSignature())) {
                return true;
              }

              bar.clear();
              bar.setTimeSignature(timeSignature);
              bar.setMixedMeterHelper(mixedMeterHelper);
              bar.clearAndFillWithBlanks();
              bar.setDisplayTimeSignature(true);
              if (usesTwoStaves()) {
                editedStaff.bars.get(1).configureFromModel(bar);
              }
              // refreshBars, render and refresh run in this order so the overlay is redrawn and
              // the editor resynced with the changed bar.
              editedStaff.refreshBars();

              overlayRenderer.render(editedStaff, staffView);
              staffEditor.refresh();

              return true;
            }
          });
          helperDialog.show();
        } else {
          Bar bar = editedStaff.bars.get(0);
          if(timeSignature.equals(bar.getTimeSignature())) {
            return true;
          }
          
          bar.clear();
          bar.setTimeSignature(timeSignature);
          bar.clearAndFillWithBlanks();
          bar.setDisplayTimeSignature(true);
          if (usesTwoStaves()) {
            editedStaff.bars.get(1).configureFromModel(bar);
          }
          editedStaff.refreshBars();

          overlayRenderer.render(editedStaff, staffView);
          staffEditor.refresh();
        }

        return true;
      }
    });
    dialog.show();
  }
  
  @Override
  public void onItemAdded(int type, MusicItem musicItem, boolean tied) {
    // Type 1 needs a new bar before the item can go in. Type 5 and every other type only show a
    // toast.
    if (type == 1) {
      // With a single signature, the bar is appended directly without showing its signature.
      // Otherwise the user picks one first.
      if (timeSignatures.size() == 1) {
        Bar bar = new Bar();
        bar.setTimeSignature(timeSignatures.get(0).timeSignature);
        bar.setDisplayTimeSignature(false);
        bar.clearAndFillWithBlanks();
        editedStaff.addBar(bar);
        if (usesTwoStaves()) {
          // On two staves, a clone is added right after, matching the bar pairs that editQuestion
          // builds.
          editedStaff.addBar(bar.clone());
        }
        // The pending item is then handed to the editor again now that a bar has been added.
        if (musicItem instanceof NoteValue) {
          staffEditor.addNote((NoteValue) musicItem);
        } else if (musicItem instanceof Tuplet) {
          staffEditor.addTuplet((Tuplet) musicItem, tied);
        }
        
      } else {
        Dialog.Builder dialog = new Dialog.Builder(activity);
        dialog.setTitle(R.string.custom_drill_select_time_signature_dialog);
        dialog.setItems(timeSignatureNames);
        dialog.setItemSelectedCallback(-1, new Dialog.ItemSelectedCallback() {
          @Override
          public boolean onItemSelected(Dialog dialog, View view, int which, CharSequence text) {
            if(FixedQuestionsFragment.this.X() == false) {
              return true;
            }

            final TimeSignature timeSignature = timeSignatures.get(which).timeSignature;
            
            // Here the neighbour is taken from the edited staff itself rather than from the stored
            // questions, and no feature flag is checked.
            Bar otherBar = (Bar) ListUtils.getItem(editedStaff.bars, 1);
            
            if(isMixedMeterChange(FixedQuestionsFragment.this, otherBar, timeSignature)) {
              final MixedMeterHelper equalBeatHelper = MixedMeterHelper.getEqualBeatHelper(
                  otherBar.getTimeSignature(), timeSignature);
              final MixedMeterHelper equalNoteDurationHelper = MixedMeterHelper.getEqualNoteDurationHelper(
                  otherBar.getTimeSignature(), timeSignature);
              
              Dialog.Builder helperDialog = new Dialog.Builder(activity);
              helperDialog.setTitle(R.string.custom_drill_select_mixed_meter_helper_dialog);
              helperDialog.setItems(R.array.custom_drill_add_bar_mixed_meter_helper_options);
              helperDialog.setItemSelectedCallback(-1, new Dialog.ItemSelectedCallback() {
                @Override
                public boolean onItemSelected(Dialog dialog, View view, int which, CharSequence text) {
                  if(FixedQuestionsFragment.this.X() == false) {
                    return true;
                  }

                  MixedMeterHelper mixedMeterHelper = null;
                  
                  if (which == 1) {
                    mixedMeterHelper = equalNoteDurationHelper;
                  } else if (which == 2) {
                    mixedMeterHelper = equalBeatHelper;
                  }

                  Bar bar = new Bar();
                  bar.setTimeSignature(timeSignature);
                  bar.setMixedMeterHelper(mixedMeterHelper);
                  // The new bar shows its time signature only when it differs from that of the bar
                  // ListUtils.getItem returns for index 1 of the staff.
                  bar.setDisplayTimeSignature(!timeSignature.equals(((Bar) ListUtils.getItem(editedStaff.bars, 1)).getTimeSignature()));
                  bar.clearAndFillWithBlanks();
                  editedStaff.addBar(bar);
                  if (usesTwoStaves()) {
                    editedStaff.addBar(bar.clone());
                  }
                  if (musicItem instanceof NoteValue) {
                    staffEditor.addNote((NoteValue) musicItem);
                  } else if (musicItem instanceof Tuplet) {
                    staffEditor.addTuplet((Tuplet) musicItem, tied);
                  }

                  return true;
                }
              });
              helperDialog.show();
            } else {
              Bar bar = new Bar();
              bar.setTimeSignature(timeSignature);
              bar.setDisplayTimeSignature(!timeSignature.equals(((Bar) ListUtils.getItem(editedStaff.bars, 1)).getTimeSignature()));
              bar.clearAndFillWithBlanks();
              editedStaff.addBar(bar);
              if (usesTwoStaves()) {
                editedStaff.addBar(bar.clone());
              }
              if (musicItem instanceof NoteValue) {
                staffEditor.addNote((NoteValue) musicItem);
              } else if (musicItem instanceof Tuplet) {
                staffEditor.addTuplet((Tuplet) musicItem, tied);
              }
            }

            return true;
          }
        });
        dialog.show();
      }
    } else if (type == 5) {
      AppUtils.showToast(R.string.drill_too_many_elements);
    } else {
      AppUtils.showToast(R.string.drill_cant_add_element);
    }
  }

  @Override
  public void onSelectionCleared() {
  }

  /**
   * Inflates a question block, appends it to questionViews, sizes its staff to staffWidth by
   * staffHeight and wires its icons; the caller adds the block to the layout. With
   * dontUpdateQuestionStaff false, the staff is drawn later through a posted StaffLayoutRunnable.
   */
  public ViewGroup addQuestionView(final List<Bar> question, LinearLayout blocksLayout,
                                   boolean dontUpdateQuestionStaff) {
    ViewGroup fixedQuestionBlock = (ViewGroup)inflater.inflate(
        R.layout.fixed_question, blocksLayout, false);
    questionViews.add(fixedQuestionBlock);

    // On tablet layouts, use the custom drills form block width
    if (activity.screenInfo.isTabletLayout()) {
      ViewGroup.LayoutParams params = fixedQuestionBlock.getLayoutParams();
      params.width = getResources().getDimensionPixelSize(
          R.dimen.customDrillsForm_fixedQuestionBlock_width);
      fixedQuestionBlock.setLayoutParams(params);
    }

    StaffView staffView = fixedQuestionBlock.findViewById(R.id.staff_view);
    if (!dontUpdateQuestionStaff) {
      staffView.post(new StaffLayoutRunnable(this, staffView, question));
    }
    // The staff and down icon share QuestionClickListener with modes 0 and 1, and the up and
    // delete icons share DeleteElementListener with modes 0 and 1. Each listener receives the
    // block itself, not an index.
    staffView.setOnClickListener(new QuestionClickListener(this, fixedQuestionBlock, 0));
    ViewGroup.LayoutParams params = staffView.getLayoutParams();
    params.width = staffWidth;
    params.height = staffHeight;
    staffView.setLayoutParams(params);

    TextView questionNumberText = fixedQuestionBlock.findViewById(R.id.question_number);
    questionNumberText.setTextColor(themeColor);

    fixedQuestionBlock.findViewById(R.id.up_icon).setOnClickListener(
        new DeleteElementListener(this, fixedQuestionBlock, 0)
    );
    fixedQuestionBlock.findViewById(R.id.down_icon).setOnClickListener(
        new QuestionClickListener(this, fixedQuestionBlock, 1)
    );
    fixedQuestionBlock.findViewById(R.id.delete_icon).setOnClickListener(
        new DeleteElementListener(this, fixedQuestionBlock, 1)
    );

    return fixedQuestionBlock;
  }

  public final void updateQuestionNumbers() {
    String questionText = getResources().getString(R.string.custom_drill_question_number);
    // Numbers are 1-based, so the block for questions.get(0) shows 1 in the
    // custom_drill_question_number format.
    for (int i = 0; i < questions.size(); i++) {
      TextView questionNumberText = questionViews.get(i)
          .findViewById(R.id.question_number);
      questionNumberText.setText(String.format(questionText, i + 1));
    }
  }

  public final boolean isEditionOverlayVisible() {
    // INVISIBLE also counts as visible here.
    return overlayLayout.getVisibility() != View.GONE;
  }
  
  /**
   * Returns false when there is no neighbouring bar or the signatures are equal. Otherwise it
   * returns true when the denominators differ or the equal-beat helper's two note values differ.
   * For example, a 4/4 neighbour and a chosen 6/8 differ in denominator, so the result is true
   * whatever the helper holds.
   */
  public static boolean isMixedMeterChange(FixedQuestionsFragment fixedQuestionsFragment, Bar otherBar, TimeSignature timeSignature) {
    if(otherBar == null || timeSignature.equals(otherBar.getTimeSignature())) {
      return false;
    }
    
    MixedMeterHelper equalBeatHelper = MixedMeterHelper.getEqualBeatHelper(
        otherBar.getTimeSignature(), timeSignature);
    if(otherBar.getTimeSignature().getDenominator() != timeSignature.getDenominator() || 
        equalBeatHelper.getFirstNoteValue().equals(equalBeatHelper.getSecondNoteValue()) == false) {
      return true;
    }
    
    return false;
  }
  
  /**
   * A given question is cloned into the staff, so edits go to the copies rather than to the Bar
   * objects held in questions. A null question yields one new blank bar showing its signature and
   * carrying the helper, plus a clone on two staves. The scale is then updated and the staff
   * handed to the editor.
   */
  public final void editQuestion(List<Bar> question, int questionIndex, TimeSignature timeSignature, 
                            MixedMeterHelper mixedMeterHelper) {
    editedBars = question;
    editedIndex = questionIndex; // can be -1
    
    if (question != null) {
      editedStaff = buildStaff(question, true);
    } else {
      Bar bar = new Bar();
      bar.setTimeSignature(timeSignature);
      bar.setMixedMeterHelper(mixedMeterHelper);
      bar.setDisplayTimeSignature(true);
      bar.clearAndFillWithBlanks();

      ArrayList<Bar> bars = new ArrayList<>();
      bars.add(bar);
      if (usesTwoStaves()) {
        bars.add(bar.clone());
      }

      editedStaff = buildStaff(bars, false);
    }

    updateStaffScale(false);
    staffEditor.setStaff(editedStaff, true);
  }

  public final void openEditionOverlay() {
    // The overlay is made INVISIBLE so it takes part in layout. ShowOverlayRunnable is posted to
    // the staff view's queue so it runs after the current pass.
    inputCursor.setVisibility(View.GONE);
    overlayLayout.setVisibility(View.INVISIBLE);
    staffView.post(new ShowOverlayRunnable(this));
    refreshForm();
  }

  public final void showEditionOverlay() {
    // The renderer is created on first use, sized to the staff view's inner area. While that width
    // is 0 or less, the method returns and the overlay stays INVISIBLE.
    if(overlayRenderer == null) {
      if(staffView.getWidthMinusPadding() <= 0) {
        return;
      }

      overlayRenderer = new StaffRenderer(activity, notationSettings, usesTwoStaves());
      overlayRenderer.setSize(staffView.getWidthMinusPadding(), staffView.getHeightMinusPadding());
    }

    overlayRenderer.render(editedStaff, staffView);
    staffEditor.attachToStaff(editedStaff, overlayRenderer, staffView, inputCursor);
    overlayLayout.setVisibility(View.VISIBLE);
  }
  
  public final void updateInputWheel() {
    int buttonBackgroundDrawableResId;

    // Custom program drills take the wheel button background from their program, while other
    // drills take it from the theme attribute.
    if (isCustomProgramDrill) {
      buttonBackgroundDrawableResId = CustomProgramHelper.getWheelButtonBackground(activity, customProgram);
    } else {
      // Generic custom drill form
      buttonBackgroundDrawableResId = ThemeUtils.getThemeResourceId(
          activity, R.attr.App_WheelButtonCustomDrillsBackgroundDrawable);
    }

    inputWheel.setUp(notationSettings, buttonBackgroundDrawableResId, false, staffEditor);
  }

  public final boolean usesTwoStaves() {
    return FeatureFlags.supportsTwoStaves(drillData.drillId);
  }

  /**
   * With clone true, the staff holds clones of the question's bars. With clone false, it holds the
   * same objects, which n0 uses for display and editQuestion uses for bars it has just made. A
   * null question gives an empty staff.
   */
  public final MutableStaff buildStaff(List<Bar> question, boolean clone) {
    MutableStaff staff = new MutableStaff(usesTwoStaves());
    staff.isEditable = true;
    staff.isInteractive = true;
    staff.falloutNote = drillConfig.falloutNote;

    if (question != null) {
      for (Bar bar : question) {
        staff.addBar(clone ? bar.clone() : bar);
      }
    }

    staff.refreshBars();

    return staff;
  }

  /**
   * The height is staffWidth divided by the scale and rounded, e.g. a width of 1000 and a scale of
   * 4.0 give 250. A negative scale falls back to the drill's default.
   */
  public final int getQuestionHeight() {
    int maxNumberOfNotes =
        DrillConfig.getFixedQuestionsMaxNumberOfNotes(drillData.drillId, questions);
    float scale = AppUtils.calculateStaffScale(drillData.drillId, maxNumberOfNotes,
        drillConfig.falloutNote, activity);
    if (scale < 0) {
      scale = AppUtils.getDefaultStaffScale(drillData.drillId, activity);
    }

    return Math.round(staffWidth / scale);
  }

  /**
   * Recomputes the ratio from the edited staff's note count, falling back to the default when it
   * is negative. The layout is changed only when the ratio differs from staffScale, and a delayed
   * update is posted when asked. Without an edited staff, it does nothing.
   */
  public final void updateStaffScale(boolean updateWithDelay) {
    if (editedStaff == null) {
      return;
    }

    float newStaffScale = AppUtils.calculateStaffScale(drillData.drillId,
        editedStaff.getNoteCount(), drillConfig.falloutNote, activity);
    if (newStaffScale < 0) {
      newStaffScale = AppUtils.getDefaultStaffScale(drillData.drillId, activity);
    }

    if (newStaffScale != staffScale) {
      staffScale = newStaffScale;
      ConstraintSet constraints = new ConstraintSet();
      constraints.clone(overlayLayout);
      // The ratio is passed as a float string, e.g. 4.0f becomes "4.0", which ConstraintLayout
      // reads as width over height.
      constraints.setDimensionRatio(R.id.staff_view, staffScale + "");
      constraints.applyTo(overlayLayout);

      if (updateWithDelay) {
        overlayLayout.post(
            new DelayedUpdateRunnable(this, 1)
        );
      }
    }
  }

  @Override
  public void n0() {
    super.n0();

    // Posts a delayed update, registers this fragment as the dictation listener and hands the
    // current staff to the editor.
    rootView.post(new DelayedUpdateRunnable(this, 0));

    staffEditor.dictationListener = this;
    staffEditor.setStaff(editedStaff, false);

    ColorTheme updatedNotationSettings = app.getUpdatedColorTheme(notationSettings);
    // When the color theme changed, the list renderer is rebuilt and every question block is
    // redrawn from an uncloned staff.
    if (!updatedNotationSettings.equals(notationSettings)) {
      notationSettings = updatedNotationSettings;
      staffRenderer = new StaffRenderer(F(), notationSettings, usesTwoStaves());
      staffRenderer.setSize(staffWidth, staffHeight);
      if (questions != null) {
        for (int i = 0; i < questions.size(); i++) {
          List<Bar> question = questions.get(i);
          StaffView staffView = questionViews.get(i).findViewById(R.id.staff_view);
          staffRenderer.render(buildStaff(question, false), staffView);
        }
      }

      updateInputWheel();

      // A visible overlay gets a new renderer and is reattached at once. A hidden overlay only has
      // its renderer dropped, so showEditionOverlay builds a fresh one on the next open.
      if (overlayRenderer != null) {
        if (isEditionOverlayVisible()) {
          overlayRenderer = new StaffRenderer(activity, notationSettings, usesTwoStaves());
          overlayRenderer.setSize(staffView.getWidthMinusPadding(), staffView.getHeightMinusPadding());
          overlayRenderer.render(editedStaff, staffView);

          staffEditor.attachToStaff(editedStaff, overlayRenderer, staffView, inputCursor);
        } else {
          overlayRenderer = null;
        }
      }
    }
  }

  /**
   * Resizes every question staff and re-renders it once it has been laid out.
   */
  public final void refreshQuestionViews() {
    if (questions != null) {
      for (int i = 0; i < questions.size(); i++) {
        List<Bar> question = questions.get(i);
        StaffView view = questionViews.get(i).findViewById(R.id.staff_view);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = staffWidth;
        params.height = staffHeight;
        view.setLayoutParams(params);
        view.post(new StaffLayoutRunnable(this, question, view));
      }
    }
  }

  @Override
  public void q0() {
    super.q0();

    if(rootView != null) {
      CustomDrill customDrill;
      String uid = CustomDrill.getDrillUID(drillData.drillId);
      if (uid != null) {
        customDrill = new CustomDrill(uid);
      } else {
        customDrill = new CustomDrill(drillData.drillId);
      }

      DrillConfig newConfig = customDrill.loadConfig();
      newConfig.questions = questions;

      CustomDrill.save(customDrill);
    }
  }

  @Override
  public void m0() {
    super.m0();

    // Clears the listener that n0 set.
    staffEditor.dictationListener = null;
  }

  @Override
  public void o0(Bundle outState) {
    super.o0(outState);

    // Writes the keys that onCreateView reads back. The question index is stored only for an
    // existing question, not for a new one at -1.
    outState.putBoolean("editionOverlayIsShown", isEditionOverlayVisible());
    outState.putSerializable("staff", editedStaff);
    if (editedBars != null && editedIndex >= 0) {
      outState.putSerializable("editedFixedQuestionIndex", editedIndex);
    }
    staffEditor.saveState(outState);
  }

}
