/*
 * Shows a custom drill's fixed questions, each a list of Bar objects, as rendered staff rows in a
 * scrolling layout, and hosts an edition layout where one question is edited on a staff through an
 * input wheel and RhythmInputHelper. onCreateView loads the questions, either from the last saved
 * drill after a restore or from the fragment's drillConfig, sizes the staves and builds one row
 * per question. questionViews is kept parallel to questions by index, so rows must be created,
 * moved and removed in step with the list. editQuestion builds the BarTimeline being edited and
 * hands it to the input helper, whose InputListener callbacks re-space the staff or add bars.
 * onPause saves the questions, and the navigation methods copy them into drillConfig before
 * leaving.
 */
package com.zalberio.completetrainerapps.fragments.customdrills;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.drill.DrillConfig;
import com.zalberio.completetrainerapps.drill.DrillTimeSignature;
import com.zalberio.completetrainerapps.widget.RhythmInputWheel;
import com.zalberio.completetrainerapps.widget.StaffView;
import com.zalberio.completetrainerapps.widget.TintableTextView;
import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.MixedMeterHelper;
import com.zalberio.musictheory.MusicItem;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;
import com.zalberio.musictheory.Tuplet;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import unnamed.NotationStyle;
import unnamed.FixedQuestionsClickHandler;
import unnamed.FixedQuestionsRunnable;
import unnamed.TimeSignatureClickListener;
import unnamed.CustomDrill;
import unnamed.BarTimeline;
import unnamed.StaffDrawRunnable;
import unnamed.ViewLayoutHelper;
import unnamed.ConstraintSetHelper;
import unnamed.EmptyQuestionDialogClickListener;
import unnamed.FixedQuestionRowListener;
import unnamed.ResourceUtils;
import unnamed.StaffRenderer;
import unnamed.Destination;
import unnamed.TouchListener;
import unnamed.DrillUtils;
import unnamed.Toaster;
import unnamed.AppHelper;
import unnamed.InputListener;
import unnamed.AlertDialogBuilder;
import unnamed.RhythmInputHelper;
import unnamed.CustomProgramManager;
import unnamed.NavigationManager;

public class FixedQuestionsFragment extends CustomDrillFragment implements InputListener {

  /**
   * Timeline being edited; it is saved under "staff", restored in onCreateView and passed to
   * editionOverlay in onResume and editQuestion.
   */
  public BarTimeline staffModel;
  public RhythmInputHelper editionOverlay;
  public RhythmInputWheel inputWheel;
  public TintableTextView validateButton;
  public TintableTextView correctButton;
  public View inputCursor;
  public ConstraintLayout editionLayout;
  public StaffView staffView;
  public StaffRenderer editionRenderer;

  /**
   * Position in questions of the question open in the editor; it is only saved when editedQuestion
   * is non-null.
   */
  public int editedQuestionIndex;
  /**
   * Bars of the question being edited, or null when editQuestion started a new question.
   */
  public List editedQuestion;

  public LinearLayout contentLayout;
  /**
   * Child index in contentLayout of the first question row, so question i sits at
   * contentStartIndex + i.
   */
  public int contentStartIndex;

  public List timeSignatures;
  public String[] timeSignatureNames;

  public StaffRenderer questionRenderer;

  public int staffWidth;
  public int staffHeight;

  /**
   * Row views in the same order as questions; code looks rows up by the question's index.
   */
  public ArrayList questionViews;
  public ArrayList questions;

  /**
   * Dimension ratio last applied to the edition staff; updateStaffSpacing compares against it so
   * constraints are only reapplied when the ratio changes.
   */
  public float staffSpacing;

  public NotationStyle staffSettings;

