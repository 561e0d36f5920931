/*
 * Handles a pick from the time-signature list when a new question is added. The chosen position
 * selects a DrillTimeSignature from the fragment, and the fragment's isMixedMeterChange decides
 * the next step. On a mixed-meter change against an existing bar, a second dialog picks a
 * MixedMeterHelper before a blank question opens in the edition overlay. Otherwise the blank
 * question opens at once with no helper. Every path returns true.
 */
package com.zalberio.completerhythmtrainer.fragments.customdrills;

import android.view.View;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.MixedMeterHelper;
import com.zalberio.musictheory.TimeSignature;

import dialogs.Dialog;
import features.FeatureFlags;
import lists.ListUtils;

import java.util.List;

class AddBarCallback implements Dialog.ItemSelectedCallback {
  private final FixedQuestionsFragment fragment;

  public AddBarCallback(FixedQuestionsFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public boolean onItemSelected(Dialog dialog, View view, int which, CharSequence text) {

    // When X() returns false, the pick is consumed and nothing is changed.
    if (fragment.X() == false) {
      return true;
    }

    final TimeSignature timeSignature = fragment.timeSignatures.get(which)
        .timeSignature;

    Bar otherBar = null;
    // otherBar stays null unless the drill supports mixed meters and at least one question exists.
    // A null otherBar makes isMixedMeterChange return false, so the helper dialog is skipped.
    if (FeatureFlags.supportsMixedMeters(fragment.drillData.drillId)
        && fragment.questions.size() > 0) {
      otherBar = (Bar) ListUtils.getItem(
          (List) ListUtils.getItem(fragment.questions, 1), 1);
    }

    if (FixedQuestionsFragment.isMixedMeterChange(fragment, otherBar, timeSignature)) {
      final MixedMeterHelper equalBeatHelper = MixedMeterHelper.getEqualBeatHelper(
          otherBar.getTimeSignature(), timeSignature);
      final MixedMeterHelper equalNoteDurationHelper =
          MixedMeterHelper.getEqualNoteDurationHelper(
              otherBar.getTimeSignature(), timeSignature);

      Dialog.Builder helperDialog = new Dialog.Builder(fragment.activity);
      helperDialog.setTitle(R.string.custom_drill_select_mixed_meter_helper_dialog);
      helperDialog.setItems(R.array.custom_drill_add_bar_mixed_meter_helper_options);

      helperDialog.setItemSelectedCallback(-1,
          new Dialog.ItemSelectedCallback() {
            @Override
            public boolean onItemSelected(Dialog dialog, View view, int which,
                                          CharSequence text) {
              if (fragment.X() == false) {
                return true;
              }

              MixedMeterHelper mixedMeterHelper = null;
              // Option 1 selects the equal-note-duration helper and option 2 the equal-beat
              // helper. Any other option, such as 0, leaves the helper null.
              if (which == 1) {
                mixedMeterHelper = equalNoteDurationHelper;
              } else if (which == 2) {
                mixedMeterHelper = equalBeatHelper;
              }

              // A null question with index -1 makes editQuestion build a fresh one-bar staff in
              // the chosen signature.
              fragment.editQuestion(null, -1, timeSignature, mixedMeterHelper);
              fragment.openEditionOverlay();
              return true;
            }
          });
      helperDialog.show();
    } else {
      fragment.editQuestion(null, -1, timeSignature, null);
      fragment.openEditionOverlay();
    }

    return true;
  }
}
