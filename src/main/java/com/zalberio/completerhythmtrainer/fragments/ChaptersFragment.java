/*
 * Shows the chapters of one level as cards, each with a completion bar, a percentage, and an icon
 * for a fully perfect chapter; tapping a card opens DrillsFragment for that chapter. onCreateView
 * reads the level, inflates the flexible-space layout, picks the level's color and calls
 * startLoading. The loadChapters override then builds the cards into one column or splits them
 * over two. refreshCardCompletion reruns updateCard on the existing cards in the same order, so
 * each card keeps its 1-based chapter number.
 */
package com.zalberio.completerhythmtrainer.fragments;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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
import com.zalberio.completerhythmtrainer.R;

import util.ThemeUtils;

/**
 * Displays the chapters in a level and lets users choose one.
 */
public class ChaptersFragment extends FlexibleSpaceFragment {

	/**
	 * Passed to startLoading when the view is created; the cards themselves use 1-based chapter
	 * numbers.
	 */
	public final static int DEFAULT_CHAPTER = 0;

	// The level
	public int level;

	// The color of the completion bar and icons
	public int completionColor;

	// The left and right columns of chapter cards, when the layout has two
	public LinearLayout cardContainerLeft, cardContainerRight;

	/**
	 * Column the next card is added to: the single list, or in two-column layouts first the left
	 * column and then the right.
	 */
	public LinearLayout cardContainer;

	/**
	 * Used by loadChapters to look up the level's chapter-names array by resource name.
	 */
	public String packageName;

	@Override
	public String getTitle() {
		// Before onCreateView sets it, level is 0, so the title would read level 0.
		return String.format(getResources().getString(R.string.level_number), level);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Level 1 is used when there are no arguments or the "level" key is absent.
		level = 1;
		if(p != null) {
			Bundle arguments = p;
			level = arguments.getInt("level", 1);
		}

		packageName = activity.getApplicationContext().getPackageName();

		rootView = inflateFlexibleSpaceLayout(R.layout.fragment_base_flexiblespace,
				R.layout.fragment_flexible_cards, container,
				AppUtils.getLevelBackground(activity, level));

		// updateCard reads this to tint the completion bar and the perfect icon.
		completionColor = AppUtils.getLevelColor(activity, level);

		setScreenName("level" + level);

		startLoading(DEFAULT_CHAPTER);

		return rootView;
	}

	@Override
	public void loadChapters() {
		// The layout decides the mode: if list_of_cards exists it is the only column, otherwise
		// cards fill the left column and then the right.
		View cardListView = rootView.findViewById(R.id.list_of_cards);
		if(cardListView != null) {
			cardContainer = (LinearLayout)cardListView;
		} else {
			cardContainerLeft = (LinearLayout)rootView.findViewById(R.id.list_of_cards_left);
			cardContainerRight = (LinearLayout)rootView.findViewById(R.id.list_of_cards_right);
			cardContainer = cardContainerLeft;
		}

		// For level 3 the name is "l3_chapters"; getIdentifier returns 0 when no such array
		// exists, leaving chaptersNames null and every title empty.
		int chaptersNamesId = getResources().getIdentifier("l" + level + "_chapters",
				"array", packageName);
		String chapterNumberFormat = getResources().getString(R.string.chapter_number);

		String[] chaptersNames = null;
		if(chaptersNamesId != 0) {
			chaptersNames = getResources().getStringArray(chaptersNamesId);
		}

		// The count comes from DrillCatalog, not from the names array, so chapters beyond the
		// array's length get an empty title.
		int numberOfChapters = DrillCatalog.getNumberOfChapters(level);
		View card = null;
		for(int i = 0; i < numberOfChapters; i++) {
			// The left column gets the first (n + 1) / 2 cards. For n = 5 the switch happens at i
			// = 3, so cards 1–3 go left and 4–5 go right. For n = 4 each column gets two cards.
			if(cardContainerRight != null && i == (numberOfChapters  + 1) / 2) {
				cardContainer = cardContainerRight;
			}

			String chapterNumberText = String.format(chapterNumberFormat, i + 1);
			String chapterTitle = "";
			if(chaptersNames != null && chaptersNames.length > i) {
				chapterTitle = chaptersNames[i];
			}

			// Listen to touch events on the card
			final int chapterIndex = i;
			// Copies i into chapterIndex because the anonymous listener can only capture a final
			// local; the drills screen receives the level and the 1-based chapter.
			View.OnClickListener cardClick = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Switch to the drills fragment
					int chapter = chapterIndex + 1;
					Bundle args = new Bundle();
					args.putInt("level", level);
					args.putInt("chapter", chapter);
					activity.switchFragment(
							DrillsFragment.class, args, null);
				}
			};

