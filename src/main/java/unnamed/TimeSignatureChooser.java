/*
 * Responds to a selection by applying the stored time signature to a fragment's staff. The choice
 * picks the mixed-meter helper: 1 the single-staff one, 2 the double-staff one, anything else
 * none. choiceKind 0 resets the first bar of a FixedQuestionsFragment's staffModel, and 1 passes
 * the signature to that fragment's editQuestion and hides its overlay. Any other value resets the
 * first bar of a StaffEditFragment's staff. Every path does nothing once the fragment is no longer
 * added.
 */
package unnamed;

import com.zalberio.completetrainerapps.fragments.BaseFragment;
import com.zalberio.completetrainerapps.fragments.StaffEditFragment;
import com.zalberio.completetrainerapps.fragments.customdrills.FixedQuestionsFragment;
import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.MixedMeterHelper;
import com.zalberio.musictheory.TimeSignature;

public final class TimeSignatureChooser implements SelectionListener {
    /**
     * Selects the branch in onSelected and thus the type this.fragment is cast to; a mismatched
     * fragment fails with ClassCastException.
     */
    public final int choiceKind;
    public final BaseFragment fragment;
    /**
     * Handed to the bar for choices 1 and 2 respectively.
     */
    public final MixedMeterHelper singleStaffHelper;
    public final MixedMeterHelper doubleStaffHelper;
    public final TimeSignature timeSignature;

    public TimeSignatureChooser(BaseFragment fragment,
                                MixedMeterHelper singleStaffHelper,
                                MixedMeterHelper doubleStaffHelper,
                                TimeSignature timeSignature,
                                int choiceKind) {
        this.choiceKind = choiceKind;
        this.fragment = fragment;
        this.singleStaffHelper = singleStaffHelper;
        this.doubleStaffHelper = doubleStaffHelper;
        this.timeSignature = timeSignature;
    }

    @Override
    public final void onSelected(int choice) {
        switch (choiceKind) {
            case 0: {
                FixedQuestionsFragment fragment = (FixedQuestionsFragment) this.fragment;
                // Nothing changes once the fragment is detached.
                if (fragment.isAdded()) {
                    MixedMeterHelper mixedMeterHelper = null;
                    if (choice == 1) {
                        mixedMeterHelper = singleStaffHelper;
                    } else if (choice == 2) {
                        mixedMeterHelper = doubleStaffHelper;
                    }

                    Bar firstBar = (Bar) fragment.staffModel.bars.get(0);
                    // Only a different signature rewrites the bar; choosing the current one keeps
                    // its contents. The bar is cleared, given the new signature and helper,
                    // refilled with clearAndFillWithBlanks and set to display the signature.
                    if (!timeSignature.equals(firstBar.getTimeSignature())) {
                        firstBar.clear();
                        firstBar.setTimeSignature(timeSignature);
                        firstBar.setMixedMeterHelper(mixedMeterHelper);
                        firstBar.clearAndFillWithBlanks();
                        firstBar.setDisplayTimeSignature(true);
                        // When the fragment duplicates bars, the second bar in the list is
                        // configured from the edited first bar.
                        if (fragment.shouldDuplicateBars())
                            ( (Bar) fragment.staffModel.bars.get(1)).configureFromModel(firstBar);
                        // Caches are rebuilt after every bar edit and before rendering; the
                        // edition overlay's cursor is reset last.
                        fragment.staffModel.rebuildCaches();
                        fragment.editionRenderer.renderToView(fragment.staffModel, fragment.staffView);
                        fragment.editionOverlay.resetCursor();
                    }
                }
                break;
            }

            case 1: {
                FixedQuestionsFragment fragment = (FixedQuestionsFragment) this.fragment;
                if (fragment.isAdded()) {
                    MixedMeterHelper mixedMeterHelper = null;
                    if (choice == 1) {
                        mixedMeterHelper = singleStaffHelper;
                    } else if (choice == 2) {
                        mixedMeterHelper = doubleStaffHelper;
                    }

                    // Here the bar change is left to editQuestion, which gets null, -1, the
                    // signature and the chosen helper; the overlay is hidden afterwards.
                    fragment.editQuestion(null, -1, timeSignature, mixedMeterHelper);
                    fragment.hideEditionOverlay();
                }
                break;
            }

            default: {
                StaffEditFragment fragment = (StaffEditFragment) this.fragment;
                TimeSignature[] allowedTimeSignatures = StaffEditFragment.timeSignatures;
                if (fragment.isAdded()) {
                    MixedMeterHelper mixedMeterHelper = null;
                    if (choice == 1) {
                        mixedMeterHelper = singleStaffHelper;
                    } else if (choice == 2) {
                        mixedMeterHelper = doubleStaffHelper;
                    }

                    Bar firstBar = fragment.staff.getBar(0, 0);
                    if (!timeSignature.equals(firstBar.getTimeSignature())) {
                        firstBar.clear();
                        firstBar.setTimeSignature(timeSignature);
                        firstBar.setMixedMeterHelper(mixedMeterHelper);
                        firstBar.clearAndFillWithBlanks();
                        firstBar.setDisplayTimeSignature(true);
                        // With two voices, the bar at staff 1, offset 0 gets the same reset, so
                        // both voices carry the new signature and helper.
                        if (fragment.twoVoices) {
                            Bar secondVoiceFirstBar = fragment.staff.getBar(1, 0);
                            secondVoiceFirstBar.clear();
                            secondVoiceFirstBar.setTimeSignature(timeSignature);
                            secondVoiceFirstBar.setMixedMeterHelper(mixedMeterHelper);
                            secondVoiceFirstBar.clearAndFillWithBlanks();
                            secondVoiceFirstBar.setDisplayTimeSignature(true);
                        }
                        // Same order as case 0: rebuild caches, render, reset the cursor, then
                        // refresh the cursor view.
                        fragment.staff.rebuildCaches();
                        fragment.staffRenderer.renderToView(fragment.staff, fragment.staffView);
                        fragment.inputController.resetCursor();
                        fragment.inputController.updateCursorView();
                    }
                }
                break;
            }
        }
    }
}
