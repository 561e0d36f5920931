/*
 * Builds four level cards, each with a level number, a description from a string array, an image,
 * a completion bar with a percentage, and a "perfect" badge. populateCards puts the cards in a
 * single column, or splits them two and two across left and right columns. updateCard fills in
 * each card's progress from DrillId. onNotification reruns updateCard for every card on pages 0
 * and 3 while the fragment is added and visible. Card clicks go to NavigationClickListener, so
 * this fragment's onClick does nothing.
 */
package com.zalberio.completetrainerapps.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalberio.completerhythmtrainer.R;

import unnamed.AppHelper;
import unnamed.DrillId;
import unnamed.ImageLoader;
import unnamed.NavigationClickListener;

public class LevelsFragment extends FlexibleSpaceFragment {

    /**
     * cardColumn is the column currently receiving cards. leftColumn and rightColumn stay null in
     * the single-column layout, and onNotification relies on that to tell the two layouts apart.
     */
    public LinearLayout cardColumn;
    public LinearLayout leftColumn, rightColumn;

    /**
     * The header shows the name of the home card that opens this screen.
     */
    @Override
    public final String getTitle() {
        return getString(R.string.classic_mode_title);
    }

    @Override
    public final String getFragmentName() {
        return "completerhythmtrainer";
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflateLayout(
                R.layout.fragment_base_flexiblespace,
                R.layout.fragment_flexible_cards,
                container);

        setUpHeader();

        refresh(0);

        return rootView;
    }

    @Override
    public final void populateCards() {
        View findViewsByLeftOrRight = rootView.findViewById(R.id.list_of_cards);
        if (findViewsByLeftOrRight != null) {
            // Single column layout
            cardColumn = (LinearLayout) findViewsByLeftOrRight;
        } else {
            // Two column layout
            leftColumn = (LinearLayout) rootView.findViewById(R.id.list_of_cards_left);
            rightColumn = (LinearLayout) rootView.findViewById(R.id.list_of_cards_right);
            cardColumn = leftColumn;
        }

        // Add the cards
        String textTemplate = getResources().getString(R.string.level_number);
        String[] levelText = getResources().getStringArray(R.array.levels);

        for (int i = 0; i < 4; i++) {

            // With four cards, indices 0 and 1 go left and indices 2 and 3 go right.
            if (rightColumn != null && i == 2) {
                // Two column layout: from the third card on, use the right column
                cardColumn = rightColumn;
            }

            int n = i + 1;
            String number = String.format(textTemplate, n);
            // If the levels array has fewer than i + 1 entries, the card gets empty text instead
            // of an out-of-range read.
            String text = "";
            if (levelText.length > i) {
                text = levelText[i];
            }
            // The card image is resolved by name, level1 through level4.
            int cardImgId = AppHelper.getResourceId("level" + n, "drawable");

            // Add a card for this chapter
            NavigationClickListener listener = new NavigationClickListener(this, i, 5);
            // Inflating without attaching lets the card take layout params from the column; it is
            // added only after its views are filled.
            View card = layoutInflater.inflate(R.layout.card_level, cardColumn, false);

            ((TextView) card.findViewById(R.id.card_title)).setText(number);
            ((TextView) card.findViewById(R.id.card_text)).setText(text);
            ((ImageView) card.findViewById(R.id.card_image)).setImageResource(cardImgId);

            card.setOnClickListener(listener);

            updateCard(card, n);

            cardColumn.addView(card);
        }

        // level1 is always preloaded. The chapter is the last drill id divided by 10000, so id
        // 30512 gives 3 and preloads "level3". Chapter 1 is skipped because it is already loaded,
        // and ids of zero or below skip the second preload.
        ImageLoader.preloadImage(activity, "level1");
        int lastCompletedDrillId = DrillId.getLastDrill();
        if (lastCompletedDrillId > 0) {
            int chapterToPreload = (lastCompletedDrillId / 10000);
            if (chapterToPreload > 1) {
                ImageLoader.preloadImage(activity, "level" + chapterToPreload);
            }
        }
    }

    @Override
    public final void onNotification(int selectedPage) {
        if ((selectedPage == 0 || selectedPage == 3) && isAdded() && isVisible()) {
            // Update the completion% on all the cards.
            if (leftColumn == null) {
                // Single column layout
                for (int i = 0; i < cardColumn.getChildCount(); i++) {
                    updateCard(cardColumn.getChildAt(i), (i + 1));
                }
            } else {
                // Two column layout
                int cardNum = 0;
                // Counting left children and then right children reproduces the numbering
                // populateCards used: cards 1 and 2 on the left, 3 and 4 on the right.
                for (int i = 0; i < leftColumn.getChildCount(); i++) {
                    cardNum++;
                    updateCard(leftColumn.getChildAt(i), cardNum);
                }
                for (int i = 0; i < rightColumn.getChildCount(); i++) {
                    cardNum++;
                    updateCard(rightColumn.getChildAt(i), cardNum);
                }
            }
        }
    }

    /**
     * chapterColor is used for both the completion bar and the perfect badge.
     */
    public final void updateCard(View card, int intCardNum) {

        int chapterColor = AppHelper.getSecondaryLevelColor(intCardNum, activity);

        ImageView completionBar0 = (ImageView) card.findViewById(R.id.card_completion_bar_0);
        int completionBar0Width = completionBar0.getLayoutParams().width;
        int completionPercent = DrillId.getChapterCompletionPercent(intCardNum);
        ImageView completionBar = (ImageView) card.findViewById(R.id.card_completion_bar_1);
        completionBar.setBackgroundColor(chapterColor);
        ViewGroup.LayoutParams layoutParams = completionBar.getLayoutParams();
        // The filled bar is a share of the background bar's width; for example, 200 px at 45%
        // gives 90 px, with integer division dropping any fraction.
        layoutParams.width = (completionBar0Width * completionPercent) / 100;
        completionBar.setLayoutParams(layoutParams);

        ((TextView) card.findViewById(R.id.card_completion_text)).setText(completionPercent + "%");

        FrameLayout locked = (FrameLayout)card.findViewById(R.id.card_locked);
        ImageView lock = (ImageView)card.findViewById(R.id.card_lock);
        // The lock overlay is always cleared and the lock icon hidden, so every card appears
        // unlocked.
        locked.setForeground(null);
        lock.setVisibility(View.GONE);

        TextView perfect = (TextView) card.findViewById(R.id.card_perfect);
        // The badge shows only when the five-star percentage is exactly 100. SRC_IN keeps the
        // badge drawable's shape but paints it in the chapter color.
        boolean isPerfect = (DrillId.getChapterFiveStarPercent(intCardNum) == 100);
        if (isPerfect) {
            perfect.getBackground().setColorFilter(chapterColor,
                    PorterDuff.Mode.SRC_IN);
        }
        perfect.setVisibility(isPerfect ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onClick(View view) {
        // All onClick events are handled by the parent card.
    }
}
