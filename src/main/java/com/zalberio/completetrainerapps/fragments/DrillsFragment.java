/*
 * Builds the drill list for one level and chapter as cards, and rebinds the cards' progress when
 * notified. onCreateView reads level and chapter from the arguments, inflates the layout with the
 * level's header, and picks the star colour. populateCards fills either a single column or two
 * columns, with the first half of the drills on the left. onNotification later walks the cards in
 * that same order, so the n-th card found is rebound as drill n. bindDrillCard does the full bind
 * for new cards, and a stars, score and lock only bind when refreshing.
 */
package com.zalberio.completetrainerapps.fragments;

import android.content.Context;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.zalberio.completerhythmtrainer.R;

import unnamed.AppHelper;
import unnamed.DrillId;
import unnamed.DrillUtils;
import unnamed.NavigationClickListener;
import unnamed.NumberFormatter;
import unnamed.ResourceUtils;

public class DrillsFragment extends FlexibleSpaceFragment {

    /**
     * level and chapter are 1-based. starTint is the level colour used for filled stars, fixed
     * once per fragment.
     */
    public int level, chapter, starTint;

    public LinearLayout leftColumn, rightColumn, cardColumn;

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final BaseBundle args = getArguments();
        if (args != null) {
            // A missing key falls back to level 1 or chapter 1, the same as having no arguments.
            level = args.getInt("level", 1);
            chapter = args.getInt("chapter", 1);
        } else {
            // Default fragment to show for the first level, first chapter
            level = 1;
            chapter = 1;
        }

        rootView = inflateLayout(R.layout.fragment_base_flexiblespace, R.layout.fragment_flexible_cards,
                container, AppHelper.getLevelHeader(level, activity));

        // This is computed before initLayout and refresh, so it is already set when cards are
        // bound.
        starTint = AppHelper.getLevelColor(level, activity);

        initLayout();

        refresh(0);

