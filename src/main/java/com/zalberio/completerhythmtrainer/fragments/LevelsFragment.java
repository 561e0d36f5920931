/*
 * Lists the training levels as cards, one per entry in DrillCatalog.levels. Each card has a title,
 * description, image, completion bar and "perfect" badge, and opens ChaptersFragment for its level
 * when tapped. The layout may offer one list or left and right columns. populateCards fills the
 * columns and refreshCardProgress walks them in the same order, so a card's position maps back to
 * its 1-based level number. updateCardProgress recomputes progress from DrillCatalog both when a
 * card is created and on refresh.
 */
package com.zalberio.completerhythmtrainer.fragments;

import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalberio.completerhythmtrainer.AppUtils;
import com.zalberio.completerhythmtrainer.DrillCatalog;
import com.zalberio.completerhythmtrainer.ImageLoader;
import com.zalberio.completerhythmtrainer.R;

public class LevelsFragment extends FlexibleSpaceFragment {

	public static final int DEFAULT_CHAPTER = 0;

    public LinearLayout cardsContainer, leftCards, rightCards;

    @Override
    public View onCreateView(
			LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState
    ) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = createFlexibleView(R.layout.fragment_base_flexiblespace, R.layout.fragment_flexible_cards, container);
        setupFlexibleSpace("completerhythmtrainer");

        initCards(0);

        return rootView;
    }

    @Override
	public void onNavigateUp(){
        super.onNavigateUp();

        activity.showFragment(MainFragment.class, null, null);
	}

    @Override
    public void populateCards() {
        // A single-column layout exposes list_of_cards; otherwise filling starts in the left
        // column.
        View listOfCards = rootView.findViewById(R.id.list_of_cards);
        if (listOfCards != null) {
            cardsContainer = (LinearLayout) listOfCards;
        } else {
            leftCards = (LinearLayout) rootView.findViewById(R.id.list_of_cards_left);
            rightCards = (LinearLayout) rootView.findViewById(R.id.list_of_cards_right);
            cardsContainer = leftCards;
        }

        String levelNumberFormat = getResources().getString(R.string.level_number);
        String[] levelDescriptions = getResources().getStringArray(R.array.levels);
        int levelsCount = DrillCatalog.levels.length;
        for (int i = 0; i < levelsCount; i++) {
            // Switches columns at (levelsCount + 1) / 2. With 7 levels the index is 4, so cards 0
            // to 3 go left and 4 to 6 go right; the left column takes the extra card when the
            // count is odd.
            if (rightCards != null && i == (levelsCount + 1) / 2) {
                cardsContainer = rightCards;
            }

            String title = String.format(levelNumberFormat, i + 1);

            String description = "";
            // A level without a description entry gets an empty string.
            if (levelDescriptions.length > i) {
                description = levelDescriptions[i];
            }

            // Drawables are found by name ("level1", "level2", ...), and getIdentifier returns 0
            // when none exists.
            int imageResId = getResources().getIdentifier(
                    "level" + (i + 1), "drawable", activity.getApplicationContext().getPackageName()
            );

            final int cardIndex = i;
            View.OnClickListener onCardClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle arguments = new Bundle();
                    // The "level" argument is 1-based.
                    arguments.putInt("level", cardIndex + 1);
                    activity.showFragment(ChaptersFragment.class, arguments, null);
                }
            };

            // Not attached yet; the card is added after its progress is set.
            View card = layoutInflater.inflate(
                    R.layout.card_level, cardsContainer, false);

            ((TextView) card.findViewById(R.id.card_title)).setText(title);
            ((TextView) card.findViewById(R.id.card_text)).setText(description);
            ((ImageView) card.findViewById(R.id.card_image)).setImageResource(imageResId);
            // On Lollipop and later the whole card takes taps; earlier versions use the
            // card_selector frame.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                card.setOnClickListener(onCardClickListener);
            } else {
                ((FrameLayout) card.findViewById(R.id.card_selector)).setOnClickListener(
                        onCardClickListener
                );
            }

            updateCardProgress(card, (i + 1));
            cardsContainer.addView(card);
        }

        // Prefetch images
        ImageLoader.prefetch(
                activity, "level1"
        );
        int currentDrill = DrillCatalog.getCurrentDrill();
        if (currentDrill > 0) {
            // Dividing the current drill by 10000 gives its level, for example 30205 becomes level
            // 3. level1 is always prefetched as well.
            ImageLoader.prefetch(
                    activity, "level" + (currentDrill / 10000)
            );
        }
    }

    /**
     * Both callers pass the 1-based level number as levelDrills.
     */
    public final void updateCardProgress(View card, int levelDrills) {
        int levelColor = AppUtils.getLevelColor(activity, levelDrills);

        // Set completion bar color and width
        int completionBarMaxWidth = ((ImageView) card.findViewById(R.id.card_completion_bar_0))
                .getLayoutParams().width;
        int levelCompletion = DrillCatalog.getLevelCompletion(levelDrills);
        ImageView completionBarProgress = (ImageView) card.findViewById(
                R.id.card_completion_bar_1);
        completionBarProgress.setBackgroundColor(levelColor);
        ViewGroup.LayoutParams params = completionBarProgress.getLayoutParams();
        // Scales the bar by percentage with integer division, for example a 200px maximum at 45%
        // gives 90px.
        params.width = completionBarMaxWidth * levelCompletion / 100;
        completionBarProgress.setLayoutParams(params);

        // Set completion text
        ((TextView) card.findViewById(R.id.card_completion_text)).setText(levelCompletion + "%");

        // Hide lock
        FrameLayout card_locked = (FrameLayout) card.findViewById(R.id.card_locked);
        ImageView card_lock = (ImageView) card.findViewById(R.id.card_lock);
        // On Lollipop and later the lock overlay is cleared; earlier versions set a foreground
        // drawable instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            card_locked.setForeground(null);
        } else {
            card_locked.setForeground(
                    getResources().getDrawable(
                            s1.c_2.n(activity, R.attr.App_HatchingSelector)
                    )
            );
        }
        card_lock.setVisibility(View.GONE);

        // Set "perfect" label color and visibility
        TextView card_perfect = (TextView) card.findViewById(R.id.card_perfect);
        int chapterCompletion = DrillCatalog.getLevelPerfectPercentage(levelDrills);
        // The badge appears only at exactly 100 percent, and SRC_IN tints its background to the
        // level colour.
        boolean isLevelPerfect = chapterCompletion == 100;
        if (isLevelPerfect) {
            card_perfect.getBackground().setColorFilter(levelColor, PorterDuff.Mode.SRC_IN);
        }
        card_perfect.setVisibility(isLevelPerfect ? View.VISIBLE : View.GONE);
    }

    @Override
    public void refreshCardProgress() {
        // Returns early if X() is false or the view has not been created yet.
        if (!X() || !viewCreated) {
            return;
        }
        if (leftCards == null) {
            for (int i = 0; i < cardsContainer.getChildCount(); i++) {
                updateCardProgress(cardsContainer.getChildAt(i), i + 1);
            }
        } else {
            // counter runs on across both columns, so the right column continues the level
            // numbering started on the left.
            int counter = 0;
            for (int i = 0; i < leftCards.getChildCount(); i++) {
                updateCardProgress(leftCards.getChildAt(i), counter + 1);
                counter++;
            }
            for (int i = 0; i < rightCards.getChildCount(); i++) {
                updateCardProgress(rightCards.getChildAt(i), counter + 1);
                counter++;
            }
        }
    }

}
