/*
 * Click listener for a fixed-questions custom drill editor; each instance dispatches on its action
 * code to the FixedQuestionsFragment it holds. Action 0 starts a new question and action 1 deletes
 * before the overlay cursor. Any other code commits the staff being edited. Committing trims
 * trailing empty bars and validates the bars. It then either inserts a new question view or
 * re-renders the edited one, resizing all staff views first when the computed question height
 * changes. The fragment's questions list, question views and staffHeight are shared state that
 * these steps keep in step.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalberio.completerhythmtrainer.CRTActivity;
import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.drill.DrillTimeSignature;
import com.zalberio.completetrainerapps.fragments.customdrills.FixedQuestionsFragment;
import com.zalberio.completetrainerapps.widget.StaffView;
import com.zalberio.musictheory.Bar;

import java.util.Iterator;
import java.util.List;

public final class FixedQuestionsClickHandler implements View.OnClickListener {
    public final int action;
    public final FixedQuestionsFragment fragment;

    public FixedQuestionsClickHandler(FixedQuestionsFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        final FixedQuestionsFragment fragment = this.fragment;
        switch (this.action) {
            case 0:
                // New questions are capped at 32; at 32 or more, only a warning with that limit
                // formatted into the text is shown.
                if (fragment.questions.size() < 32) {
                    // With a single time signature there is nothing to choose, so the editor opens
                    // on it directly; otherwise a single-choice dialog over timeSignatureNames
                    // hands the choice to its listener.
                    if (fragment.timeSignatures.size() == 1) {
                        fragment.editQuestion(null, -1, ((DrillTimeSignature) fragment.timeSignatures.get(0)).timeSignature, null);
                        fragment.hideEditionOverlay();
                        return;
                    }
                    AlertDialogBuilder builder = new AlertDialogBuilder(fragment.activity);
                    builder.setTitle(R.string.custom_drill_select_time_signature_dialog);
                    builder.setItems(fragment.timeSignatureNames);
                    builder.setSingleChoiceListener(-1, new EmptyQuestionDialogClickListener(fragment, 1));
                    builder.show();
                    return;
                } else {
                    final CRTActivity activity = fragment.activity;
                    final String format = String.format(fragment.requireContext().getString(R.string.custom_drill_max_fixed_questions), Integer.valueOf(32));
                    UiDialogs.showWarning(activity, activity.getResources().getString(R.string.custom_drill_warning_title), format);
                    return;
                }
            case 1:
                fragment.editionOverlay.deleteBeforeCursor();
                return;
            default:
                if (!fragment.isEditionOverlayVisible()) {
                    return;
                }
                List<Bar> list = fragment.staffModel.bars;
                // Drop trailing empty bars (in pairs for drill types 23 and 24)
                if (list.size() > 1) {
                    // Each pass removes from the end until a non-empty bar is found. Example: four
                    // bars, the last two blank, and getBarCount returning four. maxRemovals is 3;
                    // passes one and two remove bars four and three, and pass three finds bar two
                    // non-empty and stops.
                    int maxRemovals = fragment.staffModel.getBarCount() - 1;
                    for (int removal = 1; removal <= maxRemovals; removal++) {
                        int drillType = fragment.customDrill.type;
                        // For drill types 23 and 24 bars go in pairs: both of the last two must be
                        // blank or empty, and then both are removed together.
                        if (drillType == 23 || drillType == 24) {
                            Bar lastBar = (Bar) ListUtils.getFromEnd(list, 1);
                            Bar previousBar = (Bar) ListUtils.getFromEnd(list, 2);
                            if (!lastBar.isOnlyBlanksOrEmpty() || !previousBar.isOnlyBlanksOrEmpty()) {
                                break;
                            }
                            list.remove(list.size() - 1);
                            list.remove(list.size() - 1);
                        } else {
                            if (!((Bar) ListUtils.getFromEnd(list, 1)).isOnlyBlanksOrEmpty()) {
                                break;
                            }
                            list.remove(list.size() - 1);
                        }
                    }
                }
                // Any bar with typed note values of kind 3 blocks the commit with the
                // incomplete-bar message.
                for (Bar bar : list) {
                    if (bar.getNumberOfTypedNoteValues(3) > 0) {
                        UiDialogs.showMessage(fragment.activity, R.string.custom_drill_incomplete_bar);
                        return;
                    }
                }
                int noteCount = 0;
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    Bar bar = (Bar) it.next();
                    noteCount += bar.getNumberOfNonSilentNoteValues();
                }
                // A staff whose bars hold no non-silent note values, such as one made only of
                // rests, is refused.
                if (noteCount == 0) {
                    final CRTActivity activity = fragment.activity;
                    UiDialogs.showWarning(activity, activity.getResources().getString(R.string.custom_drill_warning_title), "Please make sure that your staff does not contain only rests.");
                    return;
                }
                final boolean isNew = fragment.editedQuestion == null;
                if (!isNew) {
                    // The edited list is cleared and refilled rather than replaced, so the same
                    // object already held in questions carries the new bars.
                    fragment.editedQuestion.clear();
                    fragment.editedQuestion.addAll(list);
                }
                if (isNew) {
                    fragment.questions.add(list);
                    int computeQuestionHeight = fragment.computeQuestionHeight();
                    // staffHeight and the renderer size are updated before resizeQuestionViews so
                    // it works with the new height. The posted DispatchTask runs later from
                    // contentLayout's message queue.
                    if (computeQuestionHeight != fragment.staffHeight) {
                        fragment.staffHeight = computeQuestionHeight;
                        fragment.questionRenderer.onSizeChanged(fragment.staffWidth, computeQuestionHeight);
                        // The question is added again once the staffs have been resized
                        fragment.questions.remove(fragment.questions.size() - 1);
                        fragment.resizeQuestionViews();
                        fragment.contentLayout.post(new DispatchTask(22, fragment, list));
                    } else {
                        TransitionHelper.beginDelayedTransition(fragment.contentLayout, null);
                        final LinearLayout contentLayout = fragment.contentLayout;
                        final ViewGroup createQuestionView = fragment.createQuestionView(list, contentLayout, false);
                        // The new view goes past the contentStartIndex leading children and the
                        // earlier questions. With contentStartIndex 2 and three questions, n is 5
                        // and the view is inserted at index 4.
                        final int n = fragment.questions.size() + fragment.contentStartIndex;
                        contentLayout.addView(createQuestionView, n - 1);
                        fragment.updateQuestionNumbers();
                    }
                } else {
                    final List editedQuestion = fragment.editedQuestion;
                    final int editedIndex = fragment.editedQuestionIndex;
                    int computeQuestionHeight = fragment.computeQuestionHeight();
                    // A height change makes resizeQuestionViews redraw every staff, including the
                    // edited one. Otherwise only the edited question's staff view is rebuilt from
                    // its bars and re-rendered.
                    if (computeQuestionHeight != fragment.staffHeight) {
                        fragment.staffHeight = computeQuestionHeight;
                        fragment.questionRenderer.onSizeChanged(fragment.staffWidth, computeQuestionHeight);
                        fragment.resizeQuestionViews();
                    } else {
                        StaffView staffView = (StaffView) ((ViewGroup) fragment.questionViews.get(editedIndex)).findViewById(R.id.staff_view);
                        fragment.questionRenderer.renderToView(fragment.buildStaffModel(editedQuestion, false), staffView);
                    }
                }
                // 8 is View.GONE, which hides the editing layout before the title is refreshed.
                fragment.editionLayout.setVisibility(8);
                fragment.updateTitle();
                return;
        }
    }
}
