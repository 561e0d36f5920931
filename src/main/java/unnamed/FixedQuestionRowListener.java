/*
 * Click handler for one question row in FixedQuestionsFragment. action selects edit (0), move up
 * (1), move down (2) or delete (any other value). Each action finds the row's index in
 * questionViews and keeps fragment.questions, questionViews and the children of contentLayout in
 * the same order. contentStartIndex is the child index of the first question view, and question
 * numbers are refreshed after every move or delete.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.zalberio.completetrainerapps.fragments.customdrills.FixedQuestionsFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FixedQuestionRowListener implements View.OnClickListener {
    public final int action;
    public final FixedQuestionsFragment fragment;
    public final ViewGroup group;

    public FixedQuestionRowListener(FixedQuestionsFragment fragment, ViewGroup group, int i) {
        this.action = i;
        this.fragment = fragment;
        this.group = group;
    }

    @Override
    public final void onClick(View view) {
        int actionType = this.action;
        ViewGroup viewGroup = this.group;
        FixedQuestionsFragment fixedQuestionsFragment = this.fragment;
        switch (actionType) {
            case 0:
                // Opens the editor for this row's question with its index, then hides the edit
                // overlay.
                int indexOfView = fixedQuestionsFragment.questionViews.indexOf(viewGroup);
                fixedQuestionsFragment.editQuestion((List) fixedQuestionsFragment.questions.get(indexOfView), indexOfView, null, null);
                fixedQuestionsFragment.hideEditionOverlay();
                return;
            case 1:
                int indexOfView2 = fixedQuestionsFragment.questionViews.indexOf(viewGroup);
                // Needs a row above; for example, row 3 swaps with row 2 in both lists.
                if (indexOfView2 > 0 && indexOfView2 <= fixedQuestionsFragment.questions.size() - 1) {
                    ArrayList arrayList = fixedQuestionsFragment.questions;
                    int selectedIndex = indexOfView2 - 1;
                    Collections.swap(arrayList, selectedIndex, indexOfView2);
                    Collections.swap(fixedQuestionsFragment.questionViews, selectedIndex, indexOfView2);
                    // Started before the children change so the reorder animates.
                    TransitionHelper.beginDelayedTransition(fixedQuestionsFragment.contentLayout, null);
                    // Example: with contentStartIndex 2 and the row at index 3, this removes child
                    // 4 (the upper neighbor) and re-adds it, now questionViews.get(3), at child 5,
                    // directly below the moved row.
                    fixedQuestionsFragment.contentLayout.removeViewAt(fixedQuestionsFragment.contentStartIndex + indexOfView2 - 1);
                    fixedQuestionsFragment.contentLayout.addView((View) fixedQuestionsFragment.questionViews.get(indexOfView2), fixedQuestionsFragment.contentStartIndex + indexOfView2);
                    fixedQuestionsFragment.updateQuestionNumbers();
                }
                return;
            case 2:
                int indexOfView3 = fixedQuestionsFragment.questionViews.indexOf(viewGroup);
                // Needs a row below, so the last row never moves down.
                if (indexOfView3 >= 0 && indexOfView3 < fixedQuestionsFragment.questions.size() - 1) {
                    ArrayList arrayList2 = fixedQuestionsFragment.questions;
                    int selectedIndex2 = indexOfView3 + 1;
                    Collections.swap(arrayList2, indexOfView3, selectedIndex2);
                    Collections.swap(fixedQuestionsFragment.questionViews, indexOfView3, selectedIndex2);
                    TransitionHelper.beginDelayedTransition(fixedQuestionsFragment.contentLayout, null);
                    // Example: with contentStartIndex 2 and the row at index 1, this removes the
                    // row at child 3; the lower neighbor shifts into child 3 and the row, now
                    // questionViews.get(2), is re-added at child 4.
                    fixedQuestionsFragment.contentLayout.removeViewAt(fixedQuestionsFragment.contentStartIndex + indexOfView3);
                    fixedQuestionsFragment.contentLayout.addView((View) fixedQuestionsFragment.questionViews.get(selectedIndex2), fixedQuestionsFragment.contentStartIndex + indexOfView3 + 1);
                    fixedQuestionsFragment.updateQuestionNumbers();
                }
                return;
            default:
                int indexOfView4 = fixedQuestionsFragment.questionViews.indexOf(viewGroup);
                if (indexOfView4 >= 0 && indexOfView4 <= fixedQuestionsFragment.questions.size() - 1) {
                    // The question and its view are removed from both lists before the height is
                    // recomputed for the remaining questions.
                    fixedQuestionsFragment.questions.remove(indexOfView4);
                    fixedQuestionsFragment.questionViews.remove(viewGroup);
                    int computeQuestionHeight = fixedQuestionsFragment.computeQuestionHeight();
                    // If the height changed, the renderer and all views are resized and
                    // DispatchTask 23 is posted to contentLayout with the row instead of removing
                    // it here; otherwise the row is removed now with an animated transition.
                    if (computeQuestionHeight != fixedQuestionsFragment.staffHeight) {
                        fixedQuestionsFragment.staffHeight = computeQuestionHeight;
                        fixedQuestionsFragment.questionRenderer.onSizeChanged(fixedQuestionsFragment.staffWidth, computeQuestionHeight);
                        fixedQuestionsFragment.resizeQuestionViews();
                        fixedQuestionsFragment.contentLayout.post(new DispatchTask(23, fixedQuestionsFragment, viewGroup));
                    } else {
                        TransitionHelper.beginDelayedTransition(fixedQuestionsFragment.contentLayout, null);
                        fixedQuestionsFragment.contentLayout.removeView(viewGroup);
                    }
                    fixedQuestionsFragment.updateQuestionNumbers();
                }
                return;
        }
    }
}
