package unnamed;

import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalberio.completerhythmtrainer.CRTActivity;
import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.activities.InvalidInstallationActivity;
import com.zalberio.completetrainerapps.activities.SettingsActivity;
import com.zalberio.completetrainerapps.fragments.DisplayTestFragment;
import com.zalberio.completetrainerapps.fragments.FlexibleSpaceWithFloatingActionButtonFragment;
import com.zalberio.completetrainerapps.fragments.FullScreenDialogFragment;
import com.zalberio.completetrainerapps.fragments.LeaderboardsFragment;
import com.zalberio.completetrainerapps.fragments.customtraining.CustomProgramLeaderboardFragment;
import com.zalberio.completetrainerapps.fragments.customtraining.JoinCustomProgramFragment;
import com.zalberio.completetrainerapps.fragments.drills.RhythmReadingFragment;
import com.zalberio.completetrainerapps.widget.RhythmInputWheel;
import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.Tie;
import com.zalberio.musictheory.Tuplet;

import java.util.ArrayList;

/**
 * One listener class serves many buttons: kind picks both the expected type of target and the
 * action, so the two constructor arguments must agree or the cast in onClick throws
 * ClassCastException.
 */
public final class ActionClickListener implements View.OnClickListener
{
    public final int kind;
    public final Object target;