			// Inflate the card view
			card = layoutInflater.inflate(R.layout.card_chapter, cardContainer,
					false);
			((TextView) card.findViewById(R.id.card_chapter_number))
					.setText(chapterNumberText + "\u00A0");

			((TextView) card.findViewById(R.id.card_title)).setText(chapterTitle);

			// Listen to touch events on the card
			if (android.os.Build.VERSION.SDK_INT >= 21) {
				// On API 21 and later the whole card takes clicks; on older versions only the
				// card_selector view does.
				card.setOnClickListener(cardClick);
			} else {
				card.findViewById(R.id.card_selector).setOnClickListener(
						cardClick);
			}

			// Completion is filled in before the card is attached, using the same 1-based number
			// the click handler sends.
			updateCard(card, i + 1);

			cardContainer.addView(card);
		}
	}

	@Override
	public void refreshCardCompletion() {
		if(!X()) return;

		if (!isActive) {
			return;
		}

		// Update the completion of each card
		View card;
		// The numbering continues across columns: left cards get 1..k and right cards get k+1..n,
		// which matches the order loadChapters added them in.
		int cardNumber = 0;
		if(cardContainerLeft == null) {
			for (int i = 0; i < cardContainer.getChildCount(); i++) {
				card = cardContainer.getChildAt(i);
				updateCard(card, ++cardNumber);
			}
		} else {
			for (int i = 0; i < cardContainerLeft.getChildCount(); i++) {
				card = cardContainerLeft.getChildAt(i);
				updateCard(card, ++cardNumber);
			}
			for (int i = 0; i < cardContainerRight.getChildCount(); i++) {
				card = cardContainerRight.getChildAt(i);
				updateCard(card, ++cardNumber);
			}
		}
	}

	public final void updateCard(View card, int chapterNumber) {
		View completionBar = card.findViewById(R.id.card_completion_bar_0);
		// The width of bar 0 from its layout params is the full width; bar 1 is scaled from it
		// with integer division. For example, 200 px at 45% gives 200 * 45 / 100 = 90 px.
		int completionBarBaseWidth = completionBar.getLayoutParams().width;
		int completionPercentage = DrillCatalog.getChapterCompletion(level, chapterNumber);

		completionBar = card.findViewById(R.id.card_completion_bar_1);
		completionBar.setBackgroundColor(completionColor);
		ViewGroup.LayoutParams params = completionBar.getLayoutParams();
		params.width = (completionBarBaseWidth * completionPercentage) / 100;
		completionBar.setLayoutParams(params);

		TextView completionText = (TextView) card
				.findViewById(R.id.card_completion_text);
		completionText.setText(completionPercentage + "%");

		FrameLayout cardSelector = (FrameLayout) card
				.findViewById(R.id.card_selector);
		ImageView cardLock = (ImageView) card.findViewById(R.id.card_lock);
		Drawable selectedDrawable = null;
		// Before Lollipop a hatching foreground is resolved from the theme attribute; from
		// Lollipop on the foreground is cleared. The lock icon is always hidden.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			selectedDrawable = null;
		} else {
			selectedDrawable = getResources().getDrawable(
					ThemeUtils.resolveAttribute(activity,
							R.attr.App_HatchingSelector));
		}
		cardSelector.setForeground(selectedDrawable);
		cardLock.setVisibility(View.GONE);

		TextView perfectIcon = (TextView)card.findViewById(R.id.card_perfect);
		// The icon shows only when the perfect percentage is exactly 100. Its background is tinted
		// with SRC_IN, so the drawable's shape keeps the level color.
		boolean levelPerfect = DrillCatalog.getChapterPerfectPercentage(level, chapterNumber) == 100;
		if(levelPerfect) {
			Drawable background = perfectIcon.getBackground();
			background.setColorFilter(completionColor, PorterDuff.Mode.SRC_IN);
		}
		perfectIcon.setVisibility(levelPerfect ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClose() {
		super.onClose();
		// Closing this screen goes back to the list of levels.
		activity.switchFragment(LevelsFragment.class, null, null);
	}
}
