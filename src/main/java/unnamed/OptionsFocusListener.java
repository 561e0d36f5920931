package unnamed;

import android.view.View;

import com.zalberio.completetrainerapps.fragments.customdrills.OptionsFragment;

/**
 * A number typed in a field of the custom drill options form is checked (and brought into its
 * range) when the field loses the focus.
 * <p>
 * kind: 0 time limit, 1 bonus points, 2 tempo, 3 number of questions, 4 aimed bars per question,
 * 5 minimum bars, 6 maximum bars, 7 minimum notes, 8 maximum notes, 9 minimum bars per time
 * signature, 10 maximum bars per time signature, 11 maximum tempo, 12 to 14 the wrong answers
 * allowed for 4, 3 and 2 stars, 15 points per answer.
 */
public final class OptionsFocusListener implements View.OnFocusChangeListener {
    public final OptionsFragment fragment;
    public final int kind;

    public OptionsFocusListener(OptionsFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            return;
        }
        switch (kind) {
            case 0: fragment.validateTimeLimit(); break;
            case 1: fragment.validateBonusPoints(); break;
            case 2: fragment.validateTempo(); break;
            case 3: fragment.validateNumberOfQuestions(); break;
            case 4: fragment.validateAimedBars(); break;
            case 5: fragment.validateMinBars(); break;
            case 6: fragment.validateMaxBars(); break;
            case 7: fragment.validateMinNotes(); break;
            case 8: fragment.validateMaxNotes(); break;
            case 9: fragment.validateMinBarsPerTimeSignature(); break;
            case 10: fragment.validateMaxBarsPerTimeSignature(); break;
            case 11: fragment.validateMaxTempo(); break;
            case 12: fragment.validateMaxWrongAnswers(4); break;
            case 13: fragment.validateMaxWrongAnswers(3); break;
            case 14: fragment.validateMaxWrongAnswers(2); break;
            default: fragment.validatePointsPerAnswer(); break;
        }
    }
}