    // kind selects the type of the target and the action a click performs on it
    @Override
    public final void onClick(View view)
    {
        boolean z = false;
        Object target = this.target;
        switch (this.kind)
        {
            case 0:
            {
                EditText editText = ((ClearTextIconDelegate) target).editText;
                if (editText != null)
                {
                    Editable text = editText.getText();
                    if (text != null)
                    {
                        text.clear();
                    }
                    ((ClearTextIconDelegate) target).refreshIconState();
                    return;
                }
                return;
            }
            case 1:
                ((CustomProgramLeaderboardFragment) target).loadLeaderboard(true);
                return;
            case 2:
                ((ClosableScreen) target).close();
                return;
            case 3:
                DisplayTestFragment displayTestFragment = (DisplayTestFragment) target;
                NotationStyle notationStyle = displayTestFragment.notationStyle;
                // Each click moves the style on through Primary, Secondary, Tertiary, Quaternary
                // and back to Primary. Any other value, including null, restarts at Primary.
                if (notationStyle instanceof PrimaryNotationStyle)
                {
                    displayTestFragment.notationStyle = new SecondaryNotationStyle();
                }
                else if (notationStyle instanceof SecondaryNotationStyle)
                {
                    displayTestFragment.notationStyle = new TertiaryNotationStyle();
                }
                else if (notationStyle instanceof TertiaryNotationStyle)
                {
                    displayTestFragment.notationStyle = new QuaternaryNotationStyle();
                }
                else
                {
                    displayTestFragment.notationStyle = new PrimaryNotationStyle();
                }
                StaffRenderer staffRenderer = displayTestFragment.staffRenderer;
                // The renderer gets the new style before updateLayout, so the layout is measured
                // with the new font before the display is redrawn.
                staffRenderer.musicFont = displayTestFragment.notationStyle;
                staffRenderer.updateLayout();
                displayTestFragment.refreshDisplay();
                return;
            case 4:
                ((ExpandablePanel) target).toggle();
                return;
            case 5:
                FlexibleSpaceWithFloatingActionButtonFragment flexibleSpaceWithFloatingActionButtonFragment = (FlexibleSpaceWithFloatingActionButtonFragment) target;
                // This only acts while the button is flagged visible, so clicks on a hidden button
                // do nothing.
                if (flexibleSpaceWithFloatingActionButtonFragment.fabVisible)
                {
                    flexibleSpaceWithFloatingActionButtonFragment.onFabAnimationEnd();
                    return;
                }
                return;
            case 6:
                FullScreenDialogFragment fullScreenDialogFragment = (FullScreenDialogFragment) target;
                NavigationManager.getInstance().goBackOne(fullScreenDialogFragment.screenId);
                return;
            case 7:
                InvalidInstallationActivity invalidInstallationActivity = (InvalidInstallationActivity) target;
                int installationFlag = InvalidInstallationActivity.PLACEHOLDER_FLAG;
                StoreLinks.openStorePage(invalidInstallationActivity);
                return;
            case 8:
                ((JoinCustomProgramFragment) target).joinProgram();
                return;
            case 9:
                LeaderboardsFragment leaderboardsFragment = (LeaderboardsFragment) target;
                String str = leaderboardsFragment.screenId;
                // Always submits a score of 0 under this screen's id.
                CRTActivity.submitLeaderboardScore(0, str);
                return;
            case 10:
                ((UnsupportedAction) target).fail();
                // If fail() returns, throw null raises a NullPointerException, so this case never
                // falls through.
                throw null;
            case 11:
                ((SearchPanel) target).onSubmitClicked();
                return;
            case 12:
                PasswordToggleIconDelegate passwordDelegate = (PasswordToggleIconDelegate) target;
                TextView shownText = passwordDelegate.textField;
                if (shownText != null)
                {
                    // The selection end is read before the transformation is swapped and restored
                    // afterwards, so the cursor stays where the user left it. It is -1 when the
                    // field has no selection, and then nothing is restored.
                    int selectionEnd = shownText.getSelectionEnd();
                    TextView checkedText = passwordDelegate.textField;
                    if (checkedText != null && (checkedText.getTransformationMethod() instanceof PasswordTransformationMethod))
                    {
                        z = true;
                    }
                    TextView toggledText = passwordDelegate.textField;
                    // z means the text is masked now, so a null method shows plain text. Otherwise
                    // the password mask goes back on.
                    if (z)
                    {
                        toggledText.setTransformationMethod(null);
                    }
                    else
                    {
                        toggledText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    if (selectionEnd >= 0)
                    {
                        passwordDelegate.textField.setSelection(selectionEnd);
                    }
                    passwordDelegate.refreshIconState();
                    return;
                }
                return;
            case 13:
                RhythmReadingFragment rhythmReadingFragment = (RhythmReadingFragment) target;
                // The stored flag defaults to false, so the first click turns silent mode on. The
                // new value is saved before it is applied to the fragment.
                boolean silentMode = !App.getBoolean("reading_drills_silent_mode", Boolean.FALSE);
                App.putBoolean2("reading_drills_silent_mode", silentMode);
                rhythmReadingFragment.setSilentMode(silentMode);
                return;
            case 14:
                SettingsActivity settingsActivity = (SettingsActivity) target;
                int settingsFlag = SettingsActivity.PLACEHOLDER_FLAG;
                settingsActivity.finish();
                return;
            case 15:
                View button = (ImageButton) target;
                button.setSelected(!button.isSelected());
                return;
            case 16:
                ((CancelableDialog) target).cancel();
                return;
            default:
                RhythmInputWheel rhythmInputWheel = (RhythmInputWheel) target;
                int id = view.getId();
                ArrayList<View> arrayList = rhythmInputWheel.secondaryButtons;
                ArrayList<View> arrayList2 = rhythmInputWheel.tertiaryButtons;
                // Visibility 0 is View.VISIBLE. The first tertiary button stands for the whole
                // tertiary panel, so an empty list always counts as hidden.
                if (id == 709)
                {
                    // A second click on this id closes the open tertiary panel and returns to the
                    // main buttons.
                    if (!arrayList2.isEmpty() && arrayList2.get(0).getVisibility() == 0)
                    {
                        rhythmInputWheel.hideTertiaryButtons();
                        rhythmInputWheel.hideSecondaryButtons();
                        rhythmInputWheel.showMainButtons();
                        return;
                    }
                    // Otherwise main and secondary are hidden before the tertiary buttons are
                    // shown, so only one panel is visible at a time.
                    rhythmInputWheel.hideMainButtons();
                    rhythmInputWheel.hideSecondaryButtons();
                    int size = arrayList2.size();
                    for (int i = 0; i < size; i++)
                    {
                        View child = (View) arrayList2.get(i);
                        if (child.getVisibility() != 0)
                        {
                            child.setVisibility(0);
                        }
                    }
                    return;
                }
                // Tuplet ids 655 to 663. Picking the tuplet that is already selected clears it, so
                // the same button both selects and deselects.
                if (id >= 655 && id <= 663)
                {
                    Tuplet tuplet;
                    if (id == 655)
                    {
                        tuplet = Tuplet.QUARTER_NOTE_DUPLET;
                    }
                    else if (id == 656)
                    {
                        tuplet = Tuplet.QUARTER_NOTE_TRIPLET;
                    }
                    else if (id == 657)
                    {
                        tuplet = Tuplet.QUARTER_NOTE_QUADRUPLET;
                    }
                    else if (id == 658)
                    {
                        tuplet = Tuplet.QUARTER_NOTE_5_4_QUINTUPLET;
                    }
                    else if (id == 659)
                    {
                        tuplet = Tuplet.QUARTER_NOTE_5_6_QUINTUPLET;
                    }
                    else if (id == 660)
                    {
                        tuplet = Tuplet.QUARTER_NOTE_SEXTUPLET;
                    }
                    else if (id == 661)
                    {
                        tuplet = Tuplet.QUARTER_NOTE_7_4_SEPTUPLET;
                    }
                    else if (id == 662)
                    {
                        tuplet = Tuplet.QUARTER_NOTE_7_6_SEPTUPLET;
                    }
                    else if (id == 663)
                    {
                        tuplet = Tuplet.QUARTER_NOTE_7_8_SEPTUPLET;
                    }
                    else
                    {
                        // Unreachable for ids 655 to 663, and it keeps tuplet definitely assigned.
                        tuplet = null;
                    }
                    if (rhythmInputWheel.selectedTuplet == tuplet)
                    {
                        rhythmInputWheel.selectedTuplet = null;
                    }
                    else
                    {
                        rhythmInputWheel.selectedTuplet = tuplet;
                    }
                    // Choosing a tuplet closes the tertiary panel if it is open.
                    if (!arrayList2.isEmpty() && arrayList2.get(0).getVisibility() == 0)
                    {
                        rhythmInputWheel.hideTertiaryButtons();
                        rhythmInputWheel.hideSecondaryButtons();
                        rhythmInputWheel.showMainButtons();
                        return;
                    }
                    return;
                }
                // With a tuplet selected, the note value from the id goes into a tuplet built from
                // the selected tuplet's two numbers. The selection is cleared even when no
                // inputHelper is attached, so it applies to one note only.
                if (id >= 556 && id <= 561)
                {
                    if (rhythmInputWheel.selectedTuplet != null)
                    {
                        InputHelper inputHelper = rhythmInputWheel.inputHelper;
                        if (inputHelper != null)
                        {
                            ((RhythmInputHelper) inputHelper).addTuplet(Tuplet.get(RhythmInputWheel.getNoteValue(id).getValue(), rhythmInputWheel.selectedTuplet.getFirstNumber(), rhythmInputWheel.selectedTuplet.getSecondNumber()), false);
                        }
                        rhythmInputWheel.selectedTuplet = null;
                        return;
                    }
                    InputHelper inputHelper2 = rhythmInputWheel.inputHelper;
                    if (inputHelper2 != null)
                    {
                        ((RhythmInputHelper) inputHelper2).addNoteValue(RhythmInputWheel.getNoteValue(id));
                        return;
                    }
                    return;
                }
                // Same as the 556 to 561 range, but addTuplet gets true. The panel only returns to
                // the main buttons when the add reported success and the secondary panel is
                // showing.
                if (id >= 605 && id <= 610)
                {
                    if (rhythmInputWheel.selectedTuplet != null)
                    {
                        InputHelper inputHelper3 = rhythmInputWheel.inputHelper;
                        if (inputHelper3 != null)
                        {
                            ((RhythmInputHelper) inputHelper3).addTuplet(Tuplet.get(RhythmInputWheel.getNoteValue(id).getValue(), rhythmInputWheel.selectedTuplet.getFirstNumber(), rhythmInputWheel.selectedTuplet.getSecondNumber()), true);
                        }
                        rhythmInputWheel.selectedTuplet = null;
                        z = true;
                    }
                    else
                    {
                        InputHelper inputHelper4 = rhythmInputWheel.inputHelper;
                        if (inputHelper4 != null)
                        {
                            z = ((RhythmInputHelper) inputHelper4).addNoteValue(RhythmInputWheel.getNoteValue(id));
                        }
                        else
                        {
                            // With no inputHelper this counts as success, so the panel still
                            // closes.
                            z = true;
                        }
                    }
                    if (z && (!arrayList.isEmpty() && arrayList.get(0).getVisibility() == 0))
                    {
                        z = true;
                    }
                    else
                    {
                        z = false;
                    }
                    if (z)
                    {
                        rhythmInputWheel.hideSecondaryButtons();
                        rhythmInputWheel.hideTertiaryButtons();
                        rhythmInputWheel.showMainButtons();
                        return;
                    }
                    return;
                }
                // 705 toggles the secondary panel the same way 709 toggles the tertiary one.
                switch (id)
                {
                    case 705:
                        if (!arrayList.isEmpty() && arrayList.get(0).getVisibility() == 0)
                        {
                            z = true;
                        }
                        else
                        {
                            z = false;
                        }
                        if (z)
                        {
                            rhythmInputWheel.hideSecondaryButtons();
                            rhythmInputWheel.hideTertiaryButtons();
                            rhythmInputWheel.showMainButtons();
                            return;
                        }
                        rhythmInputWheel.hideTertiaryButtons();
                        rhythmInputWheel.hideMainButtons();
                        int size2 = arrayList.size();
                        for (int i = 0; i < size2; i++)
                        {
                            View child2 = (View) arrayList.get(i);
                            if (child2.getVisibility() != 0)
                            {
                                child2.setVisibility(0);
                            }
                        }
                        return;
                    case 706:
                        InputHelper inputHelper5 = rhythmInputWheel.inputHelper;
                        if (inputHelper5 != null)
                        {
                            ((RhythmInputHelper) inputHelper5).scaleNoteValue(3, 2);
                            return;
                        }
                        return;
                    case 707:
                        InputHelper inputHelper6 = rhythmInputWheel.inputHelper;
                        if (inputHelper6 != null)
                        {
                            ((RhythmInputHelper) inputHelper6).scaleNoteValue(7, 4);
                            return;
                        }
                        return;
                    case 708:
                        InputHelper inputHelper7 = rhythmInputWheel.inputHelper;
                        if (inputHelper7 != null)
                        {
                            RhythmInputHelper rhythmInputHelper = (RhythmInputHelper) inputHelper7;
                            if (rhythmInputHelper.score != null)
                            {
                                InputListener inputListener = rhythmInputHelper.inputListener;
                                // Ties are only added when a score exists and the listener is
                                // absent or reports the score as editable.
                                if (inputListener == null || inputListener.isEditable())
                                {
                                    // the bar at the cursor (or the one before it) must end with a tie first
                                    int cursorBar = rhythmInputHelper.getCurrentBarIndex();
                                    // Below -1 or on the last bar, the tie goes on the previous
                                    // bar, and only when the cursor is past position 0. On the
                                    // last bar with the cursor at 0, no bar is tied first.
                                    if (cursorBar < 0 || cursorBar >= rhythmInputHelper.score.getBarCount() - 1)
                                    {
                                        if (rhythmInputHelper.getCursorPosition() > 0)
                                        {
                                            Bar previousBar = rhythmInputHelper.score.getBar(rhythmInputHelper.staffIndex, rhythmInputHelper.barIndex - 1);
                                            if (!previousBar.isEndingWithATie())
                                            {
                                                previousBar.add(Tie.TIE);
                                            }
                                        }
                                    }
                                    else
                                    {
                                        Bar currentBar = rhythmInputHelper.score.getBar(rhythmInputHelper.staffIndex, rhythmInputHelper.barIndex);
                                        if (!currentBar.isEndingWithATie())
                                        {
                                            currentBar.add(Tie.TIE);
                                        }
                                    }
                                    // State is saved before the tie is inserted, so a later undo
                                    // has a point to return to.
                                    rhythmInputHelper.saveState();
                                    // The outcome of insertion at the cursor decides between the
                                    // added and rejected callbacks. Exactly one of them runs.
                                    if (rhythmInputHelper.score.getBar(rhythmInputHelper.staffIndex, rhythmInputHelper.barIndex).addElementAtCursor(rhythmInputHelper.cursor, Tie.TIE))
                                    {
                                        rhythmInputHelper.onElementAdded();
                                        return;
                                    }
                                    rhythmInputHelper.onElementRejected();
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        return;
                    default:
                        return;
                }
        }
    }

    public ActionClickListener(int kind, Object target)
    {
        this.kind = kind;
        this.target = target;
    }
}
