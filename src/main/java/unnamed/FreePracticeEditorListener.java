package unnamed;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zalberio.completetrainerapps.fragments.FreePracticeFragment;

/**
 * Tempo field of FreePracticeFragment (kind 0): on Done or Next the typed tempo is applied.
 */
public final class FreePracticeEditorListener implements TextView.OnEditorActionListener {
    public final FreePracticeFragment fragment;
    public final int kind;

    public FreePracticeEditorListener(FreePracticeFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId != EditorInfo.IME_ACTION_DONE && actionId != EditorInfo.IME_ACTION_NEXT) {
            return false;
        }
        FreePracticeFragment f = fragment;
        int oldTempo = f.configuration.tempo;
        int value;
        try {
            value = Integer.parseInt(f.tempoFeedback.getText().toString());
        } catch (Exception e) {
            // Unparseable input becomes 30, the lowest tempo.
            value = 30;
        }
        int tempo = ResourceUtils.clampInt(value, 30, 300);
        // The seek bar's listener sets the configuration's tempo, so it changes only if the bar
        // moves. "0120" is rewritten as "120".
        if (f.tempoSeekBar.getProgress() != tempo - 30) {
            f.tempoSeekBar.setProgress(tempo - 30);
        }
        if (!("" + tempo).equals(f.tempoFeedback.getText().toString())) {
            f.tempoFeedback.setText("" + tempo);
        }
        f.tempoFeedback.clearFocus();
        if (oldTempo != f.configuration.tempo) {
            f.reloadAndRefresh();
        }
        // Not consumed, so the keyboard closes as for any Done action.
        return false;
    }
}