  // True when the bar's time signature differs from the given one and their beats don't match
  public static boolean isTimeSignatureIncompatible(Bar bar, TimeSignature timeSignature) {
    if (bar != null && !timeSignature.equals(bar.getTimeSignature())) {
      MixedMeterHelper equalBeatHelper =
          MixedMeterHelper.getEqualBeatHelper(bar.getTimeSignature(), timeSignature);
      if (bar.getTimeSignature().getDenominator() != timeSignature.getDenominator()
          || !equalBeatHelper.getFirstNoteValue().equals(equalBeatHelper.getSecondNoteValue())) {
        return true;
      }
    }
    return false;
  }

  @Override
  public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
      final Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    // If the base class cannot build the view, null is returned and no field below is set up.
    if (!createDrillView(container, R.layout.fragment_fixed_questions)) {
      return null;
    }
    TextView title = (TextView) rootView.findViewById(R.id.custom_drill_form_title);
    title.setText(ResourceUtils.formatTitle(18, 2, title.getText().toString()));

    contentLayout = (LinearLayout) rootView.findViewById(R.id.content_layout);
    contentStartIndex = 1;
    ViewLayoutHelper.setupLayout(contentLayout, "ContentLayout", true, false, true, true);

    questions = new ArrayList();

    // After a restore, the config comes from the drill that onPause stored; otherwise the
    // fragment's current drillConfig is used.
    DrillConfig drillConfig = null;
    if (savedInstanceState != null) {
      drillConfig = new CustomDrill(CustomDrill.loadLastDrill(customDrill.type)).getDrillConfig();
    } else if (customDrill != null) {
      drillConfig = this.drillConfig;
    }
    List<List<Bar>> predefinedQuestions = drillConfig.questions;
    if (predefinedQuestions != null) {
      questions.addAll(predefinedQuestions);
    }

    timeSignatures = drillConfig.timeSignatures;
    // Names are built in the same order as timeSignatures, so an index chosen in a dialog maps
    // straight back to the list.
    timeSignatureNames = new String[timeSignatures.size()];
    for (int i = 0; i < timeSignatures.size(); i++) {
      timeSignatureNames[i] = ((DrillTimeSignature) timeSignatures.get(i)).timeSignature.toString();
    }

    // Portrait rows span the screen, minus the block's margins and paddings; e.g. a 1080 px screen
    // with 32 px margins and 16 px paddings on each side gives 1080 - 32 - 32 - 16 - 16 = 984 px.
    // Landscape rows use the fixed block width minus paddings.
    if (activity.contextHelper.isPortrait()) {
      staffWidth = (activity.contextHelper.getScreenWidth() - getResources().getDimensionPixelSize(
          R.dimen.customDrillsForm_fixedQuestionBlock_marginLeft)
          - getResources().getDimensionPixelSize(R.dimen.customDrillsForm_fixedQuestionBlock_marginRight)
          - getResources().getDimensionPixelSize(R.dimen.customDrillsForm_fixedQuestionBlock_paddingLeft)
          - getResources().getDimensionPixelSize(R.dimen.customDrillsForm_fixedQuestionBlock_paddingRight));
    } else {
      staffWidth = getResources().getDimensionPixelSize(R.dimen.customDrillsForm_fixedQuestionBlock_width)
          - getResources().getDimensionPixelSize(R.dimen.customDrillsForm_fixedQuestionBlock_paddingLeft)
          - getResources().getDimensionPixelSize(R.dimen.customDrillsForm_fixedQuestionBlock_paddingRight);
    }
    // Must follow the staffWidth assignment and the loading of questions, because the height is
    // derived from both.
    staffHeight = computeQuestionHeight();

    staffSettings = app.selectSoundEngine(null);
    // One renderer, sized to a row, draws every question row.
    questionRenderer = new StaffRenderer(requireContext(), staffSettings, shouldDuplicateBars());
    questionRenderer.onSizeChanged(staffWidth, staffHeight);
    questionViews = new ArrayList();
    for (int i = 0; i < questions.size(); i++) {
      List question = (List) questions.get(i);
      ViewGroup questionView = createQuestionView(question, contentLayout, true);
      // Rows are inserted after the leading child, in question order, which keeps questionViews
      // aligned with questions.
      contentLayout.addView(questionView, contentStartIndex + i);
    }
    // Runs after all rows exist, because numbering reads questionViews by index.
    updateQuestionNumbers();

    FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.floating_action_button);
    fab.setColorNormal(primaryColor);
    fab.setColorPressed(ResourceUtils.scaleColor(primaryColor, 0.8f));
    fab.setColorRipple(ResourceUtils.scaleColor(primaryColor, 1.1f));
    // The floating button and the correct and validate buttons share FixedQuestionsClickHandler,
    // told apart by its integer code.
    fab.setOnClickListener(new FixedQuestionsClickHandler(this, 0));

    editionLayout = (ConstraintLayout) rootView.findViewById(R.id.main_content_layout);
    staffView = (StaffView) editionLayout.findViewById(R.id.staff_view);
    inputCursor = editionLayout.findViewById(R.id.input_cursor);
    correctButton = (TintableTextView) editionLayout.findViewById(R.id.correct);
    validateButton = (TintableTextView) editionLayout.findViewById(R.id.validate);
    inputWheel = (RhythmInputWheel) editionLayout.findViewById(R.id.rhythm_input_wheel);

    inputCursor.setSoundEffectsEnabled(false);
    correctButton.setSoundEffectsEnabled(false);
    validateButton.setSoundEffectsEnabled(false);

    staffView.setOnTouchListener(new TouchListener(2, this));
    correctButton.setOnClickListener(new FixedQuestionsClickHandler(this, 1));
    validateButton.setOnClickListener(new FixedQuestionsClickHandler(this, 2));

    // Starting ratio only; updateStaffSpacing replaces it once a staff model exists.
    staffSpacing = AppHelper.getStaffRatio(20, activity);
    editionOverlay = new RhythmInputHelper(this, savedInstanceState);
    editionOverlay.allowRemovingBars = true;

    // Restore the edition timeline, if any
    if (savedInstanceState != null) {
      // staffModel must be restored before updateStaffSpacing, which returns early while it is
      // null.
      staffModel = (BarTimeline) savedInstanceState.getSerializable("staff");
      updateStaffSpacing(false);

      int editedQuestionNumber =
          savedInstanceState.getInt("editedFixedQuestionIndex", -1);
      // The default of -1 means no question was being edited; otherwise the index points into the
      // questions just reloaded from the saved drill.
      if (editedQuestionNumber >= 0) {
        editedQuestionIndex = editedQuestionNumber;
        editedQuestion = (List) questions.get(editedQuestionIndex);
      }
    }

    updateInputWheel();

    // hideEditionOverlay hides the cursor and sets the layout INVISIBLE, which
    // isEditionOverlayVisible still counts as visible, then posts runnable code 0 on the staff
    // view.
    if (savedInstanceState != null && savedInstanceState.getBoolean("editionOverlayIsShown")) {
      hideEditionOverlay();
    }

    resizeInputWheel();

    return rootView;
  }

  @Override
  public final void onDestroyView() {
    super.onDestroyView();

    // Clear the input listener
    editionOverlay.listener = null;
  }

  @Override
  public final void onResume() {
    super.onResume();

    // Posted so that runnable code 1 runs after the root view's next layout pass.
    rootView.post(new FixedQuestionsRunnable(this, 1));

    // Set the staff model in the input helper
    editionOverlay.listener = this;
    editionOverlay.setStaff(staffModel, false);

    // Rendering is rebuilt only when the notation style has changed since it was last read.
    NotationStyle recomputedStaffSettings = app.selectSoundEngine(staffSettings);
    if (!recomputedStaffSettings.equals(staffSettings)) {
      staffSettings = recomputedStaffSettings;

      questionRenderer = new StaffRenderer(requireContext(), staffSettings, shouldDuplicateBars());
      questionRenderer.onSizeChanged(staffWidth, staffHeight);
      if (questions != null) {
        for (int i = 0; i < questions.size(); i++) {
          List question = (List) questions.get(i);
          // Rows are re-rendered by index, relying on questionViews matching questions.
          StaffView staffView = (StaffView) ((ViewGroup) questionViews.get(i)).findViewById(R.id.staff_view);
          questionRenderer.renderToView(buildStaffModel(question, false), staffView);
        }
      }

      updateInputWheel();

      // If the editor is open, a new renderer with the new style replaces the old one and is
      // reattached; if hidden, it is dropped so showEditionOverlay builds a fresh one later.
      if (editionRenderer != null) {
        if (isEditionOverlayVisible()) {
          editionRenderer = new StaffRenderer(activity, staffSettings, shouldDuplicateBars());
          editionRenderer.onSizeChanged(staffView.getWidthMinusPadding(),
              staffView.getHeightMinusPadding());
          editionRenderer.renderToView(staffModel, staffView);

          // Attach input helper
          editionOverlay.attach(staffModel, editionRenderer, staffView, inputCursor);
        } else {
          editionRenderer = null;
        }
      }
    }
  }

  @Override
  public final void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Save the state of the user editing inside the timeline
    outState.putBoolean("editionOverlayIsShown", isEditionOverlayVisible());
    outState.putSerializable("staff", staffModel);
    if (editedQuestion != null && editedQuestionIndex >= 0) {
      outState.putSerializable("editedFixedQuestionIndex", editedQuestionIndex);
    }
    // The cursor is kept only for the question in edition; another one starts at its beginning.
    if (isEditionOverlayVisible()) editionOverlay.saveState(outState);
  }

  @Override
  public final void onPause() {
    super.onPause();

    if (rootView != null) {
      // Temporary save of the drill questions
      String serializedDrillData = CustomDrill.loadLastDrill(customDrill.type);
      CustomDrill drillToSave;
      if (serializedDrillData != null) {
        drillToSave = new CustomDrill(serializedDrillData);
      } else {
        drillToSave = new CustomDrill(customDrill.type);
      }
      drillToSave.getDrillConfig().questions = questions;
      CustomDrill.saveLastDrill(drillToSave);
    }
  }

  @Override
  public final String getTitle() {
    if (isEditionOverlayVisible()) {
      return getResources().getString(R.string.title_fixedquestion);
    }
    return getResources().getString(R.string.title_customdrill);
  }

  @Override
  public final void onNextPressed() {
    // Questions are copied into drillConfig before createArguments builds the bundle for the next
    // screen.
    drillConfig.questions = questions;

    NavigationManager.getInstance().goToScreen2(Destination.OPTIONS, fragmentId, createArguments());
  }

  @Override
  public final void onDrillStarted() {
    // While editing, starting the drill only closes the editor with GONE and refreshes the title
    // instead of navigating.
    if (isEditionOverlayVisible()) {
      editionLayout.setVisibility(View.GONE);
      updateTitle();
      return;
    }
    drillConfig.questions = questions;
    Bundle arguments = createArguments();
    // The last index of the time signature list is passed back with the arguments.
    arguments.putInt("timeSignatureIndex", drillConfig.timeSignatures.size() - 1);
    NavigationManager.getInstance().goBack2(1, fragmentId, arguments, true);
  }

  @Override
  public final void onNothingToRemove() {
    // With one time signature there is nothing to choose, so no dialog.
    if (timeSignatures.size() == 1) {
      return;
    }
    boolean allEmpty = true;
    List<Bar> bars = staffModel.bars;
    for (Bar bar : bars) {
      if (!bar.isOnlyBlanksOrEmpty()) {
        allEmpty = false;
        break;
      }
    }
    // The time signature dialog is offered only when every bar holds only blanks or nothing and
    // there is at most one bar.
    if (allEmpty && staffModel.getBarCount() <= 1) {
      AlertDialogBuilder b = new AlertDialogBuilder(activity);
      b.setTitle(R.string.custom_drill_select_time_signature_dialog);
      b.setItems(timeSignatureNames);
      b.setSingleChoiceCallback(-1, new EmptyQuestionDialogClickListener(this, 0));
      b.show();
    }
  }

  @Override
  public final boolean isInputEnabled() {
    return isEditionOverlayVisible();
  }

  @Override
  public final void onElementAdded() {
    updateStaffSpacing(true);
  }

  @Override
  public final void onBarsRemoved() {
    updateStaffSpacing(true);
  }

  @Override
  public final void onWheelShown() {
  }

  @Override
  public final void onElementRemoved() {
    updateStaffSpacing(true);
  }

  public final void updateStaffSpacing(boolean updateUI) {
    if (staffModel == null) {
      return;
    }

    // The ratio depends on how many note values the staff holds; a negative result falls back to
    // the drill type's default ratio.
    float correctSpacing = AppHelper.computeStaffSpacing(customDrill.type, staffModel.countNoteValues(),
        drillConfig.falloutNote, activity);
    if (correctSpacing < 0) {
      correctSpacing = AppHelper.getStaffRatio(customDrill.type, activity);
    }

    if (correctSpacing != staffSpacing) {
      staffSpacing = correctSpacing;
      ConstraintSetHelper c = new ConstraintSetHelper();
      c.cloneFrom(editionLayout);
      // The new ratio is set as a string on the staff view's constraints; runnable code 2 is
      // posted afterwards only when updateUI is true.
      c.setDimensionRatio(R.id.staff_view, "" + correctSpacing);
      c.applyTo(editionLayout);

      if (updateUI) {
        //noinspection ConstantConditions
        editionLayout.post(new FixedQuestionsRunnable(this, 2));
      }
    }
  }

  @Override
  public final void onElementRejected(int action, MusicItem musicItem, boolean slurred) {
    // Only action 1 leads on to appending a bar; action 5 reports too many elements and any other
    // action reports that the element cannot be added.
    if (action != 1) {
      if (action == 5) {
        Toaster.showMessage(R.string.drill_too_many_elements);
      } else {
        Toaster.showMessage(R.string.drill_cant_add_element);
      }
      return;
    }

    if (staffModel.getBarCount() >= 5) {
      Toaster.showSnackbarText("You can only add up to 5 bars.");
      return;
    }

    // With a single time signature, a blank bar with no displayed signature (plus its clone when
    // bars are duplicated) is appended and the rejected item is added again; otherwise a dialog
    // picks the signature and its listener carries the item and slur flag.
    if (timeSignatures.size() == 1) {
      Bar bar = new Bar();
      bar.setTimeSignature(((DrillTimeSignature) timeSignatures.get(0)).timeSignature);
      bar.setDisplayTimeSignature(false);
      bar.clearAndFillWithBlanks();
      staffModel.addBar(bar);
      if (shouldDuplicateBars()) {
        Bar clonedBar = bar.clone();
        staffModel.addBar(clonedBar);
      }

      if (musicItem instanceof NoteValue) {
        editionOverlay.addNoteValue((NoteValue) musicItem);
      } else if (musicItem instanceof Tuplet) {
        editionOverlay.addTuplet((Tuplet) musicItem, slurred);
      }
    } else {
      AlertDialogBuilder b = new AlertDialogBuilder(activity);
      b.setTitle(R.string.custom_drill_select_time_signature_dialog);
      b.setItems(timeSignatureNames);
      b.setSingleChoiceCallback(-1, new TimeSignatureClickListener(this, musicItem, slurred, 0));
      b.show();
    }
  }

  public final void showEditionOverlay() {
    if (editionRenderer == null) {
      // Before layout the staff view has no width, so the overlay stays hidden and a later call
      // must retry; once built, the renderer is reused.
      if (staffView.getWidthMinusPadding() <= 0) {
        // The staff view has not been laid out yet
        return;
      }

      editionRenderer = new StaffRenderer(activity, staffSettings, shouldDuplicateBars());
      editionRenderer.onSizeChanged(staffView.getWidthMinusPadding(),
          staffView.getHeightMinusPadding());
    }

    editionRenderer.renderToView(staffModel, staffView);

    // Attach input helper
    editionOverlay.attach(staffModel, editionRenderer, staffView, inputCursor);

    editionLayout.setVisibility(View.VISIBLE);
  }

  public final void hideEditionOverlay() {
    inputCursor.setVisibility(View.GONE);
    editionLayout.setVisibility(View.INVISIBLE);

    staffView.post(new FixedQuestionsRunnable(this, 0));

    updateTitle();
  }

  public final boolean isEditionOverlayVisible() {
    // Only GONE counts as hidden, so an INVISIBLE editor still reports visible.
    return editionLayout.getVisibility() != View.GONE;
  }

  public final void resizeInputWheel() {
    if (inputWheel != null) {
      // Portrait sizes the square wheel by a width percentage capped by height; landscape by a
      // height percentage capped by width.
      if (activity.contextHelper.isPortrait()) {
        AppHelper.layoutSquareView(activity, inputWheel,
            R.dimen.drill_inputWheel_widthPercent,
            R.dimen.drill_inputWheel_maxHeightPercent);
      } else {
        AppHelper.layoutSquareView(activity, inputWheel,
            R.dimen.drill_inputWheel_heightPercent,
            R.dimen.drill_inputWheel_maxWidthPercent);
      }
    }
  }

  public final void updateInputWheel() {
    int wheelButtonBackgroundDrawableResourceId;
    // Inside a program the wheel button background comes from the program; otherwise from the
    // theme attribute.
    if (inProgram) {
      wheelButtonBackgroundDrawableResourceId = CustomProgramManager.getWheelButtonBackground(activity, customProgram);
    } else {
      wheelButtonBackgroundDrawableResourceId = ResourceUtils.getAttributeResourceId(
          R.attr.App_WheelButtonCustomDrillsBackgroundDrawable, activity);
    }
    inputWheel.configure(staffSettings, wheelButtonBackgroundDrawableResourceId, false, editionOverlay);
  }

  public final int computeQuestionHeight() {
    // The height is sized for the question with the most notes, so every row shares one height.
    int maxNumberOfNotes = DrillConfig.getFixedQuestionsMaxNumberOfNotes(customDrill.type, questions);
    float staffSpacing = AppHelper.computeStaffSpacing(customDrill.type, maxNumberOfNotes, drillConfig.falloutNote, activity);
    if (staffSpacing < 0) {
      staffSpacing = AppHelper.getStaffRatio(customDrill.type, activity);
    }
    // The ratio is width over height; e.g. a 984 px wide staff with a ratio of 4.0 gives round(984
    // / 4.0) = 246 px.
    return Math.round(staffWidth / staffSpacing);
  }

  public final ViewGroup createQuestionView(final List question, LinearLayout parent,
      boolean renderQuestionNow) {
    // Inflated without attaching; the caller inserts it into the parent at the right index.
    final ViewGroup questionView =
        (ViewGroup) layoutInflater.inflate(R.layout.fixed_question, parent, false);

    // Appended at creation, so callers must create rows in question order.
    questionViews.add(questionView);

    if (activity.contextHelper.isLandscape()) {
      ViewGroup.LayoutParams p = questionView.getLayoutParams();
      p.width = getResources().getDimensionPixelSize(R.dimen.customDrillsForm_fixedQuestionBlock_width);
      questionView.setLayoutParams(p);
    }

    StaffView staffView = (StaffView) questionView.findViewById(R.id.staff_view);

    // When renderQuestionNow is false, drawing is posted to run after the staff view is laid out;
    // when true, this method draws nothing itself.
    if (!renderQuestionNow) {
      staffView.post(new StaffDrawRunnable(this, staffView, question));
    }

    // Row listener codes 0 to 3 separate the staff click from the up, down and delete icons.
    staffView.setOnClickListener(new FixedQuestionRowListener(this, questionView, 0));

    ViewGroup.LayoutParams p = staffView.getLayoutParams();
    p.width = staffWidth;
    p.height = staffHeight;
    staffView.setLayoutParams(p);

    TextView questionNumber = (TextView) questionView.findViewById(R.id.question_number);
    questionNumber.setTextColor(primaryColor);

    questionView.findViewById(R.id.up_icon).setOnClickListener(new FixedQuestionRowListener(this,
        questionView, 1));
    questionView.findViewById(R.id.down_icon).setOnClickListener(new FixedQuestionRowListener(this,
        questionView, 2));
    questionView.findViewById(R.id.delete_icon).setOnClickListener(new FixedQuestionRowListener(this,
        questionView, 3));

    return questionView;
  }

  public final void editQuestion(List question, int questionNumber, TimeSignature timeSignature,
      MixedMeterHelper mixedMeterHelper) {
    editedQuestion = question;
    editedQuestionIndex = questionNumber;

    if (question != null) {
      // Bars are cloned, so editing staffModel works on copies rather than the Bar objects held in
      // questions.
      staffModel = buildStaffModel(question, true);
    } else {
      // Start with a bar filled with blanks
      Bar initialBar = new Bar();
      initialBar.setTimeSignature(timeSignature);
      initialBar.setMixedMeterHelper(mixedMeterHelper);
      initialBar.setDisplayTimeSignature(true);
      initialBar.clearAndFillWithBlanks();

      List<Bar> initialBars = new ArrayList<>();
      initialBars.add(initialBar);
      if (shouldDuplicateBars()) {
        initialBars.add(initialBar.clone());
      }

      staffModel = buildStaffModel(initialBars, false);
    }
    // Spacing is updated before the helper receives the new staff.
    updateStaffSpacing(false);

    editionOverlay.setStaff(staffModel, true);
  }

  /**
   * Reapplies the shared row size to each row and reposts drawing, matching rows to questions by
   * index.
   */
  public final void resizeQuestionViews() {
    if (questions != null) {
      for (int i = 0; i < questions.size(); i++) {
        List question = (List) questions.get(i);
        StaffView questionStaffView =
            (StaffView) ((ViewGroup) questionViews.get(i)).findViewById(R.id.staff_view);
        ViewGroup.LayoutParams p = questionStaffView.getLayoutParams();
        p.width = staffWidth;
        p.height = staffHeight;
        questionStaffView.setLayoutParams(p);
        questionStaffView.post(new StaffDrawRunnable(this, questionStaffView, question));
      }
    }
  }

  public final BarTimeline buildStaffModel(List question, boolean setupNewModelFromModel) {
    BarTimeline barTimeline = new BarTimeline(shouldDuplicateBars());
    barTimeline.visible = true;
    barTimeline.plain = true;
    barTimeline.hasFalloutNote = drillConfig.falloutNote;
    if (question != null) {
      for (Object e : question) {
        Bar bar = (Bar) e;
        // When true the timeline holds clones of the bars; when false it holds the same Bar
        // objects as the list.
        if (setupNewModelFromModel) {
          bar = bar.clone();
        }
        barTimeline.addBar(bar);
      }
    }
    // Caches are rebuilt once, after every bar has been added.
    barTimeline.rebuildCaches();
    return barTimeline;
  }

  public final void updateQuestionNumbers() {
    // Numbers start at 1; row n is read from questionViews at index n - 1, so both lists must have
    // the same length.
    int questionNumber = 1;
    String questionNumberFormat = getResources().getString(R.string.custom_drill_question_number);
    for (Object e : questions) {
      ViewGroup questionView = (ViewGroup) questionViews.get(questionNumber - 1);
      TextView questionNumberTextView = (TextView) questionView
          .findViewById(R.id.question_number);
      questionNumberTextView.setText(String.format(questionNumberFormat, questionNumber));
      questionNumber++;
    }
  }

  public final boolean shouldDuplicateBars() {
    // The drill type decides whether each bar is paired with a clone, which every renderer and
    // timeline here is built with.
    return DrillUtils.usesDuplicatedBars(customDrill.type);
  }
}
