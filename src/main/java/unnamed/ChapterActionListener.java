/*
 * Click handler for one chapter card of a custom program, where a numeric action code picks the
 * behaviour: open the chapter, move it up or down, open its drills, rename it, or toggle it as the
 * cut or non-cut selection. Each instance is bound to the fragment and the chapter's UID. Every
 * branch works through the fragment's program, chapter list, card editor, sync manager and program
 * helper. The reorder branches edit the list, save it in the background and then apply the same
 * change to the cards.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.api.data.CustomProgramChapter;
import com.zalberio.completetrainerapps.fragments.customtraining.CustomProgramChaptersFragment;

import java.util.Collections;

public final class ChapterActionListener implements View.OnClickListener {
    /**
     * Action code read by onClick: 0 open, 1 up, 2 down, 3 drills, 4 rename, 5 cut selection, any
     * other value non-cut selection.
     */
    public final int action;
    public final CustomProgramChaptersFragment fragment;
    public final String chapterUID;

    public ChapterActionListener(CustomProgramChaptersFragment fragment, String chapterUID, int action) {
        this.action = action;
        this.fragment = fragment;
        this.chapterUID = chapterUID;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        String chapterUID = this.chapterUID;
        CustomProgramChaptersFragment customProgramChaptersFragment = this.fragment;
        switch (this.action) {
            case 0:
                customProgramChaptersFragment.onChapterClick(chapterUID);
                return;
            case 1: {
                // The loading flag stays set while the reorder runs and is cleared after both the
                // moved and the blocked outcomes.
                customProgramChaptersFragment.syncManager.loading = true;
                // Chapter numbers are 1-based, so index is the chapter's position in the chapters
                // list.
                int chapterNumber = customProgramChaptersFragment.program.getChapterNumber(chapterUID);
                int index = chapterNumber - 1;
                // The first chapter cannot move up; the card editor signals this on card 0 and
                // nothing is saved.
                if (index == 0) {
                    customProgramChaptersFragment.cardEditor.signalCannotMove(0);
                } else {
                    int previousIndex = chapterNumber - 2;
                    // Example: chapter 3 gives index 2 and previousIndex 1, so list positions 2
                    // and 1 swap and the moved chapter becomes chapter 2.
                    Collections.swap(customProgramChaptersFragment.chapters, index, previousIndex);
                    // The list change is versioned and saved before the cards are updated, and
                    // needsSync marks it for a later sync.
                    customProgramChaptersFragment.program.setVersion();
                    customProgramChaptersFragment.programHelper.saveDataInBackground(customProgramChaptersFragment.programUID, false, false, false);
                    customProgramChaptersFragment.syncManager.needsSync = true;
                    customProgramChaptersFragment.cardEditor.moveCardUp(previousIndex);
                    // Both swapped cards get their labels rewritten: in the example the card now
                    // at position 1 shows 2 and the card at position 2 shows 3.
                    customProgramChaptersFragment.setChapterNumber(customProgramChaptersFragment.cardEditor.getCardView(previousIndex), index);
                    customProgramChaptersFragment.setChapterNumber(customProgramChaptersFragment.cardEditor.getCardView(index), chapterNumber);
                }
                customProgramChaptersFragment.syncManager.loading = false;
                return;
            }
            case 2: {
                customProgramChaptersFragment.syncManager.loading = true;
                int chapterNumber = customProgramChaptersFragment.program.getChapterNumber(chapterUID);
                int index = chapterNumber - 1;
                // The last chapter cannot move down; with 5 chapters, chapter 5 has index 4, which
                // meets size minus one, so card 4 is signalled.
                if (index >= customProgramChaptersFragment.chapters.size() - 1) {
                    customProgramChaptersFragment.cardEditor.signalCannotMove(customProgramChaptersFragment.chapters.size() - 1);
                } else {
                    // chapterNumber doubles as the index of the next chapter, so chapter 3 swaps
                    // positions 2 and 3.
                    Collections.swap(customProgramChaptersFragment.chapters, index, chapterNumber);
                    customProgramChaptersFragment.program.setVersion();
                    customProgramChaptersFragment.programHelper.saveDataInBackground(customProgramChaptersFragment.programUID, false, false, false);
                    customProgramChaptersFragment.syncManager.needsSync = true;
                    customProgramChaptersFragment.cardEditor.moveCardDown(chapterNumber);
                    customProgramChaptersFragment.setChapterNumber(customProgramChaptersFragment.cardEditor.getCardView(index), chapterNumber);
                    // Relabel the pair: position 2 shows chapterNumber and position 3 shows
                    // chapterNumber plus one, e.g. 3 and 4.
                    customProgramChaptersFragment.setChapterNumber(customProgramChaptersFragment.cardEditor.getCardView(chapterNumber), chapterNumber + 1);
                }
                customProgramChaptersFragment.syncManager.loading = false;
                return;
            }
            case 3: {
                Bundle bundle = new Bundle();
                // The drills screen receives the program and chapter UIDs under these keys, and
                // navigation starts from this fragment's id.
                bundle.putString("customProgramUID", customProgramChaptersFragment.programUID);
                bundle.putString("customProgramChapterUID", chapterUID);
                NavigationManager.getInstance().goToScreen2(Destination.CUSTOM_PROGRAM_DRILLS, customProgramChaptersFragment.fragmentId, bundle);
                return;
            }
            case 4: {
                CustomProgramChapter chapter = customProgramChaptersFragment.program.getChapter(chapterUID);
                // An unknown chapter UID opens no dialog.
                if (chapter != null) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(customProgramChaptersFragment.activity);
                    alertDialogBuilder.title = customProgramChaptersFragment.getResources().getString(R.string.custom_program_chapter_rename_title);
                    alertDialogBuilder.content(customProgramChaptersFragment.getResources().getString(R.string.custom_program_chapter_rename_text));
                    alertDialogBuilder.inputType = 49153;
                    alertDialogBuilder.negativeText(R.string.dialog_cancel);
                    alertDialogBuilder.positiveText(R.string.dialog_rename);
                    // The entered name is held to the chapter name bounds, with the themed invalid
                    // colour used when the input is outside them.
                    alertDialogBuilder.inputRange(CustomProgramChapter.NAME_MINIMUM_LENGTH, CustomProgramChapter.NAME_MAXIMUM_LENGTH, ResourceUtils.resolveColorAttr(R.attr.App_InputDialog_InvalidColor, customProgramChaptersFragment.activity));
                    // The field is prefilled with the current name, and the entered text goes to a
                    // TaskDispatcher bound to the fragment and this chapter.
                    alertDialogBuilder.input(chapter.getName(), new TaskDispatcher(3, customProgramChaptersFragment, chapter));
                    customProgramChaptersFragment.renameDialog = alertDialogBuilder.show();
                }
                return;
            }
            case 5: {
                CustomProgramSelection selection = customProgramChaptersFragment.programHelper.selection;
                // Clicking cut again on the chapter that is already the cut selection clears it;
                // otherwise any earlier selection, cut or not, is replaced.
                if (selection != null && selection.isCut && selection.matches(customProgramChaptersFragment.programUID, chapterUID)) {
                    customProgramChaptersFragment.programHelper.selection = null;
                } else {
                    customProgramChaptersFragment.programHelper.selection = new CustomProgramSelection(true, customProgramChaptersFragment.programUID, chapterUID, null, false, false);
                }
                // The options menu and cards are refreshed so both show the new selection state.
                customProgramChaptersFragment.activity.invalidateOptionsMenu();
                customProgramChaptersFragment.cardEditor.refreshCards();
                return;
            }
            default: {
                CustomProgramSelection selection = customProgramChaptersFragment.programHelper.selection;
                // Same as the cut branch with isCut false: a repeat click on the same chapter
                // clears the selection, anything else replaces it.
                if (selection != null && !selection.isCut && selection.matches(customProgramChaptersFragment.programUID, chapterUID)) {
                    customProgramChaptersFragment.programHelper.selection = null;
                } else {
                    customProgramChaptersFragment.programHelper.selection = new CustomProgramSelection(false, customProgramChaptersFragment.programUID, chapterUID, null, false, false);
                }
                customProgramChaptersFragment.activity.invalidateOptionsMenu();
                customProgramChaptersFragment.cardEditor.refreshCards();
                return;
            }
        }
    }
}
