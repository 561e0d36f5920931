/*
 * Handles a choice from an option list by appending one blank bar in the stored time signature to
 * a staff, then entering the stored item. actionType picks the target: 0 treats the fragment as a
 * FixedQuestionsFragment and uses its staffModel and editionOverlay. Any other value treats it as
 * a StaffEditFragment and uses its staff and inputController. Both branches run the same steps in
 * the same order, and a fragment of the other kind fails with ClassCastException.
 */
package unnamed;

import com.zalberio.completetrainerapps.fragments.BaseFragment;
import com.zalberio.completetrainerapps.fragments.StaffEditFragment;
import com.zalberio.completetrainerapps.fragments.customdrills.FixedQuestionsFragment;
import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.MixedMeterHelper;
import com.zalberio.musictheory.MusicItem;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;
import com.zalberio.musictheory.Tuplet;

public final class BarInsertAction implements OptionListener {

    /**
     * Selects the branch in onOption; only 0 has its own case, so every other value takes the
     * StaffEditFragment path.
     */
    public final int actionType;
    public final BaseFragment fragment;
    public final MixedMeterHelper helper;
    public final MixedMeterHelper altHelper;
    public final TimeSignature signature;
    public final MusicItem item;
    /**
     * Passed unchanged as the second argument of addTuplet and not read for note values.
     */
    public final boolean flag;

    public BarInsertAction(BaseFragment fragment, MixedMeterHelper helper,
                    MixedMeterHelper altHelper, TimeSignature signature,
                    MusicItem item, boolean flag, int actionType) {
        this.actionType = actionType;
        this.fragment = fragment;
        this.helper = helper;
        this.altHelper = altHelper;
        this.signature = signature;
        this.item = item;
        this.flag = flag;
    }

    // Adds an empty bar with the chosen meter to the fragment's staff, then inserts the item
    @Override
    public final void onOption(int optionPosition) {
        switch (actionType) {
            case 0: {
                // is used for FixedQuestionsFragment
                FixedQuestionsFragment questionsFragment = (FixedQuestionsFragment)fragment;
                // When the fragment is not attached, nothing happens: no bar and no item is added.
                if(questionsFragment.isAdded()) {
                    MixedMeterHelper mixedMeterHelper;
                    // Position 1 uses helper and 2 uses altHelper; any other position, 0 for
                    // example, leaves the bar with no mixed meter helper.
                    if(optionPosition == 1) {
                        mixedMeterHelper = helper;
                    } else if(optionPosition == 2) {
                        mixedMeterHelper = altHelper;
                    } else {
                        mixedMeterHelper = null;
                    }
                    Bar emptyBar = new Bar();
                    emptyBar.setTimeSignature(signature);
                    emptyBar.setMixedMeterHelper(mixedMeterHelper);
                    // The signature is shown only when it differs from that of the bar
                    // ListUtils.getFromEnd returns for index 1 of the bars list.
                    emptyBar.setDisplayTimeSignature(!signature.equals(((Bar) ListUtils.getFromEnd(questionsFragment.staffModel.bars, 1)).getTimeSignature()));
                    emptyBar.clearAndFillWithBlanks();
                    questionsFragment.staffModel.addBar(emptyBar);
                    // The second bar is a clone, so the list holds two separate objects with the
                    // same content.
                    if (questionsFragment.shouldDuplicateBars()) {
                        questionsFragment.staffModel.addBar(emptyBar.clone());
                    }
                    // An item that is neither a NoteValue nor a Tuplet leaves only the new blank
                    // bar or bars.
                    if (item instanceof NoteValue) {
                        questionsFragment.editionOverlay.addNoteValue((NoteValue) item);
                    } else if (item instanceof Tuplet) {
                        questionsFragment.editionOverlay.addTuplet((Tuplet) item, flag);
                    }
                }
                break;
            }
            default: {
                // is used for StaffEditFragment
                StaffEditFragment staffFragment = (StaffEditFragment)fragment;
                TimeSignature[] timeSignatures = StaffEditFragment.timeSignatures;
                if(staffFragment.isAdded()) {
                    MixedMeterHelper mixedMeterHelper;
                    if(optionPosition == 1) {
                        mixedMeterHelper = helper;
                    } else if(optionPosition == 2) {
                        mixedMeterHelper = altHelper;
                    } else {
                        mixedMeterHelper = null;
                    }
                    Bar emptyBar = new Bar();
                    emptyBar.setTimeSignature(signature);
                    emptyBar.setMixedMeterHelper(mixedMeterHelper);
                    // Same rule as the questions branch, compared here with the staff's last bar.
                    emptyBar.setDisplayTimeSignature(!signature.equals(staffFragment.staff.getLastBar().getTimeSignature()));
                    emptyBar.clearAndFillWithBlanks();
                    staffFragment.staff.addBar(emptyBar);
                    // With twoVoices set, a cloned second bar is added, as in the questions
                    // branch.
                    if (staffFragment.twoVoices) {
                        staffFragment.staff.addBar(emptyBar.clone());
                    }
                    if (item instanceof NoteValue) {
                        staffFragment.inputController.addNoteValue((NoteValue)item);
                    } else if(item instanceof Tuplet) {
                        staffFragment.inputController.addTuplet((Tuplet) item, flag);
                    }
                }
                break;
            }
        }
    }
}
