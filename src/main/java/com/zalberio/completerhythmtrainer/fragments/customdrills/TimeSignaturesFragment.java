/*
 * Builds a grid of time signature image buttons for a custom drill form and keeps the drill's
 * chosen signatures in step with which buttons are selected. onCreateView creates each button
 * through createTimeSignatureButton, which registers it in timeSignatureButtons, then marks the
 * buttons for signatures already stored in the drill. updateSelectedTimeSignatures rebuilds
 * selectedTimeSignatures from the button states, and every exit path calls it first: onNextDrill,
 * onBack and onPause. Each of those paths then writes the list into a DrillConfig and calls
 * getRidOfOrphanRhythmElements on it. onResume redraws every button bitmap when the color theme
 * has changed.
 */
package com.zalberio.completerhythmtrainer.fragments.customdrills;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalberio.completerhythmtrainer.AddStaffClickListener;
import com.zalberio.completerhythmtrainer.CustomDrill;
import com.zalberio.completerhythmtrainer.CustomProgram;
import com.zalberio.completerhythmtrainer.DrillConfig;
import com.zalberio.completerhythmtrainer.DrillTimeSignature;
import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completerhythmtrainer.TimeSignatureRenderer;
import com.zalberio.completerhythmtrainer.AppUtils;
import com.zalberio.musictheory.TimeSignature;