        return rootView;
    }

    @Override
    public final void populateCards() {
        // Get the list of cards, this could be a single column or a two column layout
        final View listOfCards = rootView.findViewById(R.id.list_of_cards);
        if (listOfCards != null) {
            // It's a single column layout, the cardColumn is our list of cards
            cardColumn = (LinearLayout)listOfCards;
        } else {
            // It's a two column layout, find the left and right columns and set the initial
            // active column to be the left one.
            leftColumn = (LinearLayout)rootView.findViewById(R.id.list_of_cards_left);
            rightColumn = (LinearLayout)rootView.findViewById(R.id.list_of_cards_right);
            cardColumn = leftColumn;
        }

        // Drill numbers run from 1 to numberOfDrills, while the arrays below are 0-based, hence
        // the i-1 indexing.
        final int numberOfDrills = DrillId.getDrillCount(level, chapter);

        // The array name is built from level and chapter, for example level 2 chapter 3 gives
        // l2_c3_drills. An identifier of 0 means no such array, and every description is then
        // blank.
        final int resourceId = AppHelper.getIdentifier(
                "l" + level + "_c" + chapter + "_drills", "array");
        String[] drillDescriptions = null;
        if (resourceId != 0) {
            drillDescriptions = getResources().getStringArray(resourceId);
        }
        final String[] drillTypes = new String[numberOfDrills];
        for (int i = 1; i <= numberOfDrills; i++) {
            drillTypes[i-1] = AppHelper.getStringByName("drill_type_" + DrillId.getDrillType(level, chapter, i));
        }
        final int[] drillImages = new int[numberOfDrills];
        for (int i = 1; i <= numberOfDrills; i++) {
            drillImages[i-1] = DrillUtils.getDrillImage(DrillId.getDrillType(level, chapter, i));
        }

        for (int i = 0; i < numberOfDrills; i++) {
            // If we are in the two column layout and we have completed half of the cards, we
            // switch to the right column
            if (rightColumn != null && i == (numberOfDrills+1)/2) {
                cardColumn = rightColumn;
            }

            final int drillNumber = i+1;

            final String drillType = drillTypes[i];

            String drillDescription;
            // A description array shorter than the drill count leaves the remaining cards with an
            // empty description instead of overflowing the array.
            if (drillDescriptions != null && drillDescriptions.length > i) {
                drillDescription = drillDescriptions[i];
            } else {
                drillDescription = "";
            }

            final int drillImage = drillImages[i];

            // Each card gets its own listener carrying its drill number.
            final NavigationClickListener navigationClickListener =
                    new NavigationClickListener(this, drillNumber, 2);

            final int drillIdInt = DrillId.toDrillNumber(level, chapter, drillNumber);

            // Inflating with the column as parent but without attaching gives the card correct
            // layout params. It is added explicitly once it is fully bound.
            final View card = layoutInflater.inflate(R.layout.card_drill_score_stars, cardColumn, false);
            bindDrillCard(
                    card,
                    String.format(getResources().getString(R.string.drill_number),
                                    String.valueOf(drillNumber)) + "\u00a0",
                    drillType,
                    drillDescription,
                    DrillId.getStoredStars(drillIdInt),
                    DrillId.getStoredScore(drillIdInt),
                    drillImage,
                    starTint,
                    navigationClickListener,
                    isDrillUnlocked(drillIdInt),
                    false,
                    requireContext()
            );
            cardColumn.addView(card);
        }
    }

    @Override
    public final void onNotification(final int eventId) {
        // Only events 0, 1 and 3 rebind cards, and only once the view exists, since the columns
        // are set up in populateCards.
        if ((eventId == 0
                || eventId == 3
                || eventId == 1
                ) && isAdded() && viewsCreated) {
            if (leftColumn == null) {
                for (int i = 0; i < cardColumn.getChildCount(); i++) {
                    final View card = cardColumn.getChildAt(i);
                    bindCardAt(card, i+1);
                }
            } else {
                // it's a two column layout
                int drillNumber = 0;
                for (int i = 0; i < leftColumn.getChildCount(); i++) {
                    final View card = leftColumn.getChildAt(i);
                    drillNumber++;
                    bindCardAt(card, drillNumber);
                }
                for (int i = 0; i < rightColumn.getChildCount(); i++) {
                    final View card = rightColumn.getChildAt(i);
                    drillNumber++;
                    bindCardAt(card, drillNumber);
                }
            }
        }
    }

    /**
     * A valid licence unlocks every drill. Without one, only tutorial drills stay open.
     */
    public final boolean isDrillUnlocked(final int drillId) {
        return app.activityTracker.licenseValid || DrillId.isTutorialDrill(drillId);
    }

    /**
     * This is a refresh bind. Passing true makes bindDrillCard skip the null text, image and
     * listener and update only the stars, score and lock.
     */
    public final void bindCardAt(final View card, final int drillNumber) {
        final int drillIdInt = DrillId.toDrillNumber(level, chapter, drillNumber);
        bindDrillCard(card, null, null, null,
                DrillId.getStoredStars(drillIdInt),
                DrillId.getStoredScore(drillIdInt), 0, starTint, null,
                isDrillUnlocked(drillIdInt),
                true, requireContext());
    }

    /**
     * When fromUserAction is true, drillNumber, drillType, drillDescription, drillImageResource
     * and listener are not read, so they may be null or 0.
     */
    public static void bindDrillCard(final View card, final String drillNumber,
            final String drillType, final String drillDescription, final int drillStars,
            final int drillScore, final int drillImageResource, final int colorForStats,
            final NavigationClickListener listener, final boolean unlocked,
            final boolean fromUserAction, final Context ctx) {
        if (!fromUserAction) {
            ((TextView)card.findViewById(R.id.card_drill_number)).setText(drillNumber);
            ((TextView)card.findViewById(R.id.card_title)).setText(drillType);
            ((TextView)card.findViewById(R.id.card_text)).setText(
                    AppHelper.getInstance().formatMarkup(drillDescription, false));

            final ImageView drillImage = (ImageView)card.findViewById(R.id.card_image);
            drillImage.setImageResource(drillImageResource);

            // A theme tint of 0 means the attribute gave no colour, so the image keeps its own
            // colours.
            final int tint = ResourceUtils.getAttrColor(R.attr.App_CardDrillImageTint, ctx);
            if (tint != 0) {
                ResourceUtils.setTint(drillImage, tint);
            }

            card.setOnClickListener(listener);
        }

        // The views card_star1 to card_star5 are filled up to drillStars. For 3 stars, stars 1 to
        // 3 are filled and tinted with colorForStats, and stars 4 and 5 are shown empty. Values
        // above 5 fill all five.
        for (int i = 1; i <= 5; i++) {
            final ImageView star = (ImageView)card.findViewById(AppHelper.getIdentifier("card_star" + i, "id"));
            if (drillStars >= i) {
                star.setImageResource(R.drawable.ic_star_1);
                ResourceUtils.setTint(star, colorForStats);
            } else {
                star.setImageResource(R.drawable.ic_star_0);
                final int tint = ResourceUtils.getAttrColor(R.attr.App_CardDrillStarTint, ctx);
                if (tint != 0) {
                    ResourceUtils.setTint(star, tint);
                } else {
                    // The filter is cleared so an empty star reused from an earlier fill does not
                    // keep that star colour.
                    star.setColorFilter(null);
                }
            }
        }

        String text;
        // A score of 0 or less shows the placeholder text instead of a number.
        if (drillScore > 0) {
                text = NumberFormatter.format(drillScore, "");
        } else {
                text = ctx.getResources().getString(R.string.no_score_placeholder);
        }

        ((TextView)card.findViewById(R.id.card_score)).setText(text);

        final FrameLayout selectorLayout = (FrameLayout)card.findViewById(R.id.card_selector);
        // Both branches set the foreground and the lock's visibility, so a card rebound after
        // unlocking fully loses the hatching and lock.
        if (unlocked) {
            selectorLayout.setForeground(null);
            card.findViewById(R.id.card_lock).setVisibility(View.GONE);
        } else {
            selectorLayout.setForeground(ResourcesCompat.getDrawable(ctx.getResources(),
                    ResourceUtils.getAttrResourceId(R.attr.App_HatchingLockedSelector, ctx), null));

            final ImageView lock = (ImageView)card.findViewById(R.id.card_lock);
            lock.setVisibility(View.VISIBLE);

            final int tint = ResourceUtils.getAttrColor(R.attr.App_CardLockTint, ctx);
            if (tint != 0) {
                ResourceUtils.setTint(lock, tint);
            }
        }

    }

    @Override
    public final String getTitle() {
        // The title uses the level field, while getFragmentName reads the arguments again and
        // defaults to level 1.
        return String.format(getResources().getString(R.string.level_number), level);
    }

    @Override
    public final String getSubtitle() {
        return String.format(getResources().getString(R.string.chapter_number), String.valueOf(chapter));
    }

    @Override
    public final void onClick(View v) {
        // Card clicks are handled by NavigationClickListener
    }

    @Override
    public final String getFragmentName() {
        BaseBundle args = getArguments();
        if (args != null) {
            return NumberFormatter.format(args.getInt("level", 1), "level");
        } else {
            return NumberFormatter.format(1, "level");
        }
    }
}
