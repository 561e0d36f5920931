/*
 * Handles clicks in the custom drill rhythm element editor, working on a RhythmElementsFragment's
 * lists, layout and editing state. Saving walks the staff's first bar, trims and checks its items,
 * rejects duplicates and partial tuplets, and then either appends a new element with its view or
 * redraws the edited element's staff. The fragment's rhythmElements, rhythmElementViews and
 * contentLayout must stay in step by position, because removal and lookup use one index for all of
 * them.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;

import com.zalberio.completerhythmtrainer.CRTActivity;
import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.drill.DrillRhythmElement;
import com.zalberio.completetrainerapps.fragments.customdrills.RhythmElementsFragment;
import com.zalberio.completetrainerapps.widget.StaffView;
import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.Cursor;
import com.zalberio.musictheory.MusicItem;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.RhythmElement;
import com.zalberio.musictheory.Tuplet;

import java.util.ArrayList;

/**
 * A single listener class serves three buttons, chosen by index. Index 0 starts a new element and
 * 1 removes the last staff item; any other index validates and saves the element being edited.
 * <p>
 * Built with an element, it serves the element's block instead: index 0 deletes the element, 1
 * opens it for editing, and any other index toggles its mandatory switch.
 */
public final class RhythmElementClickListener implements View.OnClickListener {
    /**
     * Selects the action; its meaning differs depending on whether an element was given.
     */
    public final int index;
    public final RhythmElementsFragment fragment;
    /**
     * Null for the editor buttons; when set, onClick routes every click to onElementClick.
     */
    public final DrillRhythmElement element;

    public RhythmElementClickListener(RhythmElementsFragment fragment, int n) {
        this.index = n;
        this.fragment = fragment;
        this.element = null;
    }

    public RhythmElementClickListener(RhythmElementsFragment fragment, DrillRhythmElement element, int n) {
        this.index = n;
        this.fragment = fragment;
        this.element = element;
    }

    /**
     * The element's block: the list, the view list and the layout are kept aligned.
     */
    private void onElementClick() {
        // The element's position in the fragment's list, or -1 once it has been removed; the same
        // position indexes rhythmElementViews.
        int position = fragment.rhythmElements.indexOf(element);
        switch (index) {
            case 0:
                // Deletion is skipped when the element is gone or has no matching view, so a
                // second click does nothing.
                if (position >= 0 && position < fragment.rhythmElementViews.size()) {
                    // The view is captured before the lists shrink, because each removal shifts
                    // the later positions.
                    View viewToRemove = fragment.rhythmElementViews.get(position);
                    fragment.rhythmElements.remove(position);
                    fragment.rhythmElementViews.remove(position);
                    fragment.contentLayout.removeView(viewToRemove);
                }
                return;
            case 1:
                fragment.editedRhythmElement = element;
                // The staff is rebuilt from the fragment's time signature and this element before
                // edition mode starts.
                fragment.staff = RhythmElementsFragment.buildStaff(fragment.timeSignature, element);
                fragment.enterEditionMode();
                return;
            default:
                // An element that has already left the list has no switch to toggle, so the click
                // is skipped.
                if (position >= 0) {
                    ((SwitchCompat) fragment.rhythmElementViews.get(position).findViewById(R.id.mandatory)).toggle();
                }
        }
    }

