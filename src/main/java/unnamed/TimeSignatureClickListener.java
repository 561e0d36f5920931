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

    public final int kind;
    public final BaseFragment fragment;
    public final MusicItem item;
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
                if (staffEditFragment.isAdded()) {
                    TimeSignature timeSignature = StaffEditFragment.timeSignatures[index];
                    Bar bar = staffEditFragment.staff.getLastBar();
                    if (StaffEditFragment.isMeterChangeNeeded(bar, timeSignature)) {
                        MixedMeterHelper equalBeatHelper = MixedMeterHelper.getEqualBeatHelper(bar.getTimeSignature(), timeSignature);
                        MixedMeterHelper equalNoteDurationHelper = MixedMeterHelper.getEqualNoteDurationHelper(bar.getTimeSignature(), timeSignature);
                        AlertDialogBuilder builder = new AlertDialogBuilder(staffEditFragment.activity);
                        builder.title(R.string.custom_drill_select_mixed_meter_helper_dialog);
                        builder.listItems();
                        builder.singleChoice(-1, new BarInsertAction(staffEditFragment, equalNoteDurationHelper, equalBeatHelper, timeSignature, this.item, this.flag, 1));
                        builder.show();
                        return;
                    }
                    Bar bar2 = new Bar();
                    bar2.setTimeSignature(timeSignature);
                    bar2.setDisplayTimeSignature(!timeSignature.equals(staffEditFragment.staff.getLastBar().getTimeSignature()));
                    bar2.clearAndFillWithBlanks();
                    staffEditFragment.staff.addBar(bar2);
                    if (staffEditFragment.twoVoices) {
                        staffEditFragment.staff.addBar(bar2.clone());
                    }
                    MusicItem musicItem = this.item;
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
                    TimeSignature timeSignature2 = ((DrillTimeSignature) fixedQuestionsFragment.timeSignatures.get(index)).timeSignature;
                    Bar bar3 = (Bar) ListUtils.getFromEnd(fixedQuestionsFragment.staffModel.bars, 1);
                    if (FixedQuestionsFragment.isTimeSignatureIncompatible(bar3, timeSignature2)) {
                        MixedMeterHelper equalBeatHelper2 = MixedMeterHelper.getEqualBeatHelper(bar3.getTimeSignature(), timeSignature2);
                        MixedMeterHelper equalNoteDurationHelper2 = MixedMeterHelper.getEqualNoteDurationHelper(bar3.getTimeSignature(), timeSignature2);
                        AlertDialogBuilder builder2 = new AlertDialogBuilder(fixedQuestionsFragment.activity);
                        builder2.title(R.string.custom_drill_select_mixed_meter_helper_dialog);
                        builder2.listItems();
                        builder2.singleChoice(-1, new BarInsertAction(fixedQuestionsFragment, equalNoteDurationHelper2, equalBeatHelper2, timeSignature2, this.item, this.flag, 0));
                        builder2.show();
                        return;
                    }
                    Bar bar4 = new Bar();
                    bar4.setTimeSignature(timeSignature2);
                    bar4.setDisplayTimeSignature(!timeSignature2.equals(((Bar) ListUtils.getFromEnd(fixedQuestionsFragment.staffModel.bars, 1)).getTimeSignature()));
                    bar4.clearAndFillWithBlanks();
                    fixedQuestionsFragment.staffModel.addBar(bar4);
                    if (fixedQuestionsFragment.shouldDuplicateBars()) {
                        fixedQuestionsFragment.staffModel.addBar(bar4.clone());
                    }
                    MusicItem musicItem2 = this.item;
                    if (musicItem2 instanceof NoteValue) {
                        fixedQuestionsFragment.editionOverlay.addNoteValue((NoteValue) musicItem2);
                        return;
                    } else if (musicItem2 instanceof Tuplet) {
                        fixedQuestionsFragment.editionOverlay.addTuplet((Tuplet) musicItem2, this.flag);
                        return;
                    } else {
                        return;
                    }
                }
                return;
        }
    }
}