import colors.ColorTheme;
import errors.ErrorReporter;
import utils.ThemeUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class TimeSignaturesFragment extends CustomDrillFragment {

  /**
   * Draws each signature into its button's bitmap; its colorTheme is swapped and refreshed in
   * onResume when the theme changes.
   */
  public TimeSignatureRenderer timeSignatureRenderer;

  /**
   * Background resource applied to every button; it must be set before the first
   * createTimeSignatureButton call, since buttons read it when created.
   */
  public int buttonBackgroundResId;

  /**
   * Theme the button bitmaps were last drawn with, compared in onResume to decide whether a redraw
   * is needed.
   */
  public ColorTheme colorTheme;

  /**
   * One button per signature, in insertion order, which is also the on-screen order;
   * updateSelectedTimeSignatures walks it in this order, so the selection list follows button
   * order rather than click order.
   */
  public Map<TimeSignature, ImageButton> timeSignatureButtons;

  /**
   * Current selection; this same list object is handed to drillConfig, so later rebuilds change
   * what the config holds.
   */
  public List<DrillTimeSignature> selectedTimeSignatures;

  /**
   * Flag given to a DrillTimeSignature when its signature is newly selected rather than carried
   * over.
   */
  public static final int DEFAULT_FLAG = 0;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    // When the base class cannot load the layout, no view is returned and rootView-dependent setup
    // below is skipped.
    if (!loadAndCreateView(R.layout.fragment_time_signatures, container)) {
      return null;
    }

    TextView formTitleTextView = (TextView) rootView.findViewById(R.id.custom_drill_form_title);
    formTitleTextView.setText(ThemeUtils.formatTitle(formTitleTextView.getText().toString(), 20, 4));

    ((TextView) rootView.findViewById(R.id.time_signature_title1)).setTextColor(textColor);
    ((TextView) rootView.findViewById(R.id.time_signature_title2)).setTextColor(textColor);
    ((TextView) rootView.findViewById(R.id.time_signature_title3)).setTextColor(textColor);

    // Program drills take the button background matching the program color 1 to 5; any other value
    // is reported and falls back to the green background, which quick drills always use.
    if (isCustomProgramDrill) {
      switch (customProgram.getColor()) {
        case 1:
          buttonBackgroundResId = ThemeUtils.getResourceId(activity,
              R.attr.App_CustomDrillsFormTimeSignatureButtonBackground_Red);
          break;
        case 2:
          buttonBackgroundResId = ThemeUtils.getResourceId(activity,
              R.attr.App_CustomDrillsFormTimeSignatureButtonBackground_Orange);
          break;
        case 3:
          buttonBackgroundResId = ThemeUtils.getResourceId(activity,
              R.attr.App_CustomDrillsFormTimeSignatureButtonBackground_Blue);
          break;
        case 4:
          buttonBackgroundResId = ThemeUtils.getResourceId(activity,
              R.attr.App_CustomDrillsFormTimeSignatureButtonBackground_Green);
          break;
        case 5:
          buttonBackgroundResId = ThemeUtils.getResourceId(activity,
              R.attr.App_CustomDrillsFormTimeSignatureButtonBackground_ArcadeBlue);
          break;
        default:
          ErrorReporter
              .report(new RuntimeException("Invalid custom program color: " + customProgram.getColor()));
          buttonBackgroundResId = ThemeUtils.getResourceId(activity,
              R.attr.App_CustomDrillsFormTimeSignatureButtonBackground_Green);
      }
    } else {
      buttonBackgroundResId = ThemeUtils.getResourceId(activity,
          R.attr.App_CustomDrillsFormTimeSignatureButtonBackground_Green);
    }

    // The theme and renderer must exist before any button is created, since
    // createTimeSignatureButton draws with the renderer.
    colorTheme = appServices.getColorTheme();
    timeSignatureRenderer = new TimeSignatureRenderer(getContext(), colorTheme);

    LinearLayout timeSignatureBlock1Line1 = (LinearLayout) rootView
        .findViewById(R.id.time_signature_block1_line1);
    LinearLayout timeSignatureBlock1Line2 = (LinearLayout) rootView
        .findViewById(R.id.time_signature_block1_line2);

    LinearLayout timeSignatureBlock2Line1 = (LinearLayout) rootView
        .findViewById(R.id.time_signature_block2_line1);
    LinearLayout timeSignatureBlock2Line2 = (LinearLayout) rootView
        .findViewById(R.id.time_signature_block2_line2);

    LinearLayout timeSignatureBlock3Line1 = (LinearLayout) rootView
        .findViewById(R.id.time_signature_block3_line1);
    LinearLayout timeSignatureBlock3Line2 = (LinearLayout) rootView
        .findViewById(R.id.time_signature_block3_line2);
    LinearLayout timeSignatureBlock3Line3 = (LinearLayout) rootView
        .findViewById(R.id.time_signature_block3_line3);
    LinearLayout timeSignatureBlock3Line4 = (LinearLayout) rootView
        .findViewById(R.id.time_signature_block3_line4);

    // Created before the buttons because createTimeSignatureButton puts each new button into this
    // map.
    timeSignatureButtons = new LinkedHashMap<TimeSignature, ImageButton>();

    // Three widths: the standard one for regular signatures, one for asymmetric groupings, and a
    // wider one for asymmetric groupings with two-digit numerators; onResume picks widths again
    // with hasRegularBeats and isSingleDigit, so both places must agree or redrawn bitmaps will
    // not match the layout size.
    int buttonWidth = getResources()
        .getDimensionPixelSize(R.dimen.customDrillsForm_timeSignatureButton_width);
    int buttonWidth2 = getResources()
        .getDimensionPixelSize(R.dimen.customDrillsForm_timeSignatureButton_asymmetric_width);
    int buttonWidth3 = getResources().getDimensionPixelSize(
        R.dimen.customDrillsForm_timeSignatureButton_asymmetric_two_digits_width);
    int buttonHeight = getResources()
        .getDimensionPixelSize(R.dimen.customDrillsForm_timeSignatureButton_height);
    int buttonMargin = getResources()
        .getDimensionPixelSize(R.dimen.customDrillsForm_timeSignatureButton_margin);

    timeSignatureBlock1Line1.addView(createTimeSignatureButton(TimeSignature.TWO_FOUR, buttonWidth,
        buttonHeight, buttonMargin));
    timeSignatureBlock1Line1.addView(createTimeSignatureButton(TimeSignature.THREE_FOUR,
        buttonWidth, buttonHeight, buttonMargin));
    timeSignatureBlock1Line1.addView(createTimeSignatureButton(TimeSignature.FOUR_FOUR, buttonWidth,
        buttonHeight, buttonMargin));
    timeSignatureBlock1Line1.addView(createTimeSignatureButton(TimeSignature.TWO_EIGHT, buttonWidth,
        buttonHeight, buttonMargin));
    timeSignatureBlock1Line1.addView(createTimeSignatureButton(TimeSignature.THREE_EIGHT,
        buttonWidth, buttonHeight, buttonMargin));
    timeSignatureBlock1Line1.addView(createTimeSignatureButton(TimeSignature.FOUR_EIGHT, buttonWidth,
        buttonHeight, buttonMargin));

    timeSignatureBlock1Line2.addView(createTimeSignatureButton(TimeSignature.TWO_TWO, buttonWidth,
        buttonHeight, buttonMargin));
    timeSignatureBlock1Line2.addView(createTimeSignatureButton(TimeSignature.THREE_TWO, buttonWidth,
        buttonHeight, buttonMargin));
    timeSignatureBlock1Line2.addView(createTimeSignatureButton(TimeSignature.FOUR_TWO, buttonWidth,
        buttonHeight, buttonMargin));
    timeSignatureBlock1Line2.addView(createTimeSignatureButton(TimeSignature.TWO_SIXTEEN,
        buttonWidth, buttonHeight, buttonMargin));
    timeSignatureBlock1Line2.addView(createTimeSignatureButton(TimeSignature.THREE_SIXTEEN,
        buttonWidth, buttonHeight, buttonMargin));
    timeSignatureBlock1Line2.addView(createTimeSignatureButton(TimeSignature.FOUR_SIXTEEN,
        buttonWidth, buttonHeight, buttonMargin));

    timeSignatureBlock2Line1.addView(createTimeSignatureButton(TimeSignature.SIX_FOUR, buttonWidth,
        buttonHeight, buttonMargin));
    timeSignatureBlock2Line1.addView(createTimeSignatureButton(TimeSignature.NINE_FOUR, buttonWidth,
        buttonHeight, buttonMargin));
    timeSignatureBlock2Line1.addView(createTimeSignatureButton(TimeSignature.TWELVE_FOUR,
        buttonWidth, buttonHeight, buttonMargin));
    timeSignatureBlock2Line1.addView(createTimeSignatureButton(TimeSignature.SIX_EIGHT, buttonWidth,
        buttonHeight, buttonMargin));
    timeSignatureBlock2Line1.addView(createTimeSignatureButton(TimeSignature.NINE_EIGHT, buttonWidth,
        buttonHeight, buttonMargin));
    timeSignatureBlock2Line1.addView(createTimeSignatureButton(TimeSignature.TWELVE_EIGHT,
        buttonWidth, buttonHeight, buttonMargin));

    timeSignatureBlock2Line2.addView(createTimeSignatureButton(TimeSignature.SIX_TWO, buttonWidth,
        buttonHeight, buttonMargin));
    timeSignatureBlock2Line2.addView(createTimeSignatureButton(TimeSignature.NINE_TWO, buttonWidth,
        buttonHeight, buttonMargin));
    timeSignatureBlock2Line2.addView(createTimeSignatureButton(TimeSignature.TWELVE_TWO,
        buttonWidth, buttonHeight, buttonMargin));
    timeSignatureBlock2Line2.addView(createTimeSignatureButton(TimeSignature.SIX_SIXTEEN,
        buttonWidth, buttonHeight, buttonMargin));
    timeSignatureBlock2Line2.addView(createTimeSignatureButton(TimeSignature.NINE_SIXTEEN,
        buttonWidth, buttonHeight, buttonMargin));
    timeSignatureBlock2Line2.addView(createTimeSignatureButton(TimeSignature.TWELVE_SIXTEEN,
        buttonWidth, buttonHeight, buttonMargin));

    // Asymmetric groupings use the wider width; on the last line the two eleven-beat signatures
    // use the widest one while FIVE_FOUR and SEVEN_FOUR return to the standard width.
    timeSignatureBlock3Line1.addView(createTimeSignatureButton(TimeSignature.FIVE_EIGHT_3_2,
        buttonWidth2, buttonHeight, buttonMargin));
    timeSignatureBlock3Line1.addView(createTimeSignatureButton(TimeSignature.FIVE_EIGHT_2_3,
        buttonWidth2, buttonHeight, buttonMargin));
    timeSignatureBlock3Line1.addView(createTimeSignatureButton(TimeSignature.FIVE_EIGHT_2_2_1,
        buttonWidth2, buttonHeight, buttonMargin));

    timeSignatureBlock3Line2.addView(createTimeSignatureButton(TimeSignature.SEVEN_EIGHT_2_2_3,
        buttonWidth2, buttonHeight, buttonMargin));
    timeSignatureBlock3Line2.addView(createTimeSignatureButton(TimeSignature.SEVEN_EIGHT_3_2_2,
        buttonWidth2, buttonHeight, buttonMargin));
    timeSignatureBlock3Line2.addView(createTimeSignatureButton(TimeSignature.SEVEN_EIGHT_2_3_2,
        buttonWidth2, buttonHeight, buttonMargin));
    timeSignatureBlock3Line2.addView(createTimeSignatureButton(TimeSignature.SEVEN_EIGHT_2_2_2_1,
        buttonWidth2, buttonHeight, buttonMargin));

    timeSignatureBlock3Line3.addView(createTimeSignatureButton(TimeSignature.EIGHT_EIGHT_3_3_2,
        buttonWidth2, buttonHeight, buttonMargin));
    timeSignatureBlock3Line3.addView(createTimeSignatureButton(TimeSignature.EIGHT_EIGHT_3_2_3,
        buttonWidth2, buttonHeight, buttonMargin));
    timeSignatureBlock3Line3.addView(createTimeSignatureButton(TimeSignature.EIGHT_EIGHT_2_3_3,
        buttonWidth2, buttonHeight, buttonMargin));
    timeSignatureBlock3Line3.addView(createTimeSignatureButton(TimeSignature.NINE_EIGHT_2_2_2_3,
        buttonWidth2, buttonHeight, buttonMargin));

    timeSignatureBlock3Line4.addView(createTimeSignatureButton(TimeSignature.ELEVEN_EIGHT_3_3_3_2,
        buttonWidth3, buttonHeight, buttonMargin));
    timeSignatureBlock3Line4.addView(createTimeSignatureButton(TimeSignature.ELEVEN_EIGHT_2_2_2_2_3,
        buttonWidth3, buttonHeight, buttonMargin));
    timeSignatureBlock3Line4.addView(createTimeSignatureButton(TimeSignature.FIVE_FOUR, buttonWidth,
        buttonHeight, buttonMargin));
    timeSignatureBlock3Line4.addView(createTimeSignatureButton(TimeSignature.SEVEN_FOUR,
        buttonWidth, buttonHeight, buttonMargin));

    selectedTimeSignatures = new ArrayList<DrillTimeSignature>();

    List<DrillTimeSignature> drillTimeSignatures = null;
    // After a recreation the selection comes from the copy stored by onPause, not from the
    // arguments; otherwise an existing drill's config supplies it, and a new drill starts empty.
    if (savedInstanceState != null) {
      // Restore the selection from the drill saved in onPause()
      CustomDrill customDrill = new CustomDrill(CustomDrill.loadSaved(this.drillData.serialized));
      drillTimeSignatures = customDrill.getDrillConfig().timeSignatures;
    } else if (this.drillData != null && this.drillConfig != null) {
      drillTimeSignatures = this.drillConfig.timeSignatures;
    }
    if (drillTimeSignatures != null) {
      for (DrillTimeSignature timeSignature : drillTimeSignatures) {
        selectedTimeSignatures.add(timeSignature);
      }
    }

    // Every stored signature has to be one that received a button above, since the map lookup
    // returns null for any other.
    for (DrillTimeSignature drillTimeSignature : selectedTimeSignatures) {
      TimeSignature drillTs = drillTimeSignature.timeSignature;
      ImageButton imageButton = timeSignatureButtons.get(drillTs);
      imageButton.setSelected(true);
    }

    return rootView;
  }

  public final ImageButton createTimeSignatureButton(TimeSignature timeSignature, int w, int h,
      int margin) {
    // Inflated without a parent, so the layout params are set explicitly below before the caller
    // adds the button to its row.
    ImageButton imageButton = (ImageButton) inflater.inflate(R.layout.time_signature_button, null);
    imageButton.setBackgroundResource(buttonBackgroundResId);
    imageButton.setSoundEffectsEnabled(false);

    // The bitmap matches the button size exactly, so the renderer draws into the full w by h area.
    Bitmap imageBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    timeSignatureRenderer.draw(timeSignature, imageBitmap);
    imageButton.setImageBitmap(imageBitmap);
    imageButton.setOnClickListener(new AddStaffClickListener(imageButton));

    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w, h);
    layoutParams.setMargins(margin, margin, margin, margin);
    imageButton.setLayoutParams(layoutParams);

    // Registering here lets the selection code find the button by signature; a second call with
    // the same signature would replace the earlier entry.
    timeSignatureButtons.put(timeSignature, imageButton);

    return imageButton;
  }

  /**
   * Rebuilds the selection from the button states. A signature that stays selected keeps its
   * entry; a newly selected one gets DEFAULT_FLAG.
   */
  public final void updateSelectedTimeSignatures() {
    // A copy of the old entries is taken before clearing so their existing objects can be reused.
    // Example: previous list [4/4 with its stored flag], buttons 2/4 and 4/4 selected, gives [2/4
    // with DEFAULT_FLAG, the old 4/4 entry].
    List<DrillTimeSignature> previousTimeSignatures = new ArrayList<>(selectedTimeSignatures);
    selectedTimeSignatures.clear();
    for (Entry<TimeSignature, ImageButton> entry : timeSignatureButtons.entrySet()) {
      TimeSignature timeSignature = entry.getKey();
      ImageButton imageButton = entry.getValue();

      if (imageButton.isSelected()) {
        DrillTimeSignature drillTimeSignature = new DrillTimeSignature(timeSignature, DEFAULT_FLAG);
        // Linear search by signature equality; the first match wins.
        for (DrillTimeSignature dts : previousTimeSignatures) {
          if (dts.timeSignature.equals(timeSignature)) {
            drillTimeSignature = dts;
            break;
          }
        }
        selectedTimeSignatures.add(drillTimeSignature);
      }
    }
  }

  @Override
  public void onNextDrill() {
    updateSelectedTimeSignatures();
    // An empty selection shows a message and leaves the form open, with drillConfig left
    // unchanged.
    if (selectedTimeSignatures == null || selectedTimeSignatures.size() <= 0) {
      AppUtils.showMessage(activity, R.string.custom_drill_no_time_signature_selected);
      return;
    }
    // The selection is written before getRidOfOrphanRhythmElements is called, so that call sees
    // the new signatures.
    this.drillConfig.timeSignatures = selectedTimeSignatures;
    this.drillConfig.getRidOfOrphanRhythmElements();
    activity.H(RhythmElementsFragment.class, this.buildDrillArguments(), null);
  }

  @Override
  public void onBack() {
    super.onBack();
    updateSelectedTimeSignatures();
    // A drill that already has a UID is saved and the form returns to where it came from; a drill
    // without one goes back to the type selection step.
    if ((isCustomProgramDrill && customProgramDrillUID != null)
        || (!isCustomProgramDrill && quickDrillUID != null)) {
      // With nothing selected an existing drill returns without saving, so its stored signatures
      // stay as they were.
      if (selectedTimeSignatures != null && selectedTimeSignatures.size() > 0) {
        this.drillConfig.timeSignatures = selectedTimeSignatures;
        this.drillConfig.getRidOfOrphanRhythmElements();
        // The return happens inside the callback, so the form is left only after saveDrillThen
        // runs it.
        saveDrillThen(true, new Runnable() {
          @Override
          public void run() {
            returnToPrevious();
          }
        });
      } else {
        returnToPrevious();
      }
    } else {
      // For a new drill the selection is written even when empty, unlike the existing-drill path.
      this.drillConfig.timeSignatures = selectedTimeSignatures;
      this.drillConfig.getRidOfOrphanRhythmElements();
      activity.H(TypeSelectFragment.class, this.buildDrillArguments(), null);
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // Redrawing runs only when the theme really changed; otherwise the bitmaps built in
    // onCreateView stay.
    ColorTheme newColorTheme = appServices.getUpdatedColorTheme(colorTheme);
    if (!newColorTheme.equals(colorTheme)) {
      colorTheme = newColorTheme;
      // The renderer is refreshed only when it does not already hold this exact theme object.
      if (timeSignatureRenderer.colorTheme != newColorTheme) {
        timeSignatureRenderer.colorTheme = newColorTheme;
        timeSignatureRenderer.refresh();
      }
      int buttonWidth = getResources()
          .getDimensionPixelSize(R.dimen.customDrillsForm_timeSignatureButton_width);
      int buttonWidth2 = getResources()
          .getDimensionPixelSize(R.dimen.customDrillsForm_timeSignatureButton_asymmetric_width);
      int buttonWidth3 = getResources().getDimensionPixelSize(
          R.dimen.customDrillsForm_timeSignatureButton_asymmetric_two_digits_width);
      int buttonHeight = getResources()
          .getDimensionPixelSize(R.dimen.customDrillsForm_timeSignatureButton_height);
      for (Entry<TimeSignature, ImageButton> entry : timeSignatureButtons.entrySet()) {
        TimeSignature timeSignature = entry.getKey();
        ImageButton imageButton = entry.getValue();
        // Regular signatures get the standard width, irregular single-digit ones the asymmetric
        // width, and the rest the two-digit asymmetric width, mirroring the widths used when the
        // buttons were built.
        int w =
            (timeSignature.hasRegularBeats() ? buttonWidth : timeSignature.isSingleDigit()
                ? buttonWidth2 : buttonWidth3);
        Bitmap imageBitmap = Bitmap.createBitmap(w, buttonHeight, Bitmap.Config.ARGB_8888);
        timeSignatureRenderer.draw(timeSignature, imageBitmap);
        imageButton.setImageBitmap(imageBitmap);
      }
    }
  }

  @Override
  public void onPause() {
    super.onPause();

    // Runs only when a view was built, since the button map and selection exist only then.
    if (rootView != null) {
      updateSelectedTimeSignatures();

      CustomDrill customDrill;
      // Starts from the previously stored copy when one exists, else from the drill's own
      // serialized data, so earlier edits are kept.
      String customDrillString = CustomDrill.loadSaved(this.drillData.serialized);
      if (customDrillString != null) {
        customDrill = new CustomDrill(customDrillString);
      } else {
        customDrill = new CustomDrill(this.drillData.serialized);
      }
      DrillConfig drillConfig = customDrill.getDrillConfig();
      drillConfig.timeSignatures = selectedTimeSignatures;
      drillConfig.getRidOfOrphanRhythmElements();
      // This stored copy is what onCreateView reads back when the fragment is recreated with a
      // saved state.
      CustomDrill.save(customDrill);
    }
  }

}