    @Override
    public final void onClick(View view) {
        if (element != null) {
            onElementClick();
            return;
        }
        int n = this.index;
        RhythmElementsFragment fragment = this.fragment;
        switch (n) {
            case 0:
                // At 64 elements, a warning dialog with the limit formatted into its message is
                // shown instead of the editor.
                if (fragment.rhythmElements.size() >= 64) {
                    CRTActivity activity = fragment.activity;
                    String message = String.format(fragment.requireContext().getString(R.string.custom_drill_max_rhythm_elements),
                            Integer.valueOf(64));
                    UiDialogs.showDialog(activity, activity.getResources().getString(R.string.custom_drill_warning_title), message);
                } else {
                    // Clearing editedRhythmElement makes the later save treat the result as a new
                    // element.
                    fragment.editedRhythmElement = null;
                    fragment.staff = RhythmElementsFragment.buildStaff(fragment.timeSignature, null);
                    fragment.enterEditionMode();
                }
                return;
            case 1:
                fragment.rhythmInputHelper.deleteBeforeCursor();
                return;
            default:
                // Saving acts only while the editing overlay is visible; otherwise the click is
                // ignored.
                if (fragment.isEditionOverlayVisible()) {
                    // The trimming and checks work on a copied list, so they do not touch the
                    // bar's own list.
                    ArrayList items = new ArrayList<>(((Bar) fragment.staff.getBars().get(0)).getElements());
                    // Drop trailing blank notes
                    while (!items.isEmpty()) {
                        // For the items quarter, blank, blank only the quarter remains; a blank
                        // that comes before a real note stays and fails the next check.
                        MusicItem last = (MusicItem) ListUtils.getFromEnd(items, 1);
                        if (last instanceof NoteValue && ((NoteValue) last).isBlank()) {
                            items.remove(items.size() - 1);
                        } else {
                            break;
                        }
                    }
                    if (items.isEmpty()) {
                        UiDialogs.showMessage(fragment.activity, R.string.custom_drill_empty_rhythm_element);
                        return;
                    }
                    int size = items.size();
                    // Any blank left at this point sits in the middle and rejects the element.
                    for (int i = 0; i < size; i++) {
                        MusicItem item = (MusicItem) items.get(i);
                        if (item instanceof NoteValue && ((NoteValue) item).isBlank()) {
                            UiDialogs.showMessage(fragment.activity, R.string.custom_drill_invalid_rhythm_element);
                            return;
                        }
                    }
                    // The tuplet check is skipped for a single item and for items that contain no
                    // Tuplet.
                    if (items.size() > 1) {
                        boolean hasTuplet = false;
                        int itemCount = items.size();
                        for (int i = 0; i < itemCount; i++) {
                            if ((MusicItem) items.get(i) instanceof Tuplet) {
                                hasTuplet = true;
                                break;
                            }
                        }
                        if (hasTuplet) {
                            // Replaying the items through a Cursor shows whether the last tuplet
                            // was left open; a tuplet still active with a positive remaining
                            // fraction rejects the element.
                            Cursor cursor = new Cursor(fragment.timeSignature);
                            int count = items.size();
                            for (int i = 0; i < count; i++) {
                                cursor.moveForward((MusicItem) items.get(i));
                            }
                            if (cursor.tuplet != null && cursor.tupletRemainingFraction.getNumerator() > 0) {
                                UiDialogs.showMessage(fragment.activity, R.string.custom_drill_partial_tuplet_in_rhythm_element);
                                return;
                            }
                        }
                    }
                    // A fresh RhythmElement built from the items is compared with every stored
                    // element except the one being edited, so an unchanged element can be saved
                    // again while copies of other elements are rejected.
                    RhythmElement element = new RhythmElement();
                    int count = items.size();
                    for (int i = 0; i < count; i++) {
                        element.add((MusicItem) items.get(i));
                    }
                    ArrayList elements = fragment.rhythmElements;
                    int elementCount = elements.size();
                    for (int i = 0; i < elementCount; i++) {
                        DrillRhythmElement existing = (DrillRhythmElement) elements.get(i);
                        if (existing != fragment.editedRhythmElement && existing.rhythmElement.equals(element)) {
                            UiDialogs.showMessage(fragment.activity, R.string.custom_drill_existing_rhythm_element);
                            return;
                        }
                    }
                    boolean isNew;
                    if (fragment.editedRhythmElement == null) {
                        // A new element starts from fixed constructor arguments and an empty
                        // RhythmElement, which is filled below.
                        fragment.editedRhythmElement = new DrillRhythmElement(new RhythmElement(), 1, false, 0);
                        isNew = true;
                    } else {
                        isNew = false;
                    }
                    // The edited element's items are replaced in place, so the list and its view
                    // keep holding the same object.
                    fragment.editedRhythmElement.rhythmElement.clearElements();
                    int newCount = items.size();
                    for (int i = 0; i < newCount; i++) {
                        MusicItem item = (MusicItem) items.get(i);
                        fragment.editedRhythmElement.rhythmElement.add(item);
                    }
                    DrillRhythmElement edited = fragment.editedRhythmElement;
                    if (isNew) {
                        fragment.rhythmElements.add(edited);
                        TransitionHelper.beginDelayedTransition(fragment.contentLayout, null);
                        LinearLayout layout = fragment.contentLayout;
                        ViewGroup elementView = fragment.createRhythmElementView(fragment.timeSignature, edited, layout, false);
                        int offset = fragment.contentStartIndex;
                        // The new view goes after the existing element views, offset by
                        // contentStartIndex: with an offset of 2 and now 3 elements, it is
                        // inserted at 4.
                        layout.addView(elementView, fragment.rhythmElements.size() + offset - 1);
                    } else {
                        // An existing element's view is found by its position in the list, and
                        // only its staff is redrawn.
                        StaffView staffView = (StaffView) ((ViewGroup) fragment.rhythmElementViews.get(fragment.rhythmElements.indexOf(edited)))
                                .findViewById(R.id.staff_view);
                        fragment.staffRenderer.renderToView(RhythmElementsFragment.buildStaff(fragment.timeSignature, edited), staffView);
                    }
                    // The overlay closes once the element is saved.
                    fragment.editedRhythmElement = null;
                    // Hiding mainContentLayout and refreshing the title complete the save.
                    fragment.mainContentLayout.setVisibility(View.GONE);
                    fragment.updateTitle();
                    return;
                }
                return;
        }
    }
}
