package unnamed;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.drill.DrillTimeSignature;
import com.zalberio.completetrainerapps.fragments.customdrills.FixedQuestionsFragment;
import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.MixedMeterHelper;
import com.zalberio.musictheory.TimeSignature;

import java.util.List;

/**
 * Time signature picked in the fixed questions form.
 * <p>
 * kind:
 *   0 — for the question being edited while it is still empty: its bar takes the signature
 *   other — for a new question, which starts with a bar of that signature
 * <p>
 * When the signature is a mixed-meter change from the last bar of the last question, a helper is
 * asked for first (item 1 equal note duration, 2 equal beat); TimeSignatureChooser applies the
 * choice.
 */
public final class EmptyQuestionDialogClickListener implements SelectionListener {
    public final FixedQuestionsFragment fragment;
    public final int kind;

    public EmptyQuestionDialogClickListener(FixedQuestionsFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onSelected(int index) {
        if (!fragment.isAdded() || index < 0) {
            return;
        }
        TimeSignature timeSignature = ((DrillTimeSignature) fragment.timeSignatures.get(index)).timeSignature;
        int chooserKind = kind == 0 ? 0 : 1;

        Bar otherBar = null;
        if (!fragment.questions.isEmpty()) {
            List lastQuestion = (List) ListUtils.getFromEnd(fragment.questions, 1);
            if (!lastQuestion.isEmpty()) {
                otherBar = (Bar) ListUtils.getFromEnd(lastQuestion, 1);
            }
        }

        if (FixedQuestionsFragment.isTimeSignatureIncompatible(otherBar, timeSignature)) {
            MixedMeterHelper equalBeatHelper = MixedMeterHelper.getEqualBeatHelper(otherBar.getTimeSignature(), timeSignature);
            MixedMeterHelper equalNoteDurationHelper = MixedMeterHelper.getEqualNoteDurationHelper(otherBar.getTimeSignature(), timeSignature);
            AlertDialogBuilder builder = new AlertDialogBuilder(fragment.activity);
            builder.title(R.string.custom_drill_select_mixed_meter_helper_dialog);
            builder.listItems();
            builder.setSingleChoice(-1, new TimeSignatureChooser(fragment, equalNoteDurationHelper,
                    equalBeatHelper, timeSignature, chooserKind));
            builder.show();
        } else {
            new TimeSignatureChooser(fragment, null, null, timeSignature, chooserKind).onSelected(0);
        }
    }
}
