/*
 * Shows one card per chapter of a level, with the chapter number, title, completion bar and
 * percentage, and a badge when the chapter's five-star percentage is 100. The level comes from the
 * "level" argument, defaulting to 1, and selects the titles array, chapter count, colors and
 * progress figures. populateCards inflates the cards once, in one column or split across two.
 * bindChapterCard fills in the progress, and onNotification reruns it on every card, with
 * positions that continue from the left column into the right.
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

import unnamed.NavigationClickListener;
import unnamed.DrillId;
import unnamed.AppHelper;
import unnamed.NumberFormatter;

public class ChaptersFragment extends FlexibleSpaceFragment {
    public int level;
    public LinearLayout cardContainer;
    public LinearLayout leftCardList;
    public LinearLayout rightCardList;
    public int levelColor;

    @Override
    public final void populateCards() {

        View listOfCards = rootView.findViewById(R.id.list_of_cards);

        // Are we displaying a 2-column layout?
        if (listOfCards != null) {
            // no
            cardContainer = (LinearLayout) listOfCards;
        } else {
            // yes
            leftCardList = rootView.findViewById(R.id.list_of_cards_left);
            rightCardList = rootView.findViewById(R.id.list_of_cards_right);
            cardContainer = leftCardList;
        }

        // The array name is built from the level, e.g. "l2_chapters" for level 2; if no such array
        // exists, titles is null and every card gets an empty title.
        int titlesId = AppHelper.getResourceId("l"+level+"_chapters", "array");

        String chapterNumberFormat = getResources().getString(R.string.chapter_number);
        String[] titles = (titlesId!=0) ? getResources().getStringArray(titlesId) : null;
        int numOfDrills = DrillId.getLevelCount(level);

        // In two columns the split comes at (numOfDrills+1)/2: with 7 chapters that is 4, so
        // chapters 1 to 4 go left and 5 to 7 right, and an odd count puts the extra card on the
        // left.
        for (int i = 0; i < numOfDrills; i++) {

            // Are we displaying a 2-column layout?
            if (rightCardList != null
                    // if we've passed the middle of the list
                    && i == (numOfDrills+1)/2) {
                // switch to right column
                cardContainer = rightCardList;
            }

            String chapterNumber = String.format(
                chapterNumberFormat, String.valueOf(i+1)
            );

            String title = (titles!=null && titles.length-1>=i)
                ? titles[i] : "";

            // The listener receives the 0-based index i, while bindChapterCard below takes the
            // 1-based position i + 1.
            NavigationClickListener clickListener =
                new NavigationClickListener(this, i, 0);

            ViewGroup parent = cardContainer;
            View cardView = layoutInflater.inflate(
                R.layout.card_chapter, parent, false
            );

            TextView chapterNumberTextView = cardView.findViewById(R.id.card_chapter_number);
            chapterNumberTextView.setText(chapterNumber+"\u00a0");
            TextView titleTextView = cardView.findViewById(R.id.card_title);
            titleTextView.setText(title);

            cardView.setOnClickListener(clickListener);

            bindChapterCard(cardView, i + 1);

            parent.addView(cardView);
        }
    }

    @Override
    public final void onNotification(int what) {
        // Only codes 0 and 3 rebind the cards, and only once the views exist.
        if (what == 0 || what == 3) {
            if (isAdded()
                    && viewsCreated) {

                if (leftCardList == null) {
                    for (int i = 0; i < cardContainer.getChildCount(); i++) {
                        View cardView = cardContainer.getChildAt(i);
                        bindChapterCard(cardView, i + 1);
                    }

                } else {
                    for (int i = 0, ii = 0, l = leftCardList.getChildCount(); i < l; i++) {
                        View cardView = leftCardList.getChildAt(i);
                        bindChapterCard(cardView, ii + 1);
                        ii++;
                    }

                    // Right-column positions continue from the left column's child count, matching
                    // the split in populateCards.
                    for (int i = 0, ii = leftCardList.getChildCount(), l = rightCardList.getChildCount(); i < l; i++) {
                        View cardView = rightCardList.getChildAt(i);
                        bindChapterCard(cardView, ii + 1);
                        ii++;
                    }
                }
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        if (getArguments()!=null) {
            level = getArguments().getInt("level", 1);
        } else {
            level = 1;
        }

        rootView = inflateLayout(
            R.layout.fragment_base_flexiblespace,
                R.layout.fragment_flexible_cards,
            container,
            AppHelper.getActionBarLevelColor(level, activity)
        );

        // levelColor tints each completion bar and perfect badge, so it has to be set before any
        // card is bound.
        levelColor = AppHelper.getSecondaryLevelColor(level, activity);

        initLayout();

        refresh(0);

        return rootView;
    }

    public final void bindChapterCard(View cardView, int position) {

        // The fill bar is scaled from the background bar's layout width with integer math, e.g.
        // 200 px at 45% gives 200*45/100 = 90 px.
        int completionBarWidth = ((ImageView)cardView.findViewById(R.id.card_completion_bar_0)).getLayoutParams().width;

        int completionPercent = DrillId.getCompletionPercent(
                    level, position
        );

        ImageView completionBar = cardView.findViewById(R.id.card_completion_bar_1);
        completionBar.setBackgroundColor(levelColor);
        ViewGroup.LayoutParams layoutParams = completionBar.getLayoutParams();
        layoutParams.width = (completionBarWidth*completionPercent)/100;
        completionBar.setLayoutParams(layoutParams);

        TextView completionTextTextView = cardView.findViewById(R.id.card_completion_text);
        completionTextTextView.setText(completionPercent+"%");

        FrameLayout cardSelector = cardView.findViewById(R.id.card_selector);
        ImageView cardLock = cardView.findViewById(R.id.card_lock);

        // Chapter cards are never shown locked; the overlay and lock are cleared on every bind.
        cardSelector.setForeground(null);
        cardLock.setVisibility(View.GONE);

        TextView perfectText = cardView.findViewById(R.id.card_perfect);

        boolean isChapterStarPerfect = DrillId.getFiveStarPercent(
            level, position
        )==100;

        // The badge background is tinted with the level color only when the badge is shown.
        if(isChapterStarPerfect) {
            perfectText.getBackground().setColorFilter(levelColor, PorterDuff.Mode.SRC_IN);
        }

        perfectText.setVisibility(
            isChapterStarPerfect
                ? View.VISIBLE
                : View.GONE
        );
    }

    @Override
    public final void onClick(View v) {

    }

    @Override
    public final String getFragmentName() {

        // This reads the argument with the same default of 1 instead of the level field, so the
        // result does not depend on onCreateView having run.
        int level = 1;

        if (getArguments()!=null) {
            level = getArguments().getInt("level", 1);
        }

        return NumberFormatter.format(level, "level");
    }

    @Override
    public final String getTitle() {
        // Unlike getFragmentName, this uses the level field set in onCreateView.
        return String.format(
            getResources().getString(R.string.level_number), level
        );
    }
}
