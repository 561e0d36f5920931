package unnamed;

import android.text.Editable;

/**
 * Input callback of an input dialog (AlertDialogBuilder.input): receives the text entered, when
 * the positive button is pressed.
 */
public interface ChapterNameListener {

    void onChapterNameEdited(Editable editable);
}
