/*
 * Handles the user picking a time signature by index while adding music to a staff. kind selects
 * the target: 0 means a FixedQuestionsFragment and any other value a StaffEditFragment. Both
 * branches follow the same path. If the new meter clashes with the last bar, a mixed-meter helper
 * dialog is shown and a BarInsertAction finishes the work. Otherwise a blank bar with that
 * signature is appended, plus a clone when the fragment uses two voices or duplicated bars. Then
 * the pending note value or tuplet is added through the fragment's input component.
 */
package unnamed;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.drill.DrillTimeSignature;
import com.zalberio.completetrainerapps.fragments.BaseFragment;
import com.zalberio.completetrainerapps.fragments.StaffEditFragment;
import com.zalberio.completetrainerapps.fragments.customdrills.FixedQuestionsFragment;
import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.MixedMeterHelper;
import com.zalberio.musictheory.MusicItem;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;
import com.zalberio.musictheory.Tuplet;

public final class TimeSignatureClickListener implements SelectionListener {

    /**
     * The fragment is cast according to this value, so it must match the fragment's real type.
     */
    public final int kind;
    public final BaseFragment fragment;
    public final MusicItem item;
    /**
     * Passed on unchanged to addTuplet and to BarInsertAction.
     */
    public final boolean flag;

    public TimeSignatureClickListener(BaseFragment fragment, MusicItem item, boolean flag, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.item = item;
        this.flag = flag;
    }

    @Override
    public final void onSelected(int index) {
        switch (this.kind) {
            default:
                StaffEditFragment staffEditFragment = (StaffEditFragment) this.fragment;
                // A selection that arrives after the fragment is detached is ignored.
                if (staffEditFragment.isAdded()) {
                    TimeSignature timeSignature = StaffEditFragment.timeSignatures[index];
                    Bar lastBar = staffEditFragment.staff.getLastBar();
                    // Both helpers convert from the last bar's signature to the new one. The
                    // dialog lets the user choose between them.
                    if (StaffEditFragment.isMeterChangeNeeded(lastBar, timeSignature)) {
                        MixedMeterHelper equalBeatHelper = MixedMeterHelper.getEqualBeatHelper(lastBar.getTimeSignature(), timeSignature);
                        MixedMeterHelper equalNoteDurationHelper = MixedMeterHelper.getEqualNoteDurationHelper(lastBar.getTimeSignature(), timeSignature);
                        AlertDialogBuilder builder = new AlertDialogBuilder(staffEditFragment.activity);
                        builder.title(R.string.custom_drill_select_mixed_meter_helper_dialog);
                        builder.listItems();
                        // -1 starts the dialog with no item selected. BarInsertAction gets kind 1
                        // for this fragment type.
                        builder.singleChoice(-1, new BarInsertAction(staffEditFragment, equalNoteDurationHelper, equalBeatHelper, timeSignature, this.item, this.flag, 1));
                        builder.show();
                        // The bar and item are not added here. That happens only through the
                        // dialog's action.
                        return;
                    }
                    Bar newBar = new Bar();
                    newBar.setTimeSignature(timeSignature);
                    // This runs before addBar, so the comparison is against the previous last bar.
                    // After adding, the new bar would be compared with itself and its signature
                    // would never be shown.
                    newBar.setDisplayTimeSignature(!timeSignature.equals(staffEditFragment.staff.getLastBar().getTimeSignature()));
                    newBar.clearAndFillWithBlanks();
                    staffEditFragment.staff.addBar(newBar);
                    if (staffEditFragment.twoVoices) {
                        // The clone is appended right after the original, so the two voices get
                        // matching bars.
                        staffEditFragment.staff.addBar(newBar.clone());
                    }
                    MusicItem musicItem = this.item;
                    // The item is added only after the new bar exists. Items that are neither a
                    // NoteValue nor a Tuplet add nothing.
                    if (musicItem instanceof NoteValue) {
                        staffEditFragment.inputController.addNoteValue((NoteValue) musicItem);
                        return;
                    } else if (musicItem instanceof Tuplet) {
                        staffEditFragment.inputController.addTuplet((Tuplet) musicItem, this.flag);
                        return;
                    } else {
                        return;
                    }
                }
                return;
            case 0:
                FixedQuestionsFragment fixedQuestionsFragment = (FixedQuestionsFragment) this.fragment;
                if (fixedQuestionsFragment.isAdded()) {
                    // Here index selects from the fragment's own list of DrillTimeSignature
                    // entries, not from a static array.
                    TimeSignature timeSignature = ((DrillTimeSignature) fixedQuestionsFragment.timeSignatures.get(index)).timeSignature;
                    // The last bar comes from the end of staffModel.bars through
                    // ListUtils.getFromEnd.
                    Bar lastBar = (Bar) ListUtils.getFromEnd(fixedQuestionsFragment.staffModel.bars, 1);
                    if (FixedQuestionsFragment.isTimeSignatureIncompatible(lastBar, timeSignature)) {
                        MixedMeterHelper equalBeatHelper = MixedMeterHelper.getEqualBeatHelper(lastBar.getTimeSignature(), timeSignature);
                        MixedMeterHelper equalNoteDurationHelper = MixedMeterHelper.getEqualNoteDurationHelper(lastBar.getTimeSignature(), timeSignature);
                        AlertDialogBuilder builder = new AlertDialogBuilder(fixedQuestionsFragment.activity);
                        builder.title(R.string.custom_drill_select_mixed_meter_helper_dialog);
                        builder.listItems();
                        // BarInsertAction gets kind 0 here, matching this branch.
                        builder.singleChoice(-1, new BarInsertAction(fixedQuestionsFragment, equalNoteDurationHelper, equalBeatHelper, timeSignature, this.item, this.flag, 0));
                        builder.show();
                        return;
                    }
                    Bar newBar = new Bar();
                    newBar.setTimeSignature(timeSignature);
                    // The signature is compared before the new bar is added, for the same reason
                    // as in the other branch.
                    newBar.setDisplayTimeSignature(!timeSignature.equals(((Bar) ListUtils.getFromEnd(fixedQuestionsFragment.staffModel.bars, 1)).getTimeSignature()));
                    newBar.clearAndFillWithBlanks();
                    fixedQuestionsFragment.staffModel.addBar(newBar);
                    if (fixedQuestionsFragment.shouldDuplicateBars()) {
                        fixedQuestionsFragment.staffModel.addBar(newBar.clone());
                    }
                    MusicItem musicItem = this.item;
                    if (musicItem instanceof NoteValue) {
                        fixedQuestionsFragment.editionOverlay.addNoteValue((NoteValue) musicItem);
                        return;
                    } else if (musicItem instanceof Tuplet) {
                        fixedQuestionsFragment.editionOverlay.addTuplet((Tuplet) musicItem, this.flag);
                        return;
                    } else {
                        return;
                    }
                }
                return;
        }
    }
}
