package unnamed;

import android.text.Editable;

import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.fragments.FreePracticeFragment;

/**
 * Name entered in FreePracticeFragment's "save configuration" dialog (kind 4): a copy of the
 * screen's configuration is saved under that name in the background (RhythmElementStaffRunnable
 * task 3). The name the dialog was opened with saves over the configuration last saved or loaded;
 * another name saves a new one.
 */
public final class DialogInputCallback implements ChapterNameListener {
    public final FreePracticeFragment fragment;
    /**
     * The name the dialog was opened with, and the uid of the configuration it belongs to.
     */
    public final String prefilledName;
    public final String lastUid;
    public final int kind;

    public DialogInputCallback(FreePracticeFragment fragment, String prefilledName, String lastUid, int kind) {
        this.fragment = fragment;
        this.prefilledName = prefilledName;
        this.lastUid = lastUid;
        this.kind = kind;
    }

    @Override
    public final void onChapterNameEdited(Editable input) {
        // Spaces are collapsed; a name of spaces alone saves nothing.
        String name = input.toString().trim().replaceAll(" +", " ");
        if (name.isEmpty()) {
            return;
        }
        App.postToBackground(new RhythmElementStaffRunnable(fragment, name, prefilledName, lastUid, fragment.configuration.clone()));
    }
}
