/*
 * Routes a click to one of several screen actions, chosen by an integer kind fixed at
 * construction. The target object is cast to the type that kind expects. Most kinds make a single
 * call on their target, such as reloading a leaderboard, joining a program, finishing a settings
 * screen or toggling a button's selected state. The default branch treats the target as a rhythm
 * input wheel and switches again on the clicked view's id. That id opens or closes button panels,
 * picks a tuplet, enters note values through the wheel's input helper, or adds a tie at the
 * cursor. A target of the wrong type for its kind fails with a ClassCastException at the cast.
 */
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
 * Holds one kind and one target in final fields, so an instance performs the same action on the
 * same object every time it is clicked.
 */
public final class ActionClickListener implements View.OnClickListener
{
    /**
     * Picks the branch in onClick; in this switch a kind without a case of its own reaches the
     * default branch, which casts target to RhythmInputWheel.
     */
    public final int kind;
    /**
     * The object the action works on; its runtime type must match the cast made by the branch that
     * kind selects.
     */
    public final Object target;

    // kind selects the type of the target and the action a click performs on it
    @Override
    public final void onClick(View view)
    {
        // Used only by the note-entry and panel branches, first as a success flag and then as the
        // decision to collapse the secondary panel.
        boolean z = false;
        Object target = this.target;
        switch (this.kind)
        {
            // The library kinds 0, 2, 4, 10, 11, 12 and 16 are in ActionClickListener.lib.java.
            case 1:
                ((CustomProgramLeaderboardFragment) target).loadLeaderboard(true);
                return;
            case 3:
                DisplayTestFragment displayTestFragment = (DisplayTestFragment) target;
                NotationStyle notationStyle = displayTestFragment.notationStyle;
                // Each click moves the style on through Classic, Modern, Compact, Outline and back
                // to Classic. Any other value, including null, restarts at Classic.
                if (notationStyle instanceof ClassicNotationStyle)
                {
                    displayTestFragment.notationStyle = new ModernNotationStyle();
                }
                else if (notationStyle instanceof ModernNotationStyle)
                {
                    displayTestFragment.notationStyle = new CompactNotationStyle();
                }
                else if (notationStyle instanceof CompactNotationStyle)
                {
                    displayTestFragment.notationStyle = new OutlineNotationStyle();
                }
                else
                {
                    displayTestFragment.notationStyle = new ClassicNotationStyle();
                }
                // The renderer gets the new style and updates its layout before the fragment
                // refreshes, so the refresh runs on a layout already built for the new style.
                StaffRenderer staffRenderer = displayTestFragment.staffRenderer;
                staffRenderer.musicFont = displayTestFragment.notationStyle;
                staffRenderer.updateLayout();
                displayTestFragment.refreshDisplay();
                return;
            case 5:
                FlexibleSpaceWithFloatingActionButtonFragment flexibleSpaceWithFloatingActionButtonFragment = (FlexibleSpaceWithFloatingActionButtonFragment) target;
                // The click does nothing while fabVisible is false.
                if (flexibleSpaceWithFloatingActionButtonFragment.fabVisible)
                {
                    flexibleSpaceWithFloatingActionButtonFragment.onFabAnimationEnd();
                    return;
                }
                return;
            case 6:
                FullScreenDialogFragment fullScreenDialogFragment = (FullScreenDialogFragment) target;
                // Goes back one step through the NavigationManager singleton, passing the dialog's
                // fragmentId.
                NavigationManager.getInstance().goBackOne(fullScreenDialogFragment.fragmentId);
                return;
            case 7:
                InvalidInstallationActivity invalidInstallationActivity = (InvalidInstallationActivity) target;
                int installationFlag = InvalidInstallationActivity.PLACEHOLDER_FLAG;
                AppHelper.openStorePage(invalidInstallationActivity);
                return;
            case 8:
                ((JoinCustomProgramFragment) target).joinProgram();
                return;
            case 9:
                LeaderboardsFragment leaderboardsFragment = (LeaderboardsFragment) target;
                String str = leaderboardsFragment.fragmentId;
                // Submits a score of 0 under the fragment's fragmentId.
                CRTActivity.submitLeaderboardScore(0, str);
                return;
            case 13:
                RhythmReadingFragment rhythmReadingFragment = (RhythmReadingFragment) target;
                // Reads the stored flag with Boolean.FALSE as the default, inverts it, saves it
                // and applies it to the fragment. Each click alternates the value, so a true
                // stored value becomes false on the next click.
                boolean silentMode = !App.getBoolean("reading_drills_silent_mode", Boolean.FALSE);
                App.putBoolean("reading_drills_silent_mode", silentMode);
                rhythmReadingFragment.applySilentMode(silentMode);
                return;
            case 14:
                SettingsActivity settingsActivity = (SettingsActivity) target;
                int settingsFlag = SettingsActivity.PLACEHOLDER_FLAG;
                settingsActivity.finish();
                return;
            case 15:
                View button = (ImageButton) target;
                // Flips the selected state, so consecutive clicks alternate it.
                button.setSelected(!button.isSelected());
                return;
            default:
                RhythmInputWheel rhythmInputWheel = (RhythmInputWheel) target;
                // The id of the clicked view decides the action; an id that matches none of the
                // checks below does nothing.
                int id = view.getId();
                ArrayList<View> arrayList = rhythmInputWheel.secondaryButtons;
                ArrayList<View> arrayList2 = rhythmInputWheel.tertiaryButtons;
                // Toggles the tertiary panel. The panel counts as open when its first button is
                // VISIBLE (0), and an empty list counts as closed. An open panel collapses back to
                // the main buttons.
                if (id == 709)
                {
                    if (!arrayList2.isEmpty() && arrayList2.get(0).getVisibility() == 0)
                    {
                        rhythmInputWheel.hideTertiaryButtons();
                        rhythmInputWheel.hideSecondaryButtons();
                        rhythmInputWheel.showMainButtons();
                        return;
                    }
                    // When the tertiary panel is closed, the main and secondary buttons are hidden
                    // and every tertiary button is made visible, changing only those not already
                    // VISIBLE.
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
                // Tuplet buttons: each id in this range maps to one Tuplet constant.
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
                        tuplet = null;
                    }
                    // Clicking the tuplet that is already selected clears the selection, and
                    // clicking another one replaces it. For example, with QUARTER_NOTE_TRIPLET
                    // selected, id 656 sets null and id 657 selects QUARTER_NOTE_QUADRUPLET.
                    if (rhythmInputWheel.selectedTuplet == tuplet)
                    {
                        rhythmInputWheel.selectedTuplet = null;
                    }
                    else
                    {
                        rhythmInputWheel.selectedTuplet = tuplet;
                    }
                    // After the choice, an open tertiary panel collapses back to the main buttons;
                    // a closed one is left alone.
                    if (!arrayList2.isEmpty() && arrayList2.get(0).getVisibility() == 0)
                    {
                        rhythmInputWheel.hideTertiaryButtons();
                        rhythmInputWheel.hideSecondaryButtons();
                        rhythmInputWheel.showMainButtons();
                        return;
                    }
                    return;
                }
                // Note-value ids. With a tuplet pending, the clicked note value and the tuplet's
                // first and second numbers form a Tuplet, which is added with false as its second
                // argument. Without one, the plain note value is added.
                if (id >= 556 && id <= 561)
                {
                    if (rhythmInputWheel.selectedTuplet != null)
                    {
                        InputHelper inputHelper = rhythmInputWheel.inputHelper;
                        if (inputHelper != null)
                        {
                            ((RhythmInputHelper) inputHelper).addTuplet(Tuplet.get(RhythmInputWheel.getNoteValue(id).getValue(), rhythmInputWheel.selectedTuplet.getFirstNumber(), rhythmInputWheel.selectedTuplet.getSecondNumber()), false);
                        }
                        // The pending tuplet is cleared even when there is no input helper, so one
                        // selection applies to at most one entry.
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
                // A second set of note-value ids, handled like the range above except that a
                // tuplet is added with true and the secondary panel may close afterwards.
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
                        // A tuplet entry counts as success without checking any result.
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
                            z = true;
                        }
                    }
                    // z stays true only when the entry succeeded (or there was no helper) and the
                    // secondary panel is open. If addNoteValue returns false, the panel is left as
                    // it is. If it returns true while the panel is open, the wheel collapses to
                    // the main buttons.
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
                switch (id)
                {
                    case 705:
                        // Id 705 toggles the secondary panel the same way 709 toggles the tertiary
                        // one, judging whether it is open by its first button.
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
                            // A tie needs a staff and, when a listener exists, enabled input;
                            // otherwise the click is ignored.
                            if (rhythmInputHelper.staff != null)
                            {
                                InputListener inputListener = rhythmInputHelper.listener;
                                if (inputListener == null || inputListener.isInputEnabled())
                                {
                                    // the bar at the cursor (or the one before it) must end with a tie first
                                    int cursorBar = rhythmInputHelper.getFullBarIndex();
                                    // Chooses which bar must end with a tie. Take a staff of 4
                                    // bars: a full bar index of 1 ties the current bar. An index
                                    // of 3 (the last bar) or a negative index ties the bar before
                                    // the cursor, and only when cursorBarIndex is above 0.
                                    if (cursorBar < 0 || cursorBar >= rhythmInputHelper.staff.getBarCount() - 1)
                                    {
                                        if (rhythmInputHelper.cursorBarIndex > 0)
                                        {
                                            Bar previousBar = rhythmInputHelper.staff.getBar(rhythmInputHelper.cursorStaffIndex, rhythmInputHelper.cursorBarIndex - 1);
                                            if (!previousBar.isEndingWithATie())
                                            {
                                                // A tie is added only when the bar does not already
                                                // end with one.
                                                previousBar.add(Tie.TIE);
                                            }
                                        }
                                    }
                                    else
                                    {
                                        Bar currentBar = rhythmInputHelper.staff.getBar(rhythmInputHelper.cursorStaffIndex, rhythmInputHelper.cursorBarIndex);
                                        if (!currentBar.isEndingWithATie())
                                        {
                                            currentBar.add(Tie.TIE);
                                        }
                                    }
                                    // Inserts the tie at the cursor in the cursor's bar and
                                    // commits on success. On failure the listener is notified with
                                    // 9, or with 1 when the full bar index is the last bar.
                                    if (rhythmInputHelper.staff.getBar(rhythmInputHelper.cursorStaffIndex, rhythmInputHelper.cursorBarIndex).addElementAtCursor(rhythmInputHelper.cursor, Tie.TIE))
                                    {
                                        rhythmInputHelper.commitChange();
                                        return;
                                    }
                                    rhythmInputHelper.notifyListener(rhythmInputHelper.getFullBarIndex() != (rhythmInputHelper.staff.getBarCount() - 1) ? 9 : 1, Tie.TIE, false);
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

    /**
     * Makes no checks, so a kind paired with a target of the wrong type fails only when clicked.
     */
    public ActionClickListener(int kind, Object target)
    {
        this.kind = kind;
        this.target = target;
    }
}
